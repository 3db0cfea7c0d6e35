// Stand-in for the Rising World plugin API: a player removes an object.
package net.risingworld.api.events.player.world;

import net.risingworld.api.events.Cancellable;
import net.risingworld.api.events.player.PlayerObjectEvent;
import net.risingworld.api.objects.Player;

public class PlayerRemoveObjectEvent extends PlayerObjectEvent implements Cancellable {

    public PlayerRemoveObjectEvent(Player player, int objectTypeID, int objectInfoID) {
        super(player, objectTypeID, objectInfoID);
    }
}

// Stand-in for the Rising World plugin API: a player destroys an object.
package net.risingworld.api.events.player.world;

import net.risingworld.api.events.Cancellable;
import net.risingworld.api.events.player.PlayerObjectEvent;
import net.risingworld.api.objects.Player;

public class PlayerDestroyObjectEvent extends PlayerObjectEvent implements Cancellable {

    public PlayerDestroyObjectEvent(Player player, int objectTypeID, int objectInfoID) {
        super(player, objectTypeID, objectInfoID);
    }
}

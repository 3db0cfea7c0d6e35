// Stand-in for the Rising World plugin API: a player interacts with an object, a chest to open it.
package net.risingworld.api.events.player;

import net.risingworld.api.events.Cancellable;
import net.risingworld.api.objects.Player;

public class PlayerObjectInteractionEvent extends PlayerObjectEvent implements Cancellable {

    public PlayerObjectInteractionEvent(Player player, int objectTypeID, int objectInfoID) {
        super(player, objectTypeID, objectInfoID);
    }
}

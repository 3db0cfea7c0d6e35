// Stand-in for the Rising World plugin API: a player places an object.
package net.risingworld.api.events.player.world;

import net.risingworld.api.events.player.PlayerObjectEvent;
import net.risingworld.api.objects.Player;

public class PlayerPlaceObjectEvent extends PlayerObjectEvent {

    public PlayerPlaceObjectEvent(Player player, int objectTypeID, int objectInfoID) {
        super(player, objectTypeID, objectInfoID);
    }
}

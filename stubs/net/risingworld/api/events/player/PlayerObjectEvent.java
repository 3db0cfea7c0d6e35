// Stand-in for the Rising World plugin API: a player's event on an object of the world.
package net.risingworld.api.events.player;

import net.risingworld.api.objects.Player;

public class PlayerObjectEvent extends PlayerEvent {

    private final int objectTypeID;
    private final int objectInfoID;

    public PlayerObjectEvent(Player player, int objectTypeID, int objectInfoID) {
        super(player);
        this.objectTypeID = objectTypeID;
        this.objectInfoID = objectInfoID;
    }

    // The kind of object, as in Definitions
    public int getObjectTypeID() {
        return objectTypeID;
    }

    // This one object
    public int getObjectInfoID() {
        return objectInfoID;
    }
}

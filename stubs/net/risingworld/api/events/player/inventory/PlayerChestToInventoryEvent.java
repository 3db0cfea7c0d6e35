// Stand-in for the Rising World plugin API: a player takes items from a chest into the inventory.
package net.risingworld.api.events.player.inventory;

import net.risingworld.api.events.Cancellable;
import net.risingworld.api.events.player.PlayerEvent;
import net.risingworld.api.objects.Player;

public class PlayerChestToInventoryEvent extends PlayerEvent implements Cancellable {

    private final int chestID;

    public PlayerChestToInventoryEvent(Player player, int chestID) {
        super(player);
        this.chestID = chestID;
    }

    public int getChestID() {
        return chestID;
    }
}

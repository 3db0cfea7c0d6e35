// Stand-in for the Rising World plugin API: an event caused by a player.
package net.risingworld.api.events.player;

import net.risingworld.api.objects.Player;

public class PlayerEvent {

    private final Player player;
    private boolean cancelled;

    public PlayerEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    // Kept for the events that implement Cancellable
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}

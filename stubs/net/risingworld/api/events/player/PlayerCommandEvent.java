// Stand-in for the Rising World plugin API: a player types a command.
package net.risingworld.api.events.player;

import net.risingworld.api.objects.Player;

public class PlayerCommandEvent extends PlayerEvent {

    private final String command;

    public PlayerCommandEvent(Player player, String command) {
        super(player);
        this.command = command;
    }

    // The text from the "/" on
    public String getCommand() {
        return command;
    }
}

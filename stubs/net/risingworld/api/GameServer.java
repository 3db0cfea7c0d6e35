// Stand-in for the Rising World game server, the plugin's host: it loads the plugin that plugin.yml names,
// then turns player actions read from standard input, one a line, into the events the plugin listens for.
package net.risingworld.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import net.risingworld.api.events.Cancellable;
import net.risingworld.api.events.EventMethod;
import net.risingworld.api.events.Listener;
import net.risingworld.api.events.player.PlayerCommandEvent;
import net.risingworld.api.events.player.PlayerEvent;
import net.risingworld.api.events.player.PlayerObjectInteractionEvent;
import net.risingworld.api.events.player.PlayerSpawnEvent;
import net.risingworld.api.events.player.inventory.PlayerChestToInventoryEvent;
import net.risingworld.api.events.player.world.PlayerDestroyObjectEvent;
import net.risingworld.api.events.player.world.PlayerPlaceObjectEvent;
import net.risingworld.api.events.player.world.PlayerRemoveObjectEvent;
import net.risingworld.api.objects.Player;
import net.risingworld.api.utils.Definitions;

public class GameServer {

    private final Plugin plugin;
    private final Map<String, Player> players = new HashMap<>();

    private GameServer(Plugin plugin) {
        this.plugin = plugin;
    }

    // Argument: the plugin's folder, created if it is missing
    public static void main(String[] args) throws Exception {
        Path folder = Paths.get(args[0]).toAbsolutePath();
        Files.createDirectories(folder);
        Plugin plugin = (Plugin) Class.forName(readMain()).getDeclaredConstructor().newInstance();
        plugin.path = folder.toString();
        plugin.onEnable();
        GameServer server = new GameServer(plugin);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) {
                try {
                    server.act(line.trim());
                } catch (IllegalArgumentException e) {
                    System.out.println("cannot use \"" + line + "\": " + e.getMessage());
                }
            }
        }
    }

    // The class that plugin.yml names as main
    private static String readMain() throws IOException {
        try (InputStream stream = GameServer.class.getResourceAsStream("/plugin.yml")) {
            if (stream == null) {
                throw new IOException("no plugin.yml on the class path");
            }
            for (String line : new String(stream.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                String[] entry = line.split(":", 2);
                if (entry.length == 2 && entry[0].trim().equals("main")) {
                    return entry[1].trim();
                }
            }
        }
        throw new IOException("plugin.yml names no main class");
    }

    // NAME join [admin] | NAME place|remove|destroy|interact OBJECT ID | NAME take ID | NAME /command ...
    private void act(String line) throws IllegalAccessException {
        String[] parts = line.split(" +", 2);
        String name = parts[0];
        String action = parts.length > 1 ? parts[1] : "";
        String[] words = action.split(" +");
        if (words[0].equals("join")) {
            Player player = new Player(name, words.length > 1 && words[1].equals("admin"));
            players.put(name, player);
            dispatch(new PlayerSpawnEvent(player));
            return;
        }
        Player player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " has not joined");
        }
        if (action.startsWith("/")) {
            dispatch(new PlayerCommandEvent(player, action));
        } else if (words[0].equals("take")) {
            dispatch(new PlayerChestToInventoryEvent(player, number(words, 1)));
        } else if (words[0].equals("place")) {
            dispatch(new PlayerPlaceObjectEvent(player, objectTypeID(words), number(words, 2)));
        } else if (words[0].equals("remove")) {
            dispatch(new PlayerRemoveObjectEvent(player, objectTypeID(words), number(words, 2)));
        } else if (words[0].equals("destroy")) {
            dispatch(new PlayerDestroyObjectEvent(player, objectTypeID(words), number(words, 2)));
        } else if (words[0].equals("interact")) {
            PlayerObjectInteractionEvent event = new PlayerObjectInteractionEvent(player, objectTypeID(words), number(words, 2));
            if (player.isListeningForObjectInteractions()) {
                dispatch(event);
            } else {
                System.out.println(name + " does not listen for object interactions");
            }
        } else {
            throw new IllegalArgumentException("unknown action");
        }
    }

    private static int objectTypeID(String[] words) {
        Definitions.ObjectDefinition definition = Definitions.getObjectDefinition(words.length > 1 ? words[1] : "");
        if (definition == null) {
            throw new IllegalArgumentException("unknown object");
        }
        return definition.getID();
    }

    private static int number(String[] words, int index) {
        if (words.length <= index) {
            throw new IllegalArgumentException("missing number");
        }
        return Integer.parseInt(words[index]);
    }

    // Calls every @EventMethod method of the registered listeners that takes this event
    private void dispatch(PlayerEvent event) throws IllegalAccessException {
        for (Listener listener : plugin.listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventMethod.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (InvocationTargetException e) {
                        System.out.println("error in " + method.getName() + ": " + e.getCause());
                    }
                }
            }
        }
        if (event instanceof Cancellable) {
            String name = event.getClass().getSimpleName();
            System.out.println(name + (event.isCancelled() ? ": cancelled" : ": not cancelled"));
        }
    }
}

// Stand-in for the Rising World plugin API: the base class of a plugin, with only the members ValmeNo calls.
package net.risingworld.api;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.risingworld.api.database.Database;
import net.risingworld.api.events.Listener;

public abstract class Plugin {

    String path;
    final List<Listener> listeners = new ArrayList<>();

    public abstract void onEnable();

    public abstract void onDisable();

    public void registerEventListener(Listener listener) {
        listeners.add(listener);
    }

    // Opens the SQLite file at that path, creating it if it is missing
    public Database getSQLiteConnection(String file) {
        try {
            return new Database(DriverManager.getConnection("jdbc:sqlite:" + file));
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    // The plugin's folder, as the host set it
    public String getPath() {
        return path;
    }
}

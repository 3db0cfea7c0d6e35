// Stand-in for the Rising World plugin API: a class whose @EventMethod methods receive events.
package net.risingworld.api.events;

public interface Listener {
}

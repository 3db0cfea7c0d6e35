// Stand-in for the Rising World plugin API: ValmeNo names this event but never receives it.
package net.risingworld.api.events.player;

public class PlayerConnectEvent {
}

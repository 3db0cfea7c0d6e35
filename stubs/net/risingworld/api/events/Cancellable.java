// Stand-in for the Rising World plugin API: an event a listener may cancel; the host acts on the state.
package net.risingworld.api.events;

public interface Cancellable {

    void setCancelled(boolean cancelled);

    boolean isCancelled();
}

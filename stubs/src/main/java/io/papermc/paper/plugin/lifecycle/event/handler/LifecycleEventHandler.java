// Stand-in for the Paper server API: what a plug-in runs for a lifecycle event.
package io.papermc.paper.plugin.lifecycle.event.handler;

@FunctionalInterface
public interface LifecycleEventHandler<E> {

    void run(E event);
}

// Stand-in for the Paper server API: a kind of lifecycle event, for owners O, handing events E.
package io.papermc.paper.plugin.lifecycle.event.types;

public class LifecycleEventType<O, E> {
}

// Stand-in for the Paper server API: keeps the lifecycle event handlers and runs them when the server fires an event.
package io.papermc.paper.plugin.lifecycle.event;

import java.util.ArrayList;
import java.util.List;

import io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;

public class LifecycleEventManager<O> {

    private record Registration(LifecycleEventType<?, ?> type, LifecycleEventHandler<?> handler) {
    }

    private final List<Registration> registrations = new ArrayList<>();

    public <E> void registerEventHandler(LifecycleEventType<? super O, E> type, LifecycleEventHandler<? super E> handler) {
        registrations.add(new Registration(type, handler));
    }

    @SuppressWarnings("unchecked")
    public <E> void fire(LifecycleEventType<?, E> type, E event) {
        for (Registration registration : registrations) {
            if (registration.type() == type) {
                ((LifecycleEventHandler<E>) registration.handler()).run(event);
            }
        }
    }
}

// Stand-in for the Paper server API: the lifecycle events the server fires.
package io.papermc.paper.plugin.lifecycle.event.types;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;

import org.bukkit.plugin.Plugin;

public final class LifecycleEvents {

    /** Fired once the plug-ins are enabled, so they register their brigadier commands. */
    public static final LifecycleEventType<Plugin, ReloadableRegistrarEvent<Commands>> COMMANDS =
            new LifecycleEventType<>();

    private LifecycleEvents() {
    }
}

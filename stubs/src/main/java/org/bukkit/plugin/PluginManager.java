// Stand-in for the Paper server API: loads and enables plug-ins, keeps permissions and calls events.
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.PluginClassLoader;

public class PluginManager {

    private record Handler(EventPriority priority, Listener listener, Method method) {
    }

    private final Server server;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, Permission> permissions = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    /** Loads the plug-in from a jar or a classes folder. */
    public Plugin loadPlugin(File file) throws Exception {
        JavaPlugin plugin = PluginClassLoader.load(server, file);
        plugins.add(plugin);
        return plugin;
    }

    public Plugin getPlugin(String name) {
        return plugins.stream().filter(plugin -> plugin.getDescription().getName().equals(name)).findFirst().orElse(null);
    }

    public void enablePlugins() {
        plugins.forEach(plugin -> plugin.setEnabled(true));
    }

    public void disablePlugins() {
        plugins.forEach(plugin -> plugin.setEnabled(false));
    }

    /** Registers the listener's @EventHandler methods, keeping all handlers in priority order. */
    public void registerEvents(Listener listener, Plugin plugin) {
        // The plugin argument goes unused; Paper refuses listeners from a plug-in that is not
        // enabled.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1) {
                handlers.add(new Handler(annotation.priority(), listener, method));
            }
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    /** Calls each handler whose parameter takes the event. */
    public void callEvent(Event event) {
        for (Handler handler : new ArrayList<>(handlers)) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (InvocationTargetException e) {
                    // Paper logs a handler's exception and goes on to the next handler; here the
                    // exception ends the call.
                    throw new IllegalStateException("Could not pass event " + event.getClass().getSimpleName(), e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public void addPermission(Permission permission) {
        // A second permission of the same name replaces the first; Paper throws
        // IllegalArgumentException.
        permissions.put(permission.getName(), permission);
    }

    public Permission getPermission(String name) {
        return permissions.get(name);
    }
}

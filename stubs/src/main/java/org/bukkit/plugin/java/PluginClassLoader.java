// Stand-in for the Paper server API: defines a plug-in's own classes and takes the rest from the server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

public class PluginClassLoader extends URLClassLoader {

    /** What a server that predates the Lifecycle API lacks. */
    private static final List<String> LEGACY_HIDDEN = List.of(
            "io.papermc.paper.plugin.lifecycle.", "io.papermc.paper.command.", "com.mojang.brigadier.");

    private final boolean legacy;

    private PluginClassLoader(File file, boolean legacy) throws IOException {
        super(new URL[] {file.getAbsoluteFile().toURI().toURL()}, Server.class.getClassLoader());
        this.legacy = legacy;
    }

    /** Reads plugin.yml from the jar or folder and makes the plug-in, its data folder under plugins/. */
    public static JavaPlugin load(Server server, File file) throws Exception {
        PluginClassLoader loader = new PluginClassLoader(file, server.isLegacy());
        URL descriptionFile = loader.findResource("plugin.yml");
        if (descriptionFile == null) {
            throw new IOException("No plugin.yml in " + file);
        }
        PluginDescriptionFile description;
        try (InputStream stream = descriptionFile.openStream()) {
            description = new PluginDescriptionFile(stream);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(server, description, new File(server.getPluginsFolder(), description.getName()));
        return plugin;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            if (type == null && findResource(name.replace('.', '/') + ".class") != null) {
                type = findClass(name);
            }
            // On a legacy server, a class under these prefixes that the plug-in does not define
            // itself throws ClassNotFoundException even though the server has it; the real class
            // hides no packages.
            if (type == null && legacy && LEGACY_HIDDEN.stream().anyMatch(name::startsWith)) {
                throw new ClassNotFoundException(name);
            }
            return type != null ? type : super.loadClass(name, resolve);
        }
    }

    @Override
    public URL getResource(String name) {
        // Falls back to the server's resources, unlike Bukkit, which looks only in the plug-in.
        URL own = findResource(name);
        return own != null ? own : super.getResource(name);
    }
}

// Stand-in for the Paper server API: the base class of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {

    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private FileConfiguration config;
    private boolean enabled;

    void init(Server server, PluginDescriptionFile description, File dataFolder) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Calls onEnable or onDisable when the state changes. */
    public void setEnabled(boolean value) {
        if (enabled != value) {
            enabled = value;
            if (value) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public Server getServer() {
        return server;
    }

    @Override
    public PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public File getDataFolder() {
        return dataFolder;
    }

    @Override
    public Logger getLogger() {
        return Logger.getLogger(description.getName());
    }

    public LifecycleEventManager<Plugin> getLifecycleManager() {
        return server.getLifecycleManager();
    }

    /** Copies the resource from the plug-in's own files into its data folder. */
    public void saveResource(String path, boolean replace) {
        URL resource = getClass().getClassLoader().getResource(path);
        if (resource == null) {
            throw new IllegalArgumentException("The plug-in has no resource " + path);
        }
        File target = new File(dataFolder, path);
        // Paper logs a warning when the file exists and replace is false, and logs an IOException
        // instead of throwing it.
        if (replace || !target.exists()) {
            try (InputStream stream = resource.openStream()) {
                Files.createDirectories(target.getParentFile().toPath());
                Files.copy(stream, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public void saveDefaultConfig() {
        saveResource("config.yml", false);
    }

    public void reloadConfig() {
        // Paper also sets the plug-in's bundled config.yml as defaults; this stub loads only the
        // file.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }
}

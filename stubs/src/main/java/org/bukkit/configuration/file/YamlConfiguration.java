// Stand-in for the Paper server API: a configuration read from and written to YAML by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {

    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfiguration() {
        super(new LinkedHashMap<>());
    }

    /** The file's contents, or an empty configuration when it is missing or not YAML. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                if (withStringKeys(new Yaml().load(reader)) instanceof Map<?, ?> root) {
                    root.forEach((key, value) -> config.map.put((String) key, value));
                }
            } catch (IOException | YAMLException e) {
                System.err.println("Cannot load " + file + ": " + e.getMessage());
            }
        }
        return config;
    }

    /** YAML reads a key such as 0 as a number; paths are text. */
    private static Object withStringKeys(Object node) {
        if (node instanceof Map<?, ?> section) {
            Map<String, Object> copy = new LinkedHashMap<>();
            section.forEach((key, value) -> copy.put(String.valueOf(key), withStringKeys(value)));
            return copy;
        }
        if (node instanceof List<?> list) {
            List<Object> copy = new ArrayList<>();
            list.forEach(value -> copy.add(withStringKeys(value)));
            return copy;
        }
        return node;
    }

    public void addDefault(String path, Object value) {
        defaults.put(path, value);
    }

    public YamlConfigurationOptions options() {
        return options;
    }

    /** Writes the header as comments, then the tree, with the defaults it lacks when copyDefaults is on. */
    @Override
    public void save(File file) throws IOException {
        if (options.copyDefaults) {
            defaults.forEach((path, value) -> {
                if (!contains(path)) {
                    set(path, value);
                }
            });
        }
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        StringBuilder text = new StringBuilder();
        if (options.header != null) {
            options.header.lines().forEach(line -> text.append("# ").append(line).append('\n'));
        }
        text.append(new Yaml(dumperOptions).dump(map));
        Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
        Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
    }
}

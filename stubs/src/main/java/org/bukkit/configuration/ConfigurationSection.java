// Stand-in for the Paper server API: a view on one map of a YAML tree, read and written by dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * getKeys ignores deep, where Bukkit with true also lists nested paths such as a.b. getString
 * gives def for a section or list, while Bukkit returns its toString. No defaults are consulted,
 * so contains and isSet agree, whereas Bukkit's contains also counts a path found only in the
 * defaults. getStringList keeps any plain value's text, where Bukkit keeps only strings and
 * primitive wrappers.
 */
public class ConfigurationSection {

    protected final Map<String, Object> map;

    protected ConfigurationSection(Map<String, Object> map) {
        this.map = map;
    }

    /** The keys of this section; deep keys are not listed. */
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(map.keySet());
    }

    public Object get(String path) {
        Object node = map;
        for (String part : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> section)) {
                return null;
            }
            node = section.get(part);
        }
        return node;
    }

    /** Sets the value, making the sections on its path; null removes it. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> section = map;
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(section.get(parts[i]) instanceof Map)) {
                if (value == null) {
                    return;
                }
                section.put(parts[i], new LinkedHashMap<String, Object>());
            }
            section = (Map<String, Object>) section.get(parts[i]);
        }
        if (value == null) {
            section.remove(parts[parts.length - 1]);
        } else {
            section.put(parts[parts.length - 1], value);
        }
    }

    public ConfigurationSection createSection(String path) {
        Map<String, Object> section = new LinkedHashMap<>();
        set(path, section);
        return new ConfigurationSection(section);
    }

    /** A new section holding the map's entries; a nested map is a section here already. */
    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection section = createSection(path);
        values.forEach((key, value) -> section.set(key.toString(), value));
        return section;
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> section ? new ConfigurationSection((Map<String, Object>) section) : null;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public boolean isSet(String path) {
        return contains(path);
    }

    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    /** Any plain value as text; a section or list gives def. */
    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof Map || value instanceof List ? def : value.toString();
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number number ? number.doubleValue() : def;
    }

    public List<String> getStringList(String path) {
        List<String> strings = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object value : list) {
                if (value != null && !(value instanceof Map) && !(value instanceof List)) {
                    strings.add(value.toString());
                }
            }
        }
        return strings;
    }

    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> maps = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object value : list) {
                if (value instanceof Map<?, ?> entry) {
                    maps.add(entry);
                }
            }
        }
        return maps;
    }
}

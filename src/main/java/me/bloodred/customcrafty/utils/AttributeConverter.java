/*
 * Resolves attribute names from text to Bukkit Attribute values, accepting both prefixed legacy
 * names such as GENERIC_ARMOR and their unprefixed forms. Two static maps built once at class load
 * translate names in each direction; convertAttribute tries a direct match, then those maps, then
 * stripping or adding prefixes, and every attempt goes through findAttributeByName, which scans
 * the Attribute values reflectively. Conversions and failures go to the console behind the plugin
 * prefix, and a null plugin silences them, which isSupported relies on.
 */
package me.bloodred.customcrafty.utils;

import java.util.HashMap;
import java.util.Map;

import me.bloodred.customcrafty.CustomCraftyPlugin;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;

import org.bukkit.attribute.Attribute;

public class AttributeConverter {

    /**
     * Keys are legacy names and values the unprefixed names; the static block inverts this map
     * into MODERN_TO_LEGACY, so each value must be unique or a later pair overwrites an earlier
     * one in the reverse map.
     */
    private static final Map<String, String> LEGACY_TO_MODERN = new HashMap<>();
    private static final Map<String, String> MODERN_TO_LEGACY = new HashMap<>();

    static {
        // Legacy (GENERIC_) to Modern (new names)
        LEGACY_TO_MODERN.put("GENERIC_ARMOR", "ARMOR");
        LEGACY_TO_MODERN.put("GENERIC_ARMOR_TOUGHNESS", "ARMOR_TOUGHNESS");
        LEGACY_TO_MODERN.put("GENERIC_ATTACK_DAMAGE", "ATTACK_DAMAGE");
        LEGACY_TO_MODERN.put("GENERIC_ATTACK_KNOCKBACK", "ATTACK_KNOCKBACK");
        LEGACY_TO_MODERN.put("GENERIC_ATTACK_SPEED", "ATTACK_SPEED");
        LEGACY_TO_MODERN.put("GENERIC_BURNING_TIME", "BURNING_TIME");
        LEGACY_TO_MODERN.put("GENERIC_EXPLOSION_KNOCKBACK_RESISTANCE", "EXPLOSION_KNOCKBACK_RESISTANCE");
        LEGACY_TO_MODERN.put("GENERIC_FALL_DAMAGE_MULTIPLIER", "FALL_DAMAGE_MULTIPLIER");
        LEGACY_TO_MODERN.put("GENERIC_FLYING_SPEED", "FLYING_SPEED");
        LEGACY_TO_MODERN.put("GENERIC_FOLLOW_RANGE", "FOLLOW_RANGE");
        LEGACY_TO_MODERN.put("GENERIC_GRAVITY", "GRAVITY");
        LEGACY_TO_MODERN.put("GENERIC_JUMP_STRENGTH", "JUMP_STRENGTH");
        LEGACY_TO_MODERN.put("GENERIC_KNOCKBACK_RESISTANCE", "KNOCKBACK_RESISTANCE");
        LEGACY_TO_MODERN.put("GENERIC_LUCK", "LUCK");
        LEGACY_TO_MODERN.put("GENERIC_MAX_ABSORPTION", "MAX_ABSORPTION");
        LEGACY_TO_MODERN.put("GENERIC_MAX_HEALTH", "MAX_HEALTH");
        LEGACY_TO_MODERN.put("GENERIC_MOVEMENT_EFFICIENCY", "MOVEMENT_EFFICIENCY");
        LEGACY_TO_MODERN.put("GENERIC_MOVEMENT_SPEED", "MOVEMENT_SPEED");
        LEGACY_TO_MODERN.put("GENERIC_OXYGEN_BONUS", "OXYGEN_BONUS");
        LEGACY_TO_MODERN.put("GENERIC_SAFE_FALL_DISTANCE", "SAFE_FALL_DISTANCE");
        LEGACY_TO_MODERN.put("GENERIC_SCALE", "SCALE");
        LEGACY_TO_MODERN.put("GENERIC_STEP_HEIGHT", "STEP_HEIGHT");
        LEGACY_TO_MODERN.put("GENERIC_WATER_MOVEMENT_EFFICIENCY", "WATER_MOVEMENT_EFFICIENCY");

        // Player attributes
        LEGACY_TO_MODERN.put("PLAYER_BLOCK_BREAK_SPEED", "BLOCK_BREAK_SPEED");
        LEGACY_TO_MODERN.put("PLAYER_BLOCK_INTERACTION_RANGE", "BLOCK_INTERACTION_RANGE");
        LEGACY_TO_MODERN.put("PLAYER_ENTITY_INTERACTION_RANGE", "ENTITY_INTERACTION_RANGE");
        LEGACY_TO_MODERN.put("PLAYER_MINING_EFFICIENCY", "MINING_EFFICIENCY");
        LEGACY_TO_MODERN.put("PLAYER_SNEAKING_SPEED", "SNEAKING_SPEED");
        LEGACY_TO_MODERN.put("PLAYER_SUBMERGED_MINING_SPEED", "SUBMERGED_MINING_SPEED");
        LEGACY_TO_MODERN.put("PLAYER_SWEEPING_DAMAGE_RATIO", "SWEEPING_DAMAGE_RATIO");

        // Zombie attributes
        LEGACY_TO_MODERN.put("ZOMBIE_SPAWN_REINFORCEMENTS", "SPAWN_REINFORCEMENTS");

        // Create reverse mapping
        for (Map.Entry<String, String> entry : LEGACY_TO_MODERN.entrySet()) {
            // Inverts each pair, so ARMOR maps back to GENERIC_ARMOR.
            MODERN_TO_LEGACY.put(entry.getValue(), entry.getKey());
        }

        // Add additional aliases
        MODERN_TO_LEGACY.put("TEMPT_RANGE", "TEMPT_RANGE");
    }

    /**
     * Converts attribute name to the correct Attribute enum value
     * Handles both legacy (GENERIC_*) and modern names
     */
    public static Attribute convertAttribute(String attributeName, CustomCraftyPlugin plugin) {
        // A null or blank name logs an error and returns null before any lookup is tried.
        if (attributeName == null || attributeName.trim().isEmpty()) {
            logError(plugin, "Attribute name is null or empty");
            return null;
        }

        // Trimming and upper-casing let " generic_max_health " follow the same path as
        // GENERIC_MAX_HEALTH.
        String normalizedName = attributeName.trim().toUpperCase();

        // Method 1: Try direct name match
        Attribute attribute = findAttributeByName(normalizedName);
        if (attribute != null) {
            return attribute;
        }

        // Method 2: Try legacy to modern conversion
        String modernName = LEGACY_TO_MODERN.get(normalizedName);
        // Example: if the server has no GENERIC_MAX_HEALTH value, the map turns it into MAX_HEALTH
        // and that name is tried.
        if (modernName != null) {
            attribute = findAttributeByName(modernName);
            if (attribute != null) {
                logConversion(plugin, normalizedName, modernName, "legacy to modern");
                return attribute;
            }
        }

        // Method 3: Try modern to legacy conversion
        String legacyName = MODERN_TO_LEGACY.get(normalizedName);
        // Skips self-mapped entries such as TEMPT_RANGE, whose lookup would only repeat the direct
        // match that already failed.
        if (legacyName != null && !legacyName.equals(normalizedName)) {
            attribute = findAttributeByName(legacyName);
            if (attribute != null) {
                logConversion(plugin, normalizedName, legacyName, "modern to legacy");
                return attribute;
            }
        }

        // Method 4: Try removing or adding prefixes
        if (normalizedName.startsWith("GENERIC_")) {
            // Stripping a prefix only adds something for names absent from LEGACY_TO_MODERN, since
            // mapped names were already tried in the second step.
            String withoutPrefix = normalizedName.substring(8); // Remove "GENERIC_"
            attribute = findAttributeByName(withoutPrefix);
            if (attribute != null) {
                logConversion(plugin, normalizedName, withoutPrefix, "removed GENERIC_ prefix");
                return attribute;
            }
        } else if (normalizedName.startsWith("PLAYER_")) {
            String withoutPrefix = normalizedName.substring(7); // Remove "PLAYER_"
            attribute = findAttributeByName(withoutPrefix);
            if (attribute != null) {
                logConversion(plugin, normalizedName, withoutPrefix, "removed PLAYER_ prefix");
                return attribute;
            }
        } else if (normalizedName.startsWith("ZOMBIE_")) {
            String withoutPrefix = normalizedName.substring(7); // Remove "ZOMBIE_"
            attribute = findAttributeByName(withoutPrefix);
            if (attribute != null) {
                logConversion(plugin, normalizedName, withoutPrefix, "removed ZOMBIE_ prefix");
                return attribute;
            }
        } else {
            // Try adding GENERIC_ prefix
            String withGenericPrefix = "GENERIC_" + normalizedName;
            // Without a known prefix, GENERIC_ is tried for any name and PLAYER_ only for names
            // accepted by isPlayerAttribute; ZOMBIE_ is never added. SNEAKING_SPEED tries
            // GENERIC_SNEAKING_SPEED, then PLAYER_SNEAKING_SPEED.
            attribute = findAttributeByName(withGenericPrefix);
            if (attribute != null) {
                logConversion(plugin, normalizedName, withGenericPrefix, "added GENERIC_ prefix");
                return attribute;
            }

            // Try player prefix
            if (isPlayerAttribute(normalizedName)) {
                String withPlayerPrefix = "PLAYER_" + normalizedName;
                attribute = findAttributeByName(withPlayerPrefix);
                if (attribute != null) {
                    logConversion(plugin, normalizedName, withPlayerPrefix, "added PLAYER_ prefix");
                    return attribute;
                }
            }
        }

        // Reached only when every step failed; the message quotes the input before trimming and
        // upper-casing, followed by a shortened list of names.
        logError(plugin, "Unknown attribute: '" + attributeName + "'. Available attributes: " + getAvailableAttributes());
        return null;
    }

    /**
     * Lists the unprefixed forms of the PLAYER_ entries in LEGACY_TO_MODERN, so both lists must
     * change together when names are added.
     */
    private static boolean isPlayerAttribute(String name) {
        return name.equals("BLOCK_BREAK_SPEED") ||
                name.equals("BLOCK_INTERACTION_RANGE") ||
                name.equals("ENTITY_INTERACTION_RANGE") ||
                name.equals("MINING_EFFICIENCY") ||
                name.equals("SNEAKING_SPEED") ||
                name.equals("SUBMERGED_MINING_SPEED") ||
                name.equals("SWEEPING_DAMAGE_RATIO");
    }

    /**
     * Calls Attribute.values() and each value's name() through reflection, comparing
     * case-insensitively and returning the first hit; any reflective exception also yields null,
     * so callers cannot tell a failed scan from an unknown name.
     */
    private static Attribute findAttributeByName(String name) {
        // Use reflection to find attribute by name
        try {
            java.lang.reflect.Method valuesMethod = Attribute.class.getMethod("values");
            Attribute[] attributes = (Attribute[]) valuesMethod.invoke(null);

            for (Attribute attr : attributes) {
                java.lang.reflect.Method nameMethod = attr.getClass().getMethod("name");
                String attrName = (String) nameMethod.invoke(attr);
                if (attrName.equalsIgnoreCase(name)) {
                    return attr;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    private static Attribute findAttributeByNameManual(String name) {
        return null;
    }

    /**
     * Builds the name hint used in the unknown-attribute error. The loop breaks after index 11, so
     * at most twelve names appear: with 30 attributes it prints twelve, then "... (18 more)". If
     * the reflective calls fail, a fixed short list is appended instead.
     */
    private static String getAvailableAttributes() {
        StringBuilder sb = new StringBuilder();
        try {
            // Try to get all attribute names using reflection
            try {
                java.lang.reflect.Method valuesMethod = Attribute.class.getMethod("values");
                Attribute[] attributes = (Attribute[]) valuesMethod.invoke(null);

                for (int i = 0; i < attributes.length; i++) {
                    if (i > 0) sb.append(", ");
                    java.lang.reflect.Method nameMethod = attributes[i].getClass().getMethod("name");
                    String attrName = (String) nameMethod.invoke(attributes[i]);
                    sb.append(attrName);
                    if (i > 10) { // Limit output
                        sb.append("... (").append(attributes.length - i - 1).append(" more)");
                        break;
                    }
                }
            } catch (Exception e) {
                sb.append("ARMOR, ATTACK_DAMAGE, ATTACK_SPEED, MAX_HEALTH, MOVEMENT_SPEED, FOLLOW_RANGE... (manual list)");
            }
        } catch (Exception e) {
            sb.append("Error listing attributes: ").append(e.getMessage());
        }
        return sb.toString();
    }

    /**
     * Both loggers return at once when plugin is null, which lets isSupported probe names without
     * console output.
     */
    private static void logConversion(CustomCraftyPlugin plugin, String original, String converted, String method) {
        if (plugin == null) return;
        plugin.getServer().getConsoleSender().sendMessage(
                plugin.getPrefix().append(
                        Component.text("Converted attribute '" + original + "' to '" + converted + "' (" + method + ")")
                                .color(TextColor.color(0x00AAFF))
                )
        );
    }

    private static void logError(CustomCraftyPlugin plugin, String message) {
        if (plugin == null) return;
        plugin.getServer().getConsoleSender().sendMessage(
                plugin.getPrefix().append(
                        Component.text("Attribute Error: " + message)
                                .color(TextColor.color(0xFF6600))
                )
        );
    }

    /**
     * Gets the canonical name for an attribute (modern name preferred)
     */
    public static String getCanonicalName(Attribute attribute) {
        // Turns a legacy name into its unprefixed form through LEGACY_TO_MODERN and returns other
        // names unchanged, so GENERIC_ARMOR gives ARMOR and ARMOR stays ARMOR; if reflection
        // throws, the attribute's toString() is returned.
        try {
            java.lang.reflect.Method nameMethod = attribute.getClass().getMethod("name");
            String name = (String) nameMethod.invoke(attribute);
            String modern = LEGACY_TO_MODERN.get(name);
            return modern != null ? modern : name;
        } catch (Exception e) {
            return attribute.toString();
        }
    }

    /**
     * Validates if an attribute name is supported
     */
    public static boolean isSupported(String attributeName) {
        // Runs the full convertAttribute lookup with logging switched off.
        return convertAttribute(attributeName, null) != null;
    }
}

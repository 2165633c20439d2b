// Stand-in for the Paper server API: the vanilla enchantments, found by their minecraft key.
package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;

public enum Enchantment {
    PROTECTION, FIRE_PROTECTION, FEATHER_FALLING, BLAST_PROTECTION, PROJECTILE_PROTECTION, RESPIRATION,
    AQUA_AFFINITY, THORNS, DEPTH_STRIDER, FROST_WALKER, BINDING_CURSE, SOUL_SPEED, SWIFT_SNEAK, SHARPNESS,
    SMITE, BANE_OF_ARTHROPODS, KNOCKBACK, FIRE_ASPECT, LOOTING, SWEEPING_EDGE, EFFICIENCY, SILK_TOUCH,
    UNBREAKING, FORTUNE, POWER, PUNCH, FLAME, INFINITY, LUCK_OF_THE_SEA, LURE, LOYALTY, IMPALING, RIPTIDE,
    CHANNELING, MULTISHOT, QUICK_CHARGE, PIERCING, DENSITY, BREACH, WIND_BURST, MENDING, VANISHING_CURSE;

    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase());
    }

    /** The enchantment of that key, or null. */
    public static Enchantment getByKey(NamespacedKey key) {
        for (Enchantment enchantment : values()) {
            if (enchantment.getKey().equals(key)) {
                return enchantment;
            }
        }
        return null;
    }
}

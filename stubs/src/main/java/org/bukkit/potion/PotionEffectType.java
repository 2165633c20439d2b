// Stand-in for the Paper server API: the vanilla potion effects.
package org.bukkit.potion;

public enum PotionEffectType {
    SPEED, SLOWNESS, HASTE, MINING_FATIGUE, STRENGTH, INSTANT_HEALTH, INSTANT_DAMAGE, JUMP_BOOST, NAUSEA,
    REGENERATION, RESISTANCE, FIRE_RESISTANCE, WATER_BREATHING, INVISIBILITY, BLINDNESS, NIGHT_VISION,
    HUNGER, WEAKNESS, POISON, WITHER, HEALTH_BOOST, ABSORPTION, SATURATION, GLOWING, LEVITATION, LUCK,
    UNLUCK, SLOW_FALLING, CONDUIT_POWER, DOLPHINS_GRACE, BAD_OMEN, HERO_OF_THE_VILLAGE, DARKNESS,
    TRIAL_OMEN, RAID_OMEN, WIND_CHARGED, WEAVING, OOZING, INFESTED;

    public String getName() {
        return name();
    }

    /** The effect of that exact name, or null. */
    public static PotionEffectType getByName(String name) {
        for (PotionEffectType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }
}

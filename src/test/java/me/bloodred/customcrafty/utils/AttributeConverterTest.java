/*
 * Tests AttributeConverter.convertAttribute, which maps an attribute name to an Attribute constant
 * whether it is written in the modern form or with a legacy GENERIC_, PLAYER_ or ZOMBIE_ prefix.
 * Unknown, blank and null names give null. isSupported answers the same question as a boolean, and
 * getCanonicalName returns the modern name.
 */
package me.bloodred.customcrafty.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.attribute.Attribute;
import org.junit.jupiter.api.Test;

class AttributeConverterTest {

    @Test
    void convertsLegacyPrefixedAndModernNames() {
        assertEquals(Attribute.ARMOR, AttributeConverter.convertAttribute("ARMOR", null));
        // Surrounding spaces and lower case are accepted.
        assertEquals(Attribute.MAX_HEALTH, AttributeConverter.convertAttribute(" generic_max_health ", null));
        // The legacy prefix is removed, leaving the modern name.
        assertEquals(Attribute.SNEAKING_SPEED, AttributeConverter.convertAttribute("PLAYER_SNEAKING_SPEED", null));
        assertEquals(Attribute.SPAWN_REINFORCEMENTS,
                AttributeConverter.convertAttribute("ZOMBIE_SPAWN_REINFORCEMENTS", null));
        assertEquals(Attribute.TEMPT_RANGE, AttributeConverter.convertAttribute("GENERIC_TEMPT_RANGE", null));
    }

    @Test
    void unknownAndEmptyNamesGiveNull() {
        // A known prefix on an unknown name still gives null.
        assertNull(AttributeConverter.convertAttribute("GENERIC_NOPE", null));
        assertNull(AttributeConverter.convertAttribute("NOPE", null));
        assertNull(AttributeConverter.convertAttribute(" ", null));
        assertNull(AttributeConverter.convertAttribute(null, null));
        assertFalse(AttributeConverter.isSupported("PLAYER_NOPE"));
        assertTrue(AttributeConverter.isSupported("generic_attack_damage"));
    }

    @Test
    void theCanonicalNameIsTheModernOne() {
        assertEquals("ATTACK_SPEED", AttributeConverter.getCanonicalName(Attribute.ATTACK_SPEED));
    }
}

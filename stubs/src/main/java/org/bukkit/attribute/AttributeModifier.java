// Stand-in for the Paper server API: an attribute modifier on an item.
package org.bukkit.attribute;

import java.util.UUID;

import org.bukkit.inventory.EquipmentSlot;

public record AttributeModifier(UUID uniqueId, String name, double amount, Operation operation, EquipmentSlot slot) {

    public enum Operation {
        ADD_NUMBER, ADD_SCALAR, MULTIPLY_SCALAR_1
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public double getAmount() {
        return amount;
    }

    public Operation getOperation() {
        return operation;
    }

    public EquipmentSlot getSlot() {
        return slot;
    }
}

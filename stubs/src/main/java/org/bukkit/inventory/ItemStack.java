// Stand-in for the Paper server API: a stack of items; its meta is copied in and out.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {

    private final Material type;
    private final int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    /** A copy of the meta; AIR has none. */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) {
            return null;
        }
        return meta != null ? meta.clone() : ItemMeta.of(type);
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    /** True when the meta holds anything. */
    public boolean hasItemMeta() {
        return meta != null && !meta.equals(ItemMeta.of(type));
    }

    /** Same type and meta; the amount may differ. */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && Objects.equals(getItemMeta(), other.getItemMeta());
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        ItemMeta itemMeta = getItemMeta();
        itemMeta.addEnchant(enchantment, level, true);
        setItemMeta(itemMeta);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    /** As the console prints it: MATERIAL xN, then the display name and enchantments. */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(type + " x" + amount);
        if (meta != null) {
            if (meta.hasDisplayName()) {
                text.append(" \"").append(meta.getDisplayName()).append('"');
            }
            meta.getEnchants().forEach((enchantment, level) ->
                    text.append(' ').append(enchantment.getKey().getKey()).append(' ').append(level));
        }
        return text.toString();
    }
}

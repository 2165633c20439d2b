// Stand-in for the Paper server API: the properties of an item that recipes.yml names.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

public class ItemMeta implements Cloneable {

    private Component displayName;
    private List<Component> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Integer customModelData;
    private boolean unbreakable;
    private Set<ItemFlag> itemFlags = EnumSet.noneOf(ItemFlag.class);
    private Multimap<Attribute, AttributeModifier> attributeModifiers = LinkedHashMultimap.create();
    private Set<Material> canDestroy = EnumSet.noneOf(Material.class);
    private Set<Material> canPlaceOn = EnumSet.noneOf(Material.class);

    /** An empty meta of the kind that type carries. */
    public static ItemMeta of(Material type) {
        return switch (type) {
            case POTION -> new PotionMeta();
            case PLAYER_HEAD -> new SkullMeta();
            default -> new ItemMeta();
        };
    }

    public void displayName(Component name) {
        displayName = name;
    }

    /**
     * Paper reads colour codes from the string, and getDisplayName gives them back; here the name
     * is plain text both ways.
     */
    public void setDisplayName(String name) {
        displayName = name == null ? null : Component.text(name);
    }

    public String getDisplayName() {
        return displayName == null ? null : PlainTextComponentSerializer.plainText().serialize(displayName);
    }

    public boolean hasDisplayName() {
        return displayName != null;
    }

    public void lore(List<? extends Component> lines) {
        lore = lines == null ? null : new ArrayList<>(lines);
    }

    public void setLore(List<String> lines) {
        lore = lines == null ? null : new ArrayList<>(lines.stream().map(line -> (Component) Component.text(line)).toList());
    }

    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore.stream().map(PlainTextComponentSerializer.plainText()::serialize).toList());
    }

    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    /**
     * Paper checks the level against the enchantment's range unless told to ignore it, and returns
     * false when nothing changes; this stub stores any level and always returns true.
     */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        enchants.put(enchantment, level);
        return true;
    }

    public Map<Enchantment, Integer> getEnchants() {
        return new LinkedHashMap<>(enchants);
    }

    public boolean hasEnchants() {
        return !enchants.isEmpty();
    }

    public void setCustomModelData(Integer data) {
        customModelData = data;
    }

    public int getCustomModelData() {
        // With no value set, Paper throws IllegalStateException; here unboxing null throws
        // NullPointerException.
        return customModelData;
    }

    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    public void setUnbreakable(boolean value) {
        unbreakable = value;
    }

    public boolean isUnbreakable() {
        return unbreakable;
    }

    public void addItemFlags(ItemFlag... flags) {
        itemFlags.addAll(Arrays.asList(flags));
    }

    public Set<ItemFlag> getItemFlags() {
        return EnumSet.copyOf(itemFlags);
    }

    public boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier) {
        return attributeModifiers.put(attribute, modifier);
    }

    public Multimap<Attribute, AttributeModifier> getAttributeModifiers() {
        return LinkedHashMultimap.create(attributeModifiers);
    }

    public boolean hasAttributeModifiers() {
        return !attributeModifiers.isEmpty();
    }

    public void setCanDestroy(Set<Material> materials) {
        canDestroy = EnumSet.noneOf(Material.class);
        canDestroy.addAll(materials);
    }

    public void setCanPlaceOn(Set<Material> materials) {
        canPlaceOn = EnumSet.noneOf(Material.class);
        canPlaceOn.addAll(materials);
    }

    /** What equals compares; a kind of meta adds its own properties. */
    protected List<Object> properties() {
        return new ArrayList<>(Arrays.asList(displayName, lore, enchants, customModelData, unbreakable,
                itemFlags, attributeModifiers, canDestroy, canPlaceOn));
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && properties().equals(((ItemMeta) other).properties());
    }

    @Override
    public int hashCode() {
        return properties().hashCode();
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.itemFlags = EnumSet.copyOf(itemFlags);
            copy.canDestroy = EnumSet.copyOf(canDestroy);
            copy.canPlaceOn = EnumSet.copyOf(canPlaceOn);
            copy.attributeModifiers = LinkedHashMultimap.create(attributeModifiers);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

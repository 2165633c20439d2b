// Stand-in for the Paper server API: an inventory of numbered slots, null for empty.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.HumanEntity;

public class Inventory {

    private final ItemStack[] items;
    private final Component title;
    private final List<HumanEntity> viewers = new ArrayList<>();

    public Inventory(int size, Component title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public Component title() {
        return title;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    /** Puts each item in the first empty slot; the ones that find none come back by their index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            int slot = Arrays.asList(items).indexOf(null);
            if (slot < 0) {
                leftover.put(i, add[i]);
            } else {
                items[slot] = add[i];
            }
        }
        return leftover;
    }

    public List<HumanEntity> getViewers() {
        return viewers;
    }
}

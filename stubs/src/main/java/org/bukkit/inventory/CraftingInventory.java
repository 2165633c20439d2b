// Stand-in for the Paper server API: a crafting table, slot 0 the result and slots 1 to 9 the grid.
package org.bukkit.inventory;

import java.util.Arrays;

import net.kyori.adventure.text.Component;

public class CraftingInventory extends Inventory {

    public CraftingInventory() {
        super(10, Component.text("Crafting"));
    }

    /** The nine grid cells row by row, null for empty. */
    public ItemStack[] getMatrix() {
        ItemStack[] matrix = new ItemStack[9];
        Arrays.setAll(matrix, cell -> getItem(cell + 1));
        return matrix;
    }

    public ItemStack getResult() {
        return getItem(0);
    }

    public void setResult(ItemStack result) {
        setItem(0, result);
    }
}

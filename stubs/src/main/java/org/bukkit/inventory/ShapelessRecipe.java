// Stand-in for the Paper server API: a recipe whose ingredients may lie anywhere in the grid.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapelessRecipe implements Recipe {

    private final NamespacedKey key;
    private final ItemStack result;
    private final List<Material> ingredients = new ArrayList<>();

    public ShapelessRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result;
    }

    public NamespacedKey getKey() {
        return key;
    }

    public ShapelessRecipe addIngredient(int count, Material ingredient) {
        ingredients.addAll(Collections.nCopies(count, ingredient));
        return this;
    }
}

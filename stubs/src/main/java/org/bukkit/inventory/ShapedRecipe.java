// Stand-in for the Paper server API: a recipe whose ingredients stand in a shape.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe implements Recipe {

    private final NamespacedKey key;
    private final ItemStack result;
    private final Map<Character, Material> ingredients = new HashMap<>();
    private String[] shape = new String[0];

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result;
    }

    public NamespacedKey getKey() {
        return key;
    }

    /**
     * Paper rejects more than three rows or more than three characters a row; this stub keeps any
     * shape.
     */
    public ShapedRecipe shape(String... rows) {
        shape = rows.clone();
        return this;
    }

    public ShapedRecipe setIngredient(char key, Material ingredient) {
        ingredients.put(key, ingredient);
        return this;
    }
}

/*
 * Checks CustomRecipe.matches against crafting matrices built directly from ItemStacks. Shaped
 * recipes must fit their shape from the top-left cell with every other cell empty, while shapeless
 * recipes pair each stack with one ingredient anywhere in the grid. In both cases a required
 * amount is a minimum. The exact-match flag also makes the item meta count.
 */
package me.bloodred.customcrafty.models;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class CustomRecipeTest {

    private static final ItemStack RESULT = new ItemStack(Material.DIAMOND_SWORD);

    /**
     * Fills the first cells in row-major order and leaves the rest of the nine as null, that is,
     * empty.
     */
    private static ItemStack[] grid(ItemStack... cells) {
        ItemStack[] matrix = new ItemStack[9];
        System.arraycopy(cells, 0, matrix, 0, cells.length);
        return matrix;
    }

    private static ItemStack item(Material type, int amount) {
        return new ItemStack(type, amount);
    }

    /**
     * Gives an item a display name, so its meta differs from a plain item of the same material.
     */
    private static ItemStack named(Material type, String name) {
        ItemStack item = new ItemStack(type);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        item.setItemMeta(meta);
        return item;
    }

    @Test
    void shapedRecipesAnchorTheShapeTopLeftAndNeedTheOtherCellsEmpty() {
        CustomRecipe recipe = new CustomRecipe("r", "r", CustomRecipe.RecipeType.SHAPED, RESULT);
        // The shape puts A in cells 0 and 4, B in cell 1, and leaves cell 3 blank; cell 2 lies
        // outside the shape and must also be empty.
        recipe.setShape(List.of("AB", " A"));
        recipe.setIngredients(Map.of('A', item(Material.DIAMOND, 1), 'B', item(Material.STICK, 2)));
        ItemStack diamond = item(Material.DIAMOND, 1);

        assertTrue(recipe.matches(grid(diamond, item(Material.STICK, 2), null, null, diamond)));
        // Five sticks satisfy an ingredient that needs two.
        assertTrue(recipe.matches(grid(diamond, item(Material.STICK, 5), null, null, diamond)));
        assertFalse(recipe.matches(grid(diamond, item(Material.STICK, 1), null, null, diamond)), "too few sticks");
        // The same layout moved one cell to the right fails, because the shape is anchored at the
        // top left.
        assertFalse(recipe.matches(grid(null, diamond, item(Material.STICK, 2), null, null, diamond)), "shifted");
        // An extra diamond in cell 6, outside the shape, makes the grid fail.
        assertFalse(recipe.matches(grid(diamond, item(Material.STICK, 2), null, null, diamond, null, diamond)));
        assertFalse(recipe.matches(grid(diamond, item(Material.STICK, 2), null, null, null)), "empty cell");
        assertFalse(recipe.matches(grid(diamond, diamond, null, null, diamond)), "wrong item");
        // A four-cell matrix, as from a 2x2 grid, does not match even with the first row in place.
        assertFalse(recipe.matches(new ItemStack[] {diamond, item(Material.STICK, 2), null, null}), "a 2x2 grid");
    }

    @Test
    void shapelessRecipesCountTheItemsAnywhereInTheGrid() {
        CustomRecipe recipe = new CustomRecipe("r", "r", CustomRecipe.RecipeType.SHAPELESS, RESULT);
        recipe.setShapelessIngredients(List.of(item(Material.DIAMOND, 1), item(Material.STICK, 2)));

        assertTrue(recipe.matches(grid(null, null, null, item(Material.STICK, 2), null, null, null, null,
                item(Material.DIAMOND, 1))));
        assertFalse(recipe.matches(grid(item(Material.DIAMOND, 1), item(Material.STICK, 1))), "too few sticks");
        assertFalse(recipe.matches(grid(item(Material.DIAMOND, 1))), "missing stick");
        // A third stack that no ingredient takes makes the grid fail.
        assertFalse(recipe.matches(grid(item(Material.DIAMOND, 1), item(Material.STICK, 2),
                item(Material.STICK, 2))), "one item too many");

        CustomRecipe pair = new CustomRecipe("p", "p", CustomRecipe.RecipeType.SHAPELESS, RESULT);
        pair.setShapelessIngredients(List.of(item(Material.DIAMOND, 1), item(Material.DIAMOND, 2)));
        // Two diamond entries with different amounts are each filled by their own stack, here a
        // stack of 2 and a stack of 1.
        assertTrue(pair.matches(grid(item(Material.DIAMOND, 2), null, item(Material.DIAMOND, 1))));
        // One stack cannot serve both diamond entries, and the stick matches neither.
        assertFalse(pair.matches(grid(item(Material.DIAMOND, 2), item(Material.STICK, 1))), "one stack for two");
    }

    @Test
    void recipesWithoutTheirPartsMatchNothing() {
        // A recipe given no shape or ingredients matches nothing, not even an empty grid.
        assertFalse(new CustomRecipe("r", "r", CustomRecipe.RecipeType.SHAPED, RESULT).matches(grid()));
        assertFalse(new CustomRecipe("r", "r", CustomRecipe.RecipeType.SHAPELESS, RESULT).matches(grid()));
    }

    @Test
    void exactMatchAlsoComparesTheItemMeta() {
        CustomRecipe recipe = new CustomRecipe("r", "r", CustomRecipe.RecipeType.SHAPELESS, RESULT);
        recipe.setShapelessIngredients(List.of(named(Material.DIAMOND, "Key")));

        // Without exact match only the material is compared, so a plain diamond matches the named
        // one.
        assertTrue(recipe.matches(grid(item(Material.DIAMOND, 1))));
        recipe.setExactMatch(true);
        assertFalse(recipe.matches(grid(item(Material.DIAMOND, 1))));
        assertFalse(recipe.matches(grid(named(Material.DIAMOND, "Other"))));
        assertTrue(recipe.matches(grid(named(Material.DIAMOND, "Key"))));
    }
}

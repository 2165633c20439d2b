/*
 * Holds one crafting recipe, shaped or shapeless, and decides whether a crafting grid satisfies
 * it. matches picks the shaped or shapeless check by type, and both compare slots through
 * itemsMatch, whose rule depends on exactMatch; a shaped recipe needs shape and ingredients set, a
 * shapeless one needs shapelessIngredients, otherwise matching always fails.
 */
package me.bloodred.customcrafty.models;

import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;

public class CustomRecipe {

    private String id;
    private String name;
    private RecipeType type;
    private ItemStack result;
    /**
     * A shape character with no entry here means its slot must be empty, because the lookup
     * returns null and itemsMatch pairs null only with an empty slot.
     */
    private Map<Character, ItemStack> ingredients;
    private List<String> shape;
    private List<ItemStack> shapelessIngredients;
    private boolean exactMatch;
    private boolean preserveNBT;

    public CustomRecipe(String id, String name, RecipeType type, ItemStack result) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.result = result;
        // Matching ignores item meta until exactMatch is turned on; preserveNBT is only stored in
        // this class.
        this.exactMatch = false;
        this.preserveNBT = true;
    }

    public enum RecipeType {
        SHAPED,
        SHAPELESS
    }

    // Getters and setters
    public String getId() { return id; }
    public String getName() { return name; }
    public RecipeType getType() { return type; }
    public ItemStack getResult() { return result; }
    public void setResult(ItemStack result) { this.result = result; }
    public Map<Character, ItemStack> getIngredients() { return ingredients; }
    public void setIngredients(Map<Character, ItemStack> ingredients) { this.ingredients = ingredients; }
    public List<String> getShape() { return shape; }
    public void setShape(List<String> shape) { this.shape = shape; }
    public List<ItemStack> getShapelessIngredients() { return shapelessIngredients; }
    public void setShapelessIngredients(List<ItemStack> shapelessIngredients) { this.shapelessIngredients = shapelessIngredients; }
    public boolean isExactMatch() { return exactMatch; }
    public void setExactMatch(boolean exactMatch) { this.exactMatch = exactMatch; }
    public boolean isPreserveNBT() { return preserveNBT; }
    public void setPreserveNBT(boolean preserveNBT) { this.preserveNBT = preserveNBT; }

    public boolean matches(ItemStack[] matrix) {
        if (type == RecipeType.SHAPED) {
            return matchesShaped(matrix);
        } else {
            return matchesShapeless(matrix);
        }
    }

    /**
     * Reads a crafting table's nine-slot matrix row-major (the four slots of a player's own grid
     * match no shaped recipe) and anchors the shape at the top-left: cells past a row's length or
     * below the last row expect the space character. For shape ["AB"], slot 0 needs A, slot 1
     * needs B, and slots 2 to 8 must be empty unless space is mapped.
     */
    private boolean matchesShaped(ItemStack[] matrix) {
        if (shape == null || ingredients == null || matrix.length < 9) return false;

        // Check each position in the crafting grid
        int shapeRow = 0;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                int index = row * 3 + col;
                ItemStack item = matrix[index];
                char expectedChar = ' ';

                if (shapeRow < shape.size() && col < shape.get(shapeRow).length()) {
                    expectedChar = shape.get(shapeRow).charAt(col);
                }

                ItemStack expectedItem = ingredients.get(expectedChar);

                if (!itemsMatch(item, expectedItem)) {
                    return false;
                }
            }
            // Stops at shape.size(), so once the shape runs out the bounds check above keeps every
            // later cell blank.
            if (shapeRow < shape.size()) shapeRow++;
        }

        return true;
    }

    /**
     * First the count of occupied slots must equal the ingredient list's size, then each listed
     * ingredient takes the smallest matching stack that no earlier entry took, leaving larger
     * stacks for larger requirements.
     */
    private boolean matchesShapeless(ItemStack[] matrix) {
        if (shapelessIngredients == null) return false;

        // Count non-null items in matrix
        int totalItems = 0;
        for (ItemStack item : matrix) {
            if (item != null) totalItems++;
        }

        if (totalItems != shapelessIngredients.size()) return false;

        // Check if all required ingredients are present, each in a slot of its own
        boolean[] used = new boolean[matrix.length];
        for (ItemStack required : shapelessIngredients) {
            int found = -1;
            for (int i = 0; i < matrix.length; i++) {
                if (!used[i] && itemsMatch(matrix[i], required)
                        && (found < 0 || matrix[i].getAmount() < matrix[found].getAmount())) {
                    found = i;
                }
            }
            if (found < 0) return false;
            used[found] = true;
        }

        return true;
    }

    /**
     * The grid amount only has to reach the required amount, so a stack of 5 satisfies a
     * requirement of 2.
     */
    private boolean itemsMatch(ItemStack item1, ItemStack item2) {
        if (item1 == null && item2 == null) return true;
        if (item1 == null || item2 == null) return false;

        if (exactMatch) {
            // Exact match mode - items must be similar (including meta) with enough amount
            return item1.isSimilar(item2) && item1.getAmount() >= item2.getAmount();
        } else {
            // Flexible match mode - type and amount only
            return item1.getType() == item2.getType() &&
                    item1.getAmount() >= item2.getAmount();
        }
    }

}

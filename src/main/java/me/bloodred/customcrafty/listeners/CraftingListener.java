/*
 * Puts custom recipe results into crafting grids. Each time the grid is prepared, the recipe
 * manager is asked for a custom recipe matching the current matrix. If one matches and the
 * crafting player is allowed, the result slot gets a copy of that recipe's result. When the recipe
 * asks for it, display names and enchantments from the ingredients are carried over onto that
 * copy.
 */
package me.bloodred.customcrafty.listeners;

import me.bloodred.customcrafty.managers.RecipeManager;
import me.bloodred.customcrafty.models.CustomRecipe;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CraftingListener implements Listener {

    private final RecipeManager recipeManager;

    public CraftingListener(RecipeManager recipeManager) {
        this.recipeManager = recipeManager;
    }

    /**
     * HIGH runs after LOW and NORMAL listeners, so a result set here replaces theirs. When no
     * custom recipe matches, the inventory is left untouched and the existing result stays.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPrepareCraft(PrepareItemCraftEvent event) {
        CraftingInventory inventory = event.getInventory();
        ItemStack[] matrix = inventory.getMatrix();

        CustomRecipe matchingRecipe = recipeManager.findMatchingRecipe(matrix);
        if (matchingRecipe != null) {
            // Only the first viewer is checked. With no viewers, or a first viewer that is not a
            // player, the permission check is skipped and the result is still set.
            if (!inventory.getViewers().isEmpty() && inventory.getViewers().get(0) instanceof Player player) {
                if (!player.hasPermission("customcrafty.craft")) {
                    inventory.setResult(null);
                    return;
                }
            }

            // Cloned so that adding a name or enchantments below never alters the stack stored in
            // the recipe.
            ItemStack result = matchingRecipe.getResult().clone();
            
            if (matchingRecipe.isPreserveNBT()) {
                result = preserveNBTFromIngredients(result, matrix, matchingRecipe);
            }

            inventory.setResult(result);
        }
    }

    private ItemStack preserveNBTFromIngredients(ItemStack result, ItemStack[] matrix, CustomRecipe recipe) {
        // Ingredients are walked in matrix order, so when several qualify the last one's display
        // name wins. An enchantment found on two ingredients ends at the level from the later
        // slot: Sharpness 2 in slot 0 and Sharpness 4 in slot 3 give Sharpness 4, and swapping
        // them gives Sharpness 2.
        for (ItemStack ingredient : matrix) {
            if (ingredient != null && ingredient.hasItemMeta()) {
                if (ingredient.getItemMeta().hasDisplayName() && ingredient.getType() == result.getType()) {
                    // getItemMeta() returns a copy, so the changed meta has to be written back
                    ItemMeta resultMeta = result.getItemMeta();
                    if (resultMeta != null) {
                        resultMeta.setDisplayName(ingredient.getItemMeta().getDisplayName());
                        result.setItemMeta(resultMeta);
                    }
                }

                // Unsafe adding skips the usual level-cap and item-type checks, so every
                // enchantment on a qualifying ingredient is copied, even ones the result could not
                // normally hold.
                if (ingredient.getItemMeta().hasEnchants()) {
                    ingredient.getItemMeta().getEnchants().forEach((enchant, level) -> {
                        result.addUnsafeEnchantment(enchant, level);
                    });
                }
            }
        }
        return result;
    }
}

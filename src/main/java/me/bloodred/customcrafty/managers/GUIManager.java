/*
 * Runs a chest editor in which an admin lays out a recipe by placing items. Opening the editor
 * maps the player's UUID to the recipe name in openGUIs, and the click handler uses that entry to
 * recognise the editor. The click handler leaves the nine grid slots, the result slot and the
 * player's own inventory usable, cancels clicks on the filler panes and runs the create or cancel
 * button. Creating reads the grid and result, builds a CustomRecipe and registers it with the
 * recipe manager. Closing the editor by any route clears the entry and hands the placed items
 * back.
 */
package me.bloodred.customcrafty.managers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.bloodred.customcrafty.CustomCraftyPlugin;
import me.bloodred.customcrafty.models.CustomRecipe;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GUIManager implements Listener {

    private final CustomCraftyPlugin plugin;
    private final RecipeManager recipeManager;
    /**
     * Maps each player's UUID to the recipe name they are editing. The entry is put in
     * openRecipeCreationGUI and removed in onInventoryClose, and clicks are only handled while it
     * exists.
     */
    private final Map<UUID, String> openGUIs = new HashMap<>();

    /**
     * Slots of a 9-wide, 5-row chest: columns 1 to 3 of rows 1 to 3, listed row by row. Index
     * row*3+col therefore lines up with the ingredient list built from them; slot 20 is index 4,
     * the centre.
     */
    private static final int[] CRAFTING_SLOTS = {
        10, 11, 12,
        19, 20, 21,
        28, 29, 30
    };
    /**
     * Row 2 holds, left to right of the grid's side, cancel (23), result (24) and create (25).
     */
    private static final int RESULT_SLOT = 24;
    private static final int CREATE_BUTTON_SLOT = 25;
    private static final int CANCEL_BUTTON_SLOT = 23;

    public GUIManager(CustomCraftyPlugin plugin, RecipeManager recipeManager) {
        this.plugin = plugin;
        this.recipeManager = recipeManager;
    }

    public void openRecipeCreationGUI(Player player, String recipeName) {
        // An existing recipe of this name is removed as soon as the editor opens, not when the new
        // one is created. Cancelling does not restore it.
        if (recipeManager.getRecipe(recipeName) != null) {
            player.sendMessage(plugin.getPrefix()
                    .append(Component.text("Recipe '")
                            .append(Component.text(recipeName).color(TextColor.color(0xFFFF00)))
                            .append(Component.text("' already exists! Removing existing recipe..."))
                            .color(TextColor.color(0xFFFF00))));
            recipeManager.removeRecipe(recipeName);
        }

        // The inventory has a null holder, so the editor is recognised only through openGUIs and
        // the viewer check in onInventoryClick.
        Inventory gui = Bukkit.createInventory(null, 45, Component.text("Recipe Creator: " + recipeName));

        ItemStack blueGlass = new ItemStack(Material.BLUE_STAINED_GLASS_PANE);
        ItemMeta glassMeta = blueGlass.getItemMeta();
        if (glassMeta != null) {
            glassMeta.displayName(Component.text(" "));
            blueGlass.setItemMeta(glassMeta);
        }

        // Every slot is filled with panes first, then the grid and result slots are cleared. This
        // leaves exactly those ten slots empty for the player.
        for (int i = 0; i < 45; i++) {
            gui.setItem(i, blueGlass);
        }

        for (int slot : CRAFTING_SLOTS) {
            gui.setItem(slot, null);
        }

        gui.setItem(RESULT_SLOT, null);

        gui.setItem(CREATE_BUTTON_SLOT, createButton(Material.EMERALD_BLOCK, "Create Recipe", 
                "Click to create the recipe"));
        gui.setItem(CANCEL_BUTTON_SLOT, createButton(Material.REDSTONE_BLOCK, "Cancel", 
                "Click to cancel recipe creation"));

        openGUIs.put(player.getUniqueId(), recipeName);
        player.openInventory(gui);
    }

    private ItemStack createButton(Material material, String name, String lore) {
        ItemStack button = new ItemStack(material);
        ItemMeta meta = button.getItemMeta();
        if (meta != null) {
            meta.displayName(Component.text(name).color(NamedTextColor.WHITE));
            meta.lore(Arrays.asList(
                    Component.text(lore).color(NamedTextColor.GRAY)
            ));
            button.setItemMeta(meta);
        }
        return button;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (!openGUIs.containsKey(player.getUniqueId())) return;

        String recipeName = openGUIs.get(player.getUniqueId());
        Inventory gui = event.getInventory();

        if (!gui.getViewers().contains(player)) return;

        // Raw slots 0 to 44 are the editor; 45 and up are the player's own inventory. Those fall
        // through every check below uncancelled and stay usable.
        int slot = event.getRawSlot();

        if (slot == CREATE_BUTTON_SLOT) {
            event.setCancelled(true);
            handleCreateButton(player, gui, recipeName);
            return;
        }

        if (slot == CANCEL_BUTTON_SLOT) {
            event.setCancelled(true);
            handleCancelButton(player);
            return;
        }

        // Grid and result slots are left uncancelled so items can be placed and taken out freely.
        if (isValidCraftingSlot(slot)) {
            return;
        }

        if (slot == RESULT_SLOT) {
            return;
        }

        // Any other editor slot is filler, so the click is cancelled. For example, raw slot 13 is
        // cancelled, while raw slot 50 in the player's inventory is not.
        if (slot >= 0 && slot < gui.getSize()) {
            event.setCancelled(true);
        }
    }

    private void handleCreateButton(Player player, Inventory gui, String recipeName) {
        ItemStack result = gui.getItem(RESULT_SLOT);
        
        if (result == null || result.getType() == Material.AIR) {
            player.sendMessage(plugin.getPrefix()
                    .append(Component.text("Please place a result item in the result slot!")
                            .color(TextColor.color(0xFF0000))));
            return;
        }

        // The list always has nine entries, with null for an empty slot, in CRAFTING_SLOTS order.
        // createShapedRecipe relies on that fixed layout for its row and column indexing.
        List<ItemStack> ingredients = new ArrayList<>();
        boolean hasIngredients = false;

        for (int slot : CRAFTING_SLOTS) {
            ItemStack item = gui.getItem(slot);
            if (item != null && item.getType() != Material.AIR) {
                // Clones are stored so the recipe keeps its own stacks. The originals stay in the
                // editor and are handed back on close.
                ingredients.add(item.clone());
                hasIngredients = true;
            } else {
                ingredients.add(null);
            }
        }

        if (!hasIngredients) {
            player.sendMessage(plugin.getPrefix()
                    .append(Component.text("Please place at least one ingredient in the crafting grid!")
                            .color(TextColor.color(0xFF0000))));
            return;
        }

        if (isValidShapedRecipe(ingredients)) {
            createShapedRecipe(player, recipeName, result, ingredients);
        } else {
            createShapelessRecipe(player, recipeName, result, ingredients);
        }

        // Closing fires onInventoryClose, which returns the ingredients and result to the player,
        // so creating a recipe does not consume them.
        player.closeInventory();
    }

    private void handleCancelButton(Player player) {
        player.sendMessage(plugin.getPrefix()
                .append(Component.text("Recipe creation cancelled.").color(TextColor.color(0xFFFF00))));
        // The close event clears the openGUIs entry and returns whatever was placed.
        player.closeInventory();
    }

    private boolean isValidCraftingSlot(int slot) {
        for (int validSlot : CRAFTING_SLOTS) {
            if (slot == validSlot) return true;
        }
        return false;
    }

    private boolean isValidShapedRecipe(List<ItemStack> ingredients) {
        return true;
    }

    private void createShapedRecipe(Player player, String recipeName, ItemStack result, List<ItemStack> ingredients) {
        CustomRecipe recipe = new CustomRecipe(recipeName, recipeName, CustomRecipe.RecipeType.SHAPED, result.clone());
        
        List<String> shape = new ArrayList<>();
        Map<Character, ItemStack> ingredientMap = new HashMap<>();
        // Each new material takes the next letter from A, so nine distinct materials use A to I.
        char currentChar = 'A';

        for (int row = 0; row < 3; row++) {
            StringBuilder shapeRow = new StringBuilder();
            for (int col = 0; col < 3; col++) {
                int index = row * 3 + col;
                ItemStack item = ingredients.get(index);
                
                // The first stack of a material, with its amount and meta, stands for every later
                // slot of that material. For example, diamond, stick, diamond above empty, stick,
                // empty gives rows "ABA" and " B ", with A = diamond and B = stick.
                if (item != null && item.getType() != Material.AIR) {
                    // Items of the same material share one shape character
                    char itemChar = ' ';
                    for (Map.Entry<Character, ItemStack> entry : ingredientMap.entrySet()) {
                        if (entry.getValue().getType() == item.getType()) {
                            itemChar = entry.getKey();
                            break;
                        }
                    }
                    
                    if (itemChar == ' ') {
                        itemChar = currentChar++;
                        ingredientMap.put(itemChar, item.clone());
                    }
                    
                    shapeRow.append(itemChar);
                } else {
                    shapeRow.append(' ');
                }
            }
            // Rows keep three characters, with spaces for empty slots, and blank rows are not
            // trimmed. The shape therefore always has three rows, for example "   " for an empty
            // bottom row.
            shape.add(shapeRow.toString());
        }

        recipe.setShape(shape);
        recipe.setIngredients(ingredientMap);
        recipeManager.addRecipe(recipe);

        player.sendMessage(plugin.getPrefix()
                .append(Component.text("Shaped recipe '")
                        .append(Component.text(recipeName).color(TextColor.color(0xFFFF00)))
                        .append(Component.text("' created successfully!"))
                        .color(TextColor.color(0x00FF00))));
    }

    private void createShapelessRecipe(Player player, String recipeName, ItemStack result, List<ItemStack> ingredients) {
        CustomRecipe recipe = new CustomRecipe(recipeName, recipeName, CustomRecipe.RecipeType.SHAPELESS, result.clone());
        
        List<ItemStack> shapelessIngredients = new ArrayList<>();
        for (ItemStack item : ingredients) {
            // Empty slots are dropped; the remaining clones keep grid order.
            if (item != null && item.getType() != Material.AIR) {
                shapelessIngredients.add(item.clone());
            }
        }

        recipe.setShapelessIngredients(shapelessIngredients);
        recipeManager.addRecipe(recipe);

        player.sendMessage(plugin.getPrefix()
                .append(Component.text("Shapeless recipe '")
                        .append(Component.text(recipeName).color(TextColor.color(0xFFFF00)))
                        .append(Component.text("' created successfully!"))
                        .color(TextColor.color(0x00FF00))));
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        
        // remove returns a recipe name only for a player whose editor was open, so any other
        // inventory close stops here. Removing first also means the give-back runs once per
        // editor.
        if (openGUIs.remove(player.getUniqueId()) == null) return;

        // Give back what was placed in the grid and result slots; what doesn't fit drops at the player
        Inventory gui = event.getInventory();
        List<ItemStack> placed = new ArrayList<>();
        for (int slot : CRAFTING_SLOTS) {
            placed.add(gui.getItem(slot));
        }
        placed.add(gui.getItem(RESULT_SLOT));
        // Empty slots come back as null or air stacks, and those are filtered out before addItem.
        placed.removeIf(item -> item == null || item.getType() == Material.AIR);
        // addItem returns whatever could not fit. Those leftover stacks are dropped at the
        // player's location instead of being lost.
        player.getInventory().addItem(placed.toArray(new ItemStack[0])).values()
                .forEach(item -> player.getWorld().dropItemNaturally(player.getLocation(), item));
    }
}

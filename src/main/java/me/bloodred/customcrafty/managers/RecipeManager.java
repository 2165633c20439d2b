/*
 * Keeps the plugin's custom crafting recipes in step across three places: the recipes.yml file, an
 * in-memory map keyed by recipe id, and the server's recipe registry. loadRecipes reads each entry
 * under "recipes" and builds its result and ingredient ItemStacks through loadItemFromConfig. It
 * then registers each recipe with the server under a key in the plugin's namespace. addRecipe and
 * removeRecipe update the map, rewrite the YAML section, save the file and re-register, while
 * saveItemToConfig writes items in the same layout the loader reads back. findMatchingRecipe tests
 * a crafting grid against every loaded recipe.
 */
package me.bloodred.customcrafty.managers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.bloodred.customcrafty.CustomCraftyPlugin;
import me.bloodred.customcrafty.models.CustomRecipe;
import me.bloodred.customcrafty.utils.AttributeConverter;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class RecipeManager {

    private final CustomCraftyPlugin plugin;
    /**
     * Keyed by recipe id, which is also the NamespacedKey key on the server and the child name
     * under "recipes" in the YAML. HashMap iteration order is unspecified.
     */
    private final Map<String, CustomRecipe> customRecipes;
    /**
     * Path to recipes.yml in the plugin data folder, fixed at construction.
     */
    private File recipesFile;
    /**
     * In-memory YAML that saveRecipes writes out in full; loadRecipes replaces it from disk,
     * dropping any edits that were not saved.
     */
    private FileConfiguration recipesConfig;

    public RecipeManager(CustomCraftyPlugin plugin) {
        this.plugin = plugin;
        this.customRecipes = new HashMap<>();
        this.recipesFile = new File(plugin.getDataFolder(), "recipes.yml");

        if (!recipesFile.exists()) {
            // Copies the bundled default only when the file is missing; false keeps an existing
            // file from being overwritten.
            plugin.saveResource("recipes.yml", false);
        }

        this.recipesConfig = YamlConfiguration.loadConfiguration(recipesFile);
    }

    /**
     * Reloads everything from disk, replacing whatever was loaded before.
     */
    public void loadRecipes() {
        // Unregisters the old server recipes while their ids are still known; clearing the map
        // first would leave stale recipes on the server.
        customRecipes.keySet().forEach(this::removeRecipeFromBukkit);
        customRecipes.clear();
        recipesConfig = YamlConfiguration.loadConfiguration(recipesFile);

        ConfigurationSection recipesSection = recipesConfig.getConfigurationSection("recipes");
        // A file with no "recipes" section leaves the map empty and skips the summary message.
        if (recipesSection == null) {
            return;
        }

        for (String id : recipesSection.getKeys(false)) {
            ConfigurationSection recipeSection = recipesSection.getConfigurationSection(id);
            // A "recipes" child that is a plain value rather than a section is skipped without a
            // message.
            if (recipeSection == null) {
                continue;
            }

            // Any exception for one recipe, such as an unknown type name, is logged and the loop
            // moves on to the next id.
            try {
                CustomRecipe recipe = loadRecipeFromConfig(id, recipeSection);
                // A null recipe means the result item was missing or had an unknown material; it
                // is skipped without a message.
                if (recipe != null) {
                    // Server registration failures are caught inside registerRecipeWithBukkit, so
                    // the recipe still goes into the map even if the server rejected it.
                    registerRecipeWithBukkit(recipe);
                    customRecipes.put(id, recipe);
                    plugin.getServer().getConsoleSender().sendMessage(plugin.getPrefix().append(
                            Component.text("Loaded custom recipe: " + id).color(TextColor.color(0x00FF00))));
                }
            } catch (Exception e) {
                plugin.getServer().getConsoleSender().sendMessage(plugin.getPrefix().append(
                        Component.text("Failed to load recipe " + id + ": " + e.getMessage()).color(TextColor.color(0xFFFF00))));
            }
        }

        plugin.getServer().getConsoleSender().sendMessage(plugin.getPrefix().append(
                Component.text("Loaded " + customRecipes.size() + " custom recipes").color(TextColor.color(0x00FF00))));
    }

    /**
     * Builds one recipe from its YAML section, with name defaulting to the id and type to SHAPED.
     * Returns null when the result item cannot be built.
     */
    private CustomRecipe loadRecipeFromConfig(String id, ConfigurationSection section) {
        String name = section.getString("name", id);
        String typeStr = section.getString("type", "SHAPED");
        // valueOf throws IllegalArgumentException for a type with no matching constant;
        // loadRecipes catches it and logs the failure.
        CustomRecipe.RecipeType type = CustomRecipe.RecipeType.valueOf(typeStr.toUpperCase());
        ItemStack result = loadItemFromConfig(section.getConfigurationSection("result"));

        if (result == null) {
            return null;
        }

        CustomRecipe recipe = new CustomRecipe(id, name, type, result);
        recipe.setExactMatch(section.getBoolean("exactMatch", false));
        // exactMatch defaults to false and preserveNBT to true when the keys are absent.
        recipe.setPreserveNBT(section.getBoolean("preserveNBT", true));

        // Any type other than SHAPED takes the shapeless path.
        if (type == CustomRecipe.RecipeType.SHAPED) {
            loadShapedRecipe(recipe, section);
        } else {
            loadShapelessRecipe(recipe, section);
        }

        return recipe;
    }

    /**
     * Reads "shape" as a list of rows and maps each single-character key under "ingredients" to an
     * item. A missing shape yields an empty list.
     */
    private void loadShapedRecipe(CustomRecipe recipe, ConfigurationSection section) {
        List<String> shape = section.getStringList("shape");
        recipe.setShape(shape);

        Map<Character, ItemStack> ingredients = new HashMap<>();
        ConfigurationSection ingredientsSection = section.getConfigurationSection("ingredients");

        if (ingredientsSection != null) {
            for (String key : ingredientsSection.getKeys(false)) {
                // Only one-character keys can stand for a shape symbol, so a key like "AB" is
                // ignored. An ingredient whose item fails to load is also dropped, which can leave
                // a shape symbol with no ingredient.
                if (key.length() != 1) {
                    continue;
                }

                char character = key.charAt(0);
                ItemStack item = loadItemFromConfig(ingredientsSection.getConfigurationSection(key));
                if (item != null) {
                    ingredients.put(character, item);
                }
            }
        }

        recipe.setIngredients(ingredients);
    }

    /**
     * Accepts two layouts. A non-empty "shapelessIngredients" list of maps takes precedence;
     * otherwise every child section of "ingredients" is one ingredient, in the order getKeys
     * returns them.
     */
    private void loadShapelessRecipe(CustomRecipe recipe, ConfigurationSection section) {
        List<ItemStack> ingredients = new ArrayList<>();

        // Check if ingredients are defined as a list under 'shapelessIngredients'
        List<Map<?, ?>> shapelessIngredients = section.getMapList("shapelessIngredients");
        if (!shapelessIngredients.isEmpty()) {
            for (Map<?, ?> ingredientMap : shapelessIngredients) {
                // Convert map to ConfigurationSection-like access, nested maps to sections too
                ConfigurationSection tempSection = recipesConfig.createSection("temp", ingredientMap);

                ItemStack item = loadItemFromConfig(tempSection);
                if (item != null) {
                    ingredients.add(item);
                }

                // Clean up temporary section
                recipesConfig.set("temp", null);
            }
        } else {
            // Fall back to the 'ingredients' section
            ConfigurationSection ingredientsSection = section.getConfigurationSection("ingredients");
            if (ingredientsSection != null) {
                for (String key : ingredientsSection.getKeys(false)) {
                    ItemStack item = loadItemFromConfig(ingredientsSection.getConfigurationSection(key));
                    if (item != null) {
                        ingredients.add(item);
                    }
                }
            }
        }

        // The list may be empty if nothing loaded.
        recipe.setShapelessIngredients(ingredients);
    }

    /**
     * Returns null when the section is null, has no "material" or names no known Material;
     * otherwise returns an item with every recognised option applied. If the material has no
     * ItemMeta, the bare stack is returned.
     */
    private ItemStack loadItemFromConfig(ConfigurationSection section) {
        if (section == null)
            return null;

        String materialName = section.getString("material");
        if (materialName == null)
            return null;

        // Names are upper-cased first, so "diamond_sword" resolves to DIAMOND_SWORD.
        Material material = Material.getMaterial(materialName.toUpperCase());
        if (material == null)
            return null;

        // amount defaults to 1 and is not range-checked here.
        int amount = section.getInt("amount", 1);
        ItemStack item = new ItemStack(material, amount);
        ItemMeta meta = item.getItemMeta();

        if (meta != null) {
            if (section.contains("name")) {
                // The display name and lore are stored exactly as written; no colour-code
                // translation happens in this method.
                meta.setDisplayName(section.getString("name"));
            }

            if (section.contains("lore")) {
                meta.setLore(section.getStringList("lore"));
            }

            ConfigurationSection enchantmentsSection = section.getConfigurationSection("enchantments");
            if (enchantmentsSection != null) {
                for (String enchantName : enchantmentsSection.getKeys(false)) {
                    // Keys are looked up in the minecraft namespace in lower case, so "SHARPNESS"
                    // becomes minecraft:sharpness. Unknown names are skipped without a message.
                    Enchantment enchantment = Enchantment.getByKey(NamespacedKey.minecraft(enchantName.toLowerCase()));
                    if (enchantment != null) {
                        int level = enchantmentsSection.getInt(enchantName);
                        // A level that is not an integer reads as 0. Passing true ignores the
                        // enchantment's normal level limit, so values such as 10 are kept.
                        meta.addEnchant(enchantment, level, true);
                    }
                }
            }

            if (section.contains("customModelData")) {
                meta.setCustomModelData(section.getInt("customModelData"));
            }

            if (section.contains("unbreakable")) {
                meta.setUnbreakable(section.getBoolean("unbreakable"));
            }

            if (section.contains("hideFlags")) {
                // Handle both integer bitmask and string list formats
                if (section.isList("hideFlags")) {
                    // String list format: hideFlags: [HIDE_ENCHANTS, HIDE_ATTRIBUTES]
                    List<String> flags = section.getStringList("hideFlags");
                    for (String flagName : flags) {
                        try {
                            // Names are upper-cased, so "hide_enchants" works; an unknown name is
                            // logged and the remaining flags still apply.
                            ItemFlag flag = ItemFlag.valueOf(flagName.toUpperCase());
                            meta.addItemFlags(flag);
                        } catch (IllegalArgumentException e) {
                            // Invalid flag name
                            plugin.getServer().getConsoleSender().sendMessage(plugin.getPrefix().append(
                                    Component.text("Invalid item flag: " + flagName).color(TextColor.color(0xFFFF00))));
                        }
                    }
                } else {
                    // Integer bitmask format: hideFlags: 127
                    int hideFlags = section.getInt("hideFlags");

                    // Map bitmask bits to item flags
                    if ((hideFlags & 1) != 0)
                        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                    if ((hideFlags & 2) != 0)
                        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
                    if ((hideFlags & 4) != 0)
                        meta.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);
                    if ((hideFlags & 8) != 0)
                        meta.addItemFlags(ItemFlag.HIDE_DESTROYS);
                    if ((hideFlags & 16) != 0)
                        meta.addItemFlags(ItemFlag.HIDE_PLACED_ON);
                    if ((hideFlags & 32) != 0) { // HIDE_POTION_EFFECTS
                        // This flag may not exist in the running API version
                        try {
                            // Looked up by name instead of as a constant, so a missing flag shows
                            // up as an IllegalArgumentException at runtime, not as a compile
                            // error.
                            ItemFlag potionFlag = ItemFlag.valueOf("HIDE_POTION_EFFECTS");
                            meta.addItemFlags(potionFlag);
                        } catch (IllegalArgumentException e) {
                            // Flag doesn't exist in this version, skip it
                        }
                    }
                    if ((hideFlags & 64) != 0) { // HIDE_DYE
                        meta.addItemFlags(ItemFlag.HIDE_DYE);
                    }
                }
            }

            // Load Attribute Modifiers
            ConfigurationSection attributesSection = section.getConfigurationSection("attributeModifiers");
            if (attributesSection != null) {
                for (String attrKey : attributesSection.getKeys(false)) {
                    ConfigurationSection attrSection = attributesSection.getConfigurationSection(attrKey);
                    if (attrSection != null) {
                        String attributeName = attrSection.getString("attribute");
                        // amount defaults to 0.0 and operation to ADD_NUMBER; with no "slot" the
                        // modifier applies in any slot.
                        double modifierAmount = attrSection.getDouble("amount", 0.0);
                        String operationStr = attrSection.getString("operation", "ADD_NUMBER");
                        String slotStr = attrSection.getString("slot");

                        try {
                            // Convert attribute name to work with current Minecraft version
                            Attribute attribute = AttributeConverter.convertAttribute(attributeName, plugin);

                            // A name the converter cannot map gives null; only that modifier is
                            // skipped and the loop moves on.
                            if (attribute == null) {
                                plugin.getServer().getConsoleSender().sendMessage(plugin.getPrefix().append(
                                        Component.text("Skipping unsupported attribute: " + attributeName)
                                                .color(TextColor.color(0xFFAA00))));
                                continue;
                            }

                            AttributeModifier.Operation operation;
                            try {
                                // The operation name is upper-cased, so "add_scalar" matches
                                // ADD_SCALAR; an unknown name is logged and falls back to
                                // ADD_NUMBER.
                                operation = AttributeModifier.Operation.valueOf(operationStr.toUpperCase());
                            } catch (IllegalArgumentException e) {
                                plugin.getServer().getConsoleSender().sendMessage(plugin.getPrefix().append(
                                        Component
                                                .text("Invalid operation '" + operationStr + "' for attribute "
                                                        + attributeName + ". Using ADD_NUMBER instead.")
                                                .color(TextColor.color(0xFFAA00))));
                                operation = AttributeModifier.Operation.ADD_NUMBER;
                            }

                            // Handle equipment slot restrictions
                            EquipmentSlot slot = null;
                            if (slotStr != null) {
                                try {
                                    slot = EquipmentSlot.valueOf(slotStr.toUpperCase());
                                } catch (IllegalArgumentException e) {
                                    plugin.getServer().getConsoleSender().sendMessage(plugin.getPrefix().append(
                                            Component.text("Invalid equipment slot '" + slotStr + "' for attribute "
                                                    + attributeName + ". Using no slot restriction.")
                                                    .color(TextColor.color(0xFFAA00))));
                                }
                            }

                            // Create UUID from config or generate random
                            UUID uuid = UUID.randomUUID();
                            // A "uuid" that does not parse is silently ignored, keeping the random
                            // id. Without a stored uuid, each reload gives the modifier a new id.
                            if (attrSection.contains("uuid")) {
                                try {
                                    uuid = UUID.fromString(attrSection.getString("uuid"));
                                } catch (IllegalArgumentException ignored) {
                                }
                            }

                            AttributeModifier modifier = new AttributeModifier(
                                    uuid,
                                    attrKey,
                                    modifierAmount,
                                    operation,
                                    slot);
                            // Errors here and above are caught per modifier, so one bad entry does
                            // not stop the item or the recipe from loading.
                            meta.addAttributeModifier(attribute, modifier);

                        } catch (Exception e) {
                            plugin.getServer().getConsoleSender().sendMessage(plugin.getPrefix().append(
                                    Component.text(
                                            "Failed to apply attribute modifier '" + attrKey + "': " + e.getMessage())
                                            .color(TextColor.color(0xFF5500))));
                            // Skip this attribute and continue with others
                        }
                    }
                }
            }

            if (section.contains("canDestroy")) {
                // Unknown material names are dropped. An empty or fully unknown list still sets an
                // empty set, because the key is present.
                List<String> canDestroy = section.getStringList("canDestroy");
                Set<Material> destroyMaterials = new HashSet<>();
                for (String destroyMaterialName : canDestroy) {
                    Material mat = Material.getMaterial(destroyMaterialName.toUpperCase());
                    if (mat != null) {
                        destroyMaterials.add(mat);
                    }
                }
                meta.setCanDestroy(destroyMaterials);
            }

            if (section.contains("canPlaceOn")) {
                List<String> canPlaceOn = section.getStringList("canPlaceOn");
                Set<Material> placeOnMaterials = new HashSet<>();
                for (String placeOnMaterialName : canPlaceOn) {
                    Material mat = Material.getMaterial(placeOnMaterialName.toUpperCase());
                    if (mat != null) {
                        placeOnMaterials.add(mat);
                    }
                }
                meta.setCanPlaceOn(placeOnMaterials);
            }

            // Only applies when the item's meta is a SkullMeta; on other items the key is ignored.
            if (meta instanceof SkullMeta skullMeta && section.contains("skullOwner")) {
                String owner = section.getString("skullOwner");
                if (owner != null) {
                    skullMeta.setOwner(owner);
                }
            }

            // Effects and colour are read only when the item's meta is a PotionMeta.
            if (meta instanceof PotionMeta potionMeta) {
                // Load potion effects
                ConfigurationSection effectsSection = section.getConfigurationSection("potionEffects");
                if (effectsSection != null) {
                    for (String effectKey : effectsSection.getKeys(false)) {
                        ConfigurationSection effectSection = effectsSection.getConfigurationSection(effectKey);
                        if (effectSection != null) {
                            // The effect type defaults to the child key, so a section named
                            // "speed" with no "type" gives SPEED.
                            String effectName = effectSection.getString("type", effectKey);
                            // Duration is in ticks; the default of 600 is 30 seconds at 20 ticks
                            // per second. An amplifier of 0 is level I.
                            int duration = effectSection.getInt("duration", 600);
                            int amplifier = effectSection.getInt("amplifier", 0);
                            boolean ambient = effectSection.getBoolean("ambient", false);
                            boolean particles = effectSection.getBoolean("particles", true);
                            boolean icon = effectSection.getBoolean("icon", true);

                            @SuppressWarnings("deprecation")
                            PotionEffectType effectType = PotionEffectType.getByName(effectName.toUpperCase());
                            // An unknown type name gives null, and that effect is skipped without
                            // a message.
                            if (effectType != null) {
                                PotionEffect effect = new PotionEffect(effectType, duration, amplifier, ambient,
                                        particles, icon);
                                // true replaces any existing custom effect of the same type on the
                                // item.
                                potionMeta.addCustomEffect(effect, true);
                            }
                        }
                    }
                }

                // Load potion color
                if (section.contains("potionColor")) {
                    try {
                        String colorStr = section.getString("potionColor");
                        if (colorStr != null) {
                            // "#FF8000" parses "FF8000" as hex, 16744448, the same value as the
                            // plain decimal string "16744448" in the other branch. A malformed
                            // string is logged and leaves the colour unset.
                            if (colorStr.startsWith("#")) {
                                // Hex color code
                                int color = Integer.parseInt(colorStr.substring(1), 16);
                                potionMeta.setColor(Color.fromRGB(color));
                            } else {
                                // RGB integer
                                int color = Integer.parseInt(colorStr);
                                potionMeta.setColor(Color.fromRGB(color));
                            }
                        }
                    } catch (NumberFormatException e) {
                        plugin.getServer().getConsoleSender().sendMessage(plugin.getPrefix().append(
                                Component.text("Invalid potion color format").color(TextColor.color(0xFFFF00))));
                    }
                }
            }

            // getItemMeta hands out a copy, so none of the changes above reach the item until the
            // meta is written back.
            item.setItemMeta(meta);
        }

        return item;
    }

    /**
     * Writes the whole in-memory config to disk; an IOException is logged, not thrown.
     */
    public void saveRecipes() {
        try {
            recipesConfig.save(recipesFile);
        } catch (IOException e) {
            plugin.getServer().getConsoleSender().sendMessage(plugin.getPrefix().append(
                    Component.text("Failed to save recipes: " + e.getMessage()).color(TextColor.color(0xFF0000))));
        }
    }

    /**
     * Returns the first recipe whose matches accepts the grid, in HashMap iteration order, so
     * which recipe wins when more than one matches is not defined. Returns null when none match or
     * no recipes are loaded.
     */
    public CustomRecipe findMatchingRecipe(ItemStack[] matrix) {
        for (CustomRecipe recipe : customRecipes.values()) {
            if (recipe.matches(matrix)) {
                return recipe;
            }
        }
        return null;
    }

    /**
     * removeRecipe first clears any recipe with the same id from the server, map and YAML, and
     * saves. The new recipe is then stored, written and saved again, and registered last. This
     * lets addRecipe act as both create and replace.
     */
    public void addRecipe(CustomRecipe recipe) {
        removeRecipe(recipe.getId());
        customRecipes.put(recipe.getId(), recipe);
        saveRecipeToConfig(recipe);
        saveRecipes();
        registerRecipeWithBukkit(recipe);
        plugin.getServer().getConsoleSender().sendMessage(plugin.getPrefix().append(
                Component.text("Recipe registered with server: " + recipe.getId()).color(TextColor.color(0x00FF00))));
    }

    /**
     * Removes the recipe from the server, the map and the file; an unknown id changes nothing but
     * still saves the file.
     */
    public void removeRecipe(String id) {
        removeRecipeFromBukkit(id);
        customRecipes.remove(id);
        recipesConfig.set("recipes." + id, null);
        saveRecipes();
    }

    public CustomRecipe getRecipe(String id) {
        return customRecipes.get(id);
    }

    /**
     * A live view backed by the map, not a copy, so it reflects later loads and changes.
     */
    public Collection<CustomRecipe> getAllRecipes() {
        return customRecipes.values();
    }

    /**
     * Writes the recipe in the layout loadRecipeFromConfig reads; createSection replaces any
     * existing section at that path.
     */
    private void saveRecipeToConfig(CustomRecipe recipe) {
        ConfigurationSection recipeSection = recipesConfig.createSection("recipes." + recipe.getId());
        recipeSection.set("name", recipe.getName());
        recipeSection.set("type", recipe.getType().name());
        recipeSection.set("exactMatch", recipe.isExactMatch());
        recipeSection.set("preserveNBT", recipe.isPreserveNBT());

        saveItemToConfig(recipeSection.createSection("result"), recipe.getResult());

        if (recipe.getType() == CustomRecipe.RecipeType.SHAPED) {
            recipeSection.set("shape", recipe.getShape());
            ConfigurationSection ingredientsSection = recipeSection.createSection("ingredients");
            for (Map.Entry<Character, ItemStack> entry : recipe.getIngredients().entrySet()) {
                // Character keys become one-character strings, which the shaped loader requires.
                saveItemToConfig(ingredientsSection.createSection(entry.getKey().toString()), entry.getValue());
            }
        } else {
            // Shapeless ingredients are saved under "ingredients" with index keys, so they reload
            // through the fallback branch rather than "shapelessIngredients".
            ConfigurationSection ingredientsSection = recipeSection.createSection("ingredients");
            for (int i = 0; i < recipe.getShapelessIngredients().size(); i++) {
                saveItemToConfig(ingredientsSection.createSection(String.valueOf(i)),
                        recipe.getShapelessIngredients().get(i));
            }
        }
    }

    /**
     * Mirrors loadItemFromConfig, writing only the options the item actually has, so a reload
     * rebuilds an equivalent item.
     */
    private void saveItemToConfig(ConfigurationSection section, ItemStack item) {
        section.set("material", item.getType().name());
        section.set("amount", item.getAmount());

        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            if (meta.hasDisplayName()) {
                section.set("name", meta.getDisplayName());
            }

            if (meta.hasLore()) {
                section.set("lore", meta.getLore());
            }

            if (meta.hasEnchants()) {
                ConfigurationSection enchantmentsSection = section.createSection("enchantments");
                for (Map.Entry<Enchantment, Integer> entry : meta.getEnchants().entrySet()) {
                    // Stores only the key part without the namespace, e.g. "sharpness", which the
                    // loader looks up again under minecraft.
                    enchantmentsSection.set(entry.getKey().getKey().getKey(), entry.getValue());
                }
            }

            if (meta.hasCustomModelData()) {
                section.set("customModelData", meta.getCustomModelData());
            }

            // Written only when true; on load a missing key leaves the item breakable.
            if (meta.isUnbreakable()) {
                section.set("unbreakable", true);
            }

            if (!meta.getItemFlags().isEmpty()) {
                List<String> flags = new ArrayList<>();
                for (ItemFlag flag : meta.getItemFlags()) {
                    flags.add(flag.name());
                }
                // Saved as a list of flag names, the form the loader reads with valueOf, rather
                // than the bitmask.
                section.set("hideFlags", flags);
            }

            // Save Attribute Modifiers
            if (meta.hasAttributeModifiers()) {
                ConfigurationSection attributesSection = section.createSection("attributeModifiers");
                int index = 0;
                for (Map.Entry<Attribute, Collection<AttributeModifier>> entry : meta.getAttributeModifiers()
                        .asMap().entrySet()) {
                    for (AttributeModifier modifier : entry.getValue()) {
                        ConfigurationSection attrSection = attributesSection.createSection("modifier_" + (index++));
                        // Stores the converter's canonical name, which the loader passes back
                        // through convertAttribute.
                        attrSection.set("attribute", AttributeConverter.getCanonicalName(entry.getKey()));
                        attrSection.set("amount", modifier.getAmount());
                        attrSection.set("operation", modifier.getOperation().name());

                        // Save equipment slot restriction
                        try {
                            // Any exception from reading the slot skips it, so that modifier
                            // reloads with no slot restriction.
                            if (modifier.getSlot() != null) {
                                attrSection.set("slot", modifier.getSlot().name());
                            }
                        } catch (Exception ignored) {
                            // Slot not available, skip saving
                        }

                        // Storing the id keeps it the same across reloads instead of generating a
                        // new random one.
                        attrSection.set("uuid", modifier.getUniqueId().toString());
                    }
                }
            }

            if (meta instanceof SkullMeta skullMeta && skullMeta.hasOwner()) {
                section.set("skullOwner", skullMeta.getOwner());
            }

            if (meta instanceof PotionMeta potionMeta) {
                // Save potion effects
                if (potionMeta.hasCustomEffects()) {
                    ConfigurationSection effectsSection = section.createSection("potionEffects");
                    int index = 0;
                    for (PotionEffect effect : potionMeta.getCustomEffects()) {
                        // The type is written explicitly, so the effect_N key is never used as the
                        // effect name on reload.
                        ConfigurationSection effectSection = effectsSection.createSection("effect_" + (index++));
                        effectSection.set("type", effect.getType().getName());
                        effectSection.set("duration", effect.getDuration());
                        effectSection.set("amplifier", effect.getAmplifier());
                        effectSection.set("ambient", effect.isAmbient());
                        effectSection.set("particles", effect.hasParticles());
                        effectSection.set("icon", effect.hasIcon());
                    }
                }

                // Save potion color
                if (potionMeta.hasColor()) {
                    Color color = potionMeta.getColor();
                    if (color != null) {
                        // Packs the channels into one 24-bit value. For example, red 255, green
                        // 128 and blue 0 give 0xFF8000, saved as "#FF8000" and read back by the
                        // hex branch of the loader.
                        int rgb = (color.getRed() << 16) | (color.getGreen() << 8) | color.getBlue();
                        section.set("potionColor", String.format("#%06X", rgb));
                    }
                }
            }
        }
    }

    /**
     * Builds a server recipe from the CustomRecipe and registers it under the plugin's namespace
     * and the recipe id. The id must be a valid NamespacedKey key, or the constructor throws
     * before the try below.
     */
    private void registerRecipeWithBukkit(CustomRecipe recipe) {
        NamespacedKey key = new NamespacedKey(plugin, recipe.getId());

        // Always remove existing recipe first to prevent conflicts on reload
        removeRecipeFromBukkit(recipe.getId());

        Recipe bukkitRecipe = null;
        if (recipe.getType() == CustomRecipe.RecipeType.SHAPED) {
            ShapedRecipe shapedRecipe = new ShapedRecipe(key, recipe.getResult());
            List<String> shape = recipe.getShape();
            // Ingredients are set only after a shape is given, because setIngredient requires the
            // symbol to appear in the shape.
            if (shape != null && !shape.isEmpty()) {
                String[] shapeArray = shape.toArray(new String[0]);
                shapedRecipe.shape(shapeArray);
                Map<Character, ItemStack> ingredients = recipe.getIngredients();
                if (ingredients != null) {
                    for (Map.Entry<Character, ItemStack> entry : ingredients.entrySet()) {
                        // Only the material goes into the server recipe; the ingredient's amount
                        // and meta are not part of it.
                        shapedRecipe.setIngredient(entry.getKey(), entry.getValue().getType());
                    }
                }
            }
            bukkitRecipe = shapedRecipe;
        } else { // SHAPELESS
            ShapelessRecipe shapelessRecipe = new ShapelessRecipe(key, recipe.getResult());
            List<ItemStack> ingredients = recipe.getShapelessIngredients();
            if (ingredients != null) {
                for (ItemStack ingredient : ingredients) {
                    // The count form adds the material that many times, so an ingredient of 2
                    // IRON_INGOT takes two grid slots.
                    shapelessRecipe.addIngredient(ingredient.getAmount(), ingredient.getType());
                }
            }
            bukkitRecipe = shapelessRecipe;
        }

        if (bukkitRecipe != null) {
            try {
                // A failure is logged and not rethrown, so callers carry on and keep the recipe in
                // the map.
                plugin.getServer().addRecipe(bukkitRecipe);
                plugin.getServer().getConsoleSender().sendMessage(plugin.getPrefix().append(
                        Component.text("Successfully registered recipe with Bukkit: " + recipe.getId()).color(TextColor.color(0x00FF00))));
            } catch (Exception e) {
                plugin.getServer().getConsoleSender().sendMessage(plugin.getPrefix().append(
                        Component.text("Failed to register recipe with Bukkit: " + recipe.getId() + " - " + e.getMessage()).color(TextColor.color(0xFF0000))));
            }
        }
    }

    /**
     * Scans every server recipe for a shaped or shapeless recipe with this plugin's key. It
     * removes the first one found through the iterator and stops. If none is found, nothing
     * happens and no message is sent.
     */
    private void removeRecipeFromBukkit(String id) {
        NamespacedKey key = new NamespacedKey(plugin, id);
        Iterator<Recipe> iterator = plugin.getServer().recipeIterator();
        while (iterator.hasNext()) {
            Recipe recipe = iterator.next();
            if (recipe instanceof ShapedRecipe && ((ShapedRecipe) recipe).getKey().equals(key)) {
                iterator.remove();
                plugin.getServer().getConsoleSender().sendMessage(plugin.getPrefix().append(
                    Component.text("Removed existing recipe from server: " + id).color(TextColor.color(0xFFFF00))));
                return; // Exit early after removal
            } else if (recipe instanceof ShapelessRecipe && ((ShapelessRecipe) recipe).getKey().equals(key)) {
                iterator.remove();
                plugin.getServer().getConsoleSender().sendMessage(plugin.getPrefix().append(
                    Component.text("Removed existing recipe from server: " + id).color(TextColor.color(0xFFFF00))));
                return; // Exit early after removal
            }
        }
    }
}

/*
 * Starts a server with handwritten recipes.yml text and checks how RecipeManager reads each item
 * key, what it writes back and what it skips with a warning. The recipe objects are reached
 * through reflection with call, and their items are checked through the Bukkit meta API. A round
 * trip runs addRecipe, reads the saved YAML, reloads the file and compares the result with what
 * was first read. The last test fires a craft-prepare event to see whether a result keeps the
 * ingredient's name and enchantments.
 */
package me.bloodred.customcrafty;

import static me.bloodred.customcrafty.ServerHarness.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** RecipeManager's reading and writing of recipes.yml, and what a crafted result keeps. */
class RecipeFileTest {

    /**
     * A fixed UUID lets the attribute modifier read from the file be compared exactly, both before
     * and after the round trip.
     */
    private static final String UUID_TEXT = "00000000-0000-0000-0000-000000000001";
    /**
     * Names are written in mixed case (sharpness, UNBREAKING, hide_attributes) to show that
     * parsing ignores case. hideFlags is given as a number for ingredient A and as a list for the
     * result. GENERIC_ATTACK_DAMAGE is a legacy attribute name that loading converts.
     */
    private static final String FULL = """
            recipes:
              full:
                name: Full
                type: SHAPED
                exactMatch: true
                preserveNBT: false
                shape: ['AB']
                ingredients:
                  A:
                    material: PLAYER_HEAD
                    skullOwner: Notch
                    hideFlags: 5
                  B:
                    material: POTION
                    potionEffects:
                      fast: {type: speed, duration: 200, amplifier: 1, particles: false}
                    potionColor: '#FF8000'
                result:
                  material: DIAMOND_SWORD
                  amount: 2
                  name: Blade
                  lore: [first, second]
                  enchantments: {sharpness: 5, UNBREAKING: 3}
                  customModelData: 7
                  unbreakable: true
                  hideFlags: [HIDE_ENCHANTS, hide_attributes]
                  attributeModifiers:
                    damage: {attribute: GENERIC_ATTACK_DAMAGE, amount: 4.5, operation: ADD_SCALAR, slot: HAND, uuid: '%s'}
            """.formatted(UUID_TEXT);

    @TempDir
    File folder;

    @Test
    void readsEveryItemKeyAndWritesItBackTheSameWay() throws Exception {
        try (ServerHarness server = new ServerHarness(folder, false, FULL)) {
            // getRecipe looks a recipe up by its key in recipes.yml.
            Object recipe = call(server.recipeManager(), "getRecipe", "full");
            ItemStack result = (ItemStack) call(recipe, "getResult");
            assertEquals(2, result.getAmount());
            ItemMeta meta = result.getItemMeta();
            assertEquals("Blade", meta.getDisplayName());
            assertEquals(List.of("first", "second"), meta.getLore());
            assertEquals(Map.of(Enchantment.SHARPNESS, 5, Enchantment.UNBREAKING, 3), meta.getEnchants());
            assertEquals(7, meta.getCustomModelData());
            assertTrue(meta.isUnbreakable());
            assertEquals(EnumSet.of(ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_ATTRIBUTES), meta.getItemFlags());
            // The modifier keeps the UUID from the file and takes its name from its YAML key,
            // "damage".
            assertEquals(List.of(new AttributeModifier(UUID.fromString(UUID_TEXT), "damage", 4.5,
                    AttributeModifier.Operation.ADD_SCALAR, EquipmentSlot.HAND)),
                    List.copyOf(meta.getAttributeModifiers().get(Attribute.ATTACK_DAMAGE)));
            assertTrue(server.startOutput.contains("Converted attribute 'GENERIC_ATTACK_DAMAGE' to 'ATTACK_DAMAGE'"));

            @SuppressWarnings("unchecked")
            Map<Character, ItemStack> ingredients = (Map<Character, ItemStack>) call(recipe, "getIngredients");
            SkullMeta head = (SkullMeta) ingredients.get('A').getItemMeta();
            assertEquals("Notch", head.getOwner());
            // The number 5 is read as a bit mask; its two set bits give HIDE_ENCHANTS and
            // HIDE_UNBREAKABLE.
            assertEquals(EnumSet.of(ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_UNBREAKABLE), head.getItemFlags());
            PotionMeta potion = (PotionMeta) ingredients.get('B').getItemMeta();
            // The effect's own key, "fast", is not used. With particles false the effect is
            // neither ambient nor showing particles, but its icon still shows.
            assertEquals(List.of(new PotionEffect(PotionEffectType.SPEED, 200, 1, false, false, true)),
                    potion.getCustomEffects());
            assertEquals(Color.fromRGB(0xFF8000), potion.getColor());

            // Adding the recipe again makes the manager write recipes.yml, which is read back
            // below.
            call(server.recipeManager(), "addRecipe", recipe);
            YamlConfiguration saved = YamlConfiguration.loadConfiguration(server.file("recipes.yml"));
            // Flags are saved in upper case whatever case the file used.
            assertEquals(List.of("HIDE_ENCHANTS", "HIDE_ATTRIBUTES"), saved.getStringList("recipes.full.result.hideFlags"));
            // Modifiers are saved under generated keys counted from modifier_0, with the modern
            // attribute name.
            assertEquals("ATTACK_DAMAGE", saved.getString("recipes.full.result.attributeModifiers.modifier_0.attribute"));
            assertEquals("#FF8000", saved.getString("recipes.full.ingredients.B.potionColor"));
            assertEquals("Notch", saved.getString("recipes.full.ingredients.A.skullOwner"));
            // The default of true means this passes only if false was actually written.
            assertFalse(saved.getBoolean("recipes.full.preserveNBT", true));

            // Reload reads the file that addRecipe just wrote.
            server.run("cc reload");
            Object reloaded = call(server.recipeManager(), "getRecipe", "full");
            ItemMeta again = ((ItemStack) call(reloaded, "getResult")).getItemMeta();
            // Six result properties are compared in one list, so a mismatch shows them all at
            // once.
            assertEquals(List.of(meta.getDisplayName(), meta.getLore(), meta.getEnchants(), meta.getCustomModelData(),
                    meta.isUnbreakable(), meta.getItemFlags()), List.of(again.getDisplayName(), again.getLore(),
                    again.getEnchants(), again.getCustomModelData(), again.isUnbreakable(), again.getItemFlags()));
            // After the round trip the modifier's name comes from its saved key, modifier_0, while
            // its UUID is kept.
            assertEquals(List.of(new AttributeModifier(UUID.fromString(UUID_TEXT), "modifier_0", 4.5,
                    AttributeModifier.Operation.ADD_SCALAR, EquipmentSlot.HAND)),
                    List.copyOf(again.getAttributeModifiers().get(Attribute.ATTACK_DAMAGE)));
            @SuppressWarnings("unchecked")
            Map<Character, ItemStack> ingredientsAgain = (Map<Character, ItemStack>) call(reloaded, "getIngredients");
            assertEquals(head, ingredientsAgain.get('A').getItemMeta());
            assertEquals(potion, ingredientsAgain.get('B').getItemMeta());
            assertEquals(List.of("AB"), call(reloaded, "getShape"));
            assertEquals(true, call(reloaded, "isExactMatch"));
        }
    }

    @Test
    void skipsWhatItCannotReadWithItsWarning() throws Exception {
        // badtype has an unknown recipe type and badmaterial an unknown result material, so
        // neither is loaded. partly loads with its bad parts dropped: one ingredient, one flag and
        // one attribute. Its good attribute keeps only its amount, because its operation and slot
        // are invalid.
        String recipes = """
                recipes:
                  badtype: {type: ROUND, result: {material: STONE}}
                  badmaterial: {type: SHAPELESS, result: {material: NOT_A_THING}}
                  partly:
                    type: SHAPELESS
                    ingredients:
                      0: {material: NOT_A_THING}
                      1: {material: STICK}
                    result:
                      material: STONE
                      hideFlags: [HIDE_NOTHING, HIDE_DYE]
                      attributeModifiers:
                        bad: {attribute: GENERIC_NOPE, amount: 1}
                        good: {attribute: armor, amount: 2, operation: SQUARE, slot: TAIL}
                """;
        try (ServerHarness server = new ServerHarness(folder, false, recipes)) {
            assertTrue(server.startOutput.contains("Failed to load recipe badtype: "));
            assertTrue(server.startOutput.contains("Invalid item flag: HIDE_NOTHING"));
            assertTrue(server.startOutput.contains("Attribute Error: Unknown attribute: 'GENERIC_NOPE'"));
            assertTrue(server.startOutput.contains("Skipping unsupported attribute: GENERIC_NOPE"));
            assertTrue(server.startOutput.contains("Invalid operation 'SQUARE' for attribute armor"));
            assertTrue(server.startOutput.contains("Invalid equipment slot 'TAIL' for attribute armor"));
            // Only partly is counted among the loaded recipes.
            assertTrue(server.startOutput.contains("Loaded 1 custom recipes"));
            assertNull(call(server.recipeManager(), "getRecipe", "badmaterial"));

            Object partly = call(server.recipeManager(), "getRecipe", "partly");
            // The numbered ingredients of a shapeless recipe become its shapeless list, and the
            // unknown material is left out.
            assertEquals("[STICK x1]", call(partly, "getShapelessIngredients").toString());
            ItemMeta meta = ((ItemStack) call(partly, "getResult")).getItemMeta();
            assertEquals(EnumSet.of(ItemFlag.HIDE_DYE), meta.getItemFlags());
            // The file gives this modifier no UUID, so the generated one is read back from the
            // meta. The invalid operation falls back to ADD_NUMBER and the invalid slot to none.
            assertEquals(List.of(new AttributeModifier(meta.getAttributeModifiers().values().iterator().next()
                    .getUniqueId(), "good", 2, AttributeModifier.Operation.ADD_NUMBER, null)),
                    List.copyOf(meta.getAttributeModifiers().get(Attribute.ARMOR)));
        }
    }

    @Test
    void preserveNbtCopiesTheIngredientsNameAndEnchantmentsIntoTheResult() throws Exception {
        // keep does not set preserveNBT, so it uses the default; plain turns it off.
        String recipes = """
                recipes:
                  keep: {shape: [A], ingredients: {A: {material: DIAMOND_SWORD}}, result: {material: DIAMOND_SWORD}}
                  plain:
                    preserveNBT: false
                    shape: [A]
                    ingredients: {A: {material: IRON_SWORD}}
                    result: {material: IRON_SWORD}
                """;
        try (ServerHarness server = new ServerHarness(folder, false, recipes)) {
            // With the default, the crafted result carries over the ingredient's display name and
            // enchantment.
            assertEquals("DIAMOND_SWORD x1 \"Old\" sharpness 3", craft(server, Material.DIAMOND_SWORD));
            // With preserveNBT off, the result is a bare sword.
            assertEquals("IRON_SWORD x1", craft(server, Material.IRON_SWORD));
        }
    }

    /** A crafting table whose first cell holds a sword named Old with sharpness 3. */
    private static String craft(ServerHarness server, Material sword) throws Exception {
        ItemStack ingredient = new ItemStack(sword);
        ItemMeta meta = ingredient.getItemMeta();
        meta.setDisplayName("Old");
        meta.addEnchant(Enchantment.SHARPNESS, 3, true);
        ingredient.setItemMeta(meta);
        // Slot 0 of a crafting table is its result, so slot 1 is the first grid cell.
        CraftingInventory table = new CraftingInventory();
        table.setItem(1, ingredient);
        // The event is fired on the main thread, and the result is read after the plug-in's
        // listener has set it.
        return server.server().onMainThread(() -> {
            server.server().getPluginManager().callEvent(new PrepareItemCraftEvent(table));
            return table.getResult().toString();
        });
    }
}

// Stand-in for the Paper server API: the item types the plug-in names and a few dozen everyday items.
package org.bukkit;

public enum Material {
    AIR, STONE, COBBLESTONE, DIRT, SAND, GLASS, OAK_LOG, OAK_PLANKS, STICK, TORCH, CRAFTING_TABLE, CHEST,
    COAL, IRON_INGOT, GOLD_INGOT, COPPER_INGOT, NETHERITE_INGOT, DIAMOND, EMERALD, REDSTONE, LAPIS_LAZULI,
    IRON_BLOCK, GOLD_BLOCK, DIAMOND_BLOCK, EMERALD_BLOCK, REDSTONE_BLOCK, BLUE_STAINED_GLASS_PANE,
    STRING, LEATHER, FEATHER, FLINT, PAPER, BOOK, BLAZE_ROD, ENDER_PEARL, NETHER_STAR, GLASS_BOTTLE,
    APPLE, GOLDEN_APPLE, BREAD, BOW, ARROW, SHIELD,
    WOODEN_SWORD, STONE_SWORD, IRON_SWORD, GOLDEN_SWORD, DIAMOND_SWORD, NETHERITE_SWORD,
    IRON_PICKAXE, DIAMOND_PICKAXE, IRON_AXE, DIAMOND_AXE, IRON_SHOVEL, DIAMOND_SHOVEL,
    IRON_HELMET, IRON_CHESTPLATE, DIAMOND_HELMET, DIAMOND_CHESTPLATE, POTION, PLAYER_HEAD;

    /** The material of that exact name, or null. */
    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) {
                return material;
            }
        }
        return null;
    }
}

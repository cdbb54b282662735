// Stand-in for Paper's org.bukkit.Material: the materials the plug-in names plus a few ordinary ones.
package org.bukkit;

/**
 * Only these constants exist here, so names such as LAVA that Paper's Material defines are unknown
 * in this stub.
 */
public enum Material {
    AIR, ARROW, BARRIER, BLACK_STAINED_GLASS_PANE, BLAST_FURNACE, BOOK, CLOCK, CRAFTING_TABLE, ENCHANTED_BOOK,
    EXPERIENCE_BOTTLE, FEATHER, FIREWORK_STAR, FURNACE, GLOBE_BANNER_PATTERN, GRAY_DYE, GRAY_STAINED_GLASS_PANE, HOPPER,
    LIME_DYE, LIME_STAINED_GLASS_PANE, LIME_WOOL, NAME_TAG, NETHER_STAR, NOTE_BLOCK, PAPER, PLAYER_HEAD,
    RED_STAINED_GLASS_PANE, SMOKER, STONECUTTER, WRITABLE_BOOK,
    STONE, COBBLESTONE, DIRT, OAK_LOG, OAK_PLANKS, STICK, COAL, IRON_INGOT, GOLD_INGOT, DIAMOND, EMERALD,
    NETHERITE_INGOT, REDSTONE, BLAZE_ROD, ENDER_PEARL, RAW_IRON, BEEF, COOKED_BEEF, STONE_BRICKS, DIAMOND_SWORD,
    DIAMOND_PICKAXE, IRON_SWORD, GOLDEN_APPLE, TORCH,
    WATER, FIRE;

    public boolean isItem() { return this != WATER && this != FIRE; }

    public boolean isAir() { return this == AIR; }

    public int getMaxStackSize() {
        String n = name();
        if (n.endsWith("_SWORD") || n.endsWith("_PICKAXE") || this == WRITABLE_BOOK || this == ENCHANTED_BOOK
                || this == GLOBE_BANNER_PATTERN) return 1;
        return this == ENDER_PEARL ? 16 : 64;
    }
}

/*
 * Shows enabled custom recipes to a player as a paged chest menu, and lets admins rearrange where
 * the recipes sit. The last row of each page holds the previous, filter and next controls. Each
 * instance builds one page: setupGUI places recipes pinned through an encoded viewer slot, fills
 * the remaining slots with unpinned recipes sorted by key, and then draws the icons and controls.
 * Clicks go through getRecipeAtSlot, which repeats the same placement so that a slot maps to the
 * recipe drawn there. Every page change, filter change or layout edit closes the menu and builds a
 * fresh instance that carries page, filter, layout flag and selection; each instance registers
 * itself as a listener when built and unregisters when its own inventory closes.
 */
package VelviNor.Logix.recipeCrafter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Acts as the holder of its own inventory, so the created inventory points back to this instance.
 * It is also the listener for clicks, drags and closes on that inventory.
 */
public class RecipeViewerGUI implements InventoryHolder, Listener {

    private final JavaPlugin plugin;
    private final RecipeManager recipeManager;
    private final Player player;
    private final Inventory inventory;

    /**
     * Zero-based page index, which is also the thousands part of encoded viewer slots.
     */
    private int page = 0;
    /**
     * Recipe type that is shown; null shows all types.
     */
    private CustomRecipe.RecipeType filter = null;

    // Layout Editing State
    private boolean layoutMode = false;
    /**
     * Recipe picked up in layout mode and waiting for a destination click. It is passed on to each
     * rebuilt instance through the private constructor.
     */
    private CustomRecipe selectedForMove = null;

    public RecipeViewerGUI(JavaPlugin plugin, RecipeManager recipeManager, Player player) {
        this(plugin, recipeManager, player, 0, null, false, null);
    }

    /**
     * Every rebuild uses this constructor so the menu keeps its state. The fields are assigned
     * before the title is computed, because getPageTitle reads layoutMode. The inventory is filled
     * before it is opened, and the listener is registered last.
     */
    private RecipeViewerGUI(JavaPlugin plugin, RecipeManager recipeManager, Player player, int page, CustomRecipe.RecipeType filter, boolean layoutMode, CustomRecipe selectedForMove) {
        this.plugin = plugin;
        this.recipeManager = recipeManager;
        this.player = player;
        this.page = page;
        this.filter = filter;
        this.layoutMode = layoutMode;
        this.selectedForMove = selectedForMove;

        String titleStr = getPageTitle(page);

        this.inventory = Bukkit.createInventory(this, getPageSize(page), MiniMessage.miniMessage().deserialize(titleStr));
        setupGUI();

        player.openInventory(inventory);
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Reads the configured size for this page, default 54, and forces it to a multiple of nine
     * between 18 and 54. For example, 50 becomes 45, 10 becomes 9 and then 18, 0 becomes 18, and
     * 63 becomes 54.
     */
    private int getPageSize(int p) {
        int size = plugin.getConfig().getInt("gui_pages." + p + ".size", 54);
        if (size % 9 != 0) size = (size / 9) * 9; // Ensure multiple of 9
        if (size < 18) size = 18; // Min size
        if (size > 54) size = 54; // Max size
        return size;
    }

    /**
     * A configured title for the page replaces the default in both modes. The page number in the
     * default title is one-based.
     */
    private String getPageTitle(int p) {
        String defaultTitle = (layoutMode ? "<b>Layout Mode</b> <gray>(Move Recipes)" : "<b>Recipe Viewer</b> <gray>(Page " + (p + 1) + ")");
        return plugin.getConfig().getString("gui_pages." + p + ".title", defaultTitle);
    }

    /**
     * Every row except the last, which holds the controls: a size of 54 gives 45 recipe slots, and
     * 18 gives 9.
     */
    private int getCapacityForPage(int p) {
        return getPageSize(p) - 9;
    }

    // Encoding: Page * 1000 + RelativeSlot
    private int encodeSlot(int p, int s) {
        // For example, page 2 slot 13 encodes to 2013, which decodes back to page 2 and slot 13.
        // Slots stay below 1000 because capacity is at most 45.
        return p * 1000 + s;
    }

    private int decodePage(int slot) {
        return slot / 1000;
    }

    private int decodeSlot(int slot) {
        return slot % 1000;
    }

    private void setupGUI() {
        // Fill controls with black glass
        ItemStack border = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        // An empty display name hides the pane's default name on hover.
        ItemMeta borderMeta = border.getItemMeta();
        borderMeta.displayName(Component.empty());
        border.setItemMeta(borderMeta);

        int capacity = getCapacityForPage(page);
        int controlsStart = getPageSize(page) - 9;

        // Fill Controls Bar Background
        for (int i = controlsStart; i < getPageSize(page); i++) {
            inventory.setItem(i, border);
        }

        // 1. Fetch all recipes
        List<CustomRecipe> allRecipes = new ArrayList<>(recipeManager.getRecipes().values());
        // 2. Filter out disabled recipes
        allRecipes = allRecipes.stream().filter(CustomRecipe::isEnabled).collect(Collectors.toList());

        if (filter != null) {
            allRecipes = allRecipes.stream().filter(r -> r.getType() == filter).collect(Collectors.toList());
        }

        // 3. Sparse placement logic
        Map<Integer, CustomRecipe> layoutMap = new HashMap<>();
        List<CustomRecipe> autoPlace = new ArrayList<>();
        boolean needsSave = false;

        // A pinned recipe keeps its slot only if the slot fits its page's capacity and no earlier
        // recipe claimed it. Otherwise its slot is cleared to -1 and it joins the auto-place pool.
        // Which duplicate wins depends on the iteration order of the manager's recipes.
        for (CustomRecipe r : allRecipes) {
            int target = r.getViewerSlot();
            if (target == -1) {
                autoPlace.add(r);
                continue;
            }

            int p = decodePage(target);
            int s = decodeSlot(target);

            // Catches pins beyond the capacity of their page, for example slot 40 on a page sized
            // 27, which has a capacity of 18.
            if (s >= getCapacityForPage(p)) {
                r.setViewerSlot(-1);
                autoPlace.add(r);
                needsSave = true;
                continue;
            }

            if (layoutMap.containsKey(target)) {
                r.setViewerSlot(-1);
                autoPlace.add(r);
                needsSave = true;
                continue;
            }

            layoutMap.put(target, r);
        }

        // Persists the cleared slots once, and only when some pin was rejected.
        if (needsSave) recipeManager.saveRecipes();

        // Fill gaps with auto-place
        autoPlace.sort(Comparator.comparing(CustomRecipe::getKey));
        int autoIdx = 0;
        int currentPageCheck = 0;

        // Loop to fill pages until the current page is reached and all recipes are placed
        while (currentPageCheck <= page || autoIdx < autoPlace.size()) {
            // Walks pages from 0 and puts pooled recipes into free slots in order, skipping pinned
            // ones. Example with capacity 45 and 50 unpinned recipes while viewing page 0: page 0
            // takes 45 and five remain, so page 1 takes 5 and the loop ends with currentPageCheck
            // at 2.
            int cap = getCapacityForPage(currentPageCheck);
            for (int s = 0; s < cap; s++) {
                int encoded = encodeSlot(currentPageCheck, s);
                if (!layoutMap.containsKey(encoded)) {
                    if (autoIdx < autoPlace.size()) {
                        layoutMap.put(encoded, autoPlace.get(autoIdx++));
                    }
                }
            }
            currentPageCheck++;
        }

        // Check if we have any recipes on the NEXT page
        boolean hasNextPage = (currentPageCheck > page + 1);
        // The loop running past page + 1 means auto-placed recipes spilled beyond this page (2 > 1
        // in the example above). Any pinned key at or above the next page's first encoded slot,
        // such as 1000 when viewing page 0, also turns on the next arrow.
        int nextStart = encodeSlot(page + 1, 0);
        for(int k : layoutMap.keySet()) {
            if(k >= nextStart) { hasNextPage = true; break; }
        }

        // Config Filler Item
        String fillerMatName = plugin.getConfig().getString("gui_pages." + page + ".filler");
        // An optional per-page filler material from config decorates empty recipe slots. Unknown
        // names make valueOf throw and are ignored, and materials that are not items are skipped,
        // so in both cases the slots stay empty.
        ItemStack filler = null;
        if (fillerMatName != null) {
            try {
                Material m = Material.valueOf(fillerMatName);
                if (m.isItem()) {
                    filler = new ItemStack(m);
                    ItemMeta fmeta = filler.getItemMeta();
                    fmeta.displayName(Component.empty());
                    filler.setItemMeta(fmeta);
                }
            } catch (Exception ignored) {}
        }

        // Display the current page recipes
        for (int i = 0; i < capacity; i++) {
            int encoded = encodeSlot(page, i);
            CustomRecipe r = layoutMap.get(encoded);

            // Each empty slot gets its own clone of the filler stack.
            if (r == null) {
                if (filler != null) inventory.setItem(i, filler.clone());
                continue;
            }

            // --- SINGLE CRAFTER CHECK ---
            boolean isUniqueCompleted = !layoutMode && r.getGlobalLimit() == 1 && !recipeManager.canCraft(player.getUniqueId(), r);

            // A recipe with a global limit of one that this player can no longer craft shows as a
            // barrier outside layout mode. Layout mode always shows the real icon so admins can
            // still move it.
            ItemStack icon;
            ItemMeta meta;

            if (isUniqueCompleted) {
                icon = new ItemStack(Material.BARRIER);
                meta = icon.getItemMeta();
                String barrierName = plugin.getConfig().getString("completed_recipe_barrier_name", "<red><b>ALREADY CRAFTED</b>");
                meta.displayName(MiniMessage.miniMessage().deserialize(barrierName));

                List<String> barrierLoreLines = plugin.getConfig().getStringList("completed_recipe_barrier_lore");
                List<Component> lore = new ArrayList<>();
                String crafter = recipeManager.getGlobalCrafter(r.getKey());

                for (String line : barrierLoreLines) {
                    // Lines containing %player% are dropped when the recipe hides its crafter, so
                    // the crafter's name only appears when the recipe allows it.
                    if (line.contains("%player%") && !r.isShowCrafter()) continue;
                    lore.add(MiniMessage.miniMessage().deserialize(line.replace("%player%", crafter)));
                }
                meta.lore(lore);
            } else {
                // The result is cloned so the added name and lore leave the recipe's stored item
                // unchanged.
                icon = r.getResult().clone();
                meta = icon.getItemMeta();

                // Title
                String name = r.getDisplayName().isEmpty() ? r.getKey() : r.getDisplayName();
                // Falls back to the key when the display name is empty; either one is parsed as
                // MiniMessage.
                meta.displayName(MiniMessage.miniMessage().deserialize(name));

                // Lore
                List<Component> lore = new ArrayList<>();
                // The result's own lore comes first, followed by a blank line and the info lines.
                if (meta.hasLore()) lore.addAll(meta.lore());

                lore.add(Component.empty());
                lore.add(MiniMessage.miniMessage().deserialize("<gray>ID: <yellow>" + r.getKey()));
                lore.add(MiniMessage.miniMessage().deserialize("<gray>Type: <aqua>" + r.getType()));

                // Usage Limits
                int current = recipeManager.getPlayerCount(player.getUniqueId(), r.getKey());
                int limit = r.getPlayerLimit();
                // A limit of -1 or below is shown as unlimited.
                if (limit > -1) {
                    lore.add(MiniMessage.miniMessage().deserialize("<gray>Crafts: <yellow>" + current + " / " + limit));
                } else {
                    lore.add(MiniMessage.miniMessage().deserialize("<gray>Crafts: <green>Unlimited"));
                }

                // Instructions / Visuals
                if (layoutMode) {
                    // This is an identity comparison. The selected icon becomes an enchanted book
                    // so the picked recipe stands out.
                    if (selectedForMove == r) {
                        lore.add(MiniMessage.miniMessage().deserialize("<green><b>SELECTED TO MOVE</b>"));
                        icon.setType(Material.ENCHANTED_BOOK);
                    } else {
                        lore.add(MiniMessage.miniMessage().deserialize("<yellow>Click to pick up / swap"));
                    }
                } else {
                    lore.add(MiniMessage.miniMessage().deserialize("<gray>Left-Click to Preview"));
                    if (player.hasPermission("recipecrafter.admin")) {
                        lore.add(MiniMessage.miniMessage().deserialize("<gray>Right-Click to Edit (Admin)"));
                        lore.add(MiniMessage.miniMessage().deserialize("<gray>Shift-Right-Click for Layout Mode"));
                        if(!r.isEnabled()) lore.add(MiniMessage.miniMessage().deserialize("<red><b>DISABLED</b>"));
                        if(r.isLegendary()) lore.add(MiniMessage.miniMessage().deserialize("<gold><b>LEGENDARY WEAPON</b>"));
                    }
                }

                meta.lore(lore);
            }
            icon.setItemMeta(meta);
            inventory.setItem(i, icon);
        }

        // --- CONTROLS ---

        // Prev Button (Slot +0)
        if (page > 0) setItem(controlsStart, Material.ARROW, "<yellow>« Previous Page");
        else if (layoutMode) setItem(controlsStart, Material.BARRIER, "<red>Exit Layout Mode", "<gray>Click to stop moving recipes");

        // Next Button (Slot +8) - Show if a next page exists or if we are in Layout mode and want to create new pages
        if (hasNextPage) {
            // The arrow and the feather both lead forward; onClick tells them apart by reading the
            // item type in this slot.
            setItem(controlsStart + 8, Material.ARROW, "<yellow>Next Page »");
        } else if (layoutMode) {
            // Invitation to move items to a new page
            setItem(controlsStart + 8, Material.FEATHER, "<gray>Next Page (Empty)", "<gray>Go here to move items to a new page");
        }

        // Filter Button (Slot +4)
        String filterName = filter == null ? "ALL" : filter.name();
        // The label shows the enum name of the active type, or ALL when no filter is set.
        setItem(controlsStart + 4, Material.HOPPER, "<gold>Filter: <yellow>" + filterName, "<gray>Click to cycle types");
    }

    /**
     * Builds a named control item and places it; lore is set only when lines are given.
     */
    private void setItem(int slot, Material mat, String name, String... loreLines) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(MiniMessage.miniMessage().deserialize(name));
        if (loreLines.length > 0) {
            List<Component> lore = new ArrayList<>();
            for (String line : loreLines) lore.add(MiniMessage.miniMessage().deserialize(line));
            meta.lore(lore);
        }
        item.setItemMeta(meta);
        inventory.setItem(slot, item);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        // Handlers of every open instance receive all inventory events, so each event is matched
        // against this instance's own inventory by identity. Every click is then cancelled so no
        // item can be taken or placed.
        if (e.getInventory() != inventory) return;
        e.setCancelled(true);

        int slot = e.getRawSlot();
        int capacity = getCapacityForPage(page);
        int controlsStart = getPageSize(page) - 9;

        // Raw slots at or above the size belong to the player's inventory, and negative ones lie
        // outside the window.
        if (slot < 0 || slot >= inventory.getSize()) return;

        // --- CONTROLS HANDLING ---
        if (slot >= controlsStart && slot < getPageSize(page)) {

            // Slot 0: Prev / Exit Layout
            if (slot == controlsStart) {
                // On page 0 outside layout mode this slot holds only glass, so the click just
                // plays the sound.
                if (page > 0) {
                    // Closing first fires onClose, which removes this instance's handlers before
                    // the rebuilt menu registers its own.
                    player.closeInventory();
                    new RecipeViewerGUI(plugin, recipeManager, player, page - 1, filter, layoutMode, selectedForMove);
                } else if (layoutMode) {
                    // Exit Layout Mode
                    player.closeInventory();
                    new RecipeViewerGUI(plugin, recipeManager, player, page, filter, false, null);
                }
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
                return;
            }

            // Slot 8: Next / Create Next Page (Layout Mode Only)
            if (slot == controlsStart + 8) {
                // Navigate if the slot shows the arrow, or the feather while in layout mode
                if (inventory.getItem(controlsStart + 8) != null && 
                    (inventory.getItem(controlsStart + 8).getType() == Material.ARROW || 
                     (layoutMode && inventory.getItem(controlsStart + 8).getType() == Material.FEATHER))) {
                    
                    // Reached only when the slot shows the arrow, or the feather in layout mode.
                    // When there is no next page outside layout mode, the glass pane here does
                    // nothing.
                    player.closeInventory();
                    new RecipeViewerGUI(plugin, recipeManager, player, page + 1, filter, layoutMode, selectedForMove);
                    player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
                }
                return;
            }

            // Slot 4: Filter
            if (slot == controlsStart + 4) {
                // Cycles from null through each type in declaration order and back to null: with
                // three types the ordinal goes -1, 0, 1, 2, and the fourth click wraps to null.
                // The rebuilt menu starts on page 0.
                int ordinal = (filter == null) ? -1 : filter.ordinal();
                ordinal++;
                if (ordinal >= CustomRecipe.RecipeType.values().length) {
                    filter = null;
                } else {
                    filter = CustomRecipe.RecipeType.values()[ordinal];
                }
                player.closeInventory();
                new RecipeViewerGUI(plugin, recipeManager, player, 0, filter, layoutMode, selectedForMove);
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
                return;
            }

            // The other control slots hold glass and do nothing.
            return;
        }

        // --- ITEM HANDLING ---
        if (slot < controlsStart) {
            // Layout Mode Logic
            if (layoutMode) {
                // Layout moves need the admin permission; without it the menu is reopened in
                // normal mode.
                if (player.hasPermission("recipecrafter.admin")) {
                    handleLayoutClick(slot);
                } else {
                    // No perm to layout? Exit mode.
                    layoutMode = false;
                    player.sendMessage(MiniMessage.miniMessage().deserialize("<red>No permission to change layout."));
                    player.closeInventory();
                    new RecipeViewerGUI(plugin, recipeManager, player, page, filter, false, null);
                }
                return;
            }

            // Normal Click Logic
            CustomRecipe r = getRecipeAtSlot(slot);

            if (r != null) {
                // Clicks on a barrier icon are ignored.
                if (r.getGlobalLimit() == 1 && !recipeManager.canCraft(player.getUniqueId(), r)) return;

                // Shift-right is tested before plain right because a shift-right click also counts
                // as a right click.
                if (e.isShiftClick() && e.isRightClick() && player.hasPermission("recipecrafter.admin")) {
                    player.closeInventory();
                    new RecipeViewerGUI(plugin, recipeManager, player, page, filter, true, selectedForMove); // Enter Layout
                } else if (e.isRightClick() && player.hasPermission("recipecrafter.admin")) {
                    player.closeInventory();
                    player.performCommand("recipe edit " + r.getKey());
                } else {
                    player.closeInventory();
                    new PreviewGUI(plugin, player, null, recipeManager, true, r.getIngredients(), r.getResult(), r.getType());
                }
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
            }
        }
    }

    /**
     * Repeats the placement done by setupGUI without clearing or saving pins, so the clicked slot
     * maps to the recipe drawn there as long as the recipes have not changed since drawing.
     * Returns null for an empty slot.
     */
    private CustomRecipe getRecipeAtSlot(int relativeSlot) {
        // Re-calculate mapping on fly for click event (Inefficient but safe)
        List<CustomRecipe> allRecipes = new ArrayList<>(recipeManager.getRecipes().values());
        allRecipes = allRecipes.stream().filter(CustomRecipe::isEnabled).collect(Collectors.toList());
        if (filter != null) allRecipes = allRecipes.stream().filter(r -> r.getType() == filter).collect(Collectors.toList());

        Map<Integer, CustomRecipe> layoutMap = new HashMap<>();
        List<CustomRecipe> autoPlace = new ArrayList<>();

        for (CustomRecipe r : allRecipes) {
            int target = r.getViewerSlot();
            if (target == -1) {
                autoPlace.add(r);
                continue;
            }
            int p = decodePage(target);
            int s = decodeSlot(target);
            if (s >= getCapacityForPage(p)) { autoPlace.add(r); continue; }
            if (layoutMap.containsKey(target)) { autoPlace.add(r); continue; }
            layoutMap.put(target, r);
        }
        autoPlace.sort(Comparator.comparing(CustomRecipe::getKey));
        int autoIdx = 0;
        int currentPageCheck = 0;
        while (currentPageCheck <= page || autoIdx < autoPlace.size()) { // Fill up to the current page and until all are placed
            int cap = getCapacityForPage(currentPageCheck);
            for (int s = 0; s < cap; s++) {
                int encoded = encodeSlot(currentPageCheck, s);
                if (!layoutMap.containsKey(encoded) && autoIdx < autoPlace.size()) {
                    layoutMap.put(encoded, autoPlace.get(autoIdx++));
                }
            }
            currentPageCheck++;
        }

        return layoutMap.get(encodeSlot(page, relativeSlot));
    }

    /**
     * Handles a two-click move. With nothing selected, clicking a recipe selects it and redraws,
     * while clicking an empty slot does nothing. With a selection, clicking the same recipe
     * deselects it, and clicking any other slot pins the selection there and saves.
     */
    private void handleLayoutClick(int slot) {
        CustomRecipe clicked = getRecipeAtSlot(slot);
        int encodedSlot = encodeSlot(page, slot);

        if (selectedForMove == null) {
            if (clicked != null) {
                selectedForMove = clicked;
                player.sendMessage(MiniMessage.miniMessage().deserialize("<green>Picked up <yellow>" + clicked.getKey() + "<green>. Click another slot to move it there."));
                refresh();
            }
        } else {
            // Move Logic
            if (clicked == selectedForMove) {
                // Deselect
                selectedForMove = null;
                player.sendMessage(MiniMessage.miniMessage().deserialize("<gray>Deselected."));
            } else {
                if (clicked != null) {
                    // The displaced recipe goes back to the auto-place pool
                    clicked.setViewerSlot(-1);
                    // For example, a click on slot 3 of page 1 pins the selection to 1003, the
                    // number shown in the message.
                    selectedForMove.setViewerSlot(encodedSlot);
                } else {
                    // Moving to empty slot
                    selectedForMove.setViewerSlot(encodedSlot);
                }
                player.sendMessage(MiniMessage.miniMessage().deserialize("<green>Moved <yellow>" + selectedForMove.getKey() + "<green> to slot " + encodedSlot));
                // Cleared before the refresh so the rebuilt menu starts with no selection.
                selectedForMove = null;
                recipeManager.saveRecipes();
            }
            refresh();
        }
        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
    }

    /**
     * Rebuilds the same page with the current state, including any new selection.
     */
    private void refresh() {
        player.closeInventory();
        new RecipeViewerGUI(plugin, recipeManager, player, page, filter, layoutMode, selectedForMove);
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        // Only the close of this instance's own inventory removes its handlers, so closing other
        // menus leaves it listening.
        if (e.getInventory() == inventory) {
            InventoryClickEvent.getHandlerList().unregister(this);
            InventoryCloseEvent.getHandlerList().unregister(this);
            InventoryDragEvent.getHandlerList().unregister(this);
        }
    }

    /**
     * Cancels drags that involve this inventory, so items cannot be spread into the menu's slots.
     */
    @EventHandler public void onDrag(InventoryDragEvent e) { if(e.getInventory() == inventory) e.setCancelled(true); }
}

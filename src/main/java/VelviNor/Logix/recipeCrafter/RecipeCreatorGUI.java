/*
 * Builds a 54-slot chest menu in which a player lays out a custom recipe's ingredients and result,
 * adjusts its settings, and then stores it through RecipeManager. The constructor copies an
 * existing recipe's settings into fields, draws the layout with setupGUI and updateControlButtons,
 * opens the menu and registers the instance as an event listener. onClick, onDrag and onClose
 * ignore events from any other inventory. Clicks on control slots change the fields and redraw the
 * buttons, while the input and output slots stay editable. The registration is removed on close
 * and made again when the permission chat prompt reopens the menu, and saveRecipe reads the slots
 * back into a CustomRecipe.
 */
package VelviNor.Logix.recipeCrafter;

import java.util.HashMap;
import java.util.Map;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Each instance is the holder of its own inventory and also its event listener, so the identity
 * check against inventory is what ties events to one open menu.
 */
public class RecipeCreatorGUI implements InventoryHolder, Listener {

    private final JavaPlugin plugin;
    private final RecipeManager recipeManager;
    private final Player player;
    private final String recipeKey;
    private final Inventory inventory;

    /**
     * -1 stands for no limit and is shown as Infinite. adjustValue returns -1 on a drop or when a
     * decrement would go below 0, and the unique toggle treats exactly 1 as ON.
     */
    private int globalLimit = -1;
    private int playerLimit = -1;
    /**
     * An empty string means no permission. Typing none in the chat prompt sets it back to empty.
     */
    private String permission = "";
    private boolean broadcast = false;
    private boolean chatCrafting = false;
    private boolean showCrafter = true;
    /**
     * displayName and viewerSlot have no control in this menu. They are loaded from an existing
     * recipe and passed back unchanged by saveRecipe.
     */
    private String displayName = "";
    private int viewerSlot = -1;
    private boolean enabled = true;
    private boolean legendary = false;
    private CustomRecipe.RecipeType currentType = CustomRecipe.RecipeType.WORKBENCH;
    /**
     * Measured in ticks. The default 200 is shown as 10.0s because the button text divides by 20.
     */
    private int cookingTime = 200;
    private float experience = 0.5f;
    /**
     * Keys are grid indexes 0-8 taken from positions in INPUT_SLOTS, not raw slot numbers.
     * Non-workbench types only ever use index 4.
     */
    private Map<Integer, Boolean> ignoreNbt = new HashMap<>();

    // --- LAYOUT ---
    // Workbench 3x3 grid layout
    private final int[] INPUT_SLOTS = {10, 11, 12, 19, 20, 21, 28, 29, 30};
    /**
     * INPUT_SLOTS lists the 3x3 grid row by row, in columns 1-3 of rows 1-3, so slot 20 is index
     * 4, the centre. Single-input types reuse that slot so their ingredient keeps key 4.
     */
    private final int FURNACE_INPUT_SLOT = 20; // Slot 5 in 3x3 grid
    /**
     * The output sits just right of the lime indicator pane placed at slot 23.
     */
    private final int OUTPUT_SLOT = 24;
    /**
     * TIME_SLOT and EXP_SLOT only act as controls for cooking types. Otherwise they hold a
     * background pane, and the type checks in onClick ignore clicks on them.
     */
    private final int TIME_SLOT = 34;
    private final int EXP_SLOT = 43;

    private final int SAVE_SLOT = 44;
    private final int TYPE_SLOT = 53;

    // Bottom control panel
    private final int GLOBAL_LIMIT_SLOT = 48;
    private final int PLAYER_LIMIT_SLOT = 49;
    private final int PERM_SLOT = 50;
    private final int BROADCAST_SLOT = 51;
    private final int CHAT_CRAFT_SLOT = 47; // Control for chat crafting
    private final int UNIQUE_TOGGLE_SLOT = 46; // Unique recipe toggle
    private final int SHOW_CRAFTER_SLOT = 45; // Control for showing crafter
    private final int PREVIEW_SLOT = 52;
    /**
     * The enabled and legendary toggles sit in row 4, above the bottom control row 45-53.
     */
    private final int ENABLED_TOGGLE_SLOT = 40;
    private final int LEGENDARY_TOGGLE_SLOT = 41; // Next to ENABLED

    /**
     * When the key already exists, every setting starts from the stored recipe and the title says
     * Edit. Otherwise the field defaults apply and the title says Create.
     */
    public RecipeCreatorGUI(JavaPlugin plugin, RecipeManager recipeManager, Player player, String recipeKey) {
        this.plugin = plugin;
        this.recipeManager = recipeManager;
        this.player = player;
        this.recipeKey = recipeKey;

        CustomRecipe existing = recipeManager.getRecipe(recipeKey);
        String title = "<b>Create Recipe:</b> <gray>" + recipeKey;

        if (existing != null) {
            title = "<b>Edit Recipe:</b> <gray>" + recipeKey;
            this.permission = existing.getPermission();
            this.globalLimit = existing.getGlobalLimit();
            this.playerLimit = existing.getPlayerLimit();
            this.broadcast = existing.isBroadcast();
            this.chatCrafting = existing.isChatCrafting();
            this.showCrafter = existing.isShowCrafter();
            this.displayName = existing.getDisplayName();
            this.viewerSlot = existing.getViewerSlot();
            this.currentType = existing.getType();
            this.cookingTime = existing.getCookingTime();
            this.experience = existing.getExperience();
            // Copied so that toggling flags in the menu does not change the stored recipe's map
            // before a save.
            this.ignoreNbt = new HashMap<>(existing.getIgnoreNbt());
            this.enabled = existing.isEnabled();
            this.legendary = existing.isLegendary();
        }

        // The inventory is created with this as its holder before setupGUI runs, since setupGUI
        // writes into it.
        this.inventory = Bukkit.createInventory(this, 54, MiniMessage.miniMessage().deserialize(title));

        setupGUI(existing);
        player.openInventory(getInventory());
        // Registration happens after opening. Because onClose unregisters, every time the menu is
        // reopened it has to be paired with a fresh registration.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Redraws the whole menu. Background panes go in first, so any slot not set later stays
     * filler; then come the grid for the current type, the output and the controls. With existing
     * null, the grid and output are emptied instead of reloaded, which is what a type change
     * passes.
     */
    private void setupGUI(CustomRecipe existing) {
        // 1. Fill background
        ItemStack border = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta borderMeta = border.getItemMeta();
        borderMeta.displayName(net.kyori.adventure.text.Component.empty());
        border.setItemMeta(borderMeta);
        for (int i = 0; i < 54; i++)
            inventory.setItem(i, border);

        // 2. Grid Masking, Disabled Slots & Starting Items
        if (currentType == CustomRecipe.RecipeType.WORKBENCH) {
            for (int i = 0; i < INPUT_SLOTS.length; i++) {
                int slot = INPUT_SLOTS[i];
                // The ingredient stored under grid index i goes into the matching slot. Cloning it
                // means the lore edit in updateLoreForIgnore changes only the menu's copy, not the
                // recipe's item.
                if (existing != null && existing.getIngredients().containsKey(i)) {
                    ItemStack item = existing.getIngredients().get(i).clone();
                    updateLoreForIgnore(item, i);
                    inventory.setItem(slot, item);
                } else {
                    inventory.setItem(slot, null);
                }
            }
        } else {
            // Furnace/Blast Furnace/Smoker/Stonecutter layouts
            ItemStack mask = new ItemStack(Material.RED_STAINED_GLASS_PANE);
            ItemMeta mm = mask.getItemMeta();
            mm.displayName(MiniMessage.miniMessage().deserialize("<red>Disabled Slot"));
            mask.setItemMeta(mm);

            for (int i = 0; i < INPUT_SLOTS.length; i++) {
                int slot = INPUT_SLOTS[i];
                // Only the centre slot stays open for single-input types. The other eight get the
                // red mask, and isInputSlot rejects them.
                if (slot == FURNACE_INPUT_SLOT) {
                    // Load ingredient from index 4 (the middle of 3x3)
                    if (existing != null && existing.getIngredients().containsKey(4)) {
                        ItemStack item = existing.getIngredients().get(4).clone();
                        updateLoreForIgnore(item, 4);
                        inventory.setItem(slot, item);
                    } else {
                        inventory.setItem(slot, null);
                    }
                } else {
                    inventory.setItem(slot, mask);
                }
            }
        }

        // The stored result is cloned for the same reason as the ingredients. A new recipe starts
        // with an empty output.
        if (existing != null && existing.getResult() != null) {
            inventory.setItem(OUTPUT_SLOT, existing.getResult().clone());
        } else {
            inventory.setItem(OUTPUT_SLOT, null);
        }

        // 3. Result indicator (Lime)
        setItem(23, Material.LIME_STAINED_GLASS_PANE, "<green>» Result", "<gray>Place result item here");

        updateControlButtons();
    }

    /**
     * Keeps at most one marker line. Any lore line whose MiniMessage text contains Ignore NBT is
     * removed, and the marker is added back only if the flag for this grid index is set, so
     * repeated calls never stack lines. Null or AIR items are skipped.
     */
    private void updateLoreForIgnore(ItemStack item, int index) {
        if (item == null || item.getType() == Material.AIR)
            return;
        ItemMeta meta = item.getItemMeta();
        java.util.List<net.kyori.adventure.text.Component> lore = meta.hasLore() ? meta.lore() : new java.util.ArrayList<>();
        lore.removeIf(c -> MiniMessage.miniMessage().serialize(c).contains("Ignore NBT"));
        
        if (ignoreNbt.getOrDefault(index, false)) {
            lore.add(MiniMessage.miniMessage().deserialize("<red><b>Ignore NBT: True</b>"));
        }
        meta.lore(lore);
        item.setItemMeta(meta);
    }

    /**
     * Rewrites every control slot from the current field values. It runs after each change so the
     * button text always matches the state. The crafting table default covers WORKBENCH and any
     * type not listed below.
     */
    private void updateControlButtons() {
        // Recipe Type Toggle
        Material typeMat = Material.CRAFTING_TABLE; // Default
        String typeName = "Workbench";
        if (currentType == CustomRecipe.RecipeType.FURNACE) {
            typeMat = Material.FURNACE;
            typeName = "Furnace";
        } else if (currentType == CustomRecipe.RecipeType.BLAST_FURNACE) {
            typeMat = Material.BLAST_FURNACE;
            typeName = "Blast Furnace";
        } else if (currentType == CustomRecipe.RecipeType.SMOKER) {
            typeMat = Material.SMOKER;
            typeName = "Smoker";
        } else if (currentType == CustomRecipe.RecipeType.STONECUTTER) {
            typeMat = Material.STONECUTTER;
            typeName = "Stonecutter";
        }

        setItem(TYPE_SLOT, typeMat, "<gold><b>Recipe Type</b>",
                "<dark_gray>● <gray>Current: <yellow>" + typeName,
                "<gray>Click to cycle types.");

        // Cooking Time & Experience (Hide if Workbench or Stonecutter)
        if (currentType != CustomRecipe.RecipeType.WORKBENCH && currentType != CustomRecipe.RecipeType.STONECUTTER) {
            setItem(TIME_SLOT, Material.CLOCK, "<gold><b>Cooking Time</b>",
                    "<dark_gray>● <gray>Ticks: <yellow>" + cookingTime + "t <gray>(" + (cookingTime / 20.0) + "s)",
                    "<gray>Left: +20t | Right: -20t",
                    "<gray>Shift-Left: +100t | Shift-Right: -100t");

            setItem(EXP_SLOT, Material.EXPERIENCE_BOTTLE, "<gold><b>Experience</b>",
                    "<dark_gray>● <gray>Exp: <yellow>" + String.format("%.1f", experience),
                    "<gray>Left: +0.1 | Right: -0.1",
                    "<gray>Shift-Left: +1.0 | Shift-Right: -1.0");
        } else {
            // Hide slots using background pane
            ItemStack border = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
            ItemMeta bm = border.getItemMeta();
            bm.displayName(net.kyori.adventure.text.Component.empty());
            border.setItemMeta(bm);
            inventory.setItem(TIME_SLOT, border);
            inventory.setItem(EXP_SLOT, border);
        }

        // Save Recipe
        boolean exists = recipeManager.getRecipe(recipeKey) != null;
        String saveName = exists ? "<green><b>✔ Update Recipe</b>" : "<green><b>✔ Save Recipe</b>";
        setItem(SAVE_SLOT, Material.LIME_WOOL, saveName, "<gray>Click to save changes.");

        // Global Limit
        setItem(GLOBAL_LIMIT_SLOT, Material.GLOBE_BANNER_PATTERN, "<gold><b>Global Limit</b>",
                "<dark_gray>● <gray>Current: <yellow>" + (globalLimit == -1 ? "Infinite" : globalLimit),
                "<dark_gray>» <gray>Left-Click: <green>+1",
                "<dark_gray>» <gray>Right-Click: <red>-1",
                "<dark_gray>» <gray>Shift-Left: <green>+10",
                "<dark_gray>» <gray>Shift-Right: <red>-10",
                "<dark_gray>» <gray>Drop: <red>Reset");

        // Player Limit
        setItem(PLAYER_LIMIT_SLOT, Material.PLAYER_HEAD, "<gold><b>Player Limit</b>",
                "<dark_gray>● <gray>Current: <yellow>" + (playerLimit == -1 ? "Infinite" : playerLimit),
                "<dark_gray>» <gray>Left-Click: <green>+1",
                "<dark_gray>» <gray>Right-Click: <red>-1",
                "<dark_gray>» <gray>Shift-Left: <green>+10",
                "<dark_gray>» <gray>Shift-Right: <red>-10",
                "<dark_gray>» <gray>Drop: <red>Reset");

        // Permission
        setItem(PERM_SLOT, Material.NAME_TAG, "<gold><b>★ Permission</b>",
                "<dark_gray>● <gray>Current: <yellow>" + (permission.isEmpty() ? "None" : permission),
                "<gray>Click to edit in chat");

        // Broadcast
        setItem(BROADCAST_SLOT, Material.NOTE_BLOCK, "<gold><b>● Broadcast</b>",
                "<dark_gray>● <gray>Status: " + (broadcast ? "<green><b>ON</b>" : "<red><b>OFF</b>"),
                "<gray>Click to toggle");

        // Chat Crafting
        setItem(CHAT_CRAFT_SLOT, Material.PAPER, "<gold><b>● Chat Crafting</b>",
                "<dark_gray>● <gray>Status: " + (chatCrafting ? "<green><b>ON</b>" : "<red><b>OFF</b>"),
                "<gray>If ON, players will see", "<gray>notifications when craftable.", "<gray>Click to toggle");

        // Show Crafter
        setItem(SHOW_CRAFTER_SLOT, Material.WRITABLE_BOOK, "<gold><b>● Show Crafter</b>",
                "<dark_gray>● <gray>Status: " + (showCrafter ? "<green><b>ON</b>" : "<red><b>OFF</b>"),
                "<gray>If ON, shows who crafted the", "<gray>item in the barrier lore.", "<gray>Click to toggle");

        // Unique Recipe (Toggle)
        setItem(UNIQUE_TOGGLE_SLOT, Material.BARRIER, "<gold><b>● Unique Recipe</b>",
                "<dark_gray>● <gray>Status: " + (globalLimit == 1 ? "<green><b>ON</b>" : "<red><b>OFF</b>"),
                "<gray>If ON, the global limit is 1.", "<gray>Shows as a barrier when finished.", "<gray>Click to toggle");

        // Preview
        setItem(PREVIEW_SLOT, Material.BOOK, "<gold><b>Preview Recipe</b>",
                "<gray>Click to see how this recipe", "<gray>looks in a Workbench.");

        // Enabled Toggle
        setItem(ENABLED_TOGGLE_SLOT, enabled ? Material.LIME_DYE : Material.GRAY_DYE,
                "<gold><b>● Status</b>",
                "<dark_gray>● <gray>Current: " + (enabled ? "<green><b>ENABLED</b>" : "<red><b>DISABLED</b>"),
                "<gray>Click to toggle");

        // Legendary Toggle
        setItem(LEGENDARY_TOGGLE_SLOT, legendary ? Material.NETHER_STAR : Material.FIREWORK_STAR,
                "<gold><b>★ Legendary Weapon</b>",
                "<dark_gray>● <gray>Status: " + (legendary ? "<green><b>YES</b>" : "<red><b>NO</b>"),
                "<gray>Legendary weapons can be", "<gray>randomized per game.", "<gray>Click to toggle");
    }

    /**
     * Builds a fresh item on each call from MiniMessage strings. Lore is only set when lines are
     * given.
     */
    private void setItem(int slot, Material mat, String name, String... loreLines) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(MiniMessage.miniMessage().deserialize(name));
        if (loreLines.length > 0) {
            java.util.List<net.kyori.adventure.text.Component> lore = new java.util.ArrayList<>();
            for (String line : loreLines) {
                lore.add(MiniMessage.miniMessage().deserialize(line));
            }
            meta.lore(lore);
        }
        item.setItemMeta(meta);
        inventory.setItem(slot, item);
    }

    /**
     * For non-workbench types only slot 20 counts, so the masked grid slots are treated like any
     * other locked slot.
     */
    private boolean isInputSlot(int slot) {
        if (currentType != CustomRecipe.RecipeType.WORKBENCH) {
            return slot == FURNACE_INPUT_SLOT;
        }
        for (int s : INPUT_SLOTS)
            if (s == slot)
                return true;
        return false;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Every instance receives every click, so the first check drops clicks from other views. A
     * click starts cancelled and is only let through for this menu's input and output slots, or
     * for plain clicks in the player's own inventory.
     */
    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (e.getInventory() != inventory)
            return;
        e.setCancelled(true);
        // Collect-to-cursor gathers matching stacks from the whole view, menu slots included, so
        // it stays cancelled even over an editable slot.
        if (e.getAction() == InventoryAction.COLLECT_TO_CURSOR)
            return;

        // For the top inventory the raw slot equals the menu index 0-53. The clickedInv check
        // below makes sure slot refers to the menu.
        int slot = e.getRawSlot();
        Inventory clickedInv = e.getClickedInventory();

        if (clickedInv == inventory) {
            // Allow interaction with input/output slots
            if (isInputSlot(slot) || slot == OUTPUT_SLOT) {
                e.setCancelled(false);
            }

            // SHIFT-RIGHT TO TOGGLE NBT
            if (e.isShiftClick() && e.isRightClick() && isInputSlot(slot)) {
                e.setCancelled(true); // Prevent putting item in
                int index = -1;
                if (currentType == CustomRecipe.RecipeType.WORKBENCH) {
                    for (int i = 0; i < INPUT_SLOTS.length; i++) {
                        if (INPUT_SLOTS[i] == slot) {
                            index = i;
                            break;
                        }
                    }
                } else if (slot == FURNACE_INPUT_SLOT) {
                    index = 4;
                }

                // The flag flips even when the slot is empty, but the lore, sound and message only
                // follow when an item is there.
                if (index != -1) {
                    boolean newState = !ignoreNbt.getOrDefault(index, false);
                    ignoreNbt.put(index, newState);

                    ItemStack item = inventory.getItem(slot);
                    if (item != null && item.getType() != Material.AIR) {
                        updateLoreForIgnore(item, index);
                        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.5f);
                        player.sendMessage(MiniMessage.miniMessage().deserialize(newState ? "<green>Ignore NBT: ON" : "<red>Ignore NBT: OFF"));
                    }
                }
                return;
            }

            // Drop and control-drop on a limit button reset it to infinite through adjustValue.
            boolean isDrop = e.getClick() == ClickType.DROP || e.getClick() == ClickType.CONTROL_DROP;

            if (slot == SAVE_SLOT) {
                saveRecipe();
            } else if (slot == TYPE_SLOT) {
                // The ordinal wraps to the first type after the last one. setupGUI(null) then
                // rebuilds the grid for the new type and empties the grid and output.
                int ordinal = currentType.ordinal();
                ordinal++;
                if (ordinal >= CustomRecipe.RecipeType.values().length)
                    ordinal = 0;
                currentType = CustomRecipe.RecipeType.values()[ordinal];
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
                setupGUI(null);
            } else if (slot == TIME_SLOT && currentType != CustomRecipe.RecipeType.WORKBENCH && currentType != CustomRecipe.RecipeType.STONECUTTER) {
                // Steps of 20 or, with shift, 100 ticks, clamped at 0. For example 200
                // left-clicked becomes 220, and 60 shift-right-clicked becomes 0.
                int delta = e.isShiftClick() ? 100 : 20;
                if (e.isRightClick())
                    delta = -delta;
                this.cookingTime = Math.max(0, cookingTime + delta);
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
                updateControlButtons();
            } else if (slot == EXP_SLOT && currentType != CustomRecipe.RecipeType.WORKBENCH && currentType != CustomRecipe.RecipeType.STONECUTTER) {
                // Float steps of 0.1 or 1.0, clamped at 0. The button shows the value rounded to
                // one decimal.
                float delta = e.isShiftClick() ? 1.0f : 0.1f;
                if (e.isRightClick())
                    delta = -delta;
                this.experience = Math.max(0, experience + delta);
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
                updateControlButtons();
            } else if (slot == GLOBAL_LIMIT_SLOT) {
                // isLeftClick is false for a right click, which makes adjustValue subtract.
                globalLimit = adjustValue(globalLimit, e.isLeftClick(), e.isShiftClick(), isDrop);
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
                updateControlButtons();
            } else if (slot == PLAYER_LIMIT_SLOT) {
                playerLimit = adjustValue(playerLimit, e.isLeftClick(), e.isShiftClick(), isDrop);
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
                updateControlButtons();
            } else if (slot == BROADCAST_SLOT) {
                broadcast = !broadcast;
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
                updateControlButtons();
            } else if (slot == CHAT_CRAFT_SLOT) {
                chatCrafting = !chatCrafting;
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
                updateControlButtons();
            } else if (slot == SHOW_CRAFTER_SLOT) {
                showCrafter = !showCrafter;
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
                updateControlButtons();
            } else if (slot == UNIQUE_TOGGLE_SLOT) {
                if (globalLimit == 1) {
                    globalLimit = -1; // Default to infinite
                } else {
                    globalLimit = 1;
                }
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
                updateControlButtons();
            } else if (slot == PERM_SLOT) {
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
                player.sendMessage(MiniMessage.miniMessage()
                        .deserialize("<gold><b>Action Required:</b> <gray>Type the new permission in chat (or 'none' to clear):"));
                player.closeInventory();
                new ChatInputListener(plugin, player, input -> {
                    // none in any letter case clears the permission. Any other text is stored as
                    // typed.
                    if (input.equalsIgnoreCase("none")) {
                        permission = "";
                    } else {
                        permission = input;
                    }
                    // Closing the inventory unregistered this listener, so register it again on reopen
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        Bukkit.getPluginManager().registerEvents(this, plugin);
                        player.openInventory(inventory);
                    });
                    // Redraws the buttons so the new permission shows when the menu reappears.
                    updateControlButtons();
                });
            } else if (slot == PREVIEW_SLOT) {
                // The preview is only built for workbench layouts; for other types the click only
                // sends a message.
                if (currentType != CustomRecipe.RecipeType.WORKBENCH) {
                    player.sendMessage(
                            MiniMessage.miniMessage().deserialize("<red>Preview only available for Workbench recipes currently."));
                    return;
                }
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
                // The preview is built from the slots as they are now, not from the saved recipe,
                // so edits that have not been saved appear in it.
                Map<Integer, ItemStack> ingredients = new HashMap<>();
                for (int i = 0; i < INPUT_SLOTS.length; i++) {
                    ItemStack item = inventory.getItem(INPUT_SLOTS[i]);
                    if (item != null && item.getType() != Material.AIR) {
                        ingredients.put(i, item.clone());
                    }
                }
                ItemStack result = inventory.getItem(OUTPUT_SLOT);
                // A null output is replaced by an AIR stack before being handed to the preview.
                if (result == null)
                    result = new ItemStack(Material.AIR);

                // Closing first fires onClose, so this instance stops receiving events. The
                // instance itself is still passed to PreviewGUI.
                player.closeInventory();
                new PreviewGUI(plugin, player, this, recipeManager, false, ingredients, result, currentType);
            } else if (slot == ENABLED_TOGGLE_SLOT) {
                enabled = !enabled;
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
                updateControlButtons();
            } else if (slot == LEGENDARY_TOGGLE_SLOT) {
                legendary = !legendary;
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
                updateControlButtons();
            }
        } else if (clickedInv != null) {
            // Player clicked their own inventory
            if (e.isShiftClick()) {
                // Shift-clicks from the player inventory stay cancelled
                return;
            }
            // Plain clicks in the player's own inventory are allowed, so items can be picked up
            // there and placed into the grid.
            e.setCancelled(false);
        }
    }

    /**
     * A drag is cancelled as a whole if any raw slot below 54, meaning the menu, is neither an
     * input nor the output slot. Slots 54 and above belong to the player's inventory and pass. For
     * example, a drag over 19 and 23 fails because 23 is the indicator.
     */
    @EventHandler
    public void onDrag(InventoryDragEvent e) {
        if (e.getInventory() != inventory)
            return;
        for (int slot : e.getRawSlots()) {
            if (!isInputSlot(slot) && slot != OUTPUT_SLOT && slot < 54) {
                e.setCancelled(true);
                return;
            }
        }
    }

    /**
     * Only this menu's own close removes the instance from the three handler lists it was
     * registered on. Without this it would keep receiving every click, drag and close event after
     * the menu is gone.
     */
    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        if (e.getInventory() == inventory) {
            InventoryClickEvent.getHandlerList().unregister(this);
            InventoryCloseEvent.getHandlerList().unregister(this);
            InventoryDragEvent.getHandlerList().unregister(this);
        }
    }

    /**
     * A drop resets the value to -1. Otherwise -1 counts as 0 before stepping. Examples: -1 left
     * gives 1, 0 right gives -1, 3 shift-left gives 13, and 5 shift-right gives -5, which is
     * returned as -1.
     */
    private int adjustValue(int current, boolean left, boolean shift, boolean drop) {
        if (drop)
            return -1; // Reset
        if (current == -1)
            current = 0; // Treat reset as 0

        int delta = shift ? 10 : 1;
        if (!left)
            delta = -delta;

        int newVal = current + delta;
        if (newVal < 0)
            return -1; // Go back to infinite if trying to go below 0
        return newVal;
    }

    /**
     * Ingredients come from the current slot contents, keyed by grid index; non-workbench types
     * store only key 4. An empty grid is accepted, but a missing output aborts with an error and
     * leaves the menu open.
     */
    private void saveRecipe() {
        Map<Integer, ItemStack> ingredients = new HashMap<>();
        if (currentType == CustomRecipe.RecipeType.WORKBENCH) {
            for (int i = 0; i < INPUT_SLOTS.length; i++) {
                ItemStack item = inventory.getItem(INPUT_SLOTS[i]);
                if (item != null && item.getType() != Material.AIR) {
                    ingredients.put(i, item.clone());
                }
            }
        } else {
            // Single input for non-workbench types
            ItemStack item = inventory.getItem(FURNACE_INPUT_SLOT);
            if (item != null && item.getType() != Material.AIR) {
                ingredients.put(4, item.clone());
            }
        }

        ItemStack result = inventory.getItem(OUTPUT_SLOT);
        if (result == null || result.getType() == Material.AIR) {
            player.sendMessage(MiniMessage.miniMessage().deserialize("<red><b>Error!</b> <gray>You must set an output item!"));
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 0.5f);
            return;
        }

        CustomRecipe recipe = new CustomRecipe(recipeKey, ingredients, result.clone());
        recipe.setGlobalLimit(globalLimit);
        recipe.setPlayerLimit(playerLimit);
        recipe.setPermission(permission);
        recipe.setBroadcast(broadcast);
        recipe.setChatCrafting(chatCrafting);
        recipe.setShowCrafter(showCrafter);
        // Values that have no control in this menu pass through as loaded.
        recipe.setDisplayName(displayName);
        recipe.setViewerSlot(viewerSlot);
        recipe.setEnabled(enabled);
        recipe.setLegendary(legendary);
        recipe.setType(currentType);
        recipe.setCookingTime(cookingTime);
        recipe.setExperience(experience);
        // Flags are copied only for indexes that hold an ingredient, so a flag toggled on an empty
        // slot is not saved.
        for (int slot : ingredients.keySet()) {
            if (ignoreNbt.getOrDefault(slot, false)) {
                recipe.setIgnoreNbt(slot, true);
            }
        }
        // The recipe is handed to the manager under the same key the menu was opened with.
        recipeManager.addRecipe(recipe);

        player.sendMessage(MiniMessage.miniMessage()
                .deserialize("<green><b>Success!</b> <gray>Recipe <yellow>" + recipeKey + "<gray> saved!"));
        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);
        player.spawnParticle(org.bukkit.Particle.HAPPY_VILLAGER, player.getLocation().add(0, 1, 0), 10, 0.5, 0.5, 0.5);
        // Closing fires onClose, which unregisters this instance after a successful save.
        player.closeInventory();
    }
}

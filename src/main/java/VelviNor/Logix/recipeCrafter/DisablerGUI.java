/*
 * A 54-slot menu, created for one player, that lists disabled materials and switches them on or
 * off. The constructor fills the menu, opens it and registers the instance as a listener; onClose
 * unregisters it from the three events it handles, so a closed menu stops receiving events.
 * Clicking an item in the player's own inventory toggles its material, and clicking a listed item
 * in the menu enables it again. Each toggle rebuilds the whole layout from DisableManager, and
 * every click and drag in the menu is cancelled, so items never move.
 */
package VelviNor.Logix.recipeCrafter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class DisablerGUI implements InventoryHolder, Listener {

    private final JavaPlugin plugin;
    private final DisableManager disableManager;
    private final Inventory inventory;

    public DisablerGUI(JavaPlugin plugin, DisableManager disableManager, Player player) {
        this.plugin = plugin;
        this.disableManager = disableManager;
        // The holder is this instance; 54 slots is six chest rows.
        this.inventory = Bukkit.createInventory(this, 54, MiniMessage.miniMessage().deserialize("<b>Recipe Disabler</b>"));

        setupGUI();
        player.openInventory(inventory);
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Layout: slots 0-8 and 45-53 are border panes, slot 4 is then overwritten by the info book,
     * and slots 9-44 hold up to 36 disabled materials. The clear at the start removes materials
     * that a toggle just enabled.
     */
    private void setupGUI() {
        inventory.clear();

        // Filler
        ItemStack blackBorder = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta blackMeta = blackBorder.getItemMeta();
        blackMeta.displayName(Component.empty());
        blackBorder.setItemMeta(blackMeta);

        ItemStack grayBorder = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta grayMeta = grayBorder.getItemMeta();
        grayMeta.displayName(Component.empty());
        grayBorder.setItemMeta(grayMeta);

        // Even slots get black and odd slots gray, so the top row starts black at 0 while the
        // bottom row starts gray at 45.
        for (int i = 0; i < 9; i++) {
            inventory.setItem(i, i % 2 == 0 ? blackBorder : grayBorder);
        }
        for (int i = 45; i < 54; i++) {
            inventory.setItem(i, i % 2 == 0 ? blackBorder : grayBorder);
        }

        // Render Disabled Items
        List<Material> disabled = new ArrayList<>(disableManager.getDisabledMaterials());
        // Sorting by enum name gives the same order on every rebuild.
        disabled.sort(Comparator.comparing(Enum::name));

        for (int i = 0; i < disabled.size(); i++) {
            // Only the first 36 names alphabetically are shown. Later ones cannot be clicked here,
            // but they can still be enabled by clicking the same material in the player's
            // inventory, since toggle checks the current state.
            if (i >= 36) break;
            Material mat = disabled.get(i);

            ItemStack item = new ItemStack(mat);
            ItemMeta im = item.getItemMeta();

            im.lore(List.of(
                    MiniMessage.miniMessage().deserialize("<red>ENABLED <gray>(Click to Enable Recipe)"),
                    MiniMessage.miniMessage().deserialize("<dark_gray>● <gray>Status: <red><b>DISABLED</b>")
            ));

            item.setItemMeta(im);
            // Material i goes to slot 9+i: i=0 lands in slot 9 and i=35 in slot 44, the last slot
            // before the bottom border.
            inventory.setItem(9 + i, item);
        }

        // Info Button
        ItemStack info = new ItemStack(Material.BOOK);
        ItemMeta infoMeta = info.getItemMeta();
        infoMeta.displayName(MiniMessage.miniMessage().deserialize("<gold><b>Info & Help</b>"));
        infoMeta.lore(List.of(
                MiniMessage.miniMessage().deserialize("<gray>Drag & Drop items here"),
                MiniMessage.miniMessage().deserialize("<dark_gray>» <gray>to <red>DISABLE<gray> them."),
                Component.empty(),
                MiniMessage.miniMessage().deserialize("<gray>Click an item to"),
                MiniMessage.miniMessage().deserialize("<dark_gray>» <green>ENABLE<gray> it.")
        ));
        info.setItemMeta(infoMeta);
        inventory.setItem(4, info);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @org.bukkit.event.EventHandler
    public void onClick(InventoryClickEvent e) {
        // Events from other inventories are ignored. Everything in this menu is cancelled,
        // including clicks in the player's own inventory below it.
        if (e.getInventory() != inventory) return;
        e.setCancelled(true);

        // A click in the player's inventory toggles that material either way, so clicking a
        // material that is already disabled enables it.
        if (e.getClickedInventory() == e.getView().getBottomInventory()) {
            ItemStack clicked = e.getCurrentItem();
            if (clicked != null && clicked.getType() != Material.AIR) {
                toggle(clicked.getType());
            }
        } else if (e.getClickedInventory() == inventory) {
            ItemStack clicked = e.getCurrentItem();

            // Clicking an empty menu slot only plays a low bass note.
            if (clicked == null || clicked.getType() == Material.AIR) {
                Player p = (Player) e.getWhoClicked();
                p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 0.5f);
                return;
            }

            // Border panes and the book are ignored unless their own material happens to be
            // disabled.
            if (disableManager.isDisabled(clicked.getType())) {
                toggle(clicked.getType());
            }
        }
    }

    /**
     * Both branches play the same click sound to the first viewer. The menu is then rebuilt so the
     * listing matches DisableManager.
     */
    private void toggle(Material mat) {
        if (disableManager.isDisabled(mat)) {
            disableManager.removeItem(mat);
            Player p = (Player) inventory.getViewers().get(0);
            p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
        } else {
            disableManager.addItem(mat);
            Player p = (Player) inventory.getViewers().get(0);
            p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
        }
        setupGUI();
    }

    @org.bukkit.event.EventHandler
    public void onDrag(InventoryDragEvent e) {
        // Drags are cancelled so nothing can be dropped into the menu slots.
        if (e.getInventory() == inventory) e.setCancelled(true);
    }

    @org.bukkit.event.EventHandler
    public void onClose(InventoryCloseEvent e) {
        if (e.getInventory() == inventory) {
            // Unregistering here matters because each menu registers itself when it is built;
            // without it, every menu ever opened would keep handling events.
            InventoryClickEvent.getHandlerList().unregister(this);
            InventoryDragEvent.getHandlerList().unregister(this);
            InventoryCloseEvent.getHandlerList().unregister(this);
        }
    }
}

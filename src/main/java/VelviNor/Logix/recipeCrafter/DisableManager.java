/*
 * Holds the materials whose crafting is disabled in an EnumSet and mirrors it to the
 * disabled_items list in config.yml. The constructor fills the set from that list, and each add or
 * remove rewrites the whole list and saves the file.
 */
package VelviNor.Logix.recipeCrafter;

import java.util.EnumSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Material;

/**
 * The materials whose crafting is disabled, kept in config.yml under disabled_items so they
 * survive a restart.
 */
public class DisableManager {

    private final RecipeCrafter plugin;
    private final Set<Material> disabled = EnumSet.noneOf(Material.class);

    public DisableManager(RecipeCrafter plugin) {
        this.plugin = plugin;
        for (String name : plugin.getConfig().getStringList("disabled_items")) {
            // Material.valueOf throws IllegalArgumentException for a name that is not an exact
            // enum constant, so one bad entry stops construction.
            disabled.add(Material.valueOf(name));
        }
    }

    public boolean isDisabled(Material material) { return disabled.contains(material); }
    public Set<Material> getDisabledMaterials() { return disabled; }

    public void addItem(Material material) {
        disabled.add(material);
        save();
    }

    public void removeItem(Material material) {
        disabled.remove(material);
        save();
    }

    private void save() {
        plugin.getConfig().set("disabled_items", disabled.stream().map(Material::name).collect(Collectors.toList()));
        plugin.saveConfig();
    }
}

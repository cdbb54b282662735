package VelviNor.Logix.recipeCrafter;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Tells admins who join that an update is available, with a click to /recipe update.
 */
public class UpdateListener implements Listener {

    private final UpdateManager updateManager;

    public UpdateListener(UpdateManager updateManager) {
        this.updateManager = updateManager;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player player = e.getPlayer();
        if (updateManager.isUpdateAvailable() && player.hasPermission("recipecrafter.admin")) {
            updateManager.sendUpdateMessage(player);
        }
    }
}

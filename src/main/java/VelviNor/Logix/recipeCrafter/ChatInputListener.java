package VelviNor.Logix.recipeCrafter;

import java.util.function.Consumer;

import io.papermc.paper.event.player.AsyncChatEvent;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Takes one player's next chat message as input: it is not shown in chat, the listener
 * unregisters itself and hands the plain text to the callback.
 */
public class ChatInputListener implements Listener {

    private final Player player;
    private final Consumer<String> callback;

    public ChatInputListener(JavaPlugin plugin, Player player, Consumer<String> callback) {
        this.player = player;
        this.callback = callback;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler
    public void onChat(AsyncChatEvent e) {
        if (!e.getPlayer().getUniqueId().equals(player.getUniqueId())) return;
        e.setCancelled(true);
        AsyncChatEvent.getHandlerList().unregister(this);
        callback.accept(PlainTextComponentSerializer.plainText().serialize(e.message()));
    }
}

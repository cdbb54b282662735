/*
 * Asks Modrinth for this project's version list on a background thread, then keeps the first
 * entry's version number and the URL of its first file. It raises a flag when that number compares
 * higher than the running plugin's version. checkForUpdate has to run first, because
 * downloadUpdate reads the URL it stores and sendUpdateMessage and isUpdateAvailable read the flag
 * it sets. A download streams that URL into the server's update folder under the running jar's
 * file name, and reports to the player who started it or to the log. With auto_update enabled, a
 * check that finds a newer version starts the download itself.
 */
package VelviNor.Logix.recipeCrafter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class UpdateManager {

    private final JavaPlugin plugin;
    private final String currentVersion;
    /**
     * These three fields are written only by checkForUpdate's async task and stay null or false
     * until a check fills them; updateAvailable is never reset to false.
     */
    private String latestVersion;
    private String downloadUrl;
    private boolean updateAvailable = false;

    private static final String MODRINTH_SLUG = "GTAuSVS6";
    /**
     * checkForUpdate treats element 0 of this listing as the latest version, so it depends on the
     * order the service returns.
     */
    private static final String API_URL = "https://api.modrinth.com/v2/project/" + MODRINTH_SLUG + "/version";

    public UpdateManager(JavaPlugin plugin) {
        this.plugin = plugin;
        // The version from the plugin descriptor is used both for comparison and in the User-Agent
        // header.
        this.currentVersion = plugin.getDescription().getVersion();
    }
    public void checkForUpdate() {
        // A missing check_updates key defaults to true, so checks run unless the config turns them
        // off.
        if (!plugin.getConfig().getBoolean("check_updates", true)) {
            return;
        }

        // The request runs off the server thread so the main thread never waits on the 5000 ms
        // timeouts; callers see the results only after this task finishes.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                // The recipecrafter.updateApi system property, when set, replaces the default
                // endpoint.
                URL url = new URL(System.getProperty("recipecrafter.updateApi", API_URL));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.setRequestProperty("User-Agent", "VelviNor/RecipeCrafter/" + currentVersion + " (contact@your-website.com)");

                // Any status other than 200 is dropped without a log message.
                if (conn.getResponseCode() == 200) {
                    JsonArray versions;
                    try (InputStreamReader reader = new InputStreamReader(conn.getInputStream())) {
                        versions = JsonParser.parseReader(reader).getAsJsonArray();
                    }
                    // An empty list leaves latestVersion, downloadUrl and the flag unchanged.
                    if (versions.size() > 0) {
                        JsonObject latestVersionObj = versions.get(0).getAsJsonObject();
                        this.latestVersion = latestVersionObj.get("version_number").getAsString();

                        JsonArray files = latestVersionObj.getAsJsonArray("files");
                        // With no files, downloadUrl keeps its earlier value (null on a first
                        // check), and downloadUpdate then reports that no URL is available.
                        if (files.size() > 0) {
                            this.downloadUrl = files.get(0).getAsJsonObject().get("url").getAsString();
                        }

                        if (isNewerVersion(latestVersion, currentVersion)) {
                            this.updateAvailable = true;
                            plugin.getLogger().info("A new update is available on Modrinth: v" + this.latestVersion + " (Current: v" + this.currentVersion + ")");
                            if (plugin.getConfig().getBoolean("auto_update", false)) {
                                // A null initiator sends the download's progress and errors to the
                                // server log.
                                downloadUpdate(null);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                plugin.getLogger().warning("Failed to check for updates from Modrinth: " + e.getMessage());
            }
        });
    }

    /**
     * Strips every character except digits and dots, splits on dots, and compares the parts
     * numerically from left to right; missing or empty parts count as 0. For example, "1.10-beta"
     * against "1.9" becomes 1.10 against 1.9, and 10 > 9 gives true. "2.0" against "2" compares
     * 2=2 and then 0=0, which gives false.
     */
    private boolean isNewerVersion(String latest, String current) {
        if (latest == null || current == null) return false;
        if (latest.equals(current)) return false;
        String[] lParts = latest.replaceAll("[^0-9.]", "").split("\\.");
        String[] cParts = current.replaceAll("[^0-9.]", "").split("\\.");
        int len = Math.max(lParts.length, cParts.length);
        for (int i = 0; i < len; i++) {
            int lInt = (i < lParts.length && !lParts[i].isEmpty()) ? Integer.parseInt(lParts[i]) : 0;
            int cInt = (i < cParts.length && !cParts[i].isEmpty()) ? Integer.parseInt(cParts[i]) : 0;
            if (lInt > cInt) return true;
            if (lInt < cInt) return false;
        }
        return false;
    }

    public void downloadUpdate(Player initiator) {
        // When called by an automatic update (null initiator) with no URL, this returns silently.
        if (downloadUrl == null || downloadUrl.isEmpty()) {
            if (initiator != null) {
                initiator.sendMessage(MiniMessage.miniMessage().deserialize("<red><b>Error!</b> <gray>Download URL is not available from Modrinth metadata."));
            }
            return;
        }
        // This notice is sent on the caller's thread before the async download starts.
        if (initiator != null) {
            initiator.sendMessage(MiniMessage.miniMessage().deserialize("<yellow>Downloading update from Modrinth... Please wait."));
        } else {
            plugin.getLogger().info("Downloading update from Modrinth...");
        }
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                File updateFolder = plugin.getServer().getUpdateFolderFile();
                if (!updateFolder.exists()) updateFolder.mkdirs();
                // Named as the installed jar, since the server installs an update whose name matches it.
                File outputFile = new File(updateFolder, new File(plugin.getClass().getProtectionDomain().getCodeSource().getLocation().toURI()).getName());
                URL url = new URL(downloadUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("User-Agent", "VelviNor/RecipeCrafter/" + currentVersion);
                // Both streams are closed by try-with-resources whether the copy succeeds or
                // fails.
                try (BufferedInputStream in = new BufferedInputStream(conn.getInputStream()); FileOutputStream out = new FileOutputStream(outputFile)) {
                    final byte[] dataBuffer = new byte[1024];
                    int bytesRead;
                    try {
                        while ((bytesRead = in.read(dataBuffer, 0, dataBuffer.length)) != -1) {
                            out.write(dataBuffer, 0, bytesRead);
                        }
                        // A body cut off before its announced length ends without an error.
                        if (conn.getContentLengthLong() >= 0 && outputFile.length() != conn.getContentLengthLong()) throw new IOException("Premature EOF");
                    } catch (IOException e) {
                        // A partial jar would be installed at the next restart.
                        out.close();
                        // The stream is closed first so the file is no longer held open when it is
                        // deleted; closing it again when the try ends has no further effect.
                        outputFile.delete();
                        // Rethrowing passes the failure to the outer catch, which reports it to
                        // the player or the log.
                        throw e;
                    }
                }
                if (initiator != null) {
                    initiator.sendMessage(MiniMessage.miniMessage().deserialize("<green><b>Success!</b> <gray>Update downloaded to the update folder. <yellow>It will be installed on the next server restart."));
                    initiator.playSound(initiator.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);
                } else {
                    plugin.getLogger().info("Update downloaded. It will be installed on the next server restart.");
                }
            } catch (IOException | URISyntaxException e) {
                if (initiator != null) {
                    initiator.sendMessage(MiniMessage.miniMessage().deserialize("<red><b>Error!</b> <gray>Failed to download update: " + e.getMessage()));
                } else {
                    plugin.getLogger().warning("Failed to download update: " + e.getMessage());
                }
            }
        });
    }

    public void sendUpdateMessage(Player player) {
        // This does nothing until a check has found a newer version.
        if (!updateAvailable) return;
        player.sendMessage(MiniMessage.miniMessage().deserialize("<gold>[RecipeCrafter]</gold> <green>A new update is available on Modrinth!</green> <yellow>v" + latestVersion + "</yellow> <gray>(Current: v" + currentVersion + ")</gray>"));
        // Clicking this line runs /recipe update as the player.
        player.sendMessage(MiniMessage.miniMessage().deserialize("<click:run_command:/recipe update><hover:show_text:'<green>Click to download and install updates on next restart.'><green><b>[Click Here to Auto Update]</b></green></hover></click>"));
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }
}

/*
 * Tests the update check against the local update server started once in ServerTest, where each
 * jar written into its shared folder is a version it offers. The plugin is loaded from
 * plugins/RecipeCrafter-1.0.0.jar, and a download lands under plugins/update with that same file
 * name. The tests cover the notice to ops, downloads by command and at start, failures to reach
 * the server or to finish a download, turning checks off, and which versions count as newer.
 */
package VelviNor.Logix.recipeCrafter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class UpdateTest extends ServerTest {
    /**
     * The update folder is shared by every test, so jars made here are deleted after each test;
     * otherwise their versions would be offered to the next one.
     */
    final List<Path> jars = new ArrayList<>();

    Path jar(String version) throws IOException {
        Path jar = Files.writeString(updates.resolve("RecipeCrafter-" + version + ".jar"), "jar " + version);
        jars.add(jar);
        return jar;
    }

    Path downloaded() { return dir.resolve("plugins/update/RecipeCrafter-1.0.0.jar"); }

    /** Loads the plugin from a jar whose name holds its version, as servers often have it. */
    @Override
    File plugin() throws IOException {
        Path jar = dir.resolve("plugins/RecipeCrafter-1.0.0.jar"), classes = Path.of("target/classes");
        // The jar is built once per test folder, so later starts and restarts in the same test
        // load this same file.
        if (Files.exists(jar)) return jar.toFile();
        Files.createDirectories(jar.getParent());
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar)); Stream<Path> files = Files.walk(classes)) {
            // Casting the stream's iterator method to Iterable allows a for-each loop, so
            // IOException from Files.copy can leave the method, which a forEach lambda would not
            // allow.
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                out.putNextEntry(new JarEntry(classes.relativize(f).toString()));
                Files.copy(f, out);
            }
        }
        return jar.toFile();
    }

    /** Starts the server, or starts it again, with its update check pointed at another port of this machine. */
    void startAgainst(int port) throws Exception {
        // The plugin reads this property while starting, so restoring it afterwards leaves this
        // run pointed at port, while later start() or restart() calls use the usual update server
        // again.
        String api = System.getProperty("recipecrafter.updateApi");
        System.setProperty("recipecrafter.updateApi", "http://127.0.0.1:" + port + "/v2/project/GTAuSVS6/version");
        try {
            if (server != null) server.shutdown();
            start();
        } finally {
            System.setProperty("recipecrafter.updateApi", api);
        }
    }

    boolean logged(String text) { return String.join("\n", server.getOutput()).contains(text); }

    @AfterEach
    void removeJars() throws IOException {
        for (Path jar : jars) Files.deleteIfExists(jar);
    }

    @Test
    void newerVersionIsAnnouncedToAdminsAndDownloaded() throws Exception {
        jar("9.9.9");
        start();
        assertTrue(logged("[INFO] [RecipeCrafter] A new update is available on Modrinth: v9.9.9 (Current: v1.0.0)"));
        // Bob is not op, so only Admin gets the notice, and Bob's update command is refused.
        run("join Admin op", "join Bob", "as Bob recipe update");
        assertTrue(said("Admin").contains("A new update is available on Modrinth! v9.9.9 (Current: v1.0.0)\n"
                + "[Click Here to Auto Update] [click: /recipe update]"), said("Admin"));
        assertEquals("Error! You do not have permission.", said("Bob"));
        run("as Admin recipe update");
        // awaitAsync lets the download finish off the main thread, and two ticks run what it
        // queued before the file and the message are checked.
        server.awaitAsync();
        ticks(2);
        assertEquals("jar 9.9.9", Files.readString(downloaded()));
        assertTrue(lastSaid("Admin").startsWith("Success! Update downloaded"), said("Admin"));
    }

    @Test
    void autoUpdateDownloadsAtStart() throws Exception {
        write("config.yml", "check_updates: true\nauto_update: true\n");
        // With auto_update on, 1.2 counts as newer than 1.0.0 and is downloaded at start without
        // any command.
        jar("1.2");
        start();
        server.awaitAsync();
        ticks(2);
        assertEquals("jar 1.2", Files.readString(downloaded()));
        assertTrue(logged("[INFO] [RecipeCrafter] Update downloaded. It will be installed on the next server restart."));
    }

    @Test
    void failuresAreReported() throws Exception {
        int port;
        // Opening and closing a socket on port 0 yields a free port where nothing listens, so the
        // check at start fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) { port = closed.getLocalPort(); }
        startAgainst(port);
        assertTrue(logged("[WARNING] [RecipeCrafter] Failed to check for updates from Modrinth: "));
        run("join Admin op", "as Admin recipe update");
        assertEquals("Error! Download URL is not available from Modrinth metadata.", said("Admin"));

        // The jar exists during the restart, so 9.9.9 is offered; it is then deleted, so the
        // download itself fails and leaves no file.
        Path jar = jar("9.9.9");
        restart();
        Files.delete(jar);
        run("join Admin op", "as Admin recipe update");
        server.awaitAsync();
        assertTrue(lastSaid("Admin").startsWith("Error! Failed to download update: "), said("Admin"));
        assertFalse(Files.exists(downloaded()));

        HttpServer cutOff = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cutOff.createContext("/", x -> {
            boolean list = x.getRequestURI().getPath().endsWith("/version");
            // The list names 9.9.9 with a file URL back on this server; the /jar reply declares
            // 1000 bytes but sends only the short body before closing, so the download ends early
            // with Premature EOF.
            byte[] body = (list ? "[{version_number: '9.9.9', files: [{url: 'http://127.0.0.1:" + cutOff.getAddress().getPort() + "/jar'}]}]" : "jar 9.9.9").getBytes();
            x.sendResponseHeaders(200, list ? body.length : 1000);
            x.getResponseBody().write(body);
            x.close();
        });
        cutOff.start();
        startAgainst(cutOff.getAddress().getPort());
        run("join Admin op", "as Admin recipe update");
        server.awaitAsync();
        cutOff.stop(0);
        assertEquals("Error! Failed to download update: Premature EOF", lastSaid("Admin"), said("Admin"));
        assertFalse(Files.exists(downloaded()));

        write("config.yml", "check_updates: false\n");
        jar("9.9.9");
        restart();
        run("join Admin op");
        assertFalse(logged("new update") || said("Admin").contains("update"), said("Admin"));
    }

    @Test
    void onlyANewerVersionIsOffered() throws Exception {
        List<String> newer = List.of("1.0.1", "1.0.0.1");
        start();
        for (String v : List.of("1.0.1", "1.0.0", "0.9.12", "1.0.0.1")) {
            Path jar = jar(v);
            restart();
            run("join Admin op");
            assertEquals(newer.contains(v), said("Admin").contains("A new update is available"), v);
            Files.delete(jar);
        }
    }
}

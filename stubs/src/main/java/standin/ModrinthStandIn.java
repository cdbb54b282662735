// Stand-in for the Modrinth version API: serves the version list and jars of a local folder on 127.0.0.1.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class ModrinthStandIn {

    public static HttpServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String name = path.startsWith("/files/") ? path.substring("/files/".length()) : "";
            File file = new File(folder, name);
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/version")) {
                String json = versionList(folder, server.getAddress().getPort()).toString();
                send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
            } else if (!name.isEmpty() && !name.contains("/") && !name.contains("..") && file.isFile()) {
                send(exchange, 200, "application/java-archive", Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private static JsonArray versionList(File folder, int port) {
        List<String> names = new ArrayList<>();
        File[] files = folder.listFiles();
        for (File f : files == null ? new File[0] : files) {
            int dash = f.getName().lastIndexOf('-');
            if (f.isFile() && f.getName().endsWith(".jar") && dash > 0 && dash < f.getName().length() - 5) names.add(f.getName());
        }
        names.sort((a, b) -> compareVersions(version(b), version(a)));
        JsonArray array = new JsonArray();
        for (String n : names) {
            JsonObject file = new JsonObject();
            file.addProperty("url", "http://127.0.0.1:" + port + "/files/" + n);
            file.addProperty("filename", n);
            JsonObject entry = new JsonObject();
            // Each entry holds only version_number and one file with url and filename, while
            // Modrinth version objects also carry ids, file hashes and sizes, dates, loaders and
            // game versions.
            entry.addProperty("version_number", version(n));
            entry.add("files", new JsonArray());
            entry.getAsJsonArray("files").add(file);
            array.add(entry);
        }
        return array;
    }

    private static String version(String fileName) {
        return fileName.substring(fileName.lastIndexOf('-') + 1, fileName.length() - ".jar".length());
    }

    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\."), pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int c = number(pa, i).compareTo(number(pb, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static BigInteger number(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? BigInteger.ZERO : new BigInteger(digits);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args[0]);
        HttpServer server = start(folder, Integer.parseInt(args[1]));
        System.out.println("Modrinth stand-in serving " + folder + " on http://127.0.0.1:" + server.getAddress().getPort());
    }
}

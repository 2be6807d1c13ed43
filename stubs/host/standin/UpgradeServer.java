/*
 * Stand-in for the upgrade service (a backend that cannot be had here): it offers one APK file it
 * serves itself (with Range), at a version that is a setting, with the file's real md5.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.ym.ecpark.live.commons.util.MD5Utils;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class UpgradeServer {

    /** The version offered; a setting of the stand-in. */
    public volatile String offeredVersion = "1.4.10";
    public final File apk;
    public final List<JSONObject> asks = new CopyOnWriteArrayList<>();
    /** Paths of the file requests served. */
    public final List<String> downloads = new CopyOnWriteArrayList<>();
    /** When set, the file is served with one byte changed (a corrupted download); a setting. */
    public volatile boolean corrupt;
    private String mBaseUrl;

    public UpgradeServer() throws Exception {
        byte[] bytes = new byte[300 * 1024];
        new Random().nextBytes(bytes);
        apk = File.createTempFile("live-upgrade", ".apk");
        Files.write(apk.toPath(), bytes);
    }

    public void register(HttpServer server, String baseUrl) {
        mBaseUrl = baseUrl;
        server.createContext("/upgrade-service/upgrade/ask-upgrade", exchange -> {
            try {
                JSONObject ask = new JSONObject(Http.form(exchange).get("data"));
                asks.add(ask);
                System.out.println("[upgrade] <- ask-upgrade " + ask + " -> offer " + offeredVersion);
                JSONObject data = new JSONObject().put("version", offeredVersion)
                        .put("upgradeUrl", mBaseUrl + "/files/live-" + offeredVersion + ".apk")
                        .put("md5", MD5Utils.getHash(apk.getAbsolutePath())).put("status", 1);
                Http.json(exchange, new JSONObject().put("code", "00000").put("data", data).toString());
            } catch (Exception e) {
                throw new java.io.IOException(e);
            }
        });
        server.createContext("/files/", this::serveFile);
    }

    private void serveFile(HttpExchange exchange) throws java.io.IOException {
        byte[] bytes = Files.readAllBytes(apk.toPath());
        if (corrupt) {
            bytes[bytes.length / 2] ^= 1;
        }
        downloads.add(exchange.getRequestURI().getPath());
        int from = 0;
        int to = bytes.length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        System.out.println("[upgrade] <- " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + (range == null ? "" : " " + range));
        int status = 200;
        // Only a single range of the form bytes=first- or bytes=first-last is read here. An HTTP
        // server as RFC 9110 describes also serves suffix ranges such as bytes=-500 and answers
        // 416 to a start past the end of the file; this stub does neither.
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            from = Integer.parseInt(bounds[0]);
            if (!bounds[1].isEmpty()) {
                to = Math.min(to, Integer.parseInt(bounds[1]));
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("ETag", "\"" + bytes.length + "\"");
        int length = to - from + 1;
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes, from, length);
        }
    }
}

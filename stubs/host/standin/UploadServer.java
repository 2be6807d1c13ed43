/*
 * Stand-in for the file upload service (a backend that cannot be had here): it takes a file's meta
 * info, then its parts, checks each part's hash and the whole file's hash (QETag), and keeps the
 * assembled file. Requests without a token the auth stand-in issued are answered with code 400.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.ym.ecpark.live.module.uploader.request.QETag;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class UploadServer {

    private final AuthServer mAuth;
    private final Map<String, JSONObject> mMeta = new ConcurrentHashMap<>();
    private final Map<String, TreeMap<Integer, byte[]>> mParts = new ConcurrentHashMap<>();
    /** What the device sent, in order: "meta", "part N" (accepted) or "part N exists", "rejected ...". */
    public final List<String> received = new CopyOnWriteArrayList<>();
    /** Assembled files by name, once the whole file's hash matched. */
    public final Map<String, File> files = new ConcurrentHashMap<>();
    /** Milliseconds to hold each part's answer (a slow link), a setting. */
    public volatile long partDelayMs = 0;
    /** When not 0, every part is answered with this code (413 exists, 503 expired, ...); a setting. */
    public volatile int forcedPartCode = 0;

    public UploadServer(AuthServer auth) {
        mAuth = auth;
    }

    public void register(HttpServer server) {
        server.createContext("/upload/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = Http.body(exchange);
            JSONObject answer;
            try {
                if (!hasIssuedToken(exchange)) {
                    received.add("rejected " + path.substring(path.lastIndexOf('/') + 1));
                    System.out.println("[upload] <- " + path + " without an issued token: 400");
                    answer = new JSONObject().put("code", 400).put("message", "token invalid").put("data", new JSONObject());
                } else if (path.endsWith("file/create-file-meta-info")) {
                    answer = createFile(new JSONObject(new String(body, StandardCharsets.UTF_8)));
                } else if (path.endsWith("file/multipart-upload")) {
                    answer = part(new JSONObject(exchange.getRequestHeaders().getFirst("x-data")), filePart(exchange, body));
                } else {
                    answer = new JSONObject().put("code", 404).put("data", new JSONObject());
                }
            } catch (Exception e) {
                throw new java.io.IOException(e);
            }
            Http.json(exchange, answer.toString());
        });
    }

    private boolean hasIssuedToken(HttpExchange exchange) {
        List<String> values = exchange.getRequestHeaders().get("Authorization");
        if (values != null) {
            for (String value : values) {
                if (value.startsWith("ZMX ") && mAuth.tokens.contains(value.substring(4))) {
                    return true;
                }
            }
        }
        return false;
    }

    private JSONObject createFile(JSONObject meta) throws Exception {
        String fileId = "f" + (mMeta.size() + 1);
        mMeta.put(fileId, meta);
        mParts.put(fileId, new TreeMap<>());
        received.add("meta");
        System.out.println("[upload] <- create-file-meta-info " + meta + " -> fileId " + fileId);
        return new JSONObject().put("code", 200).put("data", new JSONObject().put("fileId", fileId));
    }

    private synchronized JSONObject part(JSONObject xData, byte[] data) throws Exception {
        String fileId = xData.optString("fileId");
        int partId = xData.optInt("partId");
        JSONObject meta = mMeta.get(fileId);
        if (meta == null || data == null) {
            return new JSONObject().put("code", 501).put("data", new JSONObject().put("fileId", fileId));
        }
        TreeMap<Integer, byte[]> parts = mParts.get(fileId);
        if (forcedPartCode != 0) {
            received.add("part " + partId + " answered " + forcedPartCode);
            return new JSONObject().put("code", forcedPartCode).put("data", new JSONObject().put("partId", partId));
        }
        if (parts.containsKey(partId)) {
            received.add("part " + partId + " exists");
            System.out.println("[upload] <- part " + partId + " of " + fileId + ": already there, 413");
            return new JSONObject().put("code", 413).put("data", new JSONObject().put("partId", partId));
        }
        if (!QETag.getInstance().calcETag(data).equals(xData.optString("hash"))) {
            System.out.println("[upload] <- part " + partId + " of " + fileId + ": hash mismatch, 411");
            return new JSONObject().put("code", 411).put("data", new JSONObject().put("partId", partId));
        }
        parts.put(partId, data);
        received.add("part " + partId);
        if (partDelayMs > 0) {
            Thread.sleep(partDelayMs);
        }
        long total = 0;
        for (byte[] part : parts.values()) {
            total += part.length;
        }
        System.out.println("[upload] <- part " + partId + " of " + fileId + " (" + data.length + " bytes, " + total + "/" + meta.optString("size") + ")");
        JSONObject result = new JSONObject().put("fileId", fileId).put("partId", partId);
        if (total < Long.parseLong(meta.optString("size"))) {
            return new JSONObject().put("code", 200).put("data", result);
        }
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        for (byte[] part : parts.values()) {
            whole.write(part);
        }
        if (!QETag.getInstance().calcETag(whole.toByteArray()).equals(meta.optString("hash"))) {
            System.out.println("[upload] " + fileId + " assembled, whole-file hash mismatch, 412");
            return new JSONObject().put("code", 412).put("data", result);
        }
        File file = new File(Files.createTempDirectory("upload").toFile(), meta.optString("fileName"));
        Files.write(file.toPath(), whole.toByteArray());
        files.put(meta.optString("fileName"), file);
        System.out.println("[upload] " + fileId + " complete, hash ok: " + file + " (" + file.length() + " bytes)");
        return new JSONObject().put("code", 200).put("data", result.put("path", "/files/" + meta.optString("fileName")));
    }

    /** The bytes of the form's "file" part; null unless the body is multipart/form-data. */
    private static byte[] filePart(HttpExchange exchange, byte[] body) {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType == null || !contentType.startsWith("multipart/form-data")) {
            System.out.println("[upload] <- part not sent as a form: " + contentType);
            return null;
        }
        // The boundary is everything after boundary= in the header. Multipart/form-data as RFC
        // 2046 and RFC 7578 define it allows a quoted boundary or a parameter after it, but this
        // stub keeps such quotes or trailing text as part of the boundary.
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd > 0 && part.substring(0, headerEnd).contains("name=\"file\"")) {
                String content = part.substring(headerEnd + 4, part.length() - 2);
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }
}

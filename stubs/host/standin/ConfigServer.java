/*
 * Stand-in for the config server behind the fixed https://test-api.example/ (a backend that
 * cannot be had here). The build maps that name to 127.0.0.1 and trusts this server's self-signed
 * certificate (pom.xml). It Tea-decrypts the device's request, checks it is the device's JSON and
 * answers, Tea-encrypted, with the config it was given.
 */
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.ym.ecpark.live.commons.http.util.Tea;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class ConfigServer {

    public final Map<String, String> config = new ConcurrentHashMap<>();
    public final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    /** When set, answers are not Tea-encrypted (a broken server); a setting. */
    public volatile boolean garbled;
    private final String mImei;
    private HttpsServer mServer;

    public ConfigServer(String imei) {
        mImei = imei;
    }

    public void start() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("server.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        mServer.createContext("/zmx/clientConfig", exchange -> {
            JSONObject answer = new JSONObject();
            try {
                JSONObject request = new JSONObject(Tea.decryptByBase64Tea(Http.form(exchange).get("parameters")));
                System.out.println("[config] <- clientConfig " + request);
                if (!mImei.equals(request.optString("imei")) || request.optString("channelMark").isEmpty()
                        || request.optString("platform").isEmpty() || !request.has("lastLoginTime")) {
                    answer.put("code", 401).put("message", "not this device's request");
                } else {
                    requests.add(request);
                    answer.put("code", 200).put("message", "ok").put("result", new JSONObject(config));
                }
            } catch (Exception e) {
                System.out.println("[config] bad request: " + e);
                answer = new JSONObject();
                try {
                    answer.put("code", 400).put("message", String.valueOf(e));
                } catch (Exception ignored) {
                }
            }
            String text = garbled ? answer.toString() : Tea.encryptByBase64Tea(answer.toString());
            Http.send(exchange, 200, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        });
        mServer.start();
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }
}

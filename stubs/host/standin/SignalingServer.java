/*
 * Stand-in for the signaling server (a backend that cannot be had here), on the socket.io 2
 * protocol through netty-socketio. It acks registerDevice and heartbeat, prints every event the
 * device emits and pushes message / ask events on command.
 */
package standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class SignalingServer {

    private static final String[] EVENTS = {"registerDevice", "heartbeat", "message", "startCamAck", "reply"};

    /** Every event the device emitted, as "name {json}". */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /** The resultCode a registerDevice with a deviceId is acked with; a setting. */
    public volatile int registerResultCode = 1000;
    /** Whether heartbeats are acked; a setting. */
    public volatile boolean ackHeartbeats = true;
    public final int port;
    private final SocketIOServer mServer;

    public SignalingServer() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        mServer = new SocketIOServer(config);
        for (final String event : EVENTS) {
            mServer.addEventListener(event, Object.class, (client, data, ack) -> {
                String json = data instanceof Map ? new JSONObject((Map<?, ?>) data).toString() : String.valueOf(data);
                events.add(event + " " + json);
                System.out.println("[signaling] <- " + event + " " + json);
                if ("registerDevice".equals(event) && data instanceof Map && ((Map<?, ?>) data).get("deviceId") != null) {
                    ack.sendAckData(Map.of("resultCode", registerResultCode));
                } else if ("heartbeat".equals(event) && ackHeartbeats) {
                    ack.sendAckData(1000);
                } else if (ack.isAckRequested()) {
                    ack.sendAckData(Map.of("resultCode", 1000));
                }
            });
        }
        mServer.addConnectListener(client -> System.out.println("[signaling] device connected " + client.getSessionId()));
        mServer.addDisconnectListener(client -> System.out.println("[signaling] device disconnected " + client.getSessionId()));
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop();
    }

    public int connectedClients() {
        return mServer.getAllClients().size();
    }

    /** Pushes an event with a JSON object to every connected device. */
    public void push(String event, String json) throws Exception {
        Object data = new ObjectMapper().readValue(json, Map.class);
        System.out.println("[signaling] -> " + event + " " + json);
        for (SocketIOClient client : mServer.getAllClients()) {
            client.sendEvent(event, data);
        }
    }
}

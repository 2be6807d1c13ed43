/*
 * The start command's entry (see the README): runs the service under Robolectric, against the
 * stand-in servers and the stand-in device, through a scenario file of timed events, then stops.
 */
package standin;

import android.content.Intent;

import com.zego.zegoliveroom.ZegoLiveRoom;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceTelephonyShadow.class, instrumentedPackages = {"com.ym.ecpark.live.module", "com.ym.ecpark.common.log"})
public class LiveServiceHost {

    @Test
    public void run() throws Exception {
        String scenario = System.getProperty("scenario", "stubs/scenarios/all-jobs.txt");
        LiveHost host = new LiveHost();
        boolean started = false;
        for (String raw : Files.readAllLines(Paths.get(scenario), StandardCharsets.UTF_8)) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("[scenario] " + line);
            if (!started && !isSetting(line)) {
                host.start();
                started = true;
            }
            perform(host, line);
        }
        if (!started) {
            host.start();
        }
        host.stop();
    }

    /** Lines that set up the device or the servers may come before the service starts. */
    private static boolean isSetting(String line) {
        return line.startsWith("prop ") || line.startsWith("config ") || line.startsWith("offer ")
                || line.startsWith("sim ") || line.startsWith("peer join") || line.startsWith("upload delay ") || line.startsWith("logfile ")
                || line.startsWith("network ");
    }

    private static void printRoom(LiveHost host) {
        System.out.println("[room] room " + ZegoLiveRoom.loggedInRoom() + ", logins " + ZegoLiveRoom.loginCount()
                + ", playing " + ZegoLiveRoom.playingStreams() + ", published " + ZegoLiveRoom.publishedStream()
                + ", speaker " + (ZegoLiveRoom.speakerOn() ? "on" : "off") + "; camera " + host.camera.calls());
    }

    private static void perform(LiveHost host, String line) throws Exception {
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "wait":
                host.run((long) (Double.parseDouble(rest) * 1000));
                break;
            case "advance":
                host.advance(Long.parseLong(rest));
                break;
            case "broadcast": {
                String[] parts = rest.split("\\s+");
                Intent intent = new Intent(parts[0]);
                for (int i = 1; i < parts.length; i++) {
                    String[] kv = parts[i].split("=", 2);
                    intent.putExtra(kv[0], Integer.parseInt(kv[1]));
                }
                host.broadcast(intent);
                break;
            }
            case "prop": {
                String[] kv = rest.split("=", 2);
                host.prop(kv[0], kv[1]);
                break;
            }
            case "network":
                if (host.service == null) {
                    host.setNetwork(rest);
                } else {
                    host.network(rest);
                }
                break;
            case "sim":
                host.sim(!"absent".equals(rest));
                break;
            case "message":
            case "ask":
                host.signaling.push(words[0], rest);
                break;
            case "peer": {
                String[] parts = rest.split("\\s+", 2);
                if ("join".equals(parts[0])) {
                    ZegoLiveRoom.peerJoin(parts[1]);
                } else if ("leave".equals(parts[0])) {
                    ZegoLiveRoom.peerLeave(parts[1]);
                } else if ("command".equals(parts[0])) {
                    ZegoLiveRoom.peerCommand(parts[1]);
                } else if ("kick".equals(parts[0])) {
                    ZegoLiveRoom.peerKick(true);
                }
                break;
            }
            case "camera":
                host.camera.sendStatus(Integer.parseInt(rest.replace("status", "").trim()));
                break;
            case "config": {
                String[] kv = rest.split("=", 2);
                host.config.config.put(kv[0], kv[1]);
                break;
            }
            case "logfile":
                System.out.println("[host] wrote " + host.addLogFile(Integer.parseInt(rest)));
                break;
            case "offer":
                host.upgrade.offeredVersion = rest;
                break;
            case "upload":
                host.upload.partDelayMs = Long.parseLong(rest.replace("delay", "").trim());
                break;
            case "state":
                printRoom(host);
                break;
            default:
                throw new IllegalArgumentException("unknown scenario line: " + line);
        }
    }
}

package com.ym.ecpark.live.module.zego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zego.zegoavkit2.ZegoExternalVideoCapture;
import com.zego.zegoliveroom.ZegoLiveRoom;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.DeviceTelephonyShadow;
import standin.LiveHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceTelephonyShadow.class, instrumentedPackages = {"com.ym.ecpark.live.module", "com.ym.ecpark.common.log"})
public class LivePreviewJobTest {

    @Test
    public void thePhoneOpensSteersAndLeavesALivePreview() throws Exception {
        ZegoLiveRoom.peerJoin("S1");
        LiveHost host = new LiveHost();
        host.start();
        try {
            assertTrue(host.runUntil(() -> host.signaling.events.stream().anyMatch(e -> e.startsWith("heartbeat")), 20000));
            JSONObject ack = init(host, "r1");
            assertEquals(1000, ack.getInt("code"));
            assertEquals("phone-1", ack.getString("to"));
            assertEquals(host.imei, ack.getString("from"));
            assertEquals("zego", ack.getString("previewScheme"));
            assertTrue(host.runUntil(() -> ZegoExternalVideoCapture.isCapturing(), 5000));
            assertEquals(host.imei, ZegoLiveRoom.loggedInRoom());
            assertEquals(Arrays.asList("S1"), ZegoLiveRoom.playingStreams());
            assertTrue(ZegoLiveRoom.publishedStream() != null);
            assertTrue(host.camera.calls().containsAll(Arrays.asList("registerCallback", "setCameraID 0", "startYUV")));

            assertEquals(1000, init(host, "r2").getInt("code"));
            assertEquals(1, ZegoLiveRoom.loginCount());

            ZegoLiveRoom.peerCommand("{\"command\":\"enableVoice\",\"params\":0}");
            ZegoLiveRoom.peerCommand("{\"command\":\"switchCam\"}");
            assertTrue(host.runUntil(() -> host.camera.cameraId() == 1, 5000));
            assertFalse(ZegoLiveRoom.speakerOn());

            ZegoLiveRoom.peerLeave("S1");
            assertTrue(host.runUntil(() -> ZegoLiveRoom.loggedInRoom() == null, 5000));
            assertNull(ZegoLiveRoom.publishedStream());
            assertTrue(ZegoLiveRoom.playingStreams().isEmpty());
            assertFalse(ZegoExternalVideoCapture.isCapturing());
            assertTrue(host.camera.calls().contains("stopyYUV"));
        } finally {
            host.stop();
        }
    }

    /** Sends the phone's init message and returns the device's startCamAck for it. */
    static JSONObject init(LiveHost host, String random) throws Exception {
        host.signaling.push("message", "{\"dataType\":5,\"from\":\"phone-1\",\"commandRandom\":\"" + random + "\"}");
        List<String> events = host.signaling.events;
        String match = "\"commandRandom\":\"" + random + "\"";
        assertTrue(host.runUntil(() -> events.stream().anyMatch(e -> e.startsWith("startCamAck") && e.contains(match)), 10000));
        for (String event : events) {
            if (event.startsWith("startCamAck") && event.contains(match)) {
                return new JSONObject(event.substring("startCamAck ".length()));
            }
        }
        throw new AssertionError();
    }
}

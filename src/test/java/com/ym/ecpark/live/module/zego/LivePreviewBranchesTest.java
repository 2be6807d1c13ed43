package com.ym.ecpark.live.module.zego;

import static com.ym.ecpark.live.module.zego.LivePreviewJobTest.init;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import com.zego.zegoliveroom.ZegoLiveRoom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.DeviceTelephonyShadow;
import standin.LiveHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceTelephonyShadow.class, instrumentedPackages = {"com.ym.ecpark.live.module", "com.ym.ecpark.common.log"})
public class LivePreviewBranchesTest {

    @Test
    public void replyCodesTimeoutAndTheWaysASessionEnds() throws Exception {
        ZegoLiveRoom.initErrorCode = 5;
        LiveHost host = new LiveHost();
        host.start();
        try {
            assertTrue(host.runUntil(() -> host.signaling.events.stream().anyMatch(e -> e.startsWith("heartbeat")), 20000));
            // the SDK not initialised: 1007; it is retried every 2.5 s
            assertEquals(1007, init(host, "a").getInt("code"));
            ZegoLiveRoom.initErrorCode = 0;
            host.run(3000);

            // no peer stream within 25 s ends the session
            assertEquals(1000, init(host, "b").getInt("code"));
            assertEquals(host.imei, ZegoLiveRoom.loggedInRoom());
            idleSeconds(24);
            assertEquals(host.imei, ZegoLiveRoom.loggedInRoom());
            idleSeconds(2);
            assertNull(ZegoLiveRoom.loggedInRoom());

            // SIM data used up and no Wi-Fi: 1004, and no login
            host.network("mobile");
            host.broadcast(new Intent("COM.YM.ECPARK.BROADCAST.OBDSEND").putExtra("key", 10003).putExtra("value", 1));
            assertEquals(1004, init(host, "c").getInt("code"));
            assertEquals(1, ZegoLiveRoom.loginCount());

            // on Wi-Fi it goes on; SIM data running out while connected ends it
            host.network("wifi");
            assertEquals(1000, init(host, "d").getInt("code"));
            assertTrue(host.runUntil(() -> ZegoLiveRoom.loggedInRoom() != null, 5000));
            host.broadcast(new Intent("COM.YM.ECPARK.BROADCAST.OBDSEND").putExtra("key", 10003).putExtra("value", 1));
            assertTrue(host.runUntil(() -> ZegoLiveRoom.loggedInRoom() == null, 5000));

            // the camera service's live stop (160) ends a session
            assertEquals(1000, init(host, "e").getInt("code"));
            assertTrue(host.runUntil(() -> ZegoLiveRoom.publishedStream() != null, 5000));
            host.camera.sendStatus(160);
            assertTrue(host.runUntil(() -> ZegoLiveRoom.loggedInRoom() == null, 5000));
            assertNull(ZegoLiveRoom.publishedStream());

            // the session that ended early leaves no timeout behind: the next one gets its full 25 s
            idleSeconds(5);
            assertEquals(1000, init(host, "f").getInt("code"));
            assertTrue(host.runUntil(() -> ZegoLiveRoom.loggedInRoom() != null, 5000));
            // meanwhile the camera service dies while frames come: the frame thread still ends
            host.camera.sendStatus(0);
            assertTrue(host.runUntil(() -> frameThreadAlive(), 2000));
            host.camera.dead = true;
            for (ServiceConnection connection : shadowOf(host.app).getBoundServiceConnections()) {
                connection.onServiceDisconnected(new ComponentName("com.jaltato.tachograph", "com.jaltato.hbyuvService.YUVServer"));
            }
            assertTrue(host.runUntil(() -> !frameThreadAlive(), 2000));
            idleSeconds(22);
            assertEquals(host.imei, ZegoLiveRoom.loggedInRoom());
        } finally {
            host.stop();
        }
    }

    private static boolean frameThreadAlive() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> "AdasDataThread".equals(thread.getName()));
    }

    private static void idleSeconds(int seconds) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
    }
}

package com.ym.ecpark.live.module.signaling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.DeviceTelephonyShadow;
import standin.LiveHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceTelephonyShadow.class, instrumentedPackages = {"com.ym.ecpark.live.module", "com.ym.ecpark.common.log"})
/** In a JVM of its own: the config store keeps every signaling controller's listener. */
public class SignalingReconnectTest {

    @Test
    public void aFailedRegistrationAndThreeMissedHeartbeatsReconnect() throws Exception {
        LiveHost host = new LiveHost();
        host.signaling.registerResultCode = 1003;
        host.start();
        try {
            List<String> events = host.signaling.events;
            // each refused registration reconnects 3 s later and registers again
            assertTrue(host.runUntil(() -> SignalingJobTest.count(events, "registerDevice") >= 3, 30000));
            assertEquals(0, SignalingJobTest.count(events, "heartbeat"));

            host.signaling.registerResultCode = 1000;
            host.signaling.ackHeartbeats = false;
            assertTrue(host.runUntil(() -> SignalingJobTest.count(events, "heartbeat") == 1, 15000));
            int registrations = SignalingJobTest.count(events, "registerDevice");
            for (int miss = 1; miss <= 2; miss++) {
                host.advance(1);
                host.service.onStartCommand(new Intent("action_heart_beat"), 0, 100 + miss);
                host.run(300);
            }
            assertEquals(3, SignalingJobTest.count(events, "heartbeat"));
            assertEquals(registrations, SignalingJobTest.count(events, "registerDevice"));
            host.advance(1);
            assertTrue(host.runUntil(() -> SignalingJobTest.count(events, "registerDevice") > registrations, 15000));
        } finally {
            host.stop();
        }
    }
}

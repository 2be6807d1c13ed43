package com.ym.ecpark.live.module.signaling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ym.ecpark.live.commons.Data;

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
/** In a JVM of its own: the config store keeps every signaling controller's listener. */
public class SignalingReconnectTest {

    @Test
    public void aFailedRegistrationAndThreeMissedHeartbeatsReconnect() throws Exception {
        LiveHost host = new LiveHost();
        // Set before start so that the very first registration is refused with 1003.
        host.signaling.registerResultCode = 1003;
        host.start();
        try {
            List<String> events = host.signaling.events;
            // a send or a heartbeat while the reconnect waits finds no socket and breaks nothing
            assertTrue(host.runUntil(() -> SignalingJobTest.count(events, "registerDevice") >= 2, 20000));
            // Half a second after the second registration, the next reconnect is still waiting.
            host.run(500);
            host.service.onStartCommand(new Intent("action_signaling_send_message").putExtra("key_signaling_send_message_id", "message")
                    .putExtra("key_params", new Data(new JSONObject().put("dataType", 8))), 0, 90);
            host.service.onStartCommand(new Intent("action_heart_beat"), 0, 91);
            // each refused registration reconnects 3 s later and registers again
            assertTrue(host.runUntil(() -> SignalingJobTest.count(events, "registerDevice") >= 3, 30000));
            // No heartbeat goes out while registrations keep being refused.
            assertEquals(0, SignalingJobTest.count(events, "heartbeat"));

            // 1000 lets the next registration through, and with acks off each heartbeat goes
            // unanswered.
            host.signaling.registerResultCode = 1000;
            host.signaling.ackHeartbeats = false;
            assertTrue(host.runUntil(() -> SignalingJobTest.count(events, "heartbeat") == 1, 15000));
            int registrations = SignalingJobTest.count(events, "registerDevice");
            // Two more ticks, each after advance(1), bring the count to 3 unanswered heartbeats
            // without a reconnect yet.
            for (int miss = 1; miss <= 2; miss++) {
                host.advance(1);
                host.service.onStartCommand(new Intent("action_heart_beat"), 0, 100 + miss);
                host.run(300);
            }
            assertEquals(3, SignalingJobTest.count(events, "heartbeat"));
            assertEquals(registrations, SignalingJobTest.count(events, "registerDevice"));
            host.signaling.registerResultCode = 1003;
            host.advance(1);
            // The next tick after three unanswered heartbeats leads to a new registration.
            assertTrue(host.runUntil(() -> SignalingJobTest.count(events, "registerDevice") > registrations, 15000));

            // destroyed while a reconnect waits: no socket is opened after it
            host.run(500);
            host.service.onDestroy();
            host.service = null;
            int after = SignalingJobTest.count(events, "registerDevice");
            // 4 s is longer than the 3 s reconnect delay, so a reconnect that outlived onDestroy
            // would have registered by now.
            host.run(4000);
            assertEquals(after, SignalingJobTest.count(events, "registerDevice"));
        } finally {
            host.stop();
        }
    }
}

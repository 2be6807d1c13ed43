package com.ym.ecpark.live.module.signaling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.ym.ecpark.live.module.config.ConfigManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.DeviceTelephonyShadow;
import standin.LiveHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceTelephonyShadow.class, instrumentedPackages = {"com.ym.ecpark.live.module", "com.ym.ecpark.common.log"})
public class SignalingJobTest {

    @Test
    public void registersHeartbeatsAndRepliesToAsk() throws Exception {
        LiveHost host = new LiveHost();
        host.start();
        try {
            List<String> events = host.signaling.events;
            assertTrue(host.runUntil(() -> count(events, "heartbeat") >= 1, 20000));
            JSONObject register = last(events, "registerDevice");
            // Registration identifies the device by its IMEI, with registerType 1.
            assertEquals(host.imei, register.getString("deviceId"));
            assertEquals(1, register.getInt("registerType"));
            JSONObject beat = last(events, "heartbeat");
            // ot and at are sent as strings, not numbers.
            assertEquals("1", beat.getString("ot"));
            assertEquals("1", beat.getString("at"));

            // an OBD unplug heartbeats at once; the ACC state is read fresh
            host.prop(LiveHost.ACC, "0");
            int beats = count(events, "heartbeat");
            host.broadcast(new Intent("COM.YM.ECPARK.BROADCAST.OBDSEND").putExtra("key", 10001).putExtra("value", 0));
            assertTrue(host.runUntil(() -> count(events, "heartbeat") > beats, 10000));
            assertEquals("0", last(events, "heartbeat").getString("ot"));
            assertEquals("0", last(events, "heartbeat").getString("at"));

            host.signaling.push("ask", "{\"requestId\":\"q7\"}");
            assertTrue(host.runUntil(() -> count(events, "reply") == 1, 10000));
            // The reply echoes the ask's requestId.
            assertEquals("q7", last(events, "reply").getString("requestId"));

            // a malformed server URL from the config gives no socket and breaks nothing; the right one connects again
            int registrations = count(events, "registerDevice");
            // "/%%" is not a valid percent escape, so this URL cannot be parsed. The 3.5 s run
            // covers one 3 s reconnect wait.
            host.config.config.put("singnlingServer", host.signaling.url() + "/%%");
            ConfigManager.getInstance().updateNetworkSync();
            host.run(3500);
            host.config.config.put("singnlingServer", host.signaling.url());
            ConfigManager.getInstance().updateNetworkSync();
            // Restoring the correct URL must lead to a fresh registration.
            assertTrue(host.runUntil(() -> count(events, "registerDevice") > registrations, 10000));
        } finally {
            host.stop();
        }
    }

    @Test
    public void receiverForwardsDeviceBroadcastsToTheService() {
        DeviceStateReceiver receiver = new DeviceStateReceiver();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Started services are cleared first, so getNextStartedService returns only the intents
        // this receiver starts, in order.
        shadowOf(app).clearStartedServices();

        receiver.onReceive(app, new Intent("com.jaltato.acc_on").putExtra("extra", 1));
        Intent acc = shadowOf(app).getNextStartedService();
        assertEquals("com.intent.action.ACTION_ACC_STATE", acc.getAction());
        // ACC on and ACC off become one service action, whose state extra tells which; the
        // original extras are carried over.
        assertTrue(acc.getBooleanExtra("state", false));
        assertEquals(1, acc.getIntExtra("extra", 0));
        receiver.onReceive(app, new Intent("com.jaltato.acc_off"));
        assertFalse(shadowOf(app).getNextStartedService().getBooleanExtra("state", true));

        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("noConnectivity", true));
        Intent net = shadowOf(app).getNextStartedService();
        assertEquals(ConnectivityManager.CONNECTIVITY_ACTION, net.getAction());
        // Connectivity changes are forwarded with the action only, and the noConnectivity extra is
        // dropped.
        assertNull(net.getExtras());

        receiver.onReceive(app, new Intent("COM.YM.ECPARK.BROADCAST.OBDSEND").putExtra("key", 10001));
        // OBD broadcasts keep their extras.
        assertEquals(10001, shadowOf(app).getNextStartedService().getIntExtra("key", 0));

        receiver.onReceive(app, new Intent("some.other.ACTION").putExtra("key", 5));
        Intent other = shadowOf(app).getNextStartedService();
        assertEquals("some.other.ACTION", other.getAction());
        // Any other action is forwarded under its own action to the explicit service component,
        // without extras.
        assertEquals("com.ym.ecpark.live.YAMELiveService", other.getComponent().getClassName());
        assertFalse(other.hasExtra("key"));
    }

    static int count(List<String> events, String name) {
        int count = 0;
        for (String event : events) {
            // The trailing space stops a name from matching a longer name that begins with it.
            if (event.startsWith(name + " ")) {
                count++;
            }
        }
        return count;
    }

    static JSONObject last(List<String> events, String name) throws Exception {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).startsWith(name + " ")) {
                // Searches newest first and parses the payload after the name and its space; if no
                // event matches, it fails and prints the whole list.
                return new JSONObject(events.get(i).substring(name.length() + 1));
            }
        }
        throw new AssertionError("no " + name + " in " + events);
    }
}

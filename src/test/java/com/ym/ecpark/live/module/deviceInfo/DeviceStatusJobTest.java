package com.ym.ecpark.live.module.deviceInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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
public class DeviceStatusJobTest {

    @Test
    public void answersAStatusQueryWithTheDeviceState() throws Exception {
        LiveHost host = new LiveHost();
        host.start();
        try {
            List<String> events = host.signaling.events;
            // A heartbeat means registration has finished, so queries pushed from here on are
            // handled.
            assertTrue(host.runUntil(() -> events.stream().anyMatch(e -> e.startsWith("heartbeat")), 20000));

            JSONObject answer = ask(host, "{\"dataType\":7,\"from\":\"phone-1\"}", 1);
            // The answer goes back to the sender and comes from the device's IMEI, with type 8
            // answering query type 7.
            assertEquals("phone-1", answer.getString("to"));
            assertEquals(host.imei, answer.getString("from"));
            assertEquals(8, answer.getInt("dataType"));
            JSONObject data = answer.getJSONObject("data");
            assertEquals(1, data.getInt("simState"));
            assertEquals(1, data.getInt("accState"));
            assertEquals(1, data.getInt("obdState"));
            assertEquals(1, data.getInt("backCamState"));
            assertEquals(1, data.getInt("sdState"));
            assertEquals(-110, data.getInt("gsmDbm"));

            host.prop(LiveHost.ACC, "0");
            host.prop(LiveHost.AHD_CAMERA, "0");
            host.sim(false);
            // The OBD broadcast with key 10001 and value 0 reads as unplugged, so obdState becomes
            // 0.
            host.broadcast(new Intent("COM.YM.ECPARK.BROADCAST.OBDSEND").putExtra("key", 10001).putExtra("value", 0));
            // This query has no dataType, yet it is still answered, as the expected count of 2
            // shows.
            data = ask(host, "{\"from\":\"phone-2\"}", 2).getJSONObject("data");
            assertEquals(0, data.getInt("simState"));
            assertEquals(0, data.getInt("accState"));
            assertEquals(0, data.getInt("obdState"));
            assertEquals(0, data.getInt("backCamState"));

            // no sender, or another type: no status answer
            host.signaling.push("message", "{\"dataType\":7}");
            host.signaling.push("message", "{\"dataType\":5,\"from\":\"phone-3\",\"commandRandom\":\"x\"}");
            assertTrue(host.runUntil(() -> events.stream().anyMatch(e -> e.startsWith("startCamAck")), 10000));
            // The extra second gives a late status answer to either message time to appear before
            // the count is checked.
            host.run(1000);
            assertEquals(2, statusAnswers(events));
        } finally {
            host.stop();
        }
    }

    private static JSONObject ask(LiveHost host, String query, int answers) throws Exception {
        host.signaling.push("message", query);
        assertTrue(host.runUntil(() -> statusAnswers(host.signaling.events) == answers, 10000));
        List<String> events = host.signaling.events;
        // The loop has no lower bound because runUntil has already seen an answer, so a message
        // event exists. substring(8) drops the 8-character "message " prefix.
        for (int i = events.size() - 1; ; i--) {
            if (events.get(i).startsWith("message ")) {
                return new JSONObject(events.get(i).substring(8));
            }
        }
    }

    private static int statusAnswers(List<String> events) {
        int count = 0;
        for (String event : events) {
            // This matches only the compact JSON form, with no space after the colon.
            if (event.startsWith("message ") && event.contains("\"dataType\":8")) {
                count++;
            }
        }
        return count;
    }
}

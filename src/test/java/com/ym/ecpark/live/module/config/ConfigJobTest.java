package com.ym.ecpark.live.module.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.ym.ecpark.live.module.config.loader.NetworkCacheLoader;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.DeviceTelephonyShadow;
import standin.LiveHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceTelephonyShadow.class, instrumentedPackages = {"com.ym.ecpark.live.module", "com.ym.ecpark.common.log"})
public class ConfigJobTest {

    private LiveHost host;

    @Test
    public void configIsFetchedCachedAndRefreshedByTheHeartbeat() throws Exception {
        host = new LiveHost();
        host.start();
        try {
            ConfigManager config = ConfigManager.getInstance();
            assertTrue(host.runUntil(() -> host.signaling.url().equals(config.getString("singnlingServer", ""))
                    && host.signaling.events.stream().anyMatch(e -> e.startsWith("registerDevice")), 20000));
            assertEquals(host.imei, host.config.requests.get(0).getString("imei"));
            // the cache a fetch writes is what NetworkCacheLoader reads back
            NetworkCacheLoader cache = new NetworkCacheLoader();
            cache.init();
            assertEquals(new HashMap<>(host.config.config), cache.getConfigMap());

            // ACC on: 3 minutes; each tick broadcasts OBDRECV and reschedules, 5 minutes with ACC off
            assertEquals(180000L, heartBeatAlarm().getLongExtra("key_params", 0));
            host.prop(LiveHost.ACC, "0");
            host.advance(3);
            // ACC is set off before the tick, so the tick has to read the new state to choose
            // 300000 ms.
            assertEquals(300000L, heartBeatAlarm().getLongExtra("key_params", 0));
            Intent obd = lastBroadcast("COM.YM.ECPARK.BROADCAST.OBDRECV");
            assertEquals(9001, obd.getIntExtra("key", 0));

            // 30 minutes after the last refresh a tick refreshes config again
            int requests = host.config.requests.size();
            host.advance(5);
            host.run(500);
            assertEquals(requests, host.config.requests.size());
            host.advance(26);
            assertTrue(host.runUntil(() -> host.config.requests.size() > requests, 10000));
        } finally {
            host.stop();
        }
    }

    private Intent heartBeatAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
        // Exactly one alarm is expected, so each reschedule must replace the previous alarm rather
        // than add one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        return shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent();
    }

    private Intent lastBroadcast(String action) {
        // Scans from the newest broadcast backwards, so the most recent match wins; if nothing
        // matches it throws an AssertionError.
        List<Intent> broadcasts = shadowOf(host.app).getBroadcastIntents();
        for (int i = broadcasts.size() - 1; i >= 0; i--) {
            if (action.equals(broadcasts.get(i).getAction())) {
                return broadcasts.get(i);
            }
        }
        throw new AssertionError("no broadcast " + action);
    }
}

package com.ym.ecpark.live.module.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ym.ecpark.live.commons.SharePreferenceUtil;

import java.util.ArrayList;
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
public class ConfigRulesTest {

    private LiveHost host;

    @Test
    public void onlyChangedValuesNotifyAndBadAnswersKeepTheCache() throws Exception {
        host = new LiveHost();
        host.start();
        try {
            ConfigManager config = ConfigManager.getInstance();
            // Waits for the first fetch to fill key_cofig_cache before the listener is added, so
            // start-up values produce no change event.
            assertTrue(host.runUntil(() -> !SharePreferenceUtil.getInstance().getString("key_cofig_cache").isEmpty(), 20000));
            final List<String> changes = new ArrayList<>();
            config.addOnConfigChangeListener("logFlag", (key, oldValue, newValue) -> changes.add(oldValue + ">" + newValue));

            // A first update runs with the values unchanged. Then an empty value from the server
            // keeps the earlier "0" and notifies nothing.
            config.updateNetworkSync();
            host.config.config.put("logFlag", "");
            config.updateNetworkSync();
            assertEquals("0", config.getString("logFlag", null));
            assertTrue(changes.isEmpty());

            host.config.config.put("logFlag", "1");
            config.updateNetworkSync();
            // Exactly one event is recorded, from old value 0 to new value 1.
            assertEquals("[0>1]", changes.toString());
            assertTrue(config.getBoolean("logFlag", false));

            // getBoolean counts only an integer 1 as true
            host.config.config.put("logFlag", "2");
            config.updateNetworkSync();
            // Even with a default of true, "2" reads as false, so a present value other than 1 is
            // not replaced by the default.
            assertFalse(config.getBoolean("logFlag", true));
            host.config.config.put("logFlag", "true");
            config.updateNetworkSync();
            assertFalse(config.getBoolean("logFlag", false));

            String cached = SharePreferenceUtil.getInstance().getString("key_cofig_cache");
            host.config.config.put("logFlag", "1");
            host.config.garbled = true;
            config.updateNetworkSync();
            // The garbled answer writes nothing to the cache. The in-memory value stays the last
            // good one, "true", not the server's new "1".
            assertEquals(cached, SharePreferenceUtil.getInstance().getString("key_cofig_cache"));
            assertEquals("true", config.getString("logFlag", null));

            // the server down: cached and hard-coded values stay, nothing throws
            host.config.stop();
            config.updateNetworkSync();
            // With the server stopped, the signaling URL is still the one from the last good
            // fetch.
            assertEquals(host.signaling.url(), config.getString("singnlingServer", null));
            assertEquals(cached, SharePreferenceUtil.getInstance().getString("key_cofig_cache"));
        } finally {
            host.stop();
        }
    }
}

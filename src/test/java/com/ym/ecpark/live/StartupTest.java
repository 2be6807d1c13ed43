package com.ym.ecpark.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ym.ecpark.common.log.manager.LogHelper;
import com.ym.ecpark.live.commons.CrashManager;
import com.ym.ecpark.live.commons.WakeLockManager;
import com.ym.ecpark.live.framework.ControllerManager;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import standin.DeviceTelephonyShadow;
import standin.LiveHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceTelephonyShadow.class, instrumentedPackages = {"com.ym.ecpark.live.module", "com.ym.ecpark.common.log"})
public class StartupTest {

    @Test
    public void applicationStartsTheServiceWithItsFiveControllers() throws Exception {
        LiveHost host = new LiveHost();
        // These checks hold right after construction, before start: the application singleton, the
        // log user id set to the IMEI, and CrashManager as the default uncaught-exception handler.
        assertSame(host.app, GlobalApplication.getInstance());
        assertEquals(host.imei, LogHelper.getInstance().getConfig().getUserId());
        assertNotNull(WakeLockManager.getInstance());
        assertSame(CrashManager.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        host.start();
        try {
            ControllerManager manager = ReflectionHelpers.getField(host.service, "mControllerManager");
            // The controllers map is keyed by controller name, so its size and key set show
            // exactly which controllers were registered.
            Map<String, ?> controllers = ReflectionHelpers.getField(manager, "mControllers");
            assertEquals(5, controllers.size());
            assertTrue(controllers.keySet().containsAll(java.util.Arrays.asList("config_controller",
                    "Controller_SignalingService", "Controller_Device_info_trace", "ZegoController", "UpdateController")));
            // each controller's onCreate ran: the camera service was bound, signaling registered
            assertTrue(host.runUntil(() -> host.camera.calls().contains("registerCallback"), 10000));
            assertTrue(host.runUntil(() -> host.signaling.events.stream().anyMatch(e -> e.startsWith("registerDevice")), 20000));
        } finally {
            host.stop();
        }
    }
}

package com.ym.ecpark.live.module.uploader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ym.ecpark.live.commons.SharePreferenceUtil;
import com.ym.ecpark.live.commons.cache.LocalCache;
import com.ym.ecpark.live.module.uploader.request.LogUpLoadManager;
import com.ym.ecpark.live.module.uploader.request.LogUploadStatInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import standin.DeviceTelephonyShadow;
import standin.LiveHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceTelephonyShadow.class, instrumentedPackages = {"com.ym.ecpark.live.module", "com.ym.ecpark.common.log"})
public class LogUploadJobTest {

    @Test
    public void logsAreZippedAuthenticatedAndUploadedInPartsAcrossANetworkLoss() throws Exception {
        LiveHost host = new LiveHost();
        host.start();
        try {
            assertTrue(host.runUntil(() -> !SharePreferenceUtil.getInstance().getString("key_cofig_cache").isEmpty(), 20000));
            host.addLogFile(1800);
            host.upload.partDelayMs = 800;
            final LocalCache<LogUploadStatInfo> record = new LocalCache<>(LogUploadStatInfo.class);

            LogUpLoadManager.getInstance().start(host.service);
            assertTrue(host.runUntil(() -> record.get() != null, 20000));
            File zip = new File(record.get().getFilePath());
            assertTrue(zip.getName().startsWith(host.imei + "_1.4.3_"));
            byte[] zipBytes = Files.readAllBytes(zip.toPath());
            assertTrue(zipBytes.length > 2 * 512 * 1024);

            // the network drops while part 1 is answered: the upload pauses after it
            assertTrue(host.runUntil(() -> host.upload.received.contains("part 1"), 20000));
            host.network("off");
            host.run(2500);
            assertEquals(2, record.get().getPartId());
            assertFalse(host.upload.received.contains("part 2"));

            host.upload.partDelayMs = 0;
            host.network("wifi");
            assertTrue(host.runUntil(() -> !host.upload.files.isEmpty(), 20000));
            assertEquals(Arrays.asList("rejected create-file-meta-info", "meta", "part 1", "part 2", "part 3"), host.upload.received);
            assertArrayEquals(zipBytes, Files.readAllBytes(host.upload.files.get(zip.getName()).toPath()));
            assertTrue(host.auth.tokens.contains(SharePreferenceUtil.getInstance().getString("request_token")));
            assertTrue(host.runUntil(() -> record.get() == null, 5000));
            assertFalse(zip.exists());
            // the app's HTTP log shows no token
            for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("OkHttp")) {
                assertFalse(line.msg, line.msg.contains("Authorization"));
            }
        } finally {
            host.stop();
        }
    }
}

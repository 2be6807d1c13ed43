package com.ym.ecpark.live.module.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ym.ecpark.live.commons.SharePreferenceUtil;
import com.ym.ecpark.live.commons.util.StringUtil;

import java.io.File;
import java.nio.file.Files;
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
public class UpgradeJobTest {

    // This fixed download folder is emptied at start when the stored version differs, and removed
    // whole after a bad download.
    private static final File FOLDER = new File("/storage/sdcard0/yamei/live");

    @Test
    public void aNewerVersionIsDownloadedCheckedAndHandedToTheSystem() throws Exception {
        // the version changed since the last start: the old download folder is cleared
        FOLDER.mkdirs();
        File stale = new File(FOLDER, "stale.apk");
        Files.write(stale.toPath(), new byte[]{1});
        // 1.4.2 differs from the app's own 1.4.3, which start-up then stores in its place.
        SharePreferenceUtil.getInstance().putString("key_upgrade_current_version", "1.4.2");
        LiveHost host = new LiveHost();
        host.start();
        try {
            assertFalse(stale.exists());
            assertEquals("1.4.3", SharePreferenceUtil.getInstance().getString("key_upgrade_current_version"));
            // The upgrade check runs only after the config fetch has filled its cache.
            assertTrue(host.runUntil(() -> !SharePreferenceUtil.getInstance().getString("key_cofig_cache").isEmpty(), 20000));

            host.advance(31);
            assertTrue(host.runUntil(() -> installs(host).size() == 1, 20000));
            File apk = new File(installs(host).get(0).getStringExtra("com.jaltato.extra.PATH"));
            // 1.4.10 counts as newer than 1.4.3 because parts compare as numbers. The file is
            // named live-<version>.apk inside the fixed folder.
            assertEquals(new File(FOLDER, "live-1.4.10.apk"), apk);
            assertArrayEquals(Files.readAllBytes(host.upgrade.apk.toPath()), Files.readAllBytes(apk.toPath()));

            // within 1.5 hours of the last install request no other goes out
            host.advance(31);
            assertTrue(host.runUntil(() -> host.upgrade.asks.size() == 2, 10000));
            host.run(3000);
            // The second ask comes 31 minutes after the first install request, inside the 1.5-hour
            // window, so the install count stays 1.
            assertEquals(1, installs(host).size());

            // a download whose MD5 differs is deleted with its folder
            SharePreferenceUtil.getInstance().putLong("key_last_time_sent_to_upgrade", 0);
            host.upgrade.offeredVersion = "1.4.11";
            host.upgrade.corrupt = true;
            host.advance(31);
            assertTrue(host.runUntil(() -> host.upgrade.downloads.contains("/files/live-1.4.11.apk"), 10000));
            // The whole folder goes, not just the file, and no install broadcast follows.
            assertTrue(host.runUntil(() -> !FOLDER.exists(), 10000));
            assertEquals(1, installs(host).size());

            // the version already installed: nothing is downloaded
            host.upgrade.offeredVersion = "1.4.3";
            int downloads = host.upgrade.downloads.size();
            host.advance(31);
            assertTrue(host.runUntil(() -> host.upgrade.asks.size() == 4, 10000));
            host.run(2000);
            // An offer equal to the installed version still produces an ask, but no download.
            assertEquals(downloads, host.upgrade.downloads.size());
        } finally {
            host.stop();
        }
    }

    @Test
    public void versionsCompareByNumberPerPart() {
        assertTrue(StringUtil.compareVersion("1.4.3", "1.4.10") < 0);
        assertTrue(StringUtil.compareVersion("1.4.10", "1.4.3") > 0);
        assertEquals(0, StringUtil.compareVersion("1.4.3", "1.4.3"));
        assertTrue(StringUtil.compareVersion("1.4", "1.4.1") < 0);
        assertTrue(StringUtil.compareVersion("1.4.3.1", "1.4.3") > 0);
    }

    private static List<Intent> installs(LiveHost host) {
        List<Intent> installs = new ArrayList<>();
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            // Keeps only broadcasts with the install action, whose path extra names the apk.
            if ("com.jaltato.action.APKINSTALL".equals(intent.getAction())) {
                installs.add(intent);
            }
        }
        return installs;
    }
}

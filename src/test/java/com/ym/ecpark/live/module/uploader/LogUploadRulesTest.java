package com.ym.ecpark.live.module.uploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.ym.ecpark.live.commons.SharePreferenceUtil;
import com.ym.ecpark.live.commons.cache.LocalCache;
import com.ym.ecpark.live.module.uploader.request.LogUpLoadManager;
import com.ym.ecpark.live.module.uploader.request.LogUploadStatInfo;
import com.ym.ecpark.live.module.uploader.request.QETag;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.DeviceTelephonyShadow;
import standin.LiveHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceTelephonyShadow.class, instrumentedPackages = {"com.ym.ecpark.live.module", "com.ym.ecpark.common.log"})
public class LogUploadRulesTest {

    @Test
    public void existingPartsCompleteSavedPartsResumeAndLostZipsOrExpiryDropTheRecord() throws Exception {
        LiveHost host = new LiveHost();
        host.start();
        try {
            assertTrue(host.runUntil(() -> !SharePreferenceUtil.getInstance().getString("key_cofig_cache").isEmpty(), 20000));
            host.addLogFile(1800);
            LocalCache<LogUploadStatInfo> record = new LocalCache<>(LogUploadStatInfo.class);
            List<String> received = host.upload.received;
            File zips = new File(host.app.getExternalCacheDir(), "zip");

            // 413: the part is there already, the position advances; the last one there ends the upload
            host.upload.forcedPartCode = 413;
            LogUpLoadManager.getInstance().start(host.service);
            assertTrue(host.runUntil(() -> received.contains("part 3 answered 413"), 20000));
            assertTrue(host.runUntil(() -> record.get() == null, 5000));
            assertEquals(0, zips.list().length);

            // parts refused twice: the record stays; with a saved partId the next start sends from that part on
            host.upload.forcedPartCode = 501;
            host.run(500);
            LogUpLoadManager.getInstance().start(host.service);
            assertTrue(host.runUntil(() -> received.lastIndexOf("part 1 answered 501") > received.indexOf("part 1 answered 501"), 20000));
            host.run(500);
            LogUploadStatInfo info = record.get();
            info.setPartId(2);
            record.saveSync(info);
            host.upload.forcedPartCode = 0;
            int before = received.size();
            LogUpLoadManager.getInstance().start(host.service);
            assertTrue(host.runUntil(() -> record.get().getPartId() == 4, 20000));
            assertEquals(Arrays.asList("part 2", "part 3"), received.subList(before, received.size()));

            // the record's zip is gone: the record is dropped and a later start packs a new one
            host.run(500);
            assertTrue(new File(record.get().getFilePath()).delete());
            LogUpLoadManager.getInstance().start(host.service);
            assertTrue(host.runUntil(() -> record.get() == null, 5000));

            // 503: the upload expired, the record is dropped
            host.upload.forcedPartCode = 503;
            host.run(500);
            LogUpLoadManager.getInstance().start(host.service);
            assertTrue(host.runUntil(() -> received.contains("part 1 answered 503"), 20000));
            assertTrue(host.runUntil(() -> record.get() == null, 5000));
            host.run(500);
            assertNull(record.get());
        } finally {
            host.stop();
        }
    }

    @Test
    public void qetagOfMoreThanOneBlockHashesTheBlockHashes() throws Exception {
        byte[] data = new byte[4 * 1024 * 1024 + 1000];
        new Random(7).nextBytes(data);
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        byte[] first = sha1.digest(Arrays.copyOfRange(data, 0, 4 * 1024 * 1024));
        byte[] second = sha1.digest(Arrays.copyOfRange(data, 4 * 1024 * 1024, data.length));
        sha1.update(first);
        sha1.update(second);
        byte[] expected = new byte[21];
        expected[0] = (byte) 0x96;
        System.arraycopy(sha1.digest(), 0, expected, 1, 20);

        File file = File.createTempFile("qetag", ".bin");
        Files.write(file.toPath(), data);
        String etag = QETag.getInstance().calcETag(file);
        assertEquals(Base64.encodeToString(expected, Base64.URL_SAFE | Base64.NO_WRAP), etag);
        assertEquals(etag, QETag.getInstance().calcETag(data));
        assertFalse(etag.contains("+") || etag.contains("/"));
        byte[] small = Arrays.copyOf(data, 1000);
        byte[] single = new byte[21];
        single[0] = 0x16;
        System.arraycopy(MessageDigest.getInstance("SHA-1").digest(small), 0, single, 1, 20);
        assertEquals(Base64.encodeToString(single, Base64.URL_SAFE | Base64.NO_WRAP), QETag.getInstance().calcETag(small));
        assertNotEquals(etag, QETag.getInstance().calcETag(small));
    }
}

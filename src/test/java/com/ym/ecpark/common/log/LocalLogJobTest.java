/*
 * Drives local logging and crash recording under Robolectric with the device telephony shadow. It
 * checks the files written below the log config's root path, in debug/<yyyyMMdd>/<IMEI>. The files
 * appear after the logging call returns, so every check polls through waitForText until the
 * expected text shows up. The first test also covers roll-over by size and the clearing of old
 * date folders, whose listener runs once the main looper is idled. The second test checks the
 * crash file and the handler chain.
 */
package com.ym.ecpark.common.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ym.ecpark.common.log.local.OnLogClearListener;
import com.ym.ecpark.common.log.manager.LogConfig;
import com.ym.ecpark.common.log.manager.LogHelper;
import com.ym.ecpark.live.commons.CrashManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.DeviceTelephonyShadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceTelephonyShadow.class, instrumentedPackages = {"com.ym.ecpark.live.module", "com.ym.ecpark.common.log"})
public class LocalLogJobTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void linesGoToPerTagFilesThatRollOverAndOverdueDaysAreCleared() throws Exception {
        LogConfig config = LogHelper.getInstance().getConfig();
        String imei = DeviceTelephonyShadow.IMEI;
        // day(0) formats the current date in the local time zone, and it must match the folder
        // name the logger uses.
        File folder = new File(config.getRootPath() + "debug/" + day(0) + "/" + imei);

        LogHelper.getInstance().d("unitTag", "hello log");
        File first = new File(folder, "unitTag_0.txt");
        String text = waitForText(first, "hello log");
        // Each new file begins with a device header, made of model and version lines closed by a
        // dashed rule, before any log line.
        assertTrue(text.startsWith("model:"));
        assertTrue(text.contains("versionName:1.4.3, versionCode:43\n---------------------------------\n"));
        // (?s) lets . span the header's newlines. Each log line is a yyyy-MM-dd HH:mm:ss
        // timestamp, a colon, the message and a newline.
        assertTrue(text.matches("(?s).*\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d:hello log\n"));

        // a file that would pass the limit with the 100 KiB margin rolls over to the next index
        try (RandomAccessFile file = new RandomAccessFile(first, "rw")) {
            // This leaves the file 5 bytes below the limit minus 100 KiB. The next line is 19
            // timestamp characters + 1 colon + 9 message characters + 1 newline = 30 bytes. It
            // would end 25 bytes past that threshold, so it goes to index 1 instead.
            file.setLength(config.getFileLengthLimit() - 100 * 1024 - 5);
        }
        LogHelper.getInstance().d("unitTag", "next file");
        String second = waitForText(new File(folder, "unitTag_1.txt"), "next file");
        assertTrue(second.startsWith("model:"));
        LogHelper.getInstance().d("unitTag", "still next");
        // The following line appends to unitTag_1.txt rather than opening another file, because
        // that file is still small.
        assertTrue(waitForText(new File(folder, "unitTag_1.txt"), "still next").contains("next file"));

        // date folders older than the 6 kept days are deleted, newer ones kept
        File old = new File(config.getRootPath() + "debug/" + day(7));
        File recent = new File(config.getRootPath() + "debug/" + day(5));
        // mkdirs returns true only when a folder is newly created, so a folder left over from an
        // earlier run fails here.
        assertTrue(new File(old, imei).mkdirs() && new File(recent, imei).mkdirs());
        final List<String> results = new ArrayList<>();
        LogHelper.getInstance().clearOverdueLocalLog(new OnLogClearListener() {
            @Override
            public void onLogClearSuccess() {
                results.add("success on main " + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onLogClearFailed(int code, String message) {
                results.add("failed " + code);
            }
        });
        // This runs up to 100 rounds of 50 ms, about 5 s. idle() runs whatever the clearing posted
        // to the main looper; without it the callback would not run in the test.
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one callback arrives, the success one, and it is delivered on the main thread.
        assertEquals("[success on main true]", results.toString());
        assertFalse(old.exists());
        assertTrue(recent.exists() && folder.exists());
    }

    @Test
    public void crashesAreRecordedWithTheUserIdAndThePreviousHandlerStillRuns() throws Exception {
        final List<Throwable> previous = new ArrayList<>();
        // The handler is installed before init so that CrashManager finds it as the earlier
        // handler to chain to.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> previous.add(throwable));
        CrashManager.getInstance().init();
        CrashManager.getInstance().uploadThrowable(new IllegalStateException("zip failed"));
        IllegalArgumentException uncaught = new IllegalArgumentException("uncaught boom");
        // The call is made directly on the current thread, so nothing actually dies; the manager
        // records the throwable and passes it on.
        CrashManager.getInstance().uncaughtException(Thread.currentThread(), uncaught);

        File crash = new File(LogHelper.getInstance().getConfig().getRootPath() + "debug/" + day(0) + "/"
                + DeviceTelephonyShadow.IMEI + "/crash_0.txt");
        String text = waitForText(crash, "uncaught boom");
        // The handled throwable is written with the user id, here the IMEI, followed by "caught"
        // and then its stack trace.
        assertTrue(text.contains("userId:" + DeviceTelephonyShadow.IMEI + " caught\njava.lang.IllegalStateException: zip failed"));
        assertEquals(1, previous.size());
        // This is an identity check: the previous handler gets the very same throwable object,
        // exactly once.
        assertTrue(previous.get(0) == uncaught);
    }

    private static String day(int daysAgo) {
        // DAY is a long, so daysAgo * DAY is computed in long arithmetic and cannot overflow an
        // int.
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - daysAgo * DAY));
    }

    // Returns the whole file text once it contains expected, rereading every 50 ms for up to 100
    // tries. A missing file counts as not yet written. After about 5 s it fails, naming the file
    // and the text.
    private static String waitForText(File file, String expected) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (file.exists()) {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                if (text.contains(expected)) {
                    return text;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError(file + " has no " + expected);
    }
}

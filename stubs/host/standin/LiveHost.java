/*
 * The host's part (the system and the dashcam, not rebuilt), run under Robolectric: it provides the
 * IMEI (DeviceTelephonyShadow), connectivity, the device state in system properties, the camera's
 * YUV service and the okdownload provider's context; starts the stand-in servers; creates
 * YAMELiveService from the intent GlobalApplication starts and delivers every later startService
 * intent to it; fires due alarms and keeps the main looper in step with real time.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.sun.net.httpserver.HttpServer;
import com.ym.ecpark.common.log.manager.LogHelper;
import com.ym.ecpark.live.YAMELiveService;

import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

public class LiveHost {

    public static final String ACC = "sys.ym.acc_state";
    public static final String OBD = "sys.ym.obd_state";
    public static final String SIM_DATA_OUT = "sys.ym.sim_data_out";
    public static final String AHD_CAMERA = "sys.ym.ahd_camera";

    public final Application app = RuntimeEnvironment.getApplication();
    public final String imei = DeviceTelephonyShadow.IMEI;
    public final YuvServiceStandIn camera = new YuvServiceStandIn();
    public final AuthServer auth = new AuthServer();
    public final UploadServer upload = new UploadServer(auth);
    public final ConfigServer config = new ConfigServer(imei);
    public final SignalingServer signaling;
    public final UpgradeServer upgrade;
    public YAMELiveService service;
    private HttpServer mBackend;
    private final Set<String> mDeviceActions = new HashSet<>();
    private int mBroadcastsSeen;
    private int mStartId;

    public LiveHost() throws Exception {
        ShadowLog.stream = new PrintStream(System.out, true, "UTF-8");
        signaling = new SignalingServer();
        upgrade = new UpgradeServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the device's SD card, where upgrades are downloaded
        ShadowStatFs.registerStats("/storage/sdcard0/yamei/live", 1 << 20, 1 << 19, 1 << 19);
        prop(ACC, "1");
        prop(OBD, "1");
        prop(SIM_DATA_OUT, "0");
        prop(AHD_CAMERA, "1");
        setNetwork("wifi");
        Intent yuv = new Intent("com.jaltato.hbyuvService.YUVServer").setPackage("com.jaltato.tachograph");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(yuv,
                new ComponentName("com.jaltato.tachograph", "com.jaltato.hbyuvService.YUVServer"), camera);
        Robolectric.setupContentProvider(OkDownloadProvider.class);
    }

    /** Starts the stand-in servers, then the service GlobalApplication asked for. */
    public void start() throws Exception {
        signaling.start();
        mBackend = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mBackend.setExecutor(Executors.newCachedThreadPool());
        String base = "http://127.0.0.1:" + mBackend.getAddress().getPort();
        auth.register(mBackend);
        upload.register(mBackend);
        upgrade.register(mBackend, base);
        mBackend.start();
        config.config.put("singnlingServer", signaling.url());
        config.config.put("authUrl", base + "/auth/");
        config.config.put("uploadUrl", base + "/upload/");
        config.config.put("upgradeUrl", base + "/upgrade-service");
        config.config.putIfAbsent("logFlag", "0");
        config.start();

        Intent started = shadowOf(app).getNextStartedService();
        if (started == null || !YAMELiveService.class.getName().equals(started.getComponent().getClassName())) {
            throw new IllegalStateException("GlobalApplication started no YAMELiveService: " + started);
        }
        System.out.println("[host] creating YAMELiveService from " + started);
        service = Robolectric.buildService(YAMELiveService.class, started).create().get();
        service.onStartCommand(started, 0, ++mStartId);
    }

    /** Runs the app for this much real time, the main looper's clock in step. */
    public void run(long millis) throws InterruptedException {
        long end = System.nanoTime() / 1000000 + millis;
        do {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            step();
        } while (System.nanoTime() / 1000000 < end);
    }

    /** Runs the app until the condition holds or the time is up; tells whether it holds. */
    public boolean runUntil(java.util.function.BooleanSupplier condition, long maxMillis) throws InterruptedException {
        long end = System.nanoTime() / 1000000 + maxMillis;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() / 1000000 > end) {
                return false;
            }
            run(50);
        }
        return true;
    }

    /** Moves the device's clocks forward at once, running what falls due on the way. */
    public void advance(long minutes) {
        System.out.println("[host] clock advanced " + minutes + " min");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        step();
    }

    private void step() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean elapsed = alarm.type == AlarmManager.ELAPSED_REALTIME || alarm.type == AlarmManager.ELAPSED_REALTIME_WAKEUP;
            long now = elapsed ? SystemClock.elapsedRealtime() : System.currentTimeMillis();
            if (alarm.triggerAtTime <= now) {
                System.out.println("[host] alarm due, firing");
                alarms.fireAlarm(alarm);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // bindService intents are recorded here too; only the service's own are delivered
            if (service != null && intent.getComponent() != null
                    && YAMELiveService.class.getName().equals(intent.getComponent().getClassName())) {
                service.onStartCommand(intent, 0, ++mStartId);
            }
        }
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        for (; mBroadcastsSeen < broadcasts.size(); mBroadcastsSeen++) {
            Intent broadcast = broadcasts.get(mBroadcastsSeen);
            if (!mDeviceActions.contains(broadcast.getAction())) {
                System.out.println("[device] <- broadcast " + broadcast.getAction() + " " + broadcast.getExtras());
            }
        }
    }

    /** A large earlier log file (random text) in the app's log folder, as after days of logging. */
    public File addLogFile(int kilobytes) throws java.io.IOException {
        String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(SystemClock.uptimeMillis()));
        File folder = new File(LogHelper.getInstance().getConfig().getRootPath() + "debug/" + today + "/" + imei);
        folder.mkdirs();
        byte[] bytes = new byte[kilobytes * 768];
        new java.util.Random().nextBytes(bytes);
        File file = new File(folder, "earlier_0.txt");
        java.nio.file.Files.write(file.toPath(), java.util.Base64.getEncoder().encode(bytes));
        return file;
    }

    public void prop(String name, String value) {
        ShadowSystemProperties.override(name, value);
    }

    /** wifi, mobile or off, without a broadcast. */
    public void setNetwork(String kind) {
        NetworkInfo info = null;
        if ("wifi".equals(kind)) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        } else if ("mobile".equals(kind)) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        }
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /** The network changes, and the system says so. */
    public void network(String kind) {
        setNetwork(kind);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void sim(boolean present) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(present ? TelephonyManager.SIM_STATE_READY : TelephonyManager.SIM_STATE_ABSENT);
    }

    /** A broadcast from the device's system; the manifest receiver takes it. */
    public void broadcast(Intent intent) {
        mDeviceActions.add(intent.getAction());
        System.out.println("[device] -> broadcast " + intent.getAction() + " " + intent.getExtras());
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        step();
    }

    public void stop() {
        if (service != null) {
            service.onDestroy();
            service = null;
        }
        String root = LogHelper.getInstance().getConfig() == null ? null : LogHelper.getInstance().getConfig().getRootPath();
        if (root != null) {
            System.out.println("[host] log folder " + root);
            printFiles(new File(root));
        }
        config.stop();
        signaling.stop();
        if (mBackend != null) {
            mBackend.stop(0);
        }
    }

    private static void printFiles(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            System.out.println("[host]   " + file + " " + file.length() + " bytes");
            return;
        }
        for (File child : children) {
            printFiles(child);
        }
    }
}

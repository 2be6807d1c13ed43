/*
 * Device facts for the app. The IMEI falls back to the last saved value. Vehicle-unit states are
 * read fresh from system properties on every call. SIM, GPS and network state come from system
 * services, and version strings from the build or the installed package. Each property check is
 * true only when the property equals "1"; an unreadable property comes back as an empty string and
 * so gives false.
 */
package com.ym.ecpark.live.commons;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ym.ecpark.live.BuildConfig;
import com.ym.ecpark.live.commons.util.SystemPropertiesTool;

import java.util.UUID;

/**
 * 设备信息。ACC、OBD、SIM 流量、后路 AHD 摄像头只有车机系统属性能给出，每次调用都重新读取。
 */
public class DeviceInfoUtils {

    /**
     * 车机系统属性，值为 "1" 表示是
     */
    public static final String PROP_ACC_STATE = "sys.ym.acc_state";
    public static final String PROP_OBD_STATE = "sys.ym.obd_state";
    public static final String PROP_SIM_DATA_OUT = "sys.ym.sim_data_out";
    public static final String PROP_AHD_CAMERA = "sys.ym.ahd_camera";

    private static final String STATE_ON = "1";

    /**
     * 读不到时用上一次保存的 IMEI
     */
    public static String getIMEI(Context context) {
        String imei = null;
        // getDeviceId can throw, for example without phone permission; the failure is printed and
        // treated as having no IMEI.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String saved = SharePreferenceUtil.getInstance().getString(SharePreferenceUtil.KEY_DEVICE_IMEI);
        // An empty or unreadable IMEI returns whatever value was saved before.
        if (TextUtils.isEmpty(imei)) {
            return saved;
        }
        // The value is written only when it changed, so a stable IMEI costs one read and no write
        // per call.
        if (!imei.equals(saved)) {
            SharePreferenceUtil.getInstance().putString(SharePreferenceUtil.KEY_DEVICE_IMEI, imei);
        }
        return imei;
    }

    public static boolean getAccState(Context context) {
        // A property value of "1" gives true, while "0", "true" or an empty string give false.
        return STATE_ON.equals(SystemPropertiesTool.get(PROP_ACC_STATE));
    }

    public static boolean getObdState(Context context) {
        return STATE_ON.equals(SystemPropertiesTool.get(PROP_OBD_STATE));
    }

    public static boolean isSimDataOut(Context context) {
        return STATE_ON.equals(SystemPropertiesTool.get(PROP_SIM_DATA_OUT));
    }

    public static boolean getAHDCameraConnected(Context context) {
        return STATE_ON.equals(SystemPropertiesTool.get(PROP_AHD_CAMERA));
    }

    public static boolean ishasSimCard(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = tm.getSimState();
        // Absent and unknown both count as no SIM; any other state, such as locked or ready,
        // counts as present.
        return simState != TelephonyManager.SIM_STATE_ABSENT && simState != TelephonyManager.SIM_STATE_UNKNOWN;
    }

    public static boolean isGPSOpen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager reports GPS as off instead of failing.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Only the active network is checked, so a connected Wi-Fi that is not the active network
        // returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        // A null context yields no network info instead of an exception.
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 编译时的版本名
     */
    public static String getApkVersion() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * 安装包的版本名
     */
    public static String getVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            // If the installed package can't be read, this falls back to the build-time version
            // name.
            return getApkVersion();
        }
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * A new random value on every call; it is not stored, so two calls never return the same
     * identifier.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }
}

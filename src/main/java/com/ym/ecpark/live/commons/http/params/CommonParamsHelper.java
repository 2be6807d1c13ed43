/*
 * Builds the common request parameters as two JSON objects: a high-sensitivity set with identity,
 * login and network data, and a low-sensitivity set with screen and device data. A single lazily
 * created instance works out the device id, app version, screen size, encoded model and locale
 * once, in its constructor, and keeps them in fields. getHighParams also reads the network type, a
 * fresh request id, the IMEI, the stored token and the last login time on every call. Both getters
 * fill a bean, serialize it with Gson and parse the text back into a JSONObject, falling back to
 * an empty object.
 */
package com.ym.ecpark.live.commons.http.params;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.ym.ecpark.live.GlobalApplication;
import com.ym.ecpark.live.commons.DeviceInfoUtils;
import com.ym.ecpark.live.commons.SharePreferenceUtil;
import com.ym.ecpark.live.commons.http.HttpConstant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共参数
 *
 */
public class CommonParamsHelper {
    /**
     * Set once in the constructor and sent as openUuid in both the high and low parameter sets.
     */
    private String mUdid = "";// 唯一id
    private String mOsCountry = "";
    private String mOsLanguage = "";
    /**
     * Never reassigned in the shown code, so every high parameter set carries this channel.
     */
    private String mChannel = "official";// 渠道
    private String mVersion;// app版本
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * URL-encoded form of Build.MODEL; stays null if encoding throws.
     */
    private String mDeviceModel;// 手机型号

    private static final String NET_TYPE_WIFI = "wifi";// wifi
    private static final String NET_TYPE_4G = "4G";// 4g
    private static final String NET_TYPE_3G = "3G";// 3g
    private static final String NET_TYPE_2G = "2G";// 2g
    private static final String NET_TYPE_NONE = "none";// 无网络
    private static final String NET_TYPE_UNKNOWN = "unknown";// 未知

    /**
     * Runs once, on the first getInstance call. The id falls back in order: a non-empty IMEI; else
     * the id saved under self_udid; else a newly generated UUID that is saved there, so later
     * starts without an IMEI reuse the same id.
     */
    private CommonParamsHelper() {
        String imei = DeviceInfoUtils.getIMEI(GlobalApplication.getInstance());
        if (!TextUtils.isEmpty(imei)) {
            mUdid = imei;
        } else {
            String selfUdid = SharePreferenceUtil.getInstance().getString("self_udid");
            if (TextUtils.isEmpty(selfUdid)) {
                mUdid = DeviceInfoUtils.getUUID();
                SharePreferenceUtil.getInstance().putString("self_udid", mUdid);
            } else {
                mUdid = selfUdid;
            }
        }

        mVersion = DeviceInfoUtils.getApkVersion();
        mScreenWidth = getDisplayMetrics().widthPixels;
        mScreenHeight = getDisplayMetrics().heightPixels;
        //手机型号
        try {
            // Encoded with URL form encoding: a model "Pixel 5" becomes "Pixel+5".
            mDeviceModel = URLEncoder.encode(getMobileVersion(), "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }

        // Country and language keep their "" defaults when the default locale reports empty
        // values.
        Locale locale = Locale.getDefault();
        if (locale != null) {
            String osCountry = locale.getCountry();
            if (!TextUtils.isEmpty(osCountry)) {
                mOsCountry = osCountry; // 国家
            }
            String osLanguage = locale.getLanguage();
            if (!TextUtils.isEmpty(osLanguage)) {
                mOsLanguage = osLanguage; // 语言
            }
        }
    }

    /**
     * Holder idiom: the nested class is initialized on first access, so the constructor runs only
     * then, and JVM class initialization guarantees a single instance even with concurrent first
     * calls.
     */
    public static CommonParamsHelper getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final CommonParamsHelper INSTANCE = new CommonParamsHelper();
    }

    /**
     * 获取高敏感度参数实体
     */
    public JSONObject getHighParams() {
        HighParamsBean highParamsBean = new HighParamsBean();
        // A new request id on each call, unlike the cached openUuid.
        highParamsBean.setRequestId(DeviceInfoUtils.getUUID());
        highParamsBean.setOpenUuid(mUdid);
        highParamsBean.setVersion(mVersion);
        highParamsBean.setOsCountry(mOsCountry);
        highParamsBean.setOsLanguage(mOsLanguage);
        highParamsBean.setChannel(mChannel);
        highParamsBean.setNetworkType(getNetworkType(GlobalApplication.getInstance()));
        highParamsBean.setRoute(HttpConstant.ROUTE);
        // userId is the IMEI read again on each call, not the cached device id, so when no IMEI is
        // available it is empty while openUuid holds a UUID.
        highParamsBean.setUserId(DeviceInfoUtils.getIMEI(GlobalApplication.getInstance()));
        highParamsBean.setToken(SharePreferenceUtil.getInstance().getString("request_token"));
        // The stored long becomes its decimal string, e.g. 1234 becomes "1234".
        highParamsBean.setLastLoginTime(SharePreferenceUtil.getInstance().getLong("last_login_time") + "");
        highParamsBean.setChannelMark(HttpConstant.APP_ID);
        // Gson leaves out null fields by default, so a missing token or version is absent from the
        // JSON rather than null; latitude and longitude are never set here and go out as 360.
        String hpbJson = new Gson().toJson(highParamsBean);
        // Failure in either step yields an empty JSONObject rather than null, so callers always
        // get an object they can add to.
        if (TextUtils.isEmpty(hpbJson)) {
            return new JSONObject();
        }
        try {
            return new JSONObject(hpbJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * 获取低敏感参数实体
     */
    public JSONObject getLowParams() {
        // No request id, token or network data here; only device facts computed at construction,
        // plus the platform constant and the Android version.
        LowParamsBean lowParamsBean = new LowParamsBean();
        lowParamsBean.setOpenUuid(mUdid);
        lowParamsBean.setScreenWidth(mScreenWidth);
        lowParamsBean.setScreenHeight(mScreenHeight);
        lowParamsBean.setDeviceModel(mDeviceModel);
        lowParamsBean.setPlatform(HttpConstant.PLATFORM_VALUE);
        lowParamsBean.setSystemVersion(DeviceInfoUtils.getAndroidVersion());
        String lpbJson = new Gson().toJson(lowParamsBean);
        if (TextUtils.isEmpty(lpbJson)) {
            return new JSONObject();
        }
        try {
            return new JSONObject(lpbJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    // 获取网络状态
    private String getNetworkType(Context context) {
        // A null context gives unknown, and no active network or an unconnected one gives none. A
        // connection that is neither Wi-Fi nor mobile also stays none, because neither branch
        // assigns.
        if (context == null) {
            return NET_TYPE_UNKNOWN;
        }
        String strNetworkType = NET_TYPE_NONE;
        ConnectivityManager manager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                strNetworkType = NET_TYPE_WIFI;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // The subtype maps to a generation; e.g. NETWORK_TYPE_HSDPA falls into the 3G
                // group, and only LTE gives 4G.
                int networkType = networkInfo.getSubtype();
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS: // 2G
                    case TelephonyManager.NETWORK_TYPE_EDGE: // 2G
                    case TelephonyManager.NETWORK_TYPE_CDMA: // CDMA 2G
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        strNetworkType = NET_TYPE_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS: // 3G
                    case TelephonyManager.NETWORK_TYPE_HSDPA: // 3.5G
                    case TelephonyManager.NETWORK_TYPE_HSUPA: // 3.5G
                    case TelephonyManager.NETWORK_TYPE_HSPA: // 3.5G
                    case TelephonyManager.NETWORK_TYPE_EVDO_0: // CDMA 3G
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:// CDMA 3G
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:// CDMA 3G
                    case TelephonyManager.NETWORK_TYPE_HSPAP: // 3G 3.75G
                    case TelephonyManager.NETWORK_TYPE_EHRPD: // CDMA 3G
                        strNetworkType = NET_TYPE_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE: // LTE
                        strNetworkType = NET_TYPE_4G;
                        break;
                    default:
                        // 按子类型名识别其余 3G 制式
                        String strSubTypeName = networkInfo.getSubtypeName();
                        // Any subtype not listed above is matched by subtype name, ignoring case;
                        // anything else, including a null name, is unknown.
                        if (strSubTypeName != null
                                && (strSubTypeName.equalsIgnoreCase("TD-SCDMA")
                                || strSubTypeName.equalsIgnoreCase("WCDMA")
                                || strSubTypeName.equalsIgnoreCase("CDMA2000"))) {
                            strNetworkType = NET_TYPE_3G;
                        } else {
                            strNetworkType = NET_TYPE_UNKNOWN;
                        }
                        break;
                }
            }
        }
        return strNetworkType;
    }

    // 手机型号
    private String getMobileVersion() {
        return Build.MODEL;
    }

    // 屏幕分辨率
    private DisplayMetrics getDisplayMetrics() {
        // Metrics of the application's resources, in pixels; the constructor calls this twice,
        // once per dimension.
        return GlobalApplication.getInstance().getResources().getDisplayMetrics();
    }
}

/*
 * Version lookups: device model and OS release come from Build, and version name and code come
 * from this package's PackageInfo.
 */
package com.ym.ecpark.common.log.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

public class LogSystemUtil {

    public static String geMobileVersion() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? -1 : info.versionCode;
    }

    /**
     * Any lookup failure, such as a missing package, returns null, and the callers then fall back
     * to an empty name or code -1.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}

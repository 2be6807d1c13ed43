/*
 * Wraps the platform SystemProperties lookup so that a missing key and any error, including
 * linkage errors, both come back as an empty string.
 */
package com.ym.ecpark.live.commons.util;

import android.os.SystemProperties;

/**
 * 读取系统属性，读不到返回空字符串
 */
public class SystemPropertiesTool {

    public static String get(String key) {
        try {
            return SystemProperties.get(key, "");
        } catch (Throwable e) {
            return "";
        }
    }
}

/*
 * Log tag constants that split output by area: messages, RTC, global, device checks, config,
 * uploads, framework, updates, crash traces and tests; WakeLockManager logs all its events under
 * the RTC tag.
 */
package com.ym.ecpark.live.commons;

public class LogTagDefine {
    public static final String TAG_MESSAGE = "message";
    public static final String TAG_RTC = "rtcTag";
    public static final String TAG_GLOBAL = "globalTag";
    public static final String TAG_DEVICE_CHECK = "deviceCheckTag";
    public static final String TAG_CONFIG = "configTag";
    public static final String TAG_UPLOAD = "uploadTag";
    public static final String TAG_FRAMEWORK = "framework";
    public static final String TAG_UPDATE = "update";
    public static final String TAG_CRASH_TRACE  = "crash";
    public static final String TAG_TEST  = "test";
}

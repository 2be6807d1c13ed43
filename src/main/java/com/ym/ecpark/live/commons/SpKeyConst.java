/*
 * Key names for stored settings and state: guard and collision sensitivity, the request token,
 * device identifiers, firmware version, last login time, a config cache and upgrade bookkeeping.
 */
package com.ym.ecpark.live.commons;

public class SpKeyConst {
    public final static String KEY_GUARD_SENSITIVITY_SETTING = "guard_sensitivity_setting";
    public final static String KEY_COLLISION_LEVEL = "collision_level";

    public final static String KEY_EXTRAS = "bundle_extras";
    public final static String KEY_GUARD = "guard";
    public final static String KEY_REQUEST_TOKEN = "request_token";
    public final static String KEY_ESN = "esn";
    public final static String KEY_SELF_UDID = "self_udid";
    public final static String KEY_FIRMWARE_VERSION_NO = "firmware_version_no";
    /**
     * RG 本地的状态监听(移动重力感应开启状态)
     */
    public final static String KEY_RG_GRAVITY_CLOSE = "rg_gravity_close";
    public static final String KEY_LAST_LOGIN_TIME = "last_login_time";
    /**
     * The value reads "key_cofig_cache"; stored entries are found by this value, so changing its
     * spelling loses access to data already saved.
     */
    public static final String KEY_CONFIG_CACHE = "key_cofig_cache";
    public static final String KEY_UPGRADE_CURRENT_VERSION = "key_upgrade_current_version";
    public static final String KEY_LASTTIME_SEND_TO_UPGRADE = "key_last_time_sent_to_upgrade";

}

/*
 * Key strings passed to ConfigManager getters and listeners, for example getBoolean(KEY_LOG_FLAG,
 * false) or getString(KEY_AUTH_URL, "").
 */
package com.ym.ecpark.live.module.config;

/**
 * 所有的配置项的 KEY 都必须在这里定义
 */
public class ConfigKeyDefine {
    /**
     * 是否允许上传log
     */
    public static final String KEY_LOG_FLAG = "logFlag";

    /**
     * 服务地址
     */

    public static final String KEY_AUTH_URL = "authUrl";
    public static final String KEY_UPLOAD_URL = "uploadUrl";
    public static final String KEY_UPGRADE_URL = "upgradeUrl";
    public static final String KEY_SINGNLING_SERVER_ADDRESS = "singnlingServer";
}

/*
 * HTTP constants: numeric app and route ids, names for the device id, low and high params, API
 * version and parameters, the user agent and authorization headers, and a fixed platform value of
 * 1.
 */
package com.ym.ecpark.live.commons.http;

public class HttpConstant {

    public static final int APP_ID = 11;
    public static final int ROUTE = 12;
    /** 设备ID */
    public static final String DEVICE_ID = "deviceId";
    /** HTTP 请求参数低位 */
    public static final String KEY_LOW_PARAMS = "lp";
    /** HTTP 请求参数高位 */
    public static final String KEY_HIGH_PARAMS = "hp";
    /** API 接口版本号 */
    public static final String REQUEST_API_PARAMETERS = "v";
    /** 请求参数 */
    public static final String REQUEST_PARAMETERS = "parameters";
    /** User Agent */
    public static final String USER_AGENT = "User-Agent";
    /** HTTP 请求Headers 鉴权 */
    public static final String HEADER_AUTHORIZATION = "Authorization";
    /**
     * 平台上传固定值为1
     */
    public static final int PLATFORM_VALUE = 1;

}

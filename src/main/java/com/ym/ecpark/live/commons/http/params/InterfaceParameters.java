/*
 * Holds shared parameter names and values for the HTTP layer as public static fields that are not
 * final, so any code can reassign them.
 */
package com.ym.ecpark.live.commons.http.params;

import com.ym.ecpark.live.commons.http.HttpConstant;

/**
 * 接口参数
 *
 */
public class InterfaceParameters {

    public static String TRANS_HTTP_URL = "https://service-host.example/";

    public static String TRANS_PARAM_V = "7.6";

    public static String CHANNEL_MARK = "channelMark";
    /**
     * String form of HttpConstant.APP_ID, which HighParamsBean carries as an int.
     */
    public static String CHANNEL_MARK_VALUE = String.valueOf(HttpConstant.APP_ID);
    public static String PLATFORM_MARK = "platform";
    public static String PLATFORM_VALUE = "1";

    /** 请求返回的响应码 */
    public static String RESPONSE_CODE_SUCCESS = "200";
    public static String RESULT = "result";
    public static String MESSAGE = "message";
    public static String CODE = "code";

}

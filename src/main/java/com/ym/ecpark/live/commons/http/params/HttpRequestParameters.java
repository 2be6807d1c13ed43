/*
 * Builds a flat string-to-string map of request parameters and serializes it to JSON through
 * toString. Either constructor first takes the caller's entries, from parallel key and value
 * arrays or from a map. It then always adds channelMark, platform, lastLoginTime and imei,
 * overwriting any caller entries with those keys.
 */
package com.ym.ecpark.live.commons.http.params;

import com.google.gson.Gson;
import com.ym.ecpark.live.GlobalApplication;
import com.ym.ecpark.live.commons.DeviceInfoUtils;
import com.ym.ecpark.live.commons.SharePreferenceUtil;
import com.ym.ecpark.live.commons.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class HttpRequestParameters {
    private Map<String, String> paramMap = new HashMap<>();

    public HttpRequestParameters(String[] key, String... value) {
        if (key != null && value != null) {
            // Keys and values pair by index; keys beyond the values array are dropped and surplus
            // values ignored, e.g. keys {a,b,c} with values {1,2} give a=1 and b=2. A repeated key
            // keeps its last value.
            for (int i = 0; i < key.length; i++) {
                if (i < value.length) {
                    paramMap.put(key[i], value[i]);
                }
            }
        }
        paramMap.put(InterfaceParameters.CHANNEL_MARK, InterfaceParameters.CHANNEL_MARK_VALUE);
        paramMap.put(InterfaceParameters.PLATFORM_MARK, InterfaceParameters.PLATFORM_VALUE);
        String lastLoginTime = SharePreferenceUtil.getInstance().getLong("last_login_time") + "";
        String imei = DeviceInfoUtils.getIMEI(GlobalApplication.getInstance());
        paramMap.put("lastLoginTime", lastLoginTime);
        paramMap.put("imei", imei);
    }

    public HttpRequestParameters(Map<String, String> map) {
        paramMap = new HashMap<>();
        if (map != null) {
            paramMap.putAll(map);
        }
        paramMap.put(InterfaceParameters.CHANNEL_MARK, InterfaceParameters.CHANNEL_MARK_VALUE);
        paramMap.put(InterfaceParameters.PLATFORM_MARK, InterfaceParameters.PLATFORM_VALUE);
        String lastLoginTime = SharePreferenceUtil.getInstance().getLong("last_login_time") + "";
        String imei = DeviceInfoUtils.getIMEI(GlobalApplication.getInstance());
        paramMap.put("lastLoginTime", lastLoginTime);
        paramMap.put("imei", imei);
    }

    @Override
    public String toString() {

        // Serializing also empties the map, so a second toString returns {} instead of the
        // parameters.
        if (paramMap != null) {
            String value = new Gson().toJson(paramMap);
            if (StringUtil.isNotEmpty(value)) {
                paramMap.clear();
                return value;
            }
        }
        return "Error: " + getClass().getName();
    }


}

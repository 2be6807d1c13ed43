/*
 * Serializable holder for device parameters. The Gson names are short keys such as D1 and B1
 * instead of the field names. There are only setters, so the values are read out through
 * serialization.
 */
package com.ym.ecpark.live.commons.http.params;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LowParamsBean implements Serializable {

    @SerializedName("D1")
    private String openUuid;// 唯一id

    /**
     * Primitive int fields are serialized as 0 when they were never set.
     */
    @SerializedName("B1")
    private int screenWidth;

    @SerializedName("B2")
    private int screenHeight;

    @SerializedName("B3")
    private String deviceModel;// 手机型号

    @SerializedName("B4")
    private int platform;// 平台

    @SerializedName("B5")
    private String systemVersion;// 系统版本

    public void setOpenUuid(String openUuid) {
        this.openUuid = openUuid;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }
}

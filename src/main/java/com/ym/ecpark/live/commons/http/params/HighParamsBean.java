/*
 * Carries the high-sensitivity request parameters that CommonParamsHelper.getHighParams fills and
 * Gson turns into JSON. Every field is written under a short @SerializedName key instead of its
 * Java name, so the JSON keys, not the field names, appear in the output. Renaming a field leaves
 * the JSON unchanged, while changing a key changes it. The getters and setters only read and write
 * the fields, and toString prints the Java field names, not the JSON keys.
 */
package com.ym.ecpark.live.commons.http.params;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HighParamsBean implements Serializable {

    /**
     * The key given here, not requestId, is the name used in the Gson output.
     */
    @SerializedName("A1")
    private String requestId;// 请求id

    @SerializedName("D1")
    private String openUuid;// 唯一id

    @SerializedName("A2")
    private String version;// app版本

    @SerializedName("A3")
    private String osCountry;

    @SerializedName("A4")
    private String osLanguage;

    @SerializedName("A5")
    private String channel;// 渠道

    @SerializedName("A6")
    private String networkType;// 网络

    /**
     * Defaults to 360, and getHighParams never calls the setter, so 360 is what A7 carries unless
     * another caller sets it.
     */
    @SerializedName("A7")
    private double latitude = 360;// 纬度

    /**
     * Same default as latitude; A8 is 360 unless set.
     */
    @SerializedName("A8")
    private double longitude = 360;// 经度

    @SerializedName("A9")
    private String token;// 登录token

    @SerializedName("A10")
    private String userId;// 用户id

    /**
     * Gson writes primitives even when unset, so route and channelMark go out as 0 if never
     * assigned, unlike null String fields, which are omitted.
     */
    @SerializedName("A11")
    private int route;// 系统

    /**
     * Stored as text; getHighParams passes the decimal string of a stored long.
     */
    @SerializedName("A12")
    private String lastLoginTime;

    @SerializedName("A13")
    private int channelMark;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getOpenUuid() {
        return openUuid;
    }

    public void setOpenUuid(String openUuid) {
        this.openUuid = openUuid;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getOsCountry() {
        return osCountry;
    }

    public void setOsCountry(String osCountry) {
        this.osCountry = osCountry;
    }

    public String getOsLanguage() {
        return osLanguage;
    }

    public void setOsLanguage(String osLanguage) {
        this.osLanguage = osLanguage;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getRoute() {
        return route;
    }

    public void setRoute(int route) {
        this.route = route;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public int getChannelMark() {
        return channelMark;
    }

    public void setChannelMark(int channelMark) {
        this.channelMark = channelMark;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Uses Java field names, and prints lastLoginTime without the quotes the other strings get.
     */
    @Override
    public String toString() {
        return "HighParamsBean{" +
                "requestId='" + requestId + '\'' +
                ", openUuid='" + openUuid + '\'' +
                ", version='" + version + '\'' +
                ", osCountry='" + osCountry + '\'' +
                ", osLanguage='" + osLanguage + '\'' +
                ", channel='" + channel + '\'' +
                ", networkType='" + networkType + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", token='" + token + '\'' +
                ", userId='" + userId + '\'' +
                ", route=" + route +
                ", lastLoginTime=" + lastLoginTime +
                ", channelMark=" + channelMark +
                '}';
    }
}

/*
 * Parses the helper settings result into public fields: two broadcast integers, work and off time
 * ranges taken from a nested object, and home and company coordinates and addresses taken from a
 * list. The base setter stores the raw text first, then the JSON is read. The nested
 * LocationRangeChecker is a plain holder of four location and time flags.
 */
package com.ym.ecpark.live.commons.http.httprespone;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelperConfigResponse extends BaseResponse {

    public static final int TYPE_OFF = 3;
    public static final int TYPE_MUSIC = 1;
    public static final int TYPE_FM = 2;

    public String workTimeRange; //上班时间段
    public String offTimeRange; //下班时间段
    public String workLonStr, workLatStr; //公司的经纬度
    public String offLonStr, offLatStr; //家的经纬度
    public int broadcastload;  //播报设置
    public int broadcastmusic;  //播报设置
    public String homeAddr;
    public String companyAddr;

    @Override
    public void setResponseResult(String result) throws Exception {
        // The raw text is kept as the base result before parsing; text that is not a JSON object
        // makes the constructor below throw, leaving every parsed field untouched.
        super.setResponseResult(result);
        JSONObject js = new JSONObject(result);
        // optInt yields 0 when a key is missing or not numeric.
        broadcastload = js.optInt("broadcastload");
        broadcastmusic = js.optInt("broadcastmusic");

        JSONObject obj = js.optJSONObject("userDailyBehaviorDto");
        // Without the nested object, both time ranges stay null rather than empty.
        if (obj != null) {
            workTimeRange = obj.optString("gtwTime");
            offTimeRange = obj.optString("gowTime");
        }

        JSONArray array = js.optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsObj = array.optJSONObject(i);
                String lat = jsObj.optString("lat");
                String lng = jsObj.optString("lng");
                String address = jsObj.optString("address");
                int locationType = jsObj.optInt("locationType");
                // Type 1 fills the home (off) fields and type 2 the company (work) fields; other
                // types are skipped, and a later entry of the same type overwrites an earlier one.
                if (locationType == 1) { //家
                    offLatStr = lat;
                    offLonStr = lng;
                    homeAddr = address;
                } else if (locationType == 2) { //公司地址
                    workLatStr = lat;
                    workLonStr = lng;
                    companyAddr = address;
                }
            }
        }
    }

    @Override
    public String toString() {
        return "HelperConfigResponse{" +
                "workTimeRange='" + workTimeRange + '\'' +
                ", offTimeRange='" + offTimeRange + '\'' +
                ", workLonStr='" + workLonStr + '\'' +
                ", workLatStr='" + workLatStr + '\'' +
                ", offLonStr='" + offLonStr + '\'' +
                ", offLatStr='" + offLatStr + '\'' +
                ", broadcastload=" + broadcastload +
                ", broadcastmusic=" + broadcastmusic +
                '}';
    }

    /**
     * Only the flags and toString are here; nothing in this class sets the flags.
     */
    public static class LocationRangeChecker {
        public boolean isHomeLocation;    //是否在家的指定范围
        public boolean isCompanyLocation;    //是否在公司的指定范围
        public boolean isOnHomeTime;  //是否在下班时间范围
        public boolean isOnCompanyTime;  //是否在上班时间范围

        @Override
        public String toString() {
            return "LocationRangeChecker{" +
                    "isHomeLocation=" + isHomeLocation +
                    ", isCompanyLocation=" + isCompanyLocation +
                    ", isOnHomeTime=" + isOnHomeTime +
                    ", isOnCompanyTime=" + isOnCompanyTime +
                    '}';
        }
    }
}

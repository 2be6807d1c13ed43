/*
 * Parses the collision and parking vibration settings from a JSON result, maps the server codes to
 * the values kept locally, and writes four of them to shared preferences. convertToApiData maps
 * the local values back to server codes in place before they are sent.
 */
package com.ym.ecpark.live.commons.http.httprespone;

import android.text.TextUtils;

import com.ym.ecpark.common.log.manager.LogHelper;
import com.ym.ecpark.live.BuildConfig;
import com.ym.ecpark.live.commons.SharePreferenceUtil;

import org.json.JSONObject;

public class CollisionConfigResponse extends BaseResponse {

    public int collisionState;  //状态开关
    public int collisionLevel;  //碰撞等级
    public int guardState;  //警戒状态
    public int alarmLevel;  //警报等级

    @Override
    public void setResponseResult(String result) throws Exception {
        // Empty or null text returns at once: the fields keep their earlier values (0 on a new
        // object) and nothing is stored.
        if (TextUtils.isEmpty(result)) return;
        JSONObject js = new JSONObject(result);
        alarmLevel = js.optInt("parkingVibrationStatus");
        collisionLevel = js.optInt("drivingCollision");
        collisionState = js.optInt("drivingCollisionStwitch");
        guardState = js.optInt("parkingVibrationSwitch");

        if (BuildConfig.DEBUG) {
            LogHelper.getInstance().d("uploadTag",
                    "请求成功** 转换前：getCollisionConfigResult: "+toString());
        }

        //转换为本地存储的数据
        collisionState = collisionState == 0 ? 1 : 0;
        // Server drivingCollision 1 becomes local 3, and any other value, such as 0 or 2, becomes
        // 6; the switch line above also inverts 0 to 1 and anything else to 0.
        collisionLevel = collisionLevel == 1 ? 3 : 6;
        // Parking level: server 1 or 3 gives 0, 5 or 6 gives 3, and any other value gives 10.
        if (alarmLevel == 1 || alarmLevel == 3) {
            alarmLevel = 0;
        } else if (alarmLevel == 5 || alarmLevel == 6){
            alarmLevel = 3;
        } else {
            alarmLevel = 10; //其他值默认为10
        }

        if (BuildConfig.DEBUG) {
            LogHelper.getInstance().d("uploadTag",
                    "请求成功*** 转换后数据：getCollisionConfigResult: "+toString());
        }
        // guardState is stored as received; the other three keys receive converted values.
        SharePreferenceUtil.getInstance().putInt("guard", guardState);
        SharePreferenceUtil.getInstance().putInt("guard_sensitivity_setting", alarmLevel); //已转换
        SharePreferenceUtil.getInstance().putInt("collision_level", collisionLevel);   //已转换
        SharePreferenceUtil.getInstance().putInt("rg_gravity_close", collisionState);
    }

    /** 转换内部数据为接口的数据，以供传递参数 */
    public void convertToApiData() {
        // Reverse of the parse and not safe to repeat: local 3 gives 1 and anything else 0; alarm
        // 0 gives 1, 3 gives 5, others 2. For example, server 3 parses to 0 and goes back as 1.
        collisionLevel = collisionLevel == 3 ? 1 : 0;
        if (alarmLevel == 0) alarmLevel = 1;
        else if (alarmLevel == 3) alarmLevel = 5;
        else alarmLevel = 2;
        collisionState = collisionState == 0 ? 1 : 0;
    }

    @Override
    public String toString() {
        return "CollisionConfigResponse{" +
                "collisionState=" + collisionState +
                ", collisionLevel=" + collisionLevel +
                ", guardState=" + guardState +
                ", alarmLevel=" + alarmLevel +
                '}';
    }
}

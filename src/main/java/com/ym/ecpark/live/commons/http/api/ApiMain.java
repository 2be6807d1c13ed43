/*
 * Declares the Retrofit endpoints for the collision and parking vibration settings, the common
 * helper settings and the client config. Each one is a form-encoded POST with the same two fields,
 * parameters and v, and the Call's body type chooses the response class that parses the reply.
 */
package com.ym.ecpark.live.commons.http.api;

import com.ym.ecpark.live.commons.http.httprespone.BaseResponse;
import com.ym.ecpark.live.commons.http.httprespone.CollisionConfigResponse;
import com.ym.ecpark.live.commons.http.httprespone.HelperConfigResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiMain {

    /**
     * Shared constant holding two field names, status and switch.
     */
    String[] COLLISION_DATA = new String[]{"status", "switch"};

    //获取防碰撞和碰撞报警的配置
    @FormUrlEncoded
    @POST("/zmx/vibration/status")
    Call<CollisionConfigResponse> getCollisionConfig(@Field("parameters") String channel,
                                                     @Field("v") String md5Channel);

    //设置碰撞报警
    @FormUrlEncoded
    @POST("/zmx/set/drivingcollision")
    Call<BaseResponse> setCollisionConfig(@Field("parameters") String channel,
                                          @Field("v") String md5Channel);

    //设置静止报警
    @FormUrlEncoded
    @POST("/zmx/set/parkingvibration")
    Call<BaseResponse> setAlarmConfig(@Field("parameters") String channel,
                                      @Field("v") String md5Channel);

    // 获取常用设置配置
    @FormUrlEncoded
    @POST("/zmx/userinfo/get")
    Call<HelperConfigResponse> getHelperConfig(@Field("parameters") String channel,
                                               @Field("v") String md5Channel);

    /**
     * Posts to the client config path, and its reply is typed only as a plain BaseResponse, so no
     * subclass parsing applies.
     */
    @FormUrlEncoded
    @POST("/zmx/clientConfig")
    Call<BaseResponse> getConfig(@Field("parameters") String channel,
                                 @Field("v") String md5Channel);

}

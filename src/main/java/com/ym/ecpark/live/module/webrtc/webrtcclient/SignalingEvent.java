/*
 * Callbacks that the signaling client raises toward the layer that owns the connection.
 */
package com.ym.ecpark.live.module.webrtc.webrtcclient;

import org.json.JSONObject;

public interface SignalingEvent {
    void onRegisterSuccess();

    /**
     * 这里需要将远端ID传回给上层。
     */
    void setRemoteId(String remoteId);
    /**
     * 接收到初始化消息
     */
    void onReveiverInitMessage(JSONObject jsonObject);

}

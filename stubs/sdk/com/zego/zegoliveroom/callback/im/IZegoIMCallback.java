/*
 * Stand-in for the Zego LiveRoom video SDK (not served by any registry): only the members this
 * project calls. A plain in-memory room so the controller code runs; see stubs/README in README.md.
 */
package com.zego.zegoliveroom.callback.im;

import com.zego.zegoliveroom.entity.ZegoBigRoomMessage;
import com.zego.zegoliveroom.entity.ZegoConversationMessage;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;
import com.zego.zegoliveroom.entity.ZegoUserState;

public interface IZegoIMCallback {
    void onRecvRoomMessage(String roomID, ZegoRoomMessage[] listMsg);

    void onRecvBigRoomMessage(String roomID, ZegoBigRoomMessage[] listMsg);

    void onUpdateOnlineCount(String roomID, int onlineCount);

    void onUserUpdate(ZegoUserState[] listUser, int updateType);

    void onRecvConversationMessage(String roomID, String conversationID, ZegoConversationMessage message);
}

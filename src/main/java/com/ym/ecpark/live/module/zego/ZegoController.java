/*
 * Drives a live video session over the ZegoLiveRoom SDK, started by signaling messages and ended
 * by SDK callbacks, a timeout or the device running out of mobile data. onCreate starts SDK
 * initialisation, which retries every 2500 ms until it succeeds. An init message is checked
 * against the SIM data state and the init state, and a startCamAck reply is sent. The controller
 * then logs into a room named after the device IMEI, publishes its own stream and plays the peer
 * streams. The volatile flags mConnectState, isLoginRoom and isConnectToSomeOne are shared by the
 * callbacks, the 25 s timeout and disConnect. Each teardown path sets the state to disconnected
 * before calling disConnect.
 */
package com.ym.ecpark.live.module.zego;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ym.ecpark.common.log.manager.LogHelper;
import com.ym.ecpark.live.commons.Data;
import com.ym.ecpark.live.commons.DeviceInfoUtils;
import com.ym.ecpark.live.framework.AbstractController;
import com.ym.ecpark.live.module.webrtc.webrtcclient.MessageDispatcher;
import com.ym.ecpark.live.module.webrtc.webrtcclient.SignalingEvent;
import com.zego.zegoavkit2.ZegoExternalVideoCapture;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.callback.im.IZegoIMCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoBigRoomMessage;
import com.zego.zegoliveroom.entity.ZegoConversationMessage;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.zego.zegoliveroom.entity.ZegoUserState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class ZegoController extends AbstractController implements SignalingEvent, VideoDataManager.OnLiveStopCallBack {

    /**
     * Credentials handed to initSDK in initZegoSdk.
     */
    public static final long appID = 0L; // placeholder
    public static final byte[] appSign = new byte[32]; // placeholder

    private Handler mHandler;
    private String mRemoteDeviceId = "";
    private MessageDispatcher mMessageDispatcher;

    private ZegoLiveRoom mZegoLiveRoom;
    private YmVideoCaptureFactory mYmVideoCaptureFactory;

    /**
     * Connection states: DISCONNECT moves to CONNECTING when an init message is accepted,
     * CONNECTING moves to CONNECTED on a successful login, and any teardown or failed login
     * returns to DISCONNECT.
     */
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    private static final int STATE_DISCONNECT = 3;
    /**
     * Starts disconnected so that the first accepted init message performs a login.
     */
    private volatile int mConnectState = STATE_DISCONNECT;
    private volatile boolean isEnableVoice = true;
    /**
     * True only between a successful login and disConnect, so a repeated disConnect skips the SDK
     * stop and logout calls.
     */
    private volatile boolean isLoginRoom = false;
    /**
     * Stream IDs being played: added by addStreamList, removed by deleteStreamList, emptied by
     * disConnect.
     */
    private ArrayList<String> mCurrentPlayStream = new ArrayList<>();

    private volatile boolean isInitSuccess = false;//避免初始化sdk重复触发

    /**
     * Read from the device in onCreate, then updated by the OBDSEND broadcast with key 10003.
     */
    private boolean isSimDataOut = false;

    /**
     * Set once at least one peer stream has started playing; the connect timeout leaves the
     * session alone while it is true.
     */
    private volatile boolean isConnectToSomeOne = false;

    /**
     * Values placed in the "code" field of the startCamAck reply.
     */
    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_WEBRTC_BUSY = 1005;
    private static final int CODE_MOBILE_DATA_OUT = 1004;
    private static final int CODE_SDK_INIT_ERROR = 1007;

    @Override
    public String getControllerName() {
        return "ZegoController";
    }

    @Override
    public List<String> getRegisterIntentActionList() {
        // Actions routed to handlerIntent.
        List<String> list = new ArrayList<>();
        list.add("action_signaling_message");
        list.add("action_signaling_ack_result");
        list.add("COM.YM.ECPARK.BROADCAST.OBDSEND");
        return list;
    }

    @Override
    public void onCreate() {
        LogHelper.getInstance().d("rtcTag", "ZegoController onCreate");
        // Posts to the main looper, so the init retry and the connect timeout both run on the main
        // thread.
        mHandler = new Handler(Looper.getMainLooper());
        mMessageDispatcher = new MessageDispatcher(this);
        VideoDataManager.getInstance().init(mEngineService);
        // Lets VideoDataManager end the session through onLiveStop.
        VideoDataManager.getInstance().setOnLiveStopCallBack(this);
        ZegoLiveRoom.setTestEnv(false);
        mYmVideoCaptureFactory = new YmVideoCaptureFactory();
        // Must run after mHandler and mYmVideoCaptureFactory are set, because initZegoSdk uses the
        // factory directly and the handler for its retry.
        initZegoSdk();
        isSimDataOut = DeviceInfoUtils.isSimDataOut(mEngineService);
    }

    @Override
    public void handlerIntent(Intent intent) {
        switch (intent.getAction()) {
            case "action_signaling_message":
                Object params = intent.getSerializableExtra("key_params");
                // Only a Data payload is forwarded; a missing extra or any other type is dropped.
                if (params != null && params instanceof Data) {
                    mMessageDispatcher.call(((Data) params).data);
                }
                break;
            case "COM.YM.ECPARK.BROADCAST.OBDSEND":
                // The -1 default never matches 10003, so a broadcast without a key is ignored, and
                // a missing value reads as 0, meaning data is available.
                int key = intent.getIntExtra("key", -1);
                int value = intent.getIntExtra("value", 0);
                // 10003: sim data used up state
                if (key != 10003) return;
                isSimDataOut = value == 1;
                LogHelper.getInstance().d("rtcTag", "sim data status change :" + isSimDataOut);
                // Only the change to out-of-data acts, and only on a CONNECTED session; a
                // CONNECTING one is left to its login result or timeout.
                if (!isSimDataOut) return;
                if (mConnectState == STATE_CONNECTED) {
                    LogHelper.getInstance().d("rtcTag", "sim data use up!disConnect webrtc preview!");
                    mConnectState = STATE_DISCONNECT;
                    isConnectToSomeOne = false;
                    disConnect();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onRegisterSuccess() {

    }

    private void initZegoSdk() {

        // Stops the 2500 ms retry loop once a callback has reported success.
        if (isInitSuccess) {
            LogHelper.getInstance().d("rtcTag", "已经成功初始化即构sdk了，不重复触发初始化");
            return;
        }
        // The IMEI becomes both user ID and user name; onReveiverInitMessage uses it again as the
        // room ID.
        final String imei = DeviceInfoUtils.getIMEI(mEngineService);
        // Registers the external capture factory whose device switchCamera later reaches.
        ZegoExternalVideoCapture.setVideoCaptureFactory(mYmVideoCaptureFactory, 0);
        ZegoLiveRoom.setUser(imei, imei);
        ZegoLiveRoom.setAudioDeviceMode(2);
        mZegoLiveRoom = new ZegoLiveRoom();
        ZegoAvConfig config = new ZegoAvConfig(2);
        config.setVideoCaptureResolution(640, 480);
        config.setVideoEncodeResolution(640, 480);
        mZegoLiveRoom.setAVConfig(config);
        mZegoLiveRoom.setLatencyMode(4);
        // Shared with onReveiverInitMessage; both use it only to log elapsed milliseconds.
        mRecordTime = System.currentTimeMillis();
        LogHelper.getInstance().d("rtcTag", "开始初始化即构sdk-->> ");
        // On a non-zero code the SDK is uninitialised and initZegoSdk runs again after 2500 ms.
        // Each retry builds a new ZegoLiveRoom and replaces mZegoLiveRoom, and retries continue
        // until a success sets isInitSuccess.
        mZegoLiveRoom.initSDK(appID, appSign, new IZegoInitSDKCompletionCallback() {
            @Override
            public void onInitSDK(int errorCode) {
                if (errorCode == 0) {
                    LogHelper.getInstance().d("rtcTag", "初始化成功 ");
                    LogHelper.getInstance().d("rtcTag", "初始化成功消耗时间：" + (System.currentTimeMillis() - mRecordTime));
                    isInitSuccess = true;
                } else {
                    mZegoLiveRoom.unInitSDK();
                    LogHelper.getInstance().d("rtcTag", "初始化失败 :" + errorCode);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogHelper.getInstance().d("rtcTag", "重新初始化sdk ");
                            initZegoSdk();
                        }
                    }, 2500);
                }
            }
        });
        // Attached right after the initSDK call, without waiting for its completion callback.
        mZegoLiveRoom.setZegoRoomCallback(mZegoRoomCallback);
    }

    private IZegoRoomCallback mZegoRoomCallback = new IZegoRoomCallback() {
        @Override
        public void onKickOut(int errorCode, String roomID) {
            LogHelper.getInstance().d("rtcTag", "onKitckout");
            mConnectState = STATE_DISCONNECT;
            isConnectToSomeOne = false;
            disConnect();
        }

        @Override
        public void onDisconnect(int errorCode, String roomID) {
            LogHelper.getInstance().d("rtcTag", "onDisconnect");
            mConnectState = STATE_DISCONNECT;
            isConnectToSomeOne = false;
            disConnect();
        }

        @Override
        public void onReconnect(int errorCode, String roomID) {
            LogHelper.getInstance().d("rtcTag", "onReconnect 重连");
        }

        @Override
        public void onTempBroken(int errorCode, String roomID) {
            LogHelper.getInstance().d("rtcTag", "onTempBroken ，与 server 中断，SDK会尝试自动重连.");
        }

        @Override
        public void onStreamUpdated(int type, ZegoStreamInfo[] listStream, String roomID) {
            LogHelper.getInstance().d("rtcTag", "onStreamUpdated:" + type + "  人数：" + listStream.length);
            // 2002: streams deleted, 2001: streams added
            if (type == 2002) {
                // Any deletion ends the whole session: the listed streams are stopped first, then
                // disConnect stops the remaining ones and logs out.
                LogHelper.getInstance().d("rtcTag", "app 端退出直播房间");
                deleteStreamList(listStream);
                mConnectState = STATE_DISCONNECT;
                isConnectToSomeOne = false;
                disConnect();
            } else if (type == 2001) {
                LogHelper.getInstance().d("rtcTag", "app 端进入直播房间");
                addStreamList(listStream);
            }
        }

        @Override
        public void onStreamExtraInfoUpdated(ZegoStreamInfo[] zegoStreamInfos, String s) {

        }

        @Override
        public void onRecvCustomCommand(String s, String s1, String s2, String s3) {

        }
    };

    @Override
    public void onReveiverInitMessage(JSONObject data) {

        // Checks run in order. Exhausted mobile data without Wi‑Fi replies 1004, an SDK not ready
        // replies 1007, and an existing session replies 1000 without a new login. Example: with
        // the SIM out of data but Wi‑Fi available, the request goes on.
        if (isSimDataOut && !DeviceInfoUtils.isWifiAvailable(mEngineService)) {
            sendStartCamReply(data, CODE_MOBILE_DATA_OUT);
            return;
        }
        if (!isInitSuccess) {
            sendStartCamReply(data, CODE_SDK_INIT_ERROR);
            return;
        }

        if (mConnectState == STATE_CONNECTING) {
            LogHelper.getInstance().d("rtcTag", "current state is STATE_CONNECTING,no need to relogin Room");
            sendStartCamReply(data, CODE_SUCCESS);
            return;
        }
        if (mConnectState == STATE_CONNECTED) {
            LogHelper.getInstance().d("rtcTag", "current state is STATE_CONNECTED,no need to relogin Room");
            sendStartCamReply(data, CODE_SUCCESS);
            return;
        }

        // Setting CONNECTING before the login means a second init message arriving while the login
        // is pending gets a 1000 reply and no second login.
        mConnectState = STATE_CONNECTING;
        sendStartCamReply(data, CODE_SUCCESS);
        // After 25 * 1000 = 25000 ms, the timeout task tears the session down unless at least one
        // peer stream has started playing by then. An earlier session's timeout is dropped first.
        mHandler.removeCallbacks(mConnectTimeoutTask);
        mHandler.postDelayed(mConnectTimeoutTask, 25 * 1000);
        // The room ID matches the user ID set in initZegoSdk.
        final String roomId = DeviceInfoUtils.getIMEI(mEngineService);
        mRecordTime = System.currentTimeMillis();
        LogHelper.getInstance().d("rtcTag", "开始登录房间:" + roomId);
        mZegoLiveRoom.loginRoom(roomId, 2, new IZegoLoginCompletionCallback() {
            @Override
            public void onLoginCompletion(int errorCode, ZegoStreamInfo[] listStream) {
                LogHelper.getInstance().d("rtcTag", "登录房间成功消耗时间：" + (System.currentTimeMillis() - mRecordTime));
                if (errorCode == 0 && mConnectState != STATE_CONNECTING) {
                    // The session was torn down while the login was pending: leave the room again.
                    mZegoLiveRoom.logoutRoom();
                } else if (errorCode == 0) {
                    // Plays the peers already in the room, marks the session connected, and
                    // publishes under a fresh random UUID stream ID. The IM callback is attached
                    // only now, so remote commands are handled only inside a logged-in session.
                    addStreamList(listStream);
                    mConnectState = STATE_CONNECTED;
                    isLoginRoom = true;
                    LogHelper.getInstance().d("rtcTag", "登录房间成功 roomId :" + roomId + " 房间当前人数：" + listStream.length);
                    mZegoLiveRoom.startPublishing(UUID.randomUUID().toString(), "preview", 0);
                    mZegoLiveRoom.setZegoIMCallback(mIZegoIMCallback);
                } else {
                    // The timeout is still pending; when it fires, isLoginRoom is false, so
                    // disConnect only logs.
                    mConnectState = STATE_DISCONNECT;
                    LogHelper.getInstance().d("rtcTag", "登录房间失败, stateCode : " + errorCode);
                }
            }
        });
    }

    private void addStreamList(ZegoStreamInfo[] streamIdList) {
        // A null or empty list changes nothing and leaves isConnectToSomeOne false. Logging into
        // an empty room therefore keeps the timeout armed until a 2001 update adds a stream.
        if (mZegoLiveRoom == null || streamIdList == null || streamIdList.length <= 0) return;
        for (ZegoStreamInfo item : streamIdList) {
            mZegoLiveRoom.startPlayingStream(item.streamID, null);
            mCurrentPlayStream.add(item.streamID);
        }
        isConnectToSomeOne = true;
    }

    private void deleteStreamList(ZegoStreamInfo[] streamIdList) {
        // Same guards as addStreamList; isConnectToSomeOne is not changed here because the caller
        // tears down right after.
        if (mZegoLiveRoom == null || streamIdList == null || streamIdList.length <= 0) return;
        for (ZegoStreamInfo item : streamIdList) {
            mZegoLiveRoom.stopPlayingStream(item.streamID);
            mCurrentPlayStream.remove(item.streamID);
        }
    }

    private void switchCamera() {
        // Does nothing until the factory has created its capture device.
        if (mYmVideoCaptureFactory == null || mYmVideoCaptureFactory.getYmVideoCaptureDevice() == null)
            return;

        mYmVideoCaptureFactory.getYmVideoCaptureDevice().switchCam();
    }

    private void setAudioEnabled(boolean isEnable) {
        // The flag is stored first, then the speaker is switched to match.
        this.isEnableVoice = isEnable;
        if (isEnableVoice)
            mZegoLiveRoom.enableSpeaker(true);
        else
            mZegoLiveRoom.enableSpeaker(false);
    }

    Runnable mConnectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // nothing to do if a peer stream is already being played
            if (isConnectToSomeOne)
                return;

            // No peer stream started within 25 s: reset the flags and tear down.
            mConnectState = STATE_DISCONNECT;
            isConnectToSomeOne = false;
            LogHelper.getInstance().d("rtcTag", "connect time out************************************ now disconnect!!!!!!!!!!!!!!!!!");
            disConnect();
        }
    };

    @Override
    public void onLiveStop() {
        LogHelper.getInstance().d("rtcTag", "onLiveStop--------");
        mConnectState = STATE_DISCONNECT;
        isConnectToSomeOne = false;
        disConnect();
    }

    /**
     * Leaves mConnectState and the pending timeout untouched; callers set the state before
     * calling. It stops publishing, stops and clears every played stream, then logs out, and does
     * so only while logged in.
     */
    private void disConnect() {
        if (mZegoLiveRoom == null) return;
        if (isLoginRoom) {
            mZegoLiveRoom.stopPublishing();
            if (!mCurrentPlayStream.isEmpty()) {
                for (String key : mCurrentPlayStream) {
                    mZegoLiveRoom.stopPlayingStream(key);
                }
                mCurrentPlayStream.clear();
            }
            mZegoLiveRoom.logoutRoom();
            isLoginRoom = false;
        }

        LogHelper.getInstance().d("rtcTag", "直播结束，释放资源 ");
    }

    /**
     * Start time in milliseconds for the init and login duration logs.
     */
    private long mRecordTime;
    private IZegoIMCallback mIZegoIMCallback = new IZegoIMCallback() {
        @Override
        public void onRecvRoomMessage(String roomID, ZegoRoomMessage[] roomMessageList) {
            // A null or empty batch is ignored.
            if (roomMessageList == null || roomMessageList.length <= 0) return;
            for (ZegoRoomMessage item : roomMessageList) {
                // text messages of category 2 carry remote commands
                if (item.messageType == 1 && item.messageCategory == 2) {
                    if (!TextUtils.isEmpty(item.content)) {
                        try {
                            LogHelper.getInstance().d("rtcTag", "Got msg: " + item.content + " over ");
                            JSONObject jsonObject = new JSONObject(item.content);
                            // A missing "command" yields an empty string.
                            String command = jsonObject.optString("command");
                            if (TextUtils.isEmpty(command))
                                return;
                            switch (command) {
                                case "enableVoice": {
                                    // A missing "params" counts as 1, and any value other than 1
                                    // turns the speaker off. For example,
                                    // {"command":"enableVoice","params":0} disables it.
                                    int isEnable = jsonObject.optInt("params", 1);
                                    setAudioEnabled(isEnable == 1);
                                }
                                break;
                                case "switchCam": {
                                    switchCamera();
                                }
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        @Override
        public void onRecvBigRoomMessage(String s, ZegoBigRoomMessage[] zegoBigRoomMessages) {

        }

        @Override
        public void onUpdateOnlineCount(String s, int i) {

        }

        @Override
        public void onUserUpdate(ZegoUserState[] zegoUserStates, int i) {

        }

        @Override
        public void onRecvConversationMessage(String s, String s1, ZegoConversationMessage zegoConversationMessage) {

        }
    };


    @Override
    public void setRemoteId(String deviceId) {
        // Stores the remote device ID given through the SignalingEvent interface.
        this.mRemoteDeviceId = deviceId;
    }

    private void sendStartCamReply(JSONObject receiverMsg, int errorCode) {
        // Without the received message there is no sender or commandRandom to echo, so no reply is
        // sent.
        if (receiverMsg == null) return;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("from", DeviceInfoUtils.getIMEI(mEngineService));
            // Addresses the reply to the sender of the init message and echoes its commandRandom;
            // either field defaults to an empty string when absent.
            jsonObject.put("to", receiverMsg.optString("from", ""));
            jsonObject.put("commandRandom", receiverMsg.optString("commandRandom", ""));
            jsonObject.put("code", errorCode);
            jsonObject.put("apkVersion", DeviceInfoUtils.getApkVersion());
            jsonObject.put("previewScheme", "zego");
            Intent intentSignalingReply = new Intent();
            intentSignalingReply.setAction("action_signaling_send_message");
            intentSignalingReply.putExtra("key_signaling_send_message_id", "startCamAck");
            intentSignalingReply.putExtra("key_params", new Data(jsonObject));
            // Passed to the other controllers as action_signaling_send_message with the message ID
            // startCamAck.
            sendIntentToOtherController(intentSignalingReply);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

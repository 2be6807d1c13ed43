/*
 * Stand-in for the Zego LiveRoom video SDK (not served by any registry): only the members this
 * project calls. A plain in-memory room so the controller code runs; see the README.
 *
 * The room lives in this JVM. Callbacks arrive on the main looper, as the SDK delivers them. The
 * peer* methods let a caller in the same JVM play the room's other side (the phone).
 */
package com.zego.zegoliveroom;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zego.zegoavkit2.ZegoExternalVideoCapture;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.callback.im.IZegoIMCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ZegoLiveRoom {

    public interface SDKContextEx {
        String getSoFullPath();

        long getLogFileSize();

        String getLogPath();

        Application getAppContext();
    }

    /** The code initSDK answers with (0 = success); a setting of the stand-in. */
    public static volatile int initErrorCode = 0;

    private static SDKContextEx sContext;
    private static String sUserId;
    private static ZegoLiveRoom sLoggedIn;
    private static String sRoomId;
    private static int sLoginCount;
    private static String sPublishedStream;
    private static final List<String> sPeerStreams = new ArrayList<>();
    private static final Set<String> sPlaying = new LinkedHashSet<>();
    private static boolean sSpeakerOn = true;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mInitialised;
    private IZegoRoomCallback mRoomCallback;
    private IZegoIMCallback mIMCallback;

    public static void setSDKContext(SDKContextEx context) {
        sContext = context;
    }

    /**
     * An empty body: the test-environment flag is ignored in this stub, while the real SDK uses it
     * to pick its test or production environment.
     */
    public static void setTestEnv(boolean testEnv) {
    }

    /**
     * The user name is dropped in this stub; only the user ID is kept, and loginRoom fails with -1
     * until it is set.
     */
    public static synchronized void setUser(String userId, String userName) {
        sUserId = userId;
    }

    public static void setAudioDeviceMode(int mode) {
    }

    /**
     * Returns true for any non-null config without applying it, unlike the real SDK.
     */
    public boolean setAVConfig(ZegoAvConfig config) {
        return config != null;
    }

    public void setLatencyMode(int mode) {
    }

    /**
     * appID and appSign are never checked in this stub; the result code comes only from
     * initErrorCode, whereas the real SDK authenticates the app with them.
     */
    public boolean initSDK(long appID, byte[] appSign, final IZegoInitSDKCompletionCallback callback) {
        if (sContext == null || sContext.getAppContext() == null) {
            return false;
        }
        final int code = initErrorCode;
        mInitialised = code == 0;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onInitSDK(code);
            }
        });
        return true;
    }

    public boolean unInitSDK() {
        mInitialised = false;
        return true;
    }

    public void setZegoRoomCallback(IZegoRoomCallback callback) {
        mRoomCallback = callback;
    }

    public void setZegoIMCallback(IZegoIMCallback callback) {
        mIMCallback = callback;
    }

    public boolean loginRoom(final String roomID, int role, final IZegoLoginCompletionCallback callback) {
        final int code;
        final ZegoStreamInfo[] streams;
        synchronized (ZegoLiveRoom.class) {
            if (mInitialised && sUserId != null) {
                sLoggedIn = this;
                sRoomId = roomID;
                sLoginCount++;
                code = 0;
            } else {
                code = -1;
            }
            streams = toInfos(sPeerStreams);
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onLoginCompletion(code, streams);
            }
        });
        return true;
    }

    public boolean logoutRoom() {
        synchronized (ZegoLiveRoom.class) {
            if (sLoggedIn == this) {
                sLoggedIn = null;
                sRoomId = null;
            }
        }
        return true;
    }

    public boolean startPublishing(String streamID, String title, int flag) {
        synchronized (ZegoLiveRoom.class) {
            if (sLoggedIn != this) {
                return false;
            }
            sPublishedStream = streamID;
        }
        ZegoExternalVideoCapture.startCapture(streamID);
        return true;
    }

    public boolean stopPublishing() {
        synchronized (ZegoLiveRoom.class) {
            sPublishedStream = null;
        }
        ZegoExternalVideoCapture.stopCapture();
        return true;
    }

    /**
     * The view is ignored in this stub, so nothing is rendered, while the real SDK draws the
     * played stream into it; success also needs a joined peer stream that is not already playing.
     */
    public boolean startPlayingStream(String streamID, View view) {
        synchronized (ZegoLiveRoom.class) {
            return sLoggedIn == this && sPeerStreams.contains(streamID) && sPlaying.add(streamID);
        }
    }

    public boolean stopPlayingStream(String streamID) {
        synchronized (ZegoLiveRoom.class) {
            return sPlaying.remove(streamID);
        }
    }

    /**
     * Only records the flag read by speakerOn(); this stub changes no audio output, unlike the
     * real SDK.
     */
    public boolean enableSpeaker(boolean enable) {
        synchronized (ZegoLiveRoom.class) {
            sSpeakerOn = enable;
        }
        return true;
    }

    // ---- the room's other side, for a caller in the same JVM ----

    public static void peerJoin(String streamID) {
        synchronized (ZegoLiveRoom.class) {
            sPeerStreams.add(streamID);
        }
        postStreamUpdate(2001, streamID);
    }

    public static void peerLeave(String streamID) {
        synchronized (ZegoLiveRoom.class) {
            sPeerStreams.remove(streamID);
        }
        postStreamUpdate(2002, streamID);
    }

    /** A text command (type 1, category 2) from the peer to the room. */
    public static void peerCommand(String content) {
        final ZegoRoomMessage message = new ZegoRoomMessage();
        message.messageType = 1;
        message.messageCategory = 2;
        message.content = content;
        postToRoom((room, roomId) -> {
            if (room.mIMCallback != null) {
                room.mIMCallback.onRecvRoomMessage(roomId, new ZegoRoomMessage[]{message});
            }
        });
    }

    /** The server kicks the device out (kick) or drops its connection. */
    public static void peerKick(final boolean kick) {
        postToRoom((room, roomId) -> {
            if (room.mRoomCallback == null) {
                return;
            }
            if (kick) {
                room.mRoomCallback.onKickOut(0, roomId);
            } else {
                room.mRoomCallback.onDisconnect(0, roomId);
            }
        });
    }

    public static synchronized String loggedInRoom() {
        return sRoomId;
    }

    public static synchronized int loginCount() {
        return sLoginCount;
    }

    public static synchronized String publishedStream() {
        return sPublishedStream;
    }

    public static synchronized List<String> playingStreams() {
        return new ArrayList<>(sPlaying);
    }

    public static synchronized boolean speakerOn() {
        return sSpeakerOn;
    }

    private static void postStreamUpdate(final int type, String streamID) {
        final ZegoStreamInfo[] streams = {new ZegoStreamInfo(streamID)};
        postToRoom((room, roomId) -> {
            if (room.mRoomCallback != null) {
                room.mRoomCallback.onStreamUpdated(type, streams, roomId);
            }
        });
    }

    private interface RoomEvent {
        void deliver(ZegoLiveRoom room, String roomId);
    }

    /** Delivers an event on the main looper to the instance logged in now, if any. */
    private static void postToRoom(final RoomEvent event) {
        final ZegoLiveRoom room;
        final String roomId;
        synchronized (ZegoLiveRoom.class) {
            room = sLoggedIn;
            roomId = sRoomId;
        }
        if (room != null) {
            room.mMainHandler.post(() -> event.deliver(room, roomId));
        }
    }

    private static ZegoStreamInfo[] toInfos(List<String> ids) {
        ZegoStreamInfo[] infos = new ZegoStreamInfo[ids.size()];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = new ZegoStreamInfo(ids.get(i));
        }
        return infos;
    }
}

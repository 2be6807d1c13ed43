/*
 * Keeps one socket.io connection from the device to a signaling server whose URL comes from config
 * and follows its changes. Once the socket connects, the device registers; a successful
 * registration triggers a heartbeat carrying device, OBD and ACC state, and later heartbeats come
 * from a periodic broadcast, each waiting up to 30 s for its ack. Socket listeners update
 * mConnectState, which heartbeatRun and connectivity broadcasts read to choose between sending,
 * waiting and calling reConnectSingnalService, the one guarded path that closes the socket and
 * connects again 3 s later. Server messages, ask requests and acks reach other controllers as
 * intents posted on the main looper, and other controllers send messages through the
 * action_signaling_send_message intent. onCreate builds the handler and starts the first connect;
 * onDestroy closes the socket and drops pending work.
 */
package com.ym.ecpark.live.module.signaling;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ym.ecpark.common.log.manager.LogHelper;
import com.ym.ecpark.live.commons.Data;
import com.ym.ecpark.live.commons.DeviceInfoUtils;
import com.ym.ecpark.live.commons.SharePreferenceUtil;
import com.ym.ecpark.live.commons.ThreadManager;
import com.ym.ecpark.live.commons.WakeLockManager;
import com.ym.ecpark.live.commons.util.SystemPropertiesTool;
import com.ym.ecpark.live.framework.AbstractController;
import com.ym.ecpark.live.module.config.ConfigManager;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.transports.WebSocket;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

public class SignalingServiceController extends AbstractController {
    
    /**
     * 信令服务器的URL
     */
    private volatile String mSignalServiceUrl = "";
    
    /**
     * The result code checked in two places: the heartbeat ack must be this Integer, and the
     * registerDevice ack must carry it as resultCode. Any other value counts as a failure.
     */
    public final static int SUCCESS = 1000;
    //未知错误
    public final static int ERROR_SERVICE_ERROR = 1003;
    
    /**
     * Values held in mConnectState. Socket listeners and close() write it, and heartbeatRun and
     * the connectivity case read it to decide whether to wait, reconnect or send.
     */
    private final static int STATE_CONNECTING = 1;
    private final static int STATE_CONNECTED = 2;
    private final static int STATE_DISCONNECT = 3;
    
    /**
     * 设备注册类型
     */
    public enum RegisterType {
        /**
         * getType gives the int sent as registerType in registerDevice. Only TERMINAL is used
         * here, through mRegisterType.
         */
        TERMINAL(1), USER(2);
        private int type;
        
        RegisterType(int type) {
            this.type = type;
        }
        
        public int getType() {
            return type;
        }
    }
    
    /**
     * Main-looper handler created in onCreate. It runs the ack timeout, the delayed reconnect and
     * every sendEvent post, so those need onCreate to have run first.
     */
    private Handler mMainHandler;
    private RegisterType mRegisterType = RegisterType.TERMINAL;
    /**
     * Sent as ot in each heartbeat. It is read once in onCreate and afterwards set only by OBD
     * broadcasts with key 10001.
     */
    private boolean mObdState = false;
    /**
     * Written from socket callbacks and read during intent handling, hence volatile.
     * connectToSignalService never sets CONNECTING, so a socket that is still opening counts as
     * DISCONNECT until its connect event arrives.
     */
    private volatile int mConnectState = STATE_DISCONNECT;
    /**
     * Cleared when a heartbeat is emitted and set again only by a SUCCESS ack. The timeout
     * runnable uses it to tell a missed ack from one already handled.
     */
    private volatile boolean mHasAck = true;
    /**
     * True from the emit until a SUCCESS ack or the timeout. A second heartbeatRun in that window
     * skips sending, so timeouts and wake locks do not pile up.
     */
    private volatile boolean isHeartBeating = false;
    private static final int ACK_TIME = 30000;//等待心跳ack的超时时间
    
    /**
     * Counts consecutive heartbeat timeouts. A SUCCESS ack resets it, and so does the timeout that
     * starts a reconnect.
     */
    private volatile int mFaildAckCount = 0;

    
    /**
     * 信令服务器连接
     */
    private Socket client;
    /**
     * 服务器给进行ID
     */
    private String mSelfSocketId;
    
    /**
     * Posted 30 s after each heartbeat emit and removed by a SUCCESS ack. Example: starting at 0,
     * the first two timeouts raise the count to 1 and then 2, and the third consecutive timeout
     * resets it and reconnects. The heartbeat's wake lock is released here only when the ack is
     * still missing, so it is released once per heartbeat.
     */
    Runnable mHeartBeatTimeoutRunnable = new Runnable() {
        
        @Override
        public void run() {
            // Cleared in every case so the next broadcast can send again, including after a
            // non-SUCCESS ack that left mHasAck false.
            isHeartBeating = false;
            if (!mHasAck) {
                if (mFaildAckCount >= 2) {
                    mFaildAckCount = 0;
                    LogHelper.getInstance().d("rtcTag", "ack runnable time out ,do not receive ack count is " + mFaildAckCount + " ,reconnecting !!");
                    reConnectSingnalService();
                } else {
                    mFaildAckCount = mFaildAckCount + 1;
                    LogHelper.getInstance().d("rtcTag", "ack runnable time out ,do not receive ack now count is " + mFaildAckCount);
                }
                WakeLockManager.getInstance().release();
            }
        }
    };
    
    
    //重连中的标志位，防止重复发起重连
    private volatile boolean mStartReconnecting = false;

    @Override
    public String getControllerName() {
        return "Controller_SignalingService";
    }
    
    @Override
    public void onCreate() {
        mMainHandler = new Handler(Looper.getMainLooper());
        // Read here so mSignalServiceUrl already holds the stored config value before the
        // background task runs.
        mSignalServiceUrl = ConfigManager.getInstance().getString("singnlingServer", mSignalServiceUrl);
        //监听信令URL变化
        ConfigManager.getInstance().addOnConfigChangeListener("singnlingServer", new ConfigManager.OnConfigChangeListener() {
            
            @Override
            public void onConfigChange(String key, String oldValue, String newValue) {
                // Empty values and repeats of the current URL are ignored, so only a real change
                // closes the socket. The reconnect then uses the new URL, because
                // connectToSignalService reads the field at connect time.
                if ("singnlingServer".equals(key) && !TextUtils.isEmpty(newValue) && !mSignalServiceUrl.equals(newValue)) {
                    mSignalServiceUrl = newValue;
                    LogHelper.getInstance().d("rtcTag", " signnalServiceUrl change ,need reConnecting ! new url is  : " + newValue);
                    reConnectSingnalService();
                }
            }
        });
        // The wake lock covers the synchronous config refresh and the first connect on the
        // background thread, and is released once they return.
        WakeLockManager.getInstance().acquire();
        // Runs off the calling thread because updateNetworkSync waits for the refresh before the
        // first connect can use its URL.
        ThreadManager.post(ThreadManager.THREAD_BACKGROUND, new Runnable() {
            @Override
            public void run() {
                try {
                    //第一次连接前先更新配置中的URL
                    ConfigManager.getInstance().updateNetworkSync();
                    // The URL read above comes from the config before the network refresh;
                    // this read picks up the refreshed value.
                    mSignalServiceUrl = ConfigManager.getInstance().getString("singnlingServer", mSignalServiceUrl);
                    connectToSignalService();
                } finally {
                    // The finally block releases the lock even if the refresh or the connect
                    // throws.
                    WakeLockManager.getInstance().release();
                }
            }
        });
        //OBD状态只能在开机时判断一次，如果广播进行了改变，将会通过广播进行设置
        mObdState = DeviceInfoUtils.getObdState(mEngineService);
    }
    
    @Override
    public List<String> getRegisterIntentActionList() {
        // Every action listed here is dispatched in handlerIntent. A new action also needs a case
        // there; the switch has no default, so an action without a case is ignored.
        ArrayList<String> actionList = new ArrayList<String>();
        //主要监听外部发送来的事件，即其他控制器想要向信令服务器发送的消息
        actionList.add("action_signaling_send_message");
        //监听定时发送的心跳广播
        actionList.add("action_heart_beat");
        //acc 状态变化
        actionList.add("com.intent.action.ACTION_ACC_STATE");
        //obd 状态变化
        actionList.add("COM.YM.ECPARK.BROADCAST.OBDSEND");
        //网络变化
        actionList.add(ConnectivityManager.CONNECTIVITY_ACTION);
        return actionList;
    }
    
    @Override
    public void handlerIntent(Intent intent) {
        switch (intent.getAction()) {
            //发送数据的请求
            case "action_signaling_send_message":
                // -1 marks a send without an ack. It covers both a missing extra and an explicit
                // -1, and such a message is emitted with no callback.
                int requestCode = intent.getIntExtra("key_signaling_ack_request_code", -1);
                String id = intent.getStringExtra("key_signaling_send_message_id");
                // The payload comes wrapped in Data, and its data field is cast to JSONObject. A
                // missing payload becomes null, and both send methods then drop the message.
                Serializable data = intent.getSerializableExtra("key_params");
                if (requestCode != -1) {
                    //带ack的请求
                    sendToRemoteWithAck(id, requestCode, (data != null ? (JSONObject) ((Data) data).data : null));
                } else {
                    //不带ACK 的请求
                    sendToRemote(id, (data != null ? (JSONObject) ((Data) data).data : null));
                }
                break;
            //系统heartbeat 定时广播
            case "action_heart_beat":
                LogHelper.getInstance().d("rtcTag", "\u6536\u5230\u7cfb\u7edf\u7684\u5fc3\u8df3\u5e7f\u64ad\uff0c\u5f00\u59cb\u5fc3\u8df3\u68c0\u67e5");
                heartBeatRun();
                break;
            case "com.intent.action.ACTION_ACC_STATE":
                // ACC state is only read and logged here. The heartbeat reads it again each time
                // it runs.
                boolean acc = DeviceInfoUtils.getAccState(mEngineService);
                LogHelper.getInstance().d("rtcTag", "acc status change ,the status is :" + acc);
                break;
            case "COM.YM.ECPARK.BROADCAST.OBDSEND":
                int key = intent.getIntExtra("key", -1);
                int value = intent.getIntExtra("value", 0);
                // Only key 10001 is acted on; other keys leave mObdState unchanged. value 1 sets
                // it true and any other value sets it false.
                switch (key) {
                    case 10001:
                        //obd 插拔广播
                        LogHelper.getInstance().d("rtcTag", " obd state change : " + (value == 1 ? "\u8fde\u4e0a" : "\u65ad\u5f00\u8fde\u63a5"));
                        mObdState = (value == 1);
                        //obd 的状态变化立即进行一次心跳上报
                        LogHelper.getInstance().d("rtcTag", "obd state change,now heartBeat!");
                        heartBeatRun();
                        break;
                }
                
                break;
            case ConnectivityManager.CONNECTIVITY_ACTION:
                // Only a change to an available network can start a reconnect. Losing the network
                // is only logged here.
                if (DeviceInfoUtils.isNetworkAvailable(mEngineService)) {
                    //网络可用
                    if (mConnectState == STATE_CONNECTED) {
                        LogHelper.getInstance().d("rtcTag", "network change avaiable!but connect is connected,do nothing");
                    } else if (mConnectState == STATE_CONNECTING) {
                        LogHelper.getInstance().d("rtcTag", "network change avaiable!but connect is connecting ,do nothing");
                    } else {
                        //连接已断开，网络可用后重新连接
                        LogHelper.getInstance().d("rtcTag", "network change avaiable!but connect is disconnect ,reconnect");
                        // Goes through reConnectSingnalService, so several connectivity broadcasts
                        // within its 3 s delay start only one reconnect.
                        reConnectSingnalService();
                    }
                } else {
                    //网络不可用,仅记录
                    LogHelper.getInstance().d("rtcTag", "network change disconnect!!!!");
                }
                break;
        }
        
    }
    
    /**
     * Sends one heartbeat when connected and otherwise works on the connection. It is called by
     * the periodic broadcast, by OBD changes and after a successful registration. Each heartbeat
     * holds a wake lock until its SUCCESS ack or its 30 s timeout releases it.
     */
    public void heartBeatRun() {
        boolean acc = DeviceInfoUtils.getAccState(mEngineService);
        LogHelper.getInstance().d("rtcTag", "mHeartBeat run!!!!!!!now acc state is :" + acc + "  the Network state is :" + DeviceInfoUtils.isNetworkAvailable(mEngineService));
        //连接正常的时候才进行上报
        if (mConnectState == STATE_CONNECTING) {
            LogHelper.getInstance().d("rtcTag", "heartbeat run, is connecting ,so continue heartbeat");
            return;
        } else if (mConnectState == STATE_DISCONNECT) {
            //如果是disconnect 状态进行重连
            LogHelper.getInstance().d("rtcTag", "heartbeat run, disconnect");
            reConnectSingnalService();
            return;
        }
        //之前的请求没返回，跳过
        if (isHeartBeating) {
            LogHelper.getInstance().d("rtcTag", "now is HeartBeating not heartbeat again ");
            return;
        }
        isHeartBeating = true;
        //上报
        WakeLockManager.getInstance().acquire();
        try {
            // What each key carries: di is the IMEI, oe the stored esn, sv the ro.custom_version
            // property, ot and at are OBD and ACC as "1" or "0", apv the APK version and ov the
            // stored firmware_version_no.
            JSONObject message = new JSONObject();
            message.put("di", DeviceInfoUtils.getIMEI(mEngineService));
            message.put("oe", SharePreferenceUtil.getInstance().getString("esn"));
            message.put("sv", SystemPropertiesTool.get("ro.custom_version"));
            //obd 硬件在线状态
            message.put("ot", mObdState ? "1" : "0");
            //acc 硬件在线状态
            message.put("at", DeviceInfoUtils.getAccState(mEngineService) ? "1" : "0");
            //版本名称
            message.put("apv", DeviceInfoUtils.getApkVersion());
            //固件版本号
            message.put("ov", SharePreferenceUtil.getInstance().getString("firmware_version_no"));
            LogHelper.getInstance().d("rtcTag", "heartBeat message send,message length is " + message.toString().getBytes().length + "  message origin is:" + message.toString());
            // mHasAck is cleared and the timeout posted before the emit, so an ack that arrives
            // right away still finds the runnable to remove.
            mHasAck = false;
            mMainHandler.postDelayed(mHeartBeatTimeoutRunnable, ACK_TIME);
            client.emit("heartbeat", message, new Ack() {
                @Override
                public void call(Object... args) {
                    LogHelper.getInstance().d("rtcTag", "heartBeat ack receive!");
                    
                    // Only an Integer equal to SUCCESS ends the heartbeat early. An Exception,
                    // another code, another type or no arguments all leave the state as it is, so
                    // the 30 s timeout later counts a miss and releases the wake lock.
                    if (args != null && args.length > 0) {
                        if (args[0] instanceof Exception) {
                            LogHelper.getInstance().d("rtcTag", " heartBeat ack error ");
                            ((Exception) args[0]).printStackTrace();
                            return;
                        } else if (args[0] instanceof Integer) {
                            int resultCode = (Integer) args[0];
                            LogHelper.getInstance().d("rtcTag", " heartBeat ack: " + resultCode);
                            if (resultCode != SUCCESS) {
                                LogHelper.getInstance().d("rtcTag", " heartBeat ack error ");
                                return;
                            } else {
                                LogHelper.getInstance().d("rtcTag", " heartBeat ack success!");
                                mHasAck = true;
                                isHeartBeating = false;
                                mFaildAckCount = 0;
                                // Removing the pending timeout stops it from counting a miss or
                                // releasing the wake lock a second time.
                                mMainHandler.removeCallbacks(mHeartBeatTimeoutRunnable);
                                WakeLockManager.getInstance().release();
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            // No ack will come: the timeout must not release the lock again, and the next
            // heartbeat may go out.
            mMainHandler.removeCallbacks(mHeartBeatTimeoutRunnable);
            isHeartBeating = false;
            WakeLockManager.getInstance().release();
            LogHelper.getInstance().d("rtcTag", "send local heartbeat error! " + e.getMessage());
        }
        
        
    }
    
    
    @Override
    public void onDestroy() {
        // close() removes all socket listeners before disconnecting, so no socket event reaches
        // this controller after destroy.
        close();
        // A pending reconnect or heartbeat timeout must not run after destroy; the wake lock that
        // a pending timeout would release is released here.
        if (isHeartBeating && !mHasAck) {
            WakeLockManager.getInstance().release();
        }
        mMainHandler.removeCallbacksAndMessages(null);
        mMainHandler = null;
    }
    
    /**
     * Sets client to null after disconnecting, and the state to disconnected, since the removed
     * listeners no longer report it; the next connect builds a new socket.
     */
    public void close() {
        // Does nothing when there is no socket, and then mConnectState is left unchanged. The
        // reconnect runnable and onDestroy may call it after it has already run.
        if (client != null) {
            // Listeners are removed first so that disconnect() does not fire the disconnect or
            // error listeners for the socket being dropped.
            client.off();
            client.disconnect();
            client = null;
            mConnectState = STATE_DISCONNECT;
        }
    }
    
    /**
     * synchronized together with mStartReconnecting makes concurrent callers from socket callbacks
     * and the main thread collapse into one pending reconnect. The socket closes at once, and a
     * new one is built 3 s later on the main looper.
     */
    private synchronized void reConnectSingnalService() {
        //正在重启，则不再启动重连
        if (mStartReconnecting) {
            LogHelper.getInstance().d("rtcTag", "reConnecting to SingnalService ,not need to start again");
            return;
        }
        mStartReconnecting = true;
        LogHelper.getInstance().d("rtcTag", "reConnectSingnalService ,reConnect on 3 second later!");
        close();//先关闭重新连接
        //重新连接
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before connecting, so a failure during this connect can
                // schedule the next reconnect.
                mStartReconnecting = false;
                // A first connect can start after close() above; it must not stay open beside this one.
                close();
                connectToSignalService();
            }
        }, 3000);
    
    }
    
    
    //信令服务器监听
    private Emitter.Listener onId = new Emitter.Listener() {
        
        // Fires on the server's id event, so other controllers get
        // action_signaling_connect_success here as well as from the connect listener.
        // mSelfSocketId takes connectId, or an empty string if it is absent. A String payload is
        // only logged.
        @Override
        public void call(Object... args) {
            
            //发送事件，其他监听 SignalingService 都可以收到连接成功的消息
            sendEvent("action_signaling_connect_success", -1, null);
            
            if (args != null) {
                if (args.length > 0) {
                    if (args[0] instanceof Exception) {
                        ((Exception) args[0]).printStackTrace();
                        return;
                    } else if (args[0] instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) args[0];
                        LogHelper.getInstance().d("rtcTag", "onId: " + jsonObject.toString());
                        mSelfSocketId = jsonObject.optString("connectId", "");
                    } else if (args[0] instanceof String) {
                        LogHelper.getInstance().d("rtcTag", "onId: " + args[0]);
                    }
                }
            }
        }
        
    };
    //信令服务器监听
    private Emitter.Listener message = new Emitter.Listener() {
        
        @Override
        public void call(Object... args) {
            // Forwards only the first argument, unwrapped, as the payload of
            // action_signaling_message. Any further arguments are dropped.
            sendEvent("action_signaling_message", -1, args == null ? null : args[0]);
        }
        
    };
    //信令服务器监听
    private Emitter.Listener connect = new Emitter.Listener() {
        
        @Override
        public void call(Object... args) {
            //连接成功后，需要注册设备，然后，设备才算注册成功
            LogHelper.getInstance().d("rtcTag", "connect  success");
            // State becomes CONNECTED before registering, so the heartbeatRun started by a
            // successful register ack finds the socket connected.
            mConnectState = STATE_CONNECTED;
            register();
            sendEvent("action_signaling_connect_success", -1, null);
        }
        
    };
    //信令服务器监听
    private Emitter.Listener reConnect = new Emitter.Listener() {
        
        @Override
        public void call(Object... args) {
            // Marking CONNECTING makes heartbeats and network-available broadcasts wait instead of
            // closing the socket while the library retries.
            mConnectState = STATE_CONNECTING;
            LogHelper.getInstance().d("rtcTag", "reConnect");
        }
        
    };
    //信令服务器监听
    private Emitter.Listener reConnecting = new Emitter.Listener() {
        
        @Override
        public void call(Object... args) {
            mConnectState = STATE_CONNECTING;
            LogHelper.getInstance().d("rtcTag", "reConnecting");
        }
        
    };
    //信令服务器监听
    private Emitter.Listener reConnectError = new Emitter.Listener() {
        
        @Override
        public void call(Object... args) {
            // reconnect_error and reconnect_failed only mark DISCONNECT. The next heartbeat or
            // network-available broadcast then starts this class's own reconnect.
            mConnectState = STATE_DISCONNECT;
            LogHelper.getInstance().d("rtcTag", "reConnectError");
        }
        
    };
    //信令服务器监听
    private Emitter.Listener reConnectFaild = new Emitter.Listener() {
        
        @Override
        public void call(Object... args) {
            mConnectState = STATE_DISCONNECT;
            LogHelper.getInstance().d("rtcTag", "reConnectFaild");
        }
        
    };
    //信令服务器监听
    private Emitter.Listener reConnectAttempt = new Emitter.Listener() {
        
        @Override
        public void call(Object... args) {
            // Only logs; the state set by reconnecting is left as it is.
            LogHelper.getInstance().d("rtcTag", "reConnectAttempt");
        }
        
    };
    
    private Emitter.Listener error = new Emitter.Listener() {
        
        @Override
        public void call(Object... args) {
            // Unlike the other failure listeners, error also schedules a reconnect itself after
            // marking DISCONNECT.
            mConnectState = STATE_DISCONNECT;
            LogHelper.getInstance().d("rtcTag", "error  now  the network status  is " + DeviceInfoUtils.isNetworkAvailable(mEngineService));
            if (args != null && args.length > 0) {
                if (args[0] instanceof Exception) {
                    LogHelper.getInstance().d("rtcTag", "error,error message is " + ((Exception) args[0]).getMessage());
                    Writer writer = new StringWriter();
                    PrintWriter pw = new PrintWriter(writer);
                    // Prints every nested cause, but not the top exception, whose message is
                    // logged above. The text is collected into one string so it goes out as a
                    // single log line.
                    for (Throwable cause = ((Exception) args[0]).getCause(); cause != null; cause = cause.getCause()) {
                        cause.printStackTrace(pw);
                    }
                    String threadStackTrace = writer.toString();
                    pw.close();
                    LogHelper.getInstance().d("rtcTag", "cause: " + threadStackTrace);
                }
            }
            reConnectSingnalService();
        }
    };
    //信令服务器监听
    private Emitter.Listener disconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            
            mConnectState = STATE_DISCONNECT;
            LogHelper.getInstance().d("rtcTag", "disconnect ");
        }
        
    };
    
    private Emitter.Listener connectError = new Emitter.Listener() {
        
        @Override
        public void call(Object... args) {
            // connect_error and connect_timeout only mark DISCONNECT. This class does not
            // reconnect until a heartbeat or a network-available broadcast arrives.
            mConnectState = STATE_DISCONNECT;
            LogHelper.getInstance().d("rtcTag", "connectError ");
        }
    };
    
    private Emitter.Listener connectTimeout = new Emitter.Listener() {
        
        @Override
        public void call(Object... args) {
            mConnectState = STATE_DISCONNECT;
            LogHelper.getInstance().d("rtcTag", "connectTimeout ");
            
        }
    };
    //信令服务器监听
    private Emitter.Listener ask = new Emitter.Listener() {
        
        @Override
        public void call(Object... args) {
            // Answers each ask that carries a JSONObject by emitting reply with the current time
            // in milliseconds and the echoed requestId, or an empty string if it is absent. A
            // String or Exception payload gets no reply.
            LogHelper.getInstance().d("rtcTag", "service ack ! ");
            if (args != null) {
                if (args.length > 0) {
                    if (args[0] instanceof Exception) {
                        ((Exception) args[0]).printStackTrace();
                        return;
                        //json类型
                    } else if (args[0] instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) args[0];
                        LogHelper.getInstance().d("rtcTag", "service ack json!: " + jsonObject.toString());
                        String requestId = jsonObject.optString("requestId", "");
                        //回调ack
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("time", System.currentTimeMillis());
                            jo.put("requestId", requestId);
                            // If the client was closed in the meantime, sendToRemote drops the
                            // reply without a trace.
                            sendToRemote("reply", jo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //字符串类型
                    } else if (args[0] instanceof String) {
                        //返回的消息是一个String对象
                        LogHelper.getInstance().d("rtcTag", "service ack string! " + args[0]);
                        
                    }
                }
            }
        }
    };
    
    
    /**
     * Reads mSignalServiceUrl on every call, so a reconnect after a config change uses the new
     * URL. forceNew makes socket.io build a new manager instead of reusing a cached connection,
     * and transports are limited to WebSocket with no polling fallback. reconnectionDelay (2000
     * ms) only affects the library's own reconnects.
     */
    public void connectToSignalService() {
        try {
            IO.Options opts = new IO.Options();
            opts.transports = new String[]{WebSocket.NAME};
            opts.reconnectionDelay = 2000;
            opts.forceNew = true;
            // client is overwritten here. The reconnect runnable calls close() first, so the
            // previous socket does not stay open beside the new one.
            client = IO.socket(mSignalServiceUrl, opts);
        } catch (Exception e) {
            // No socket for this URL: stay disconnected; a heartbeat or a new URL retries.
            e.printStackTrace();
            return;
        }
        // Listeners are attached before connect() so no early event is missed. The connect
        // listener is what leads on to register().
        client.on("id", onId);
        client.on("message", message);
        client.on("ask", ask);
        client.on("disconnect", disconnect);
        client.on("reconnect", reConnect);
        client.on("reconnecting", reConnecting);
        client.on("reconnect_error", reConnectError);
        client.on("reconnect_failed", reConnectFaild);
        client.on("reconnect_attempt", reConnectAttempt);
        client.on("error", error);
        client.on("connect_error", connectError);
        client.on("connect_timeout", connectTimeout);
        client.on("connect", connect);
        client.connect();
        LogHelper.getInstance().d("rtcTag", "connectToSignalService now the url is : " + mSignalServiceUrl);
    }
    
    /**
     * 注册
     */
    private void register() {
        // Sent on every connect with the IMEI and the registerType int. The ack goes to
        // ackHandler, which reconnects on failure.
        try {
            JSONObject message = new JSONObject();
            message.put("deviceId", DeviceInfoUtils.getIMEI(mEngineService));
            message.put("registerType", mRegisterType.getType());
            LogHelper.getInstance().d("rtcTag", "register device : " + DeviceInfoUtils.getIMEI(mEngineService));
            client.emit("registerDevice", message, new Ack() {
                @Override
                public void call(Object... args) {
                    ackHandler(args);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Registration fails on an Exception ack, or on a JSONObject whose resultCode is missing or
     * not SUCCESS; a missing code defaults to ERROR_SERVICE_ERROR. Either failure closes and
     * reconnects. Example: {"resultCode":1000} passes, so register success is broadcast with that
     * object and a heartbeat is sent at once. A String ack is only logged.
     */
    private void ackHandler(Object... args) {
        String type = "registerDevice:";
        if (args != null && args.length > 0) {
            if (args[0] instanceof Exception) {
                LogHelper.getInstance().d("rtcTag", type + " ack error ");
                ((Exception) args[0]).printStackTrace();
                LogHelper.getInstance().d("rtcTag", "register ack error");
                //注册回调失败则重连
                reConnectSingnalService();
                return;
                //json类型
            } else if (args[0] instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) args[0];
                LogHelper.getInstance().d("rtcTag", type + " ack: " + jsonObject.toString());
                int resultCode = jsonObject.optInt("resultCode", ERROR_SERVICE_ERROR);
                if (resultCode != SUCCESS) {
                    LogHelper.getInstance().d("rtcTag", "register ack no success");
                    reConnectSingnalService();
                    return;
                }
                //注册成功后心跳一次，更新obd 和acc 状态
                sendEvent("action_signaling_register_success", -1, jsonObject);
                heartBeatRun();
                
            } else if (args[0] instanceof String) {
                //返回的消息是一个String对象
                LogHelper.getInstance().d("rtcTag", type + " ack: " + args[0]);
            }
        }
        
    }
    
    
    /**
     * 直接向远程发送消息
     */
    private void sendToRemote(String event, final JSONObject data) {
        // Drops the message without reporting it when the event name is empty, the data is null or
        // there is no client.
        if (TextUtils.isEmpty(event) || data == null || client == null) {
            return;
        }
        LogHelper.getInstance().d("rtcTag", "sendToRemote:" + data.toString());
        client.emit(event, data);
    }
    
    /**
     * The ack callback ignores the server's arguments and sends back the original data under the
     * caller's request code. The requester therefore matches a result by its request code and the
     * data it sent.
     */
    private void sendToRemoteWithAck(String event, final int reqeustCode, final JSONObject data) {
        if (TextUtils.isEmpty(event) || data == null || client == null) {
            return;
        }
        LogHelper.getInstance().d("rtcTag", "sendToRemoteWithAck:" + data.toString());
        //带ack回调的消息
        client.emit(event, data, new Ack() {
            @Override
            public void call(Object... args) {
                sendEvent("action_signaling_ack_result", reqeustCode, data);
            }
        });
    }
    
    
    /**
     * Each outgoing intent is built and delivered on the main looper, whatever thread the socket
     * callback ran on. It carries the request code (-1 when there is none) and the payload wrapped
     * in Data under key_params, the same keys handlerIntent reads for send requests.
     */
    private void sendEvent(final String action, final int reqeustCode, final Object data) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction(action);
                Data sendData = new Data();
                sendData.data = data;
                intent.putExtra("key_signaling_ack_request_code", reqeustCode);
                intent.putExtra("key_params", sendData);
                sendIntentToOtherController(intent);
            }
        });
        
        
    }

    /**
     * 接受所有主机名的校验器
     */
    public static class TrustAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }
    
    /**
     * 信任所有证书的TrustManager
     */
    public static class TrustAllManager implements X509TrustManager {
        
        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }
        
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }
        
        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    
    }
    

}

/*
 * Receives frames from a bound service through a shared memory region and delivers them to one
 * IYUVCallback, either unchanged, scaled, converted or encoded by AvcEncoder. init binds the
 * service; once it connects, the manager registers an IClientLinsener stub, and each success
 * notification posts MSG_FRAME to a worker HandlerThread. processFrame maps the service's
 * descriptor if startYUV has not already done so. It then reads a one-byte ready flag at offset 0
 * and the frame after it, processes the frame according to yuvType and yuvSize, and writes the
 * flag back to 0. startYUV arms a 20-second keep-alive on the main looper; a delivered frame
 * cancels it, and otherwise it calls startYUV again, which rebinds if the service is gone.
 * processFrame, stopyYUV and uninit share the object's monitor, so teardown cannot close the
 * memory while a frame is being read.
 */
package com.jaltato.yuv;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.MemoryFile;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.jaltato.hbrecorderlib.IClientLinsener;
import com.jaltato.hbrecorderlib.IYUVAidlInterface;
import com.jaltato.tools.YUVTool;
import com.jaltato.yuv.Interfaces.IYUVCallback;
import com.jaltato.yuv.tools.AvcEncoder;
import com.jaltato.yuv.tools.ReflectionHelper;
import com.jaltato.yuv.tools.YUVUtils;

import java.io.FileDescriptor;
import java.lang.reflect.Method;

/*
* yuvType: 0 原始YUV, 1/3/4 格式转换, 2 H264编码
* yuvSize: 0 原始分辨率, 1 640×480
* */



public class YUVManger
{

    private static final String TAG = "YUVManger_rcv";

    /**
     * The message codes FrameHandler and mainHandler react to: a frame is ready in shared memory,
     * or the keep-alive period has passed without one.
     */
    private static final int MSG_FRAME = 0;
    private static final int MSG_KEEP_ALIVE = 1;

    /**
     * The singleton from getYUVManager; uninit clears it, so the next call builds a fresh
     * instance.
     */
    private static YUVManger mManger;

    private Context context;

    /**
     * The mapped region from the service: byte 0 is the ready flag and the frame starts at byte 1.
     * It stays null until startYUV or a frame notification maps it.
     */
    private MemoryFile sharedMemory;
    private IYUVAidlInterface aidlService;
    private IYUVCallback callback;
    private int cameraId;
    /**
     * Local copy of the current frame read from shared memory, sized from the last notified width
     * and height.
     */
    private byte[] mCbuf = null;
    /**
     * One-byte scratch buffer for reading and clearing the ready flag.
     */
    private byte[] readyFlag = new byte[1];
    /**
     * Frame size from the latest notification; the first notification replaces the 1280 start
     * value.
     */
    private int FrameWidth = 1280;
    private int FrameHight;
    /**
     * Output of the type 1, 3 and 4 conversions, sized from outWidth and outHight and reset
     * whenever mCbuf is reallocated.
     */
    private byte[] nv12s = null;
    /**
     * The scaled 640x480 frame when yuvSize asks for it, and null when frames pass at their
     * original size.
     */
    private byte[] datas = null;
    /**
     * Size of what is delivered: the notified frame size by default, or 640x480 when scaling.
     */
    private int outWidth;
    private int outHight;
    private AvcEncoder mAvcEncoder;
    private HandlerThread handlerThread;
    private FrameHandler handler;
    private YUVTool mYUVTool;

    /**
     * Read on every frame: 0 passes the frame through, 2 encodes it, and 1, 3 and 4 convert it
     * with i420ToNv12, i420ToNv21 and swapUvPlanes.
     */
    private int yuvType = 0;
    /**
     * A yuvSize other than the two YUVSize constants keeps outWidth, outHight and datas as the
     * previous frame left them.
     */
    private int yuvSize = 0;

    private ServiceConnection mSysConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // Callbacks are registered first and the client is then told of success; a start
            // deferred by startYUV runs only after both.
            aidlService = IYUVAidlInterface.YUVAidlStub.asInterface(service);
            try {
                aidlService.registerCallback(cb);

                if (null != callback)
                    callback.YUVData(0, 0, 0, 0, null, YUVUtils.YUVCode.YUVCode_init_Success);

                // startYUV sets waitinit when it found no service and rebound; the start it could
                // not do is resumed here.
                if (waitinit){
                    waitinit = false;
                    startYUV();
                }

            }catch (RemoteException e){
                e.printStackTrace();
                Log.i(TAG,"--mSysConnection--erorr--"+e.getMessage());
                if (null != callback)
                    callback.YUVData(0, 0, 0, 0, null, YUVUtils.YUVCode.YUVCode_init_Faile);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            Log.i(TAG,"--mSysConnection--onServiceDisconnected--" );
            // Stopping drops shared memory, the encoder and the worker thread, so a later
            // reconnect maps and builds them again.
            stopyYUV();
            aidlService = null;
            if (null != callback)
                callback.YUVData(0, 0, 0, 0, null, YUVUtils.YUVCode.YUVCode_init_Faile);
        }
    };


    /**
     * Runs on a Binder thread, so it only records the frame size and camera id and hands the work
     * to the worker thread.
     */
    private IClientLinsener.ClientLinsenerStub cb = new IClientLinsener.ClientLinsenerStub()
    {
        @Override
        public void callback(int Flag, int CameraId, int Width, int Hight, int Lenth, int code)
        {
            Log.i(TAG,"--rcv--yuv--cameraid = "+CameraId+",FrameWidth = "+Width+",FrameHeight = "+Hight+",length = "+Lenth+",code = "+code);
            if (code == YUVUtils.YUVCode.YUVCode_yuv_Success){

                if (null == mCbuf || Width != FrameWidth || Hight != FrameHight){
                    // An I420 frame takes width*height*3/2 bytes; 1280x720 gives 1,382,400. The
                    // converted frame follows the new size too.
                    mCbuf = new byte[Width*Hight*3/2];
                    nv12s = null;
                }
                cameraId = CameraId;
                FrameWidth = Width;
                FrameHight = Hight;

                // The worker is created lazily because stopyYUV quits and clears it; the next
                // notification after a stop starts a new one.
                if (handlerThread == null){
                    handlerThread = new HandlerThread("AdasDataThread");
                    handlerThread.start();
                    handler = new FrameHandler(handlerThread.getLooper());
                }
                // Only a signal is posted; processFrame reads the frame from shared memory itself.
                handler.sendEmptyMessage(MSG_FRAME);

            }else if(code == YUVUtils.YUVCode.YUVCode_live_stop){
                // The service ended the stream: everything is torn down and the client gets the
                // same live_stop code.
                stopyYUV();
                if (null != callback)
                    callback.YUVData(0, 0, 0, 0, null, YUVUtils.YUVCode.YUVCode_live_stop);
            }
        }
    };

    /**
     * Runs on the main looper; after normal dispatch, a MSG_KEEP_ALIVE restarts the stream, and
     * that restart also arms the next keep-alive.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == MSG_KEEP_ALIVE){
                startYUV();
            }
        }
    } ;

    /**
     * Encoded output is delivered with type 2, the current outWidth and outHight, and the latest
     * notified camera id.
     */
    private AvcEncoder.EncoderLisenner EncoderLisenner = new AvcEncoder.EncoderLisenner()
    {
        @Override
        public void sendEncoder(byte[] data)
        {
            if (null != callback)
                callback.YUVData(2,cameraId,outWidth,outHight, data,0);

        }
    };

    /**
     * Bound to handlerThread's looper, so processFrame runs off both the Binder thread and the
     * main thread.
     */
    public class FrameHandler extends Handler
    {
        public FrameHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_FRAME){
                processFrame();
            }
        }
    }

    private boolean waitinit = false;
    /**
     * Lazily creates the single instance; after uninit, a new one starts with default settings and
     * needs init again.
     */
    public static YUVManger getYUVManager()
    {
        if (null == mManger)
            mManger = new YUVManger();
        return mManger;
    }

    /**
     * This only binds; aidlService is set later in onServiceConnected. A null callback keeps the
     * one already set, which startYUV relies on when it rebinds with null.
     */
    public void init(Context ctx ,IYUVCallback callback)
    {
        context = ctx;
        if (null != callback)
            this.callback = callback;

        Intent it = new Intent();
        it.setAction("com.jaltato.hbyuvService.YUVServer");
        it.setPackage("com.jaltato.tachograph");
        // BIND_AUTO_CREATE starts the service if it is not already running.
        context.bindService(it, mSysConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * True from onServiceConnected until onServiceDisconnected clears the service.
     */
    public boolean Isinit()
    {
        return aidlService != null;
    }

    /**
     * Takes effect from the next processed frame; a value outside 0 to 4 delivers nothing but
     * still clears the ready flag.
     */
    public void setYUVType(int type)
    {
        yuvType = type;
    }

    public void setYUVSize(int size)
    {
        yuvSize = size;
    }

    public void setCallback(IYUVCallback callback)
    {
        this.callback = callback;
    }

    public synchronized void uninit()
    {
        // Stops streaming, quits the frame thread and releases the encoder first.
        stopyYUV();

        if (null != sharedMemory)
        {
            sharedMemory.close();
            sharedMemory = null;
        }

        if (callback != null)
            callback = null;

        // init bound the connection, connected or not: it is unbound in both cases.
        if (null != context)
            context.unbindService(mSysConnection);

        if (null != mAvcEncoder){
            mAvcEncoder.release();
            mAvcEncoder = null;
        }
        mCbuf = null;
        nv12s = null;
        datas = null;
        mManger = null;
        mainHandler.removeMessages(MSG_KEEP_ALIVE);
    }

    /**
     * Runs once per MSG_FRAME on the worker thread; a flag other than 1 means there is no new
     * frame, and nothing is done.
     */
    private synchronized void processFrame()
    {
        try
        {
            if (sharedMemory != null)
            {
                // readBytes takes buffer, source offset, destination offset and count; here it
                // copies byte 0 of the region into readyFlag[0].
                sharedMemory.readBytes(readyFlag, 0, 0, 1);
                Log.i(TAG, "----rvc yuv yuv yuv----isCan = " +readyFlag[0]+",YUVType = "+yuvType+",YUVSize = "+yuvSize);
                if (readyFlag[0] == 1)
                {
                    mainHandler.removeMessages(MSG_KEEP_ALIVE);
                    // Frame bytes start at offset 1, right after the flag; mCbuf.length is
                    // width*height*3/2 from the last notification.
                    sharedMemory.readBytes(mCbuf, 1, 0, mCbuf.length);
                    if (yuvSize == YUVUtils.YUVSize.YUVSize_default){
                        outWidth = FrameWidth;
                        outHight = FrameHight;
                        datas = null;
                    }else if(yuvSize == YUVUtils.YUVSize.YUVSize_640_480){
                        try {
                            if (null == mYUVTool){
                                mYUVTool = new YUVTool();
                            }
                            outWidth = 640;
                            outHight = 480;

                            if (datas == null)
                                datas = new byte[outWidth*outHight*3/2];
                            mYUVTool.scale(mCbuf,FrameWidth,FrameHight,datas,outWidth,outHight);
                        }catch (Exception e){
                            Log.e(TAG,"---erorr----"+e.getMessage());
                            // The frame is dropped, and the buffer handed back to the producer.
                            readyFlag[0] = 0;
                            sharedMemory.writeBytes(readyFlag, 0, 0, 1);
                            return;
                        }
                    }

                    // The encoder is built lazily at the current output size and kept until
                    // stopyYUV, setCameraID or uninit releases it, so a later size change does not
                    // resize it.
                    if (yuvType == 2){
                        if (null == mAvcEncoder){
                            mAvcEncoder = new AvcEncoder();
                            mAvcEncoder.initEncoder(outWidth,outHight);
                            mAvcEncoder.setEncoderListener(EncoderLisenner);
                        }
                        if (datas != null){
                            mAvcEncoder.offerEncoder(datas,0);
                        }else {
                            mAvcEncoder.offerEncoder(mCbuf,0);
                        }
                    }else if (yuvType == 0){
                        // Callbacks get arrays that the next frame overwrites, so a callback that
                        // keeps data must copy it.
                        if (null != callback){
                            if (datas != null){
                                callback.YUVData(0, cameraId, outWidth ,outHight, datas,0);
                            }else {
                                callback.YUVData(0,cameraId,outWidth,outHight,mCbuf,0);
                            }
                        }
                    }else if(yuvType == 3){
                        // Converted buffers are reused across frames; for 640x480 output they hold
                        // 460,800 bytes.
                        if (nv12s == null)
                            nv12s = new byte[outWidth*outHight*3/2];
                        if (datas != null){
                            AvcEncoder.i420ToNv21(datas,nv12s,outWidth,outHight);
                        }else {
                            AvcEncoder.i420ToNv21(mCbuf,nv12s,outWidth,outHight);
                        }
                        if (null != callback)
                            callback.YUVData(3,cameraId,outWidth,outHight,nv12s,0);
                    }else if(yuvType == 1){
                        if (nv12s == null)
                            nv12s = new byte[outWidth*outHight*3/2];
                        if (datas != null){
                            AvcEncoder.i420ToNv12(datas,nv12s, outWidth,outHight);
                        }else {
                            AvcEncoder.i420ToNv12(mCbuf,nv12s, outWidth,outHight);
                        }
                        Log.i(TAG,"--send---mIYUVCallback = "+(callback == null?"mIYUVCallback is null":"ok ok ok"));
                        if (null != callback)
                            callback.YUVData(1,cameraId,outWidth,outHight,nv12s,0);
                    }else if(yuvType == 4){
                        if (nv12s == null)
                            nv12s = new byte[outWidth*outHight*3/2];
                        if (datas != null){
                            AvcEncoder.swapUvPlanes(datas, nv12s, outWidth,outHight);
                        }else {
                            AvcEncoder.swapUvPlanes(mCbuf, nv12s, outWidth,outHight);
                        }
                        if (null != callback)
                            callback.YUVData(4,cameraId,outWidth,outHight,nv12s,0);
                    }

                    // Writing 0 to byte 0 marks the frame consumed; a later MSG_FRAME reads a
                    // frame only once byte 0 is 1 again.
                    readyFlag[0] = 0;
                    sharedMemory.writeBytes(readyFlag, 0, 0, 1);
                }
            }else {
                // With no mapping yet, this pass only maps the region and reads no frame; a null
                // aidlService or descriptor throws here and is logged below.
                sharedMemory = createSharedMemory(aidlService.getParcelFileDescriptor().getFileDescriptor(),aidlService.getParcelFileLength(), 3);
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG,"-callback--eorr---"+e.getMessage());
        }
    }

    /**
     * Called by clients and by the keep-alive; each call replaces any pending keep-alive with one
     * due in 20 seconds.
     */
    public boolean startYUV()
    {
        mainHandler.removeMessages(MSG_KEEP_ALIVE);
        mainHandler.sendEmptyMessageDelayed(MSG_KEEP_ALIVE,20*1000);
        if (aidlService != null){
            try
            {
                aidlService.startYUV();
                // The service is started before mapping, and an existing mapping is kept across
                // restarts until stopyYUV closes it.
                if (sharedMemory == null)
                    sharedMemory = createSharedMemory(aidlService.getParcelFileDescriptor().getFileDescriptor(),aidlService.getParcelFileLength(), 3);
                return true;
            }catch (Exception e){
                e.printStackTrace();
                Log.e(TAG,"--eoerr----startYUV-----"+e.getMessage());
                return false;
            }
        }
        // No service: drop the encoder and worker, report init failure, then rebind;
        // onServiceConnected calls startYUV because waitinit is set.
        Log.e(TAG,"--eoerr----startYUV is null-----");
        if (null != mAvcEncoder){
            mAvcEncoder.release();
            mAvcEncoder = null;
        }

        if (handlerThread != null){
            handlerThread.quitSafely();
            handlerThread = null;
        }
        if (callback != null)
            callback.YUVData(0, 0, 0, 0, null, YUVUtils.YUVCode.YUVCode_init_Faile);
        waitinit = true;
        // Passing null keeps the current callback; context comes from the earlier init.
        init(context,null);
        return false;
    }

    /**
     * Returns true when the remote stop succeeded or no service is bound, and false after a
     * RemoteException. The finally block also runs on the true return, so local resources are
     * released on every call.
     */
    public synchronized boolean stopyYUV()
    {
        mainHandler.removeMessages(MSG_KEEP_ALIVE);
        try
        {
            if (aidlService != null){
                aidlService.stopyYUV();
            }
            return true;
        }catch (RemoteException e){
            e.printStackTrace();
        }finally {
            // Released even when the service is gone and the remote call failed.
            if (null != sharedMemory){
                sharedMemory.close();
                sharedMemory = null;
            }


            if (null != mAvcEncoder){
                mAvcEncoder.release();
                mAvcEncoder = null;
            }

            if (handlerThread != null){
                handlerThread.quitSafely();
                handlerThread = null;
            }

            mCbuf = null;
            nv12s = null;
            datas = null;
        }
        return false;
    }


    /*
    * ID 摄像头ID
    * */
    public boolean setCameraID(int ID)
    {
        // Releasing the encoder lets the next frame build a new one at its output size; without a
        // bound service nothing changes and false is returned.
        if (aidlService != null)
        {
            try
            {
                if (null != mAvcEncoder){
                    mAvcEncoder.release();
                    mAvcEncoder = null;
                }
                aidlService.setCameraID(ID);
                return true;
            }catch (RemoteException e){
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Builds a MemoryFile over the service's descriptor. A one-byte file is created and closed
     * only to get an instance. Its mFD, mLength and mAddress fields are then set, the address
     * coming from the private native_mmap called with fd, length and mode. Errors are printed, and
     * the mapped instance, or null when mapping failed, is returned.
     */
    private static MemoryFile createSharedMemory(FileDescriptor fd, int length, int mode)
    {
        MemoryFile sharedMemory = null;
        try {
            sharedMemory = new MemoryFile("tem", 1);
            sharedMemory.close();
            Method[] m = MemoryFile.class.getDeclaredMethods();
            Method otherMethod = null;
            for (int i = 0; m != null && i < m.length; i++) {
                if (m[i].getName().equals("native_mmap")) {
                    otherMethod = m[i];
                }
            }
            ReflectionHelper.setField("android.os.MemoryFile", sharedMemory,"mFD", fd);
            ReflectionHelper.setField("android.os.MemoryFile", sharedMemory, "mLength", length);
            ReflectionHelper.setField("android.os.MemoryFile", sharedMemory,"mAddress", ReflectionHelper.invokeMethod(null, otherMethod, new Object[]{fd, length, mode}));
        } catch (Exception e) {
            e.printStackTrace();
            // Not mapped: null makes the next frame notification map it again.
            sharedMemory = null;
        }
        return sharedMemory;
    }

}

/*
 * Zego capture factory that creates a YmVideoCaptureDevice and keeps the most recent one, so
 * callers can reach it for camera switching. destroy clears that reference, whichever device it is
 * given.
 */
package com.ym.ecpark.live.module.zego;

import com.zego.zegoavkit2.ZegoVideoCaptureDevice;
import com.zego.zegoavkit2.ZegoVideoCaptureFactory;

public class YmVideoCaptureFactory extends ZegoVideoCaptureFactory {
    private YmVideoCaptureDevice mYmVideoCaptureDevice  ;

    @Override
    protected ZegoVideoCaptureDevice create(String s) {
        mYmVideoCaptureDevice = new YmVideoCaptureDevice();
        return mYmVideoCaptureDevice;
    }

    /**
     * Returns null before create has been called and after destroy.
     */
    public YmVideoCaptureDevice getYmVideoCaptureDevice(){
        return mYmVideoCaptureDevice;
    }

    @Override
    protected void destroy(ZegoVideoCaptureDevice zegoVideoCaptureDevice) {
        mYmVideoCaptureDevice = null;
    }

}

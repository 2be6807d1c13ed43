/*
 * Stand-in for the Zego LiveRoom video SDK (not served by any registry): only the members this
 * project calls. A plain in-memory room so the controller code runs; see the README.
 */
package com.zego.zegoavkit2;

public abstract class ZegoVideoCaptureFactory {

    protected abstract ZegoVideoCaptureDevice create(String deviceId);

    protected abstract void destroy(ZegoVideoCaptureDevice device);
}

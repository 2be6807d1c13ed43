/*
 * Stand-in for the Zego LiveRoom video SDK (not served by any registry): only the members this
 * project calls. A plain in-memory room so the controller code runs; see stubs/README in README.md.
 */
package com.zego.zegoliveroom.callback;

public interface IZegoLoginCompletionCallback {
    void onLoginCompletion(int errorCode, com.zego.zegoliveroom.entity.ZegoStreamInfo[] listStream);
}

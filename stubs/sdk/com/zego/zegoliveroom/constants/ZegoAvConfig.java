/*
 * Stand-in for the Zego LiveRoom video SDK (not served by any registry): only the members this
 * project calls. A plain in-memory room so the controller code runs; see stubs/README in README.md.
 */
package com.zego.zegoliveroom.constants;

public class ZegoAvConfig {
    private final int level;
    private int captureWidth;
    private int captureHeight;
    private int encodeWidth;
    private int encodeHeight;

    public ZegoAvConfig(int level) {
        this.level = level;
    }

    public void setVideoCaptureResolution(int width, int height) {
        captureWidth = width;
        captureHeight = height;
    }

    public void setVideoEncodeResolution(int width, int height) {
        encodeWidth = width;
        encodeHeight = height;
    }

    @Override
    public String toString() {
        return "level " + level + ", capture " + captureWidth + "x" + captureHeight + ", encode " + encodeWidth + "x" + encodeHeight;
    }
}

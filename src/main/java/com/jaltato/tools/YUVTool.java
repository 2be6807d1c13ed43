/*
 * Loads native library hbyuv at class load and declares its native scale method.
 */
package com.jaltato.tools;

public class YUVTool {

    static
    {
        System.loadLibrary("hbyuv");
    }
    public native byte[] scale(byte[] src,int srcWidth,int srcHight,byte[] dst,int dstWidth,int dstHight);
}

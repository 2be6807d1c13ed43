/*
 * Groups integer constants in nested interfaces: status codes for success, initialisation and live
 * start or stop, camera ids where 0 is front and 1 is back, frame types numbered 0 to 4 from YV12
 * to I420, and size presets.
 */
package com.jaltato.yuv.tools;

/**
* 相机参数设置
**/

public class YUVUtils
{
    public  interface  YUVCode
    {

        public  final  int YUVCode_yuv_Success    = 0;

        public  final  int YUVCode_init_Success  = 1;

        public  final  int YUVCode_init_Faile   = -1;

        /**
         * Live-state codes sit in a separate 160-162 range, apart from the 0, 1 and -1 success and
         * init codes.
         */
        public  final  int YUVCode_live_stop   = 160;

        public  final  int YUVCode_live_start   = 161;


        public  final  int YUVCode_live_unknonw = 162;


    }

    /*
    * 摄像头选择
    *  YUVCameraID_Fornt 前置
    *  YUVCameraID_Back 后置
    * */
    public  interface  YUVCameraID
    {

        public  final  int YUVCameraID_Fornt = 0;

        public  final  int YUVCameraID_Back  =  1;


    }

    public interface  YUVType
    {
        /**
         * This numbering is not android.graphics.ImageFormat, whose NV21 and YV12 values
         * AvcEncoder compares against.
         */
        public  final  int YUVType_YV12  = 0;

        public  final  int YUVType_NV21  = 1;

        public  final  int YUVType_H264  = 2;

        public  final  int YUVType_NV12  = 3;

        public  final  int YUVType_I420  = 4;

    }

    public interface  YUVSize
    {
        public  final  int YUVSize_default  = 0;

        public  final  int YUVSize_640_480  = 1;

    }

}

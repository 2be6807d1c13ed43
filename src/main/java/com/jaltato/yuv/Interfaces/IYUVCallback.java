package com.jaltato.yuv.Interfaces;

/*
 * 视频数据回调
 * */
public interface IYUVCallback
{
   /**
    * Implementers receive the frame's format, camera id and size with its buffer, and a status
    * code.
    */
   public void YUVData(
           int format,
           int cameraId,
           int width,
           int height,
           byte[] data,
           int status);

}

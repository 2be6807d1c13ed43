package com.jaltato.yuv.Interfaces;

/*
 * 视频数据回调
 * */
public interface IYUVCallback
{
   /**
    * Implementers receive the frame size, a byte count with its buffer, a rotation and a status
    * code.
    */
   public void YUVData(
           int code,
           int width,
           int height,
           int length,
           byte[] data,
           int rotation);

}

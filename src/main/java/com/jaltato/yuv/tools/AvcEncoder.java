/*
 * Encodes raw camera frames into H.264 through an Android MediaCodec encoder, and adds static
 * helpers that reorder YUV 4:2:0 planes plus a file writer. initEncoder must run first: it logs an
 * AVC encoder, then creates and starts the codec for the given size and allocates yuvBuffer to
 * match. offerEncoder then turns each YV12 or NV21 frame into I420 in yuvBuffer, queues it, and
 * hands each encoded output buffer to the registered EncoderLisenner. release stops and frees the
 * codec. WIDTH, HEIGHT, yuvBuffer, codec and spsPpsData are per-instance state shared by these
 * calls.
 */
package com.jaltato.yuv.tools;

import android.graphics.ImageFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class AvcEncoder
{
    private static final String TAG = AvcEncoder.class.getSimpleName();
    private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video
    /**
     * Passed as KEY_I_FRAME_INTERVAL, which MediaFormat reads in seconds, so a sync frame is
     * requested about once a second.
     */
    private static final int IFRAME_INTERVAL = 1;

    /**
     * Each instance keeps the size set by its own initEncoder call.
     */
    public  int WIDTH=1280;
    public  int HEIGHT=720;


    private MediaCodec codec;
    /**
     * First output wait in offerEncoder, in microseconds (50 ms); later waits in the same call use
     * 0, so draining does not block again.
     */
    private int timeoutUs =50000;

    private EncoderLisenner listener;
    /**
     * Holds one I420 frame of WIDTH*HEIGHT*3/2 bytes, e.g. 1280x720 gives 921600 + 460800 =
     * 1382400; it stays null until initEncoder runs.
     */
    private byte[] yuvBuffer = null;
    /**
     * Receives each encoded output buffer, including the one stored in spsPpsData, as a fresh byte
     * array on the thread that calls offerEncoder.
     */
    public interface EncoderLisenner
    {
        public void sendEncoder(byte[] data);
    }

    int frameRate;
    int   bitRate;

    /**
     * Returns false on any exception, including when selectAvcCodec finds no AVC encoder and its
     * getName call throws. The size is stored before configure so that yuvBuffer and the
     * MediaFormat agree.
     */
    public boolean initEncoder(int  width,int height)
    {
        try
        {

            selectAvcCodec();

            codec =MediaCodec.createEncoderByType( MIME_TYPE);

            frameRate =20;
            // 1,000,000 bits per second at 20 frames per second, the same for every frame size.
            bitRate = 1000*1000*1;

            Log.d(TAG, "---init--- width = "+width+",height = "+height+",framerate = "
                    +frameRate+",bitrate = "+bitRate);
            WIDTH = width;
            HEIGHT = height;
            yuvBuffer  = new byte[WIDTH*HEIGHT * 3 / 2];

            MediaFormat mediaFormat =MediaFormat.createVideoFormat( MIME_TYPE, WIDTH, HEIGHT);
            mediaFormat.setInteger( MediaFormat.KEY_BIT_RATE, bitRate);//比特率
            mediaFormat.setInteger( MediaFormat.KEY_FRAME_RATE, frameRate);//帧率
            // The codec is told to expect planar I420, which is why offerEncoder converts both
            // YV12 and NV21 input to that layout before queuing.
            mediaFormat.setInteger( MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar );//I420颜色格式
            mediaFormat.setInteger( MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL );
            codec.configure( mediaFormat, null, null , MediaCodec.CONFIGURE_FLAG_ENCODE );
            codec.start();


            return  true;
        }
        catch (Exception e)
        {

            Log.e(TAG,"--init---erorr----"+e.getMessage());
            // A codec that could not be configured or started is released at once.
            if (codec != null)
                codec.release();

        }

        return

                false;
    }


    /**
     * Stops then frees the codec; any exception, such as one from calling this before initEncoder
     * or twice, is printed and swallowed.
     */
    public void release()
    {

        try
        {
            codec.stop();

            codec.release();

        } catch (Exception e)
        {

            e.printStackTrace();

        }

    }


    /**
     * Always returns null, so encoded data reaches the caller only through the listener. input
     * must hold at least WIDTH*HEIGHT*3/2 bytes, because the plane swap reads that many before the
     * format is checked.
     */
    public  byte[] offerEncoder(byte[] input,int  iColorFomat)
    {

        Log.d(TAG,"----YV12--YV12--YV12---  "+input.length);



        // Swaps the U and V planes into yuvBuffer, so YV12 input arrives at the codec as I420. NV21
        // input is converted from its interleaved chroma below instead.
        swapUvPlanes(input, yuvBuffer,WIDTH,HEIGHT);

        try
        {
            ByteBuffer[] inputBuffers =codec.getInputBuffers();
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();

            // A timeout of -1 blocks until the codec frees an input buffer, so this call can wait
            // indefinitely.
            int inputBufferIndex =codec.dequeueInputBuffer( -1 );

            if(inputBufferIndex>=0)
            {
                if(iColorFomat == ImageFormat.NV21){

                    // Replaces yuvBuffer with a new array, discarding the swapped copy made above;
                    // the next frame's swap then writes into this array.
                    yuvBuffer = nv21ToI420(input, WIDTH, HEIGHT);

                }else if(iColorFomat == ImageFormat.YV12){

                    // min is only logged; the put below still writes yuvBuffer.length bytes.
                    int min  = inputBuffers[inputBufferIndex].capacity()
                            <yuvBuffer.length?inputBuffers[inputBufferIndex].capacity():yuvBuffer.length;

                    Log.i(TAG,"---offerEncoder--  min = "+min);

                }

                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                inputBuffer.put( yuvBuffer,0, yuvBuffer.length);

                // Timestamps come from System.nanoTime in microseconds, so they follow arrival
                // time rather than computePresentationTimeUs.
                codec.queueInputBuffer( inputBufferIndex, 0,  yuvBuffer.length, (System.nanoTime()) / 1000, 0 );
            }


            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int outputBufferIndex = codec.dequeueOutputBuffer( bufferInfo,timeoutUs );

            // Drains each ready output buffer; negative results such as try-again or format and
            // buffer changes end the loop until the next offerEncoder call.
            while (outputBufferIndex >= 0) {

                ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                // bufferInfo.offset is not applied; the copy reads size bytes from the buffer's
                // current position.
                byte[] outData = new byte[bufferInfo.size];
                outputBuffer.get( outData );

                // An output that starts with the four-byte start code 00 00 00 01 followed by 0x67
                // is kept in spsPpsData; for other start-code outputs only the fifth byte is read.
                if (outData[0] == 0 && outData[1] == 0 && outData[2] == 0 && outData[3] == 1 && outData[4] == (0x67))
                {
                    spsPpsData = outData;

                } else if (outData[0] == 0 && outData[1] == 0 && outData[2] == 0 && outData[3] == 1)
                {
                    byte type = outData[4];

                }

                if(listener!=null)
                {
                    listener.sendEncoder( outData );
                }

                // Each buffer must go back to the codec after copying, or its output slots run out
                // and dequeueOutputBuffer stops returning data.
                codec.releaseOutputBuffer( outputBufferIndex, false);
                outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
            }

        }catch (Exception e)
        {
            e.printStackTrace();

            Log.e(TAG,"--offerEncoder---erorr----"+e.getMessage());

        }

        return null;
    }


    byte [] spsPpsData =new byte[0];
    String outputPath ="/storage/sdcard0/temp.h264";

    /**
     * NV21 stores the full Y plane, then interleaved V,U pairs; the loop splits each pair into the
     * separate U and V planes of I420. For 4x2, Y is bytes 0-7 and bytes 8-11 are V0 U0 V1 U1,
     * giving U = data[9], data[11] at 8-9 and V = data[8], data[10] at 10-11.
     */
    public  byte[] nv21ToI420(byte[] data, int width, int height)
    {
        byte[] i420 = new byte[width*height*3/2];
        ByteBuffer y = ByteBuffer.wrap(i420,0,width*height);
        ByteBuffer u = ByteBuffer.wrap(i420,width*height,width*height/4);
        ByteBuffer v = ByteBuffer.wrap(i420,width*height + width*height/4,width*height/4);
        y.put(data,0,width*height);
        int j = width*height;
        while (j < data.length){
            v.put(data[j++]);
            u.put(data[j++]);
        }
        return i420;
    }



    /*
    * 由I420转成NV21
    * I420 数据流
    * nv21 转换后的数据流
    * iw 图片宽
    * ih 图片高
    * */
    public static  void  i420ToNv21(byte[] I420,  byte[] nv21, int iw, int ih)
    {

        if(nv21==null)
        {
            nv21 = new  byte[iw*ih*3/2];
        }

        final int iLen = iw*ih;

        final int iUoff = iw*ih;
        final int iVoff = iw*ih*5/4;

        System.arraycopy(I420, 0, nv21, 0, iLen);

        // Interleaves V before U: for a 4x4 frame iLen is 16, U sits at 16-19 and V at 20-23, so
        // nv21[16]=I420[20] and nv21[17]=I420[16].
        for(int i =0; i <iLen/4; i++){
            nv21[iLen+2*i]  =I420[iVoff+i];
            nv21[iLen+2*i+1]  =I420[iUoff+i];
        }

    }


    /*
    * 由I420转成NV12
    * I420 数据流
    * NV12 转换后的数据流
    * iw 图片宽
    * ih 图片高
    * */
    public static  void i420ToNv12(byte[] I420,  byte[] NV12, int iw, int ih)
    {

        if(NV12==null)
        {
            NV12 = new  byte[iw*ih*3/2];
        }

        final int iLen = iw*ih;

        final int iUoff = iw*ih;
        final int iVoff = iw*ih*5/4;

        System.arraycopy(I420, 0, NV12, 0, iLen);

        // Same layout as i420ToNv21, but U precedes V in each pair, so for 4x4 NV12[16]=I420[16]
        // and NV12[17]=I420[20].
        for(int i =0; i <iLen/4; i++){
            NV12[iLen+2*i]  =I420[iUoff+i];
            NV12[iLen+2*i+1]  =I420[iVoff+i];
        }


    }



    /*
    * 交换U、V平面(I420与YV12互转)
    * I420 数据流
    * YV12 转换后的数据流
    * iw 图片宽
    * ih 图片高
    * */
    public static  void  swapUvPlanes(byte[] I420,  byte[] YV12, int iw, int ih)
    {

        if(YV12==null)
        {
            YV12 = new  byte[iw*ih*3/2];
        }

        final int iLen = iw*ih;



        System.arraycopy(I420, 0, YV12, 0, iLen);

        // Copies the second quarter-size chroma plane into the first chroma slot and the first
        // into the second. Since only the order changes, the same call converts I420 to YV12 and
        // back. For 640x480, iLen is 307200 and the chroma planes start at 307200 and 384000, each
        // 76800 bytes.
        System.arraycopy(I420, iLen+iLen/4, YV12, iLen, iLen/4);

        System.arraycopy(I420, iLen, YV12, iLen+iLen/4, iLen/4);



    }



    /**
     * Returns the first encoder whose supported types match mime ignoring case, or null if none
     * does.
     */
    private   static  MediaCodecInfo  findEncoderForType(String mime)
    {

        int numCodecs = MediaCodecList.getCodecCount();

        for (int i = 0; i < numCodecs; i++) {

            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();

            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mime)) {
                    return codecInfo;
                }
            }
        }

        return null;
    }

    private long computePresentationTimeUs(long frameIndex , int frameRate)
    {
        // Frame index scaled to microseconds plus a fixed 132: frame 20 at 20 fps gives 1000000 +
        // 132 = 1000132.
        return frameIndex * 1000000/frameRate+132;
    }

    public  static String formatTime(long timeStamp)
    {
        // Uses the default time zone and locale; the pattern puts an underscore between the date
        // and a separator-free time.
        Date date = new Date(timeStamp);
        Calendar myCal =Calendar.getInstance();
        myCal.setTime( date );
        SimpleDateFormat  dateFormat = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
        return dateFormat.format( myCal.getTime() );
    }



    /**
     * Writes length bytes from offset, appending or truncating per append. Failures are printed,
     * never thrown, and the stream is flushed and closed in finally whenever it opened.
     */
    public   static void  writeToFile(byte[] buffer, int offset, int length,String path,boolean append)
    {

        FileOutputStream fos = null;

        try
        {

            fos = new FileOutputStream( path,append );

            fos.write( buffer,offset,length );

        } catch (FileNotFoundException e)
        {
            e.printStackTrace();

        } catch (IOException e1)
        {

            e1.printStackTrace();


        } finally
        {
            try
            {

                if ( fos != null )
                {

                    fos.flush();

                    fos.close();
                }

            } catch (IOException e)
            {
                e.printStackTrace();
            }

        }

    }

    /**
     * Only one listener is held; a later call replaces it, and null stops delivery.
     */
    public  void  setEncoderListener(EncoderLisenner listener)
    {

        this.listener = listener;

    }

    /**
     * Logs the first encoder supporting the AVC MIME type and its color formats.
     * Always returns 0.
     */
    private  int  selectAvcCodec()
    {



        // Get the list of available codecs.
        int numCodecs = MediaCodecList.getCodecCount();
        MediaCodecInfo codecInfo = null;

        // Stops at the first encoder listing MIME_TYPE; matching here is case-sensitive, unlike
        // findEncoderForType.
        for (int i = 0; i < numCodecs && codecInfo == null; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) {
                continue;
            }

            String[] types = info.getSupportedTypes();
            boolean found = false;
            for (int j = 0; j < types.length && !found; j++) {

                Log.i(TAG,"--types---"+types[j]);

                if (types[j].equals(MIME_TYPE)) {
                    found = true;
                }
            }
            if (!found) {
                continue;
            }
            codecInfo = info;
        }

        Log.d(TAG, "Found = " + codecInfo.getName() + " supporting " + MIME_TYPE);

        // Log the color formats the encoder supports.

        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(MIME_TYPE);

        // The formats are only logged; the color format passed to configure does not depend on
        // this list.
        Log.e(TAG,"length-"+capabilities.colorFormats.length + "=="+ Arrays.toString(capabilities.colorFormats));


        for (int i= 0 ;i< capabilities.colorFormats.length;i++)
        {
            int format = capabilities.colorFormats[i];

        }

        return 0;
    }

}

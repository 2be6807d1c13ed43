/*
 * Stand-in for the camera's YUV service (action com.jaltato.hbyuvService.YUVServer in package
 * com.jaltato.tachograph), a part of the dashcam's system image. It records what the app asks of it
 * and can send the registered listener a status, as the camera does.
 */
package standin;

import android.os.DeadObjectException;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.jaltato.hbrecorderlib.IClientLinsener;
import com.jaltato.hbrecorderlib.IYUVAidlInterface;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class YuvServiceStandIn extends IYUVAidlInterface.YUVAidlStub {

    /** Shared memory: one flag byte, then one 640x480 I420 frame. */
    private static final int LENGTH = 1 + 640 * 480 * 3 / 2;

    public final List<String> calls = new ArrayList<>();
    /** The service's process has died: stopping fails as a call to a dead binder does; a setting. */
    public volatile boolean dead;
    private volatile IClientLinsener mListener;
    private volatile int mCameraId;
    private File mMemory;

    @Override
    public ParcelFileDescriptor getParcelFileDescriptor() throws RemoteException {
        try {
            if (mMemory == null) {
                mMemory = File.createTempFile("yuv", ".mem");
                try (RandomAccessFile file = new RandomAccessFile(mMemory, "rw")) {
                    file.setLength(LENGTH);
                }
            }
            return ParcelFileDescriptor.open(mMemory, ParcelFileDescriptor.MODE_READ_WRITE);
        } catch (Exception e) {
            throw new RemoteException(e.toString());
        }
    }

    @Override
    public int getParcelFileLength() {
        return LENGTH;
    }

    @Override
    public synchronized void registerCallback(IClientLinsener callback) {
        calls.add("registerCallback");
        mListener = callback;
    }

    @Override
    public synchronized void startYUV() {
        calls.add("startYUV");
    }

    @Override
    public synchronized void stopyYUV() throws RemoteException {
        if (dead) {
            throw new DeadObjectException();
        }
        calls.add("stopyYUV");
    }

    @Override
    public synchronized void setCameraID(int id) {
        calls.add("setCameraID " + id);
        mCameraId = id;
    }

    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    public int cameraId() {
        return mCameraId;
    }

    /** The camera reports a status: 0 = a frame is in shared memory, 160 = live stop. */
    public void sendStatus(int code) throws RemoteException {
        IClientLinsener listener = mListener;
        if (listener == null) {
            System.out.println("[camera] no listener registered for status " + code);
            return;
        }
        System.out.println("[camera] -> status " + code);
        listener.callback(0, mCameraId, 640, 480, LENGTH - 1, code);
    }
}

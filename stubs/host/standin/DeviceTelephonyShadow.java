/*
 * Stand-in for the dashcam's telephony (a device, not rebuilt): the IMEI the phone module reports.
 * It exists before the Application starts, as on the device. -Ddevice.imei sets it.
 *
 * When the phone module comes up the device also takes the network's time: the app's clocks (its
 * packages are instrumented, so System.currentTimeMillis is Robolectric's clock) start at the real
 * time, and the host can then move them forward.
 */
package standin;

import android.os.SystemClock;
import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

@Implements(TelephonyManager.class)
public class DeviceTelephonyShadow extends ShadowTelephonyManager {

    public static final String IMEI = System.getProperty("device.imei", "867530900000001");

    {
        // (the clock only moves forward: a later phone-module instance leaves an advanced clock)
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    @Implementation
    @Override
    protected String getDeviceId() {
        return IMEI;
    }
}

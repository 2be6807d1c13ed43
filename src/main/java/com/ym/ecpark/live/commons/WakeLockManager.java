/*
 * Process-wide holder for one reference-counted partial wake lock, which keeps the CPU running
 * while the screen may turn off. getInstance returns null until init runs; acquire creates the
 * lock on first use, and release drops the lock object once its count reaches zero so the next
 * acquire makes a fresh one. Failures, including a missing power service, are logged under the RTC
 * tag instead of thrown.
 */
package com.ym.ecpark.live.commons;

import android.content.Context;
import android.os.PowerManager;

import com.ym.ecpark.common.log.manager.LogHelper;

public class WakeLockManager {

    private static final String TAG = "WakeLockManager";
    private static WakeLockManager mWakeLockManager;
    private android.os.PowerManager.WakeLock mWakeLock;
    private PowerManager mPowerManager;
    private Context mContext;

    private WakeLockManager(Context context) {
        try {
            // If this lookup throws, mPowerManager stays null and both acquire and release become
            // logged no-ops.
            mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.getInstance().d(LogTagDefine.TAG_RTC, "WakeLockManager get powerManager error :" + e.getMessage());
        }
    }

    public static synchronized void init(Context context) {
        LogHelper.getInstance().d(LogTagDefine.TAG_RTC, "WakeLockManager init!");
        // Each call replaces the previous instance; a lock held by the old one is not released
        // here.
        mWakeLockManager = new WakeLockManager(context);
    }

    public static synchronized WakeLockManager getInstance() {
        return mWakeLockManager;
    }

    public synchronized void acquire() {
        try {
            if (mPowerManager == null) {
                LogHelper.getInstance().d(LogTagDefine.TAG_RTC, "WakeLockManager acquire ,the powerManager is null!");
                return;
            }
            if (mWakeLock == null) {
                mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
                // Each acquire adds one to the count and needs its own release.
                mWakeLock.setReferenceCounted(true);
                LogHelper.getInstance().d(LogTagDefine.TAG_RTC, "WakeLockManager acquire ,new WakeLock!");
            }
            mWakeLock.acquire();
            LogHelper.getInstance().d(LogTagDefine.TAG_RTC, "WakeLockManager acquire success");
        } catch (Exception e) {
            LogHelper.getInstance().d(LogTagDefine.TAG_RTC, "WakeLockManager acquire error :" + e.getMessage());
            e.printStackTrace();
        }
    }

    public synchronized void release() {
        try {
            if (mPowerManager == null) {
                LogHelper.getInstance().d(LogTagDefine.TAG_RTC, "WakeLockManager release ,the powerManager is null!");
                return;
            }
            if (mWakeLock == null) {
                LogHelper.getInstance().d(LogTagDefine.TAG_RTC, "WakeLockManager release ,but the wakelock is null ,so return");
                return;
            }

            if (mWakeLock.isHeld()) {
                mWakeLock.release();
                LogHelper.getInstance().d(LogTagDefine.TAG_RTC, "WakeLockManager release success");
                // Tracing two acquires: the first release leaves the count at one, so isHeld stays
                // true and the lock is kept; the second brings it to zero and the reference is
                // cleared.
                if (!mWakeLock.isHeld()) {
                    LogHelper.getInstance().d(LogTagDefine.TAG_RTC, "WakeLockManager release all! set the wakelock  null");
                    mWakeLock = null;
                }
            } else {
                LogHelper.getInstance().d(LogTagDefine.TAG_RTC, "WakeLockManager release faild,the wakelock is not held");
                // A lock that exists but is not held is discarded too, so the next acquire starts
                // from a new lock.
                mWakeLock = null;
            }
        } catch (Exception e) {
            LogHelper.getInstance().d(LogTagDefine.TAG_RTC, "WakeLockManager release error :" + e.getMessage());
            e.printStackTrace();
        }
    }

}

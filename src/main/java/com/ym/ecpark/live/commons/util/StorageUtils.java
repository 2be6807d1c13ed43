/*
 * Reports whether the primary external storage state is MEDIA_MOUNTED, meaning readable and
 * writable.
 */
package com.ym.ecpark.live.commons.util;

import android.content.Context;
import android.os.Environment;

public class StorageUtils {

    public static boolean isSDMounted(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}

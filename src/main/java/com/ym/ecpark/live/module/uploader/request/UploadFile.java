/*
 * Integer constants for upload kinds; the IntDef limits @Type-marked ints to 1, 2 or 3.
 */
package com.ym.ecpark.live.module.uploader.request;

import android.support.annotation.IntDef;

public interface UploadFile {
    @Type int TYPE_PHOTO = 1;
    @Type int TYPE_VIDEO = 2;

    @Type int TYPE_LOG = 3;


    @IntDef({TYPE_PHOTO, TYPE_VIDEO, TYPE_LOG })
    @interface Type {
    }
}

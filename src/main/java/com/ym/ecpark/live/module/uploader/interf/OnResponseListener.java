/*
 * Callback with one method that receives a boolean error flag once a response arrives.
 */
package com.ym.ecpark.live.module.uploader.interf;

public interface OnResponseListener {
    void onSuccess(boolean isError);
}

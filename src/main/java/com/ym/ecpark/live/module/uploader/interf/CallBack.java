/*
 * Generic single-method callback that hands one value of type T to the receiver.
 */
package com.ym.ecpark.live.module.uploader.interf;

public interface CallBack<T> {
    void callBack(T t);
}

/*
 * Typed wrapper that stores one serializable value in ACache under a single key, either a class's
 * full name or a given string. Save, remove and the callback read run on ThreadManager's
 * background thread, and the callback read hands its result to the UI thread. The Sync variants
 * and get() without a callback run on the caller's thread.
 */
package com.ym.ecpark.live.commons.cache;

import com.ym.ecpark.live.GlobalApplication;
import com.ym.ecpark.live.commons.ThreadManager;
import com.ym.ecpark.live.module.uploader.interf.CallBack;

import java.io.Serializable;

public class LocalCache<T extends Serializable> {

    private String cacheName;

    public LocalCache(Class<T> forWhich) {
        // For example, a class com.a.Foo gives the key "com.a.Foo"; two caches built for the same
        // class share one stored entry.
        this.cacheName = forWhich.getName();
    }

    public LocalCache(String cacheKey) {
        this.cacheName = cacheKey;
    }

    /**
     * 异步
     *
     * @param data
     */
    public void save(final T data) {
        // Returns before the write happens, so a synchronous get right after may still see the old
        // value.
        ThreadManager.post(ThreadManager.THREAD_BACKGROUND, new Runnable() {
            @Override
            public void run() {
                ACache.get(GlobalApplication.getInstance()).put(cacheName, data);
            }
        });
    }

    public void saveSync(final T data) {
        ACache.get(GlobalApplication.getInstance()).put(cacheName, data);
    }

    /**
     * 异步
     */
    public void remove() {
        ThreadManager.post(ThreadManager.THREAD_BACKGROUND, new Runnable() {
            @Override
            public void run() {
                ACache.get(GlobalApplication.getInstance()).remove(cacheName);
            }
        });
    }

    public void removeSync() {
        ACache.get(GlobalApplication.getInstance()).remove(cacheName);
    }

    /**
     * 同步
     *
     * @return
     */
    public T get() {
        // Unchecked cast: a value of another type stored under the same key fails only where the
        // caller uses it as T.
        return (T) ACache.get(GlobalApplication.getInstance()).getAsObject(cacheName);
    }

    /**
     * 异步
     *
     * @param callBack
     */
    public void get(final CallBack<T> callBack) {
        ThreadManager.post(ThreadManager.THREAD_BACKGROUND, new Runnable() {
            @Override
            public void run() {
                final T data = (T) ACache.get(GlobalApplication.getInstance()).getAsObject(cacheName);
                ThreadManager.post(ThreadManager.THREAD_UI, new Runnable() {
                    @Override
                    public void run() {
                        // The read still runs when callBack is null; this check only skips
                        // delivery.
                        if (callBack != null) {
                            callBack.callBack(data);
                        }
                    }
                });
            }
        });
    }
}

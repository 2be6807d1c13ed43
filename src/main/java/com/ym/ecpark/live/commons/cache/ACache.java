/*
 * File-backed object cache: get creates a cache subfolder under the app cache directory. put,
 * getAsObject and remove each map a key to a file named by the key's hashCode and use Java
 * serialization to write or read it. All three lock on the class, so instances over the same
 * folder never interleave file access.
 */
package com.ym.ecpark.live.commons.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 以文件保存对象的缓存：每个 key 一个文件，放在应用缓存目录下，Java 序列化
 */
public class ACache {

    private static final String CACHE_FOLDER = "ACache";

    private final File mCacheDir;

    private ACache(File cacheDir) {
        mCacheDir = cacheDir;
    }

    public static ACache get(Context context) {
        // If the folder can't be created, later writes fail and are swallowed by put's catch.
        File dir = new File(context.getCacheDir(), CACHE_FOLDER);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new ACache(dir);
    }

    public void put(String key, Serializable value) {
        synchronized (ACache.class) {
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(newFile(key)))) {
                out.writeObject(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 没有或读取失败返回 null
     */
    public Object getAsObject(String key) {
        synchronized (ACache.class) {
            File file = newFile(key);
            if (!file.exists()) {
                return null;
            }
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                return in.readObject();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public boolean remove(String key) {
        synchronized (ACache.class) {
            // True only when a file existed and was deleted.
            return newFile(key).delete();
        }
    }

    private File newFile(String key) {
        // The key "user" maps to a file named after the decimal value of "user".hashCode().
        return new File(mCacheDir, String.valueOf(key.hashCode()));
    }
}

/*
 * File helpers for the log store: existence and length checks, creating a file together with any
 * missing folders, and recursive deletion.
 */
package com.ym.ecpark.common.log.utils;

import java.io.File;

public class LogFileUtil {

    public static boolean isExist(File file) {
        return file != null && file.exists();
    }

    /**
     * 无法读取时返回 -1
     */
    public static long getFileLength(File file) {
        if (file == null || !file.isFile() || !file.canRead()) {
            return -1;
        }
        return file.length();
    }

    /**
     * 创建目录及文件，失败返回 null
     */
    public static File createFile(String dir, String name) {
        try {
            File folder = new File(dir);
            // Continues when the folder already exists and gives up only if it is absent and
            // mkdirs fails.
            if (!folder.exists() && !folder.mkdirs()) {
                return null;
            }
            File file = new File(folder, name);
            if (!file.exists() && !file.createNewFile()) {
                return null;
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        // listFiles returns null for a plain file, so files skip the loop and are deleted
        // directly. Directories are emptied first because delete fails on a non-empty one.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        dir.delete();
    }
}

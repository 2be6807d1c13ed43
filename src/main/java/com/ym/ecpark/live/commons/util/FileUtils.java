/*
 * Deletes a file or a whole directory tree by path, returning false for an empty path or a missing
 * file.
 */
package com.ym.ecpark.live.commons.util;

import java.io.File;

public class FileUtils {

    /**
     * 删除文件或整个目录
     */
    public static boolean delete(String path) {
        if (StringUtil.isEmpty(path)) {
            return false;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        if (!file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Only the top file's result is returned; a child that fails to delete makes this final
        // delete fail on the non-empty folder.
        return file.delete();
    }
}

/*
 * Builds one zip archive from a list of files and folders, walking folders depth-first so that
 * each entry path starts with the top item's own name. Null or missing items are skipped. An empty
 * folder still gets an entry ending in a slash, so it survives extraction.
 */
package com.ym.ecpark.live.commons.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * 把文件和整个目录打进一个 zip，目录保留自身名字作为条目前缀
     */
    public static void zipFolders(List<File> files, String zipPath) throws IOException {
        // The stream is closed even if a file fails, which leaves a partial archive at zipPath.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (File file : files) {
                if (file != null && file.exists()) {
                    // Two items with the same name give the same entry path, and ZipOutputStream
                    // throws ZipException on the duplicate entry.
                    zip(out, file, file.getName());
                }
            }
        }
    }

    private static void zip(ZipOutputStream out, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles returns null when the folder can't be read, and that case is handled like
            // an empty folder.
            if (children == null || children.length == 0) {
                out.putNextEntry(new ZipEntry(entryName + "/"));
                out.closeEntry();
                return;
            }
            for (File child : children) {
                // A folder logs containing a/x.txt yields the entry logs/a/x.txt; entry names
                // always use a forward slash.
                zip(out, child, entryName + "/" + child.getName());
            }
            return;
        }
        out.putNextEntry(new ZipEntry(entryName));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        out.closeEntry();
    }
}

/*
 * Computes a file's MD5 by streaming it in 8 KB chunks and returns the 16-byte digest as 32
 * lowercase hex characters.
 */
package com.ym.ecpark.live.commons.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Utils {

    /**
     * 文件的 MD5，小写十六进制
     */
    public static String getHash(String filePath) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        // A missing or unreadable file throws, and the stream is closed on every path.
        try (InputStream in = new FileInputStream(filePath)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : digest.digest()) {
            // Masking with & 0xff gives each byte exactly two digits: byte -1 becomes ff.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}

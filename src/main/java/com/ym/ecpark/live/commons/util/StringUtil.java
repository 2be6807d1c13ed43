/*
 * String helpers: emptiness checks over TextUtils, dotted version comparison, file-name extraction
 * from URLs, and percent-encoding of characters that HTTP header values cannot hold.
 */
package com.ym.ecpark.live.commons.util;

import android.text.TextUtils;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    public static boolean isNotEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * 按点分段逐段比较数字，旧版本返回负数，相同返回 0，新版本返回正数；缺的段按 0 计，"1.4.3" < "1.4.10"，"1.4" < "1.4.1"
     */
    public static int compareVersion(String version1, String version2) {
        // A null version throws NullPointerException, and split drops trailing empty parts, so
        // "1.4." compares like "1.4".
        String[] parts1 = version1.trim().split("\\.");
        String[] parts2 = version2.trim().split("\\.");
        int length = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < length; i++) {
            int v1 = i < parts1.length ? parseInt(parts1[i]) : 0;
            int v2 = i < parts2.length ? parseInt(parts2[i]) : 0;
            if (v1 != v2) {
                // Returns only -1 or 1, never the size of the difference.
                return v1 < v2 ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseInt(String part) {
        // Non-digits are removed first, so "3-beta2" reads as 32 and "rc" as 0. A very long digit
        // run overflows int and throws NumberFormatException.
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /**
     * url 最后一个 / 之后、? 之前的部分
     */
    public static String getFileName(String url) {
        if (isEmpty(url)) {
            return "";
        }
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        // With no slash, lastIndexOf gives -1 and the whole path is returned; "a/b.apk?x=1" gives
        // "b.apk".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * 把 HTTP 头里不允许的字符(控制字符与非 ASCII)按 UTF-8 百分号编码
     */
    public static String getValueEncoded(String value) {
        if (value == null) {
            // A null value returns the literal text null.
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        try {
            for (int i = 0, length = value.length(); i < length; i++) {
                char c = value.charAt(i);
                // Printable ASCII from 0x20 to 0x7E is kept as is, so a tab becomes %09 and é
                // becomes %C3%A9.
                if (c > '\u001f' && c < '\u007f') {
                    builder.append(c);
                } else {
                    for (byte b : String.valueOf(c).getBytes("UTF-8")) {
                        builder.append(String.format("%%%02X", b & 0xff));
                    }
                }
            }
        } catch (Exception e) {
            return "";
        }
        return builder.toString();
    }
}

/*
 * Date helpers over SimpleDateFormat in the default locale, creating a new formatter on every
 * call.
 */
package com.ym.ecpark.common.log.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogDateUtil {

    public static String formatDate(Date date, String pattern) {
        // A null date or pattern returns null instead of throwing.
        if (date == null || pattern == null) {
            return null;
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * 解析失败返回 0
     */
    public static long parseDateLong(String date, String pattern) {
        try {
            Date result = new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
            return result == null ? 0 : result.getTime();
        } catch (Exception e) {
            // Any parse failure, including a null input or a bad pattern, returns 0 instead of
            // throwing.
            return 0;
        }
    }
}

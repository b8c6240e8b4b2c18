package com.mibenia.duang.util;

import java.util.Date;

public class TimeUtils {
    /** A day as the name of a folder. */
    public static final String DEFAULT_DATE_FORMAT_4 = "yyyyMMdd";

    public static long getCurrentTimeInLong() {
        return System.currentTimeMillis();
    }

    public static String getTime(long millis, String format) {
        return StringUtil.converToString(new Date(millis), format);
    }
}

package com.mibenia.duang.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as stored strings. The default form sorts in time order, so columns that hold it can be
 * ordered as text.
 */
public class StringUtil {
    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String converToString(Date date) {
        return converToString(date, DEFAULT_FORMAT);
    }

    public static String converToString(Date date, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    /**
     * Parses the default form; null when the text is not in it.
     */
    public static Date stringToDate(String date) {
        try {
            return new SimpleDateFormat(DEFAULT_FORMAT, Locale.getDefault()).parse(date);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }
}

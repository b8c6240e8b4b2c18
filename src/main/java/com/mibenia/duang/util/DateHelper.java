package com.mibenia.duang.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Date;

public class DateHelper {

    /**
     * Re-formats a date in StringUtil's default form: type 3 gives the time of day, type 8 the
     * date; any other type returns the text as it is.
     */
    public static String getDateString(String date, int type) {
        Date d = StringUtil.stringToDate(date);
        if (d == null) {
            return date;
        }
        switch (type) {
            case 3:
                return StringUtil.converToString(d, "HH:mm");
            case 8:
                return StringUtil.converToString(d, "yyyy-MM-dd");
            default:
                return date;
        }
    }

    /**
     * The date of a list tile: the time for today, the day and month within this year, else the
     * full date.
     */
    public static String getGridDate(Context context, long millis) {
        if (DateUtils.isToday(millis)) {
            return StringUtil.converToString(new Date(millis), "HH:mm");
        }
        String year = StringUtil.converToString(new Date(), "yyyy");
        if (StringUtil.converToString(new Date(millis), "yyyy").equals(year)) {
            return StringUtil.converToString(new Date(millis), "MM-dd");
        }
        return StringUtil.converToString(new Date(millis), "yyyy-MM-dd");
    }
}

package com.mibenia.duang.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class DateHelper {

    /**
     * Re-formats a date in StringUtil's default form: type 3 gives the time of day, 5 and 7 the
     * date in Chinese (the day of a list's header, of a countdown), 8 the date in figures; any other
     * type returns the text as it is.
     */
    public static String getDateString(String date, int type) {
        Date d = StringUtil.stringToDate(date);
        if (d == null) {
            return date;
        }
        switch (type) {
            case 3:
                return StringUtil.converToString(d, "HH:mm");
            case 5:
            case 7:
                return StringUtil.converToString(d, "yyyy年MM月dd日");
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

    private static Calendar startOfDay(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /**
     * From the start of today to the start of the date's day: positive for a day to come, negative
     * for a day past, 0 for today.
     */
    public static long millisecondInterval(Date date) {
        return startOfDay(date).getTimeInMillis() - startOfDay(new Date()).getTimeInMillis();
    }

    /** Whole days in an interval of millisecondInterval. */
    public static int dayInterval(long millis) {
        return (int) Math.round(millis / (24 * 60 * 60 * 1000.0));
    }

    /**
     * The next occurrence, today or later, of a date that repeats (repeatType 1 every day, 2 every
     * week, 3 every month, 4 every year); the date itself when it does not repeat or is still to
     * come. A monthly or yearly date on a day that a month lacks falls on that month's last day.
     */
    public static Date createNewDate(Date date, int repeatType) {
        Calendar today = startOfDay(new Date());
        Calendar next = startOfDay(date);
        if (repeatType < 1 || repeatType > 4 || !next.before(today)) {
            return date;
        }
        int day = next.get(Calendar.DAY_OF_MONTH);
        for (int step = 1; next.before(today); step++) {
            next = startOfDay(date);
            switch (repeatType) {
                case 1:
                    next.add(Calendar.DATE, step);
                    break;
                case 2:
                    next.add(Calendar.DATE, 7 * step);
                    break;
                case 3:
                    next.set(Calendar.DAY_OF_MONTH, 1);
                    next.add(Calendar.MONTH, step);
                    next.set(Calendar.DAY_OF_MONTH, Math.min(day, next.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    break;
                default:
                    next.set(Calendar.DAY_OF_MONTH, 1);
                    next.add(Calendar.YEAR, step);
                    next.set(Calendar.DAY_OF_MONTH, Math.min(day, next.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    break;
            }
        }
        return next.getTime();
    }
}

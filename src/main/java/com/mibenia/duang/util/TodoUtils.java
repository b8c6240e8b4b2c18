/*
 * Formats repeat rules for to-do items as colored Chinese summary text and decides whether a to-do
 * item should be shown on a given calendar day. All dates travel as strings in one fixed pattern,
 * parsed and formatted by the shared SDF. needShow is the entry point for visibility: one-off
 * items are checked against the start, today and execution dates, while repeating items are parsed
 * from JSON and passed to isTodayNeedDo, which uses the day, week and month span helpers to test
 * the interval, the end date and the occurrence count. Repeating items are then checked against
 * completion records for that day.
 */
package com.mibenia.duang.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.mibenia.duang.R;
import com.mibenia.duang.data.RepeatRule;
import com.mibenia.duang.db.MemoTodo;
import com.mibenia.duang.db.manager.MemoTodoRecordDbManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TodoUtils {

    /**
     * Pattern of every date string in this class: four-digit year, two-digit month and two-digit
     * day with Chinese unit markers.
     */
    public final static String FORMATE_DATE = "yyyy年MM月dd日";

    /**
     * Monday-first weekday labels; index 0 is Monday and index 6 is Sunday, the same indexing used
     * by weekCheckList entries and by the converted weekday in isTodayNeedDo.
     */
    public final static String[] weeks = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    /**
     * Single formatter shared by every parse and format call in this class, so all span helpers
     * read dates in the same layout.
     */
    public final static SimpleDateFormat SDF = new SimpleDateFormat(FORMATE_DATE);

    /**
     * Builds the full rule sentence (start date, interval, unit and selected days, then the end
     * condition) while collecting in tips the fixed connector words that getSpannableText later
     * colors gray.
     */
    public static SpannableString getRuleTips(RepeatRule rule, Context context) {
        List<String> tips = new ArrayList<>();
        StringBuilder sb = new StringBuilder("从");
        tips.add("从");
        sb.append(rule.startDate).append("开始，每");
        tips.add("开始，每");
        // num is stored zero-based, so a stored 1 reads as "every 2".
        sb.append(rule.num + 1);
        switch (rule.type) {
            case 0:
                sb.append("天");
                break;
            case 1:
                sb.append("周于");
                tips.add("于");
                if (rule.weekCheckList != null) {
                    for (int i = 0; i < rule.weekCheckList.size(); i++) {
                        // Each entry is a Monday-based index into weeks, so [0, 4] renders as
                        // Monday and Friday joined by the list separator.
                        sb.append(weeks[rule.weekCheckList.get(i)]);
                        if (i < rule.weekCheckList.size() - 1) {
                            sb.append("、");
                        }
                    }
                }
                break;
            case 2:
                if (rule.monthType == 1) {
                    sb.append("月于");
                    tips.add("于");
                    if (rule.monthCheckList != null) {
                        for (int i = 0; i < rule.monthCheckList.size(); i++) {
                            // Month days are stored zero-based, and 31 is the marker for the last
                            // day of the month. For example, [0, 14] renders as day 1, separator,
                            // day 15 and then the day unit, because the unit follows only the
                            // final entry.
                            if (rule.monthCheckList.get(i) != 31) {
                                sb.append("第").append(rule.monthCheckList.get(i) + 1);
                                if (i < rule.monthCheckList.size() - 1) {
                                    sb.append("、");
                                } else {
                                    sb.append("天");
                                }
                            } else {
                                sb.append("最后一天");
                            }
                        }

                    }

                } else {
                    sb.append("月");
                }
                break;
        }
        sb.append("重复");
        tips.add("重复");
        // endDateType 0 adds no ending, 1 ends at an explicit endDate and 2 ends after a number of
        // occurrences.
        switch (rule.endDateType) {
            case 0:
                break;
            case 1:
                sb.append(" 直至").append(rule.endDate);
                tips.add("直至");
                break;
            case 2:
                // repeatTimes is zero-based like num, so a stored 2 reads as 3 times.
                sb.append(" 直至重复").append(rule.repeatTimes + 1).append("次");
                tips.add("直至");
                break;
        }
        return getSpannableText(tips ,sb.toString(),context);
    }

    /**
     * Shorter form of getRuleTips that omits the start date and the end condition. A null rule
     * yields an empty string instead of text.
     */
    public static SpannableString getShotRuleTips(RepeatRule rule, Context context) {
        if(rule == null) {
            return new SpannableString("");
        }
        List<String> tips = new ArrayList<>();
        StringBuilder sb = new StringBuilder("每");
        tips.add("每");
        sb.append(rule.num + 1);
        switch (rule.type) {
            case 0:
                sb.append("天");
                break;
            case 1:
                sb.append("周于");
                tips.add("于");
                if (rule.weekCheckList != null) {
                    for (int i = 0; i < rule.weekCheckList.size(); i++) {
                        sb.append(weeks[rule.weekCheckList.get(i)]);
                        if (i < rule.weekCheckList.size() - 1) {
                            sb.append("、");
                        }
                    }
                }
                break;
            case 2:
                if (rule.monthType == 1) {
                    sb.append("月于");
                    tips.add("于");
                    if (rule.monthCheckList != null) {
                        for (int i = 0; i < rule.monthCheckList.size(); i++) {
                            if (rule.monthCheckList.get(i) != 31) {
                                sb.append("第").append(rule.monthCheckList.get(i) + 1);
                                if (i < rule.monthCheckList.size() - 1) {
                                    sb.append("、");
                                } else {
                                    sb.append("天");
                                }
                            } else {
                                sb.append("最后一天");
                            }
                        }

                    }

                } else {
                    sb.append("月");
                }
                break;
        }
        sb.append("重复");
        tips.add("重复");

        return getSpannableText(tips,sb.toString(),context);
    }

    /**
     * Colors each non-empty tip with the dark_gray color resource. A tip that appears several
     * times in the text is colored only at its first occurrence, because indexOf returns the
     * earliest match.
     */
    private static SpannableString getSpannableText(List<String> tips,String data,Context context){
        SpannableString sbtips = new SpannableString(data);
        for (int i = 0; i < tips.size(); i++) {
            if(TextUtils.isEmpty(tips.get(i))) {
                continue;
            }
            ForegroundColorSpan colorSpan
                    = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.dark_gray));
            // The span covers exactly the tip's characters, so typing next to it later does not
            // extend the color.
            sbtips.setSpan(colorSpan, data.indexOf(tips.get(i)),
                    data.indexOf(tips.get(i)) + tips.get(i).length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sbtips;
    }

    /**
     * Returns the first date's month minus the second's, ignoring the day of month. For example, a
     * year difference of 1 with months 2 and 10 gives 12 + (2 - 10) = 4. Returns 0 when either
     * string fails to parse.
     */
    public static int getMonthSpace(String sDate, String eDate) {
        Calendar sd = Calendar.getInstance();
        Calendar ed = Calendar.getInstance();
        try {
            sd.setTime(SDF.parse(sDate));
            ed.setTime(SDF.parse(eDate));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return (sd.get(Calendar.YEAR) - ed.get(Calendar.YEAR)) * 12
                + (sd.get(Calendar.MONTH) - ed.get(Calendar.MONTH));
    }

    /**
     * Returns the first date minus the second in whole days, so it is positive when sDate is
     * later. A parse failure leaves the result at 0, the same value as for equal dates.
     */
    public static int getDaySpace(String sDate, String eDate) {
        Calendar sd = Calendar.getInstance();
        Calendar ed = Calendar.getInstance();
        long daySpace = 0;
        try {
            sd.setTime(SDF.parse(sDate));
            long sl = sd.getTimeInMillis();
            ed.setTime(SDF.parse(eDate));
            long el = ed.getTimeInMillis();
            // Rounded, so a day shortened or lengthened by a daylight-saving change still counts
            // as one.
            daySpace = Math.round((sl - el) / (1000d * 60 * 60 * 24));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (int) daySpace;
    }

    public static int getWeekSpace(String sDate, String eDate) {
        Calendar sd = Calendar.getInstance();
        Calendar ed = Calendar.getInstance();
        long weekSpace = 0;
        try {
            sd.setTime(SDF.parse(sDate));
            ed.setTime(SDF.parse(eDate));
            // Both calendars get the same first weekday and the same DAY_OF_WEEK value, so each
            // date is moved by the same rule within its own week and the millisecond difference
            // becomes a multiple of a week.
            sd.setFirstDayOfWeek(Calendar.MONDAY);
            ed.setFirstDayOfWeek(Calendar.MONDAY);
            sd.set(Calendar.DAY_OF_WEEK, 0);
            ed.set(Calendar.DAY_OF_WEEK, 0);


            long sl = sd.getTimeInMillis();
            long el = ed.getTimeInMillis();
            // Long division truncates toward zero. A week in milliseconds, 604,800,000, still fits
            // in int arithmetic.
            weekSpace = (sl - el) / (1000 * 60 * 60 * 24 * 7);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (int) weekSpace;
    }

    /**
     * Decides whether child appears on the day held by calendar. isIgnoreDone hides completed
     * items. For repeating items, child.status is overwritten with that day's completion state as
     * a side effect.
     */
    public static boolean needShow(Context context, Calendar calendar, MemoTodo child, boolean isIgnoreDone) {
        boolean add = false;
        if (child.repeatType == 0) {
            String sDate = SDF.format(StringUtil.stringToDate(child.startDate));

            // On today or any earlier day, an undone one-off item shows on every day from its
            // start date onward, so it carries forward until it is done.
            if (getDaySpace(SDF.format(calendar.getTime()), SDF.format(new Date())) == 0) {
                if (getDaySpace(SDF.format(calendar.getTime()), sDate) >= 0) {
                    if (child.status == 0) {
                        add = true;
                    } else {
                        add = noRepeatCompliteCheck(calendar, child, isIgnoreDone);
                    }
                } else {
                    add = false;
                }
            } else if (getDaySpace(SDF.format(calendar.getTime()), SDF.format(new Date())) < 0) {
                if (getDaySpace(SDF.format(calendar.getTime()), sDate) >= 0) {
                    if (child.status == 0) {
                        add = true;
                    } else {
                        add = noRepeatCompliteCheck(calendar, child, isIgnoreDone);
                    }
                } else {
                    add = false;
                }
            } else {
                // On a future day, a one-off item shows only on its exact start date.
                if (getDaySpace(SDF.format(calendar.getTime()), sDate) == 0) {
                    if (child.status == 0) {
                        add = true;
                    } else {
                        add = noRepeatCompliteCheck(calendar, child, isIgnoreDone);
                    }
                } else {
                    add = false;
                }
            }

        } else if (child.repeatType == 1) {
            // The rule is stored as JSON in repeatRule. Any repeatType other than 0 or 1 leaves
            // add false.
            RepeatRule rule = JSONObject.parseObject(child.repeatRule, RepeatRule.class);
            boolean need = isTodayNeedDo(calendar, rule);
            if (need) {
                // Completion records are looked up by item id and formatted day. Any record at all
                // marks the occurrence done for that day.
                List<?> records = MemoTodoRecordDbManager.getInstance().getMemoTodoRecords(child.id, SDF.format(calendar.getTime()));
                if (records != null && records.size() > 0) {
                    //当天完成任务
                    child.status = 1;
                    if (!isIgnoreDone) {

                        add = true;
                    }
                } else {
                    child.status = 0;
                    add = true;
                }
            }

        }
        return add;
    }

    /**
     * Returns true only when done items are not being ignored and the item's execution date falls
     * on the viewed day, so a finished one-off item shows only on the day it was done.
     */
    private static boolean noRepeatCompliteCheck(Calendar calendar, MemoTodo memo, boolean isIgnoreDone) {
        boolean dayDone = false;
        if (getDaySpace(memo.excuteDate, SDF.format(calendar.getTime())) == 0) {
            dayDone = true;
        }
        if (isIgnoreDone || !dayDone) {
            return false;
        } else  {
            return true;
        }
    }

    /**
     * Returns whether the rule produces an occurrence on the day in cal. It rejects days before
     * the start date, days after an explicit end date, days outside the interval, days not
     * selected in the week or month, and, for count-limited rules, days after the allowed number
     * of occurrences has been reached.
     */
    public static boolean isTodayNeedDo(Calendar cal, RepeatRule rule) {
        if (rule == null) {
            return false;
        }
        Calendar defCal = Calendar.getInstance();
        try {
            defCal.setTime(SDF.parse(rule.startDate));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This changes the caller's calendar as well, because cal is not copied.
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        defCal.setFirstDayOfWeek(Calendar.MONDAY);
        int endWeekDay = cal.get(Calendar.DAY_OF_WEEK);
        int endMonthDay = cal.get(Calendar.DAY_OF_MONTH) - 1;
        int startWeekDay = defCal.get(Calendar.DAY_OF_WEEK);
        int startWeekIndex = startWeekDay - 1;
        int startMonthDay = defCal.get(Calendar.DAY_OF_MONTH) - 1;
        // Converts Calendar weekdays (Sunday=1 to Saturday=7) into the Monday-based index used by
        // weeks. Sunday 1 becomes 1+5=6, and Monday 2 becomes 0. Month days are made zero-based
        // above to match monthCheckList.
        endWeekDay = endWeekDay - 1 == 0 ? endWeekDay + 5 : endWeekDay - 2;
        startWeekDay = startWeekIndex == 0 ? startWeekDay + 5 : startWeekDay - 2;
        String nowDate = SDF.format(cal.getTime());
        String indexDate = rule.startDate;
        // A positive span means the start date lies after the viewed day.
        if (getDaySpace(indexDate, nowDate) > 0) {
            return false;
        }
        if (rule.endDateType == 1) {
            if (getDaySpace(rule.endDate, nowDate) < 0) {
                return false;
            }
        }


        // Interval length in days, weeks or months, depending on the rule type.
        int num = rule.num + 1;
        switch (rule.type) {
            case 0:
                // For example, with num=2 and repeatTimes=2 (3 occurrences), days 0, 2 and 4 after
                // the start match. On day 6, 6/2=3 reaches the limit, so the method returns false.
                if (getDaySpace(nowDate, indexDate) % num == 0) {
                    if (rule.endDateType == 2) {
                        if (getDaySpace(nowDate, indexDate) / (rule.num + 1) >= rule.repeatTimes + 1) {
                            return false;
                        }
                    }
                    return true;
                }
                break;
            case 1:
                // Counts occurrences strictly before the viewed day: selected days on or after the
                // start weekday in the first week, plus every selected day of the whole active
                // weeks in between, plus selected days earlier than today in the current week when
                // that week is active.
                if (rule.endDateType == 2) {
                    int indexWeek = getWeekSpace(nowDate, indexDate);
                    int z = indexWeek / num;
                    int result = 0;
                    if (z > 0) {
                        // Active weeks are offsets 0, num, 2*num and so on. If the current week is
                        // active, z-1 full active weeks lie between it and the first week;
                        // otherwise z full active weeks do.
                        if (indexWeek % num == 0) {
                            for (int date : rule.weekCheckList) {
                                if (date >= startWeekDay) {
                                    result++;
                                }
                            }
                            // For example, with Monday and Wednesday selected, num=1 and a Monday
                            // start, on the next week's Wednesday this gives 2 + 0 + 1 = 3 earlier
                            // occurrences. With repeatTimes=2 the day is rejected.
                            result = result + (z - 1) * rule.weekCheckList.size();
                            for (int date : rule.weekCheckList) {
                                if (date < (endWeekDay)) {
                                    result++;
                                }
                            }
                        } else {
                            for (int date : rule.weekCheckList) {
                                if (date >= startWeekDay) {
                                    result++;
                                }
                            }
                            result = result + (z * rule.weekCheckList.size());
                        }

                    } else {
                        // Within the first interval, the same week counts only selected days
                        // between the start day and today. A later, inactive week counts the whole
                        // first week.
                        if (getWeekSpace(nowDate, indexDate) == 0) {
                            for (int date : rule.weekCheckList) {
                                if (date < (endWeekDay) && date >= startWeekDay) {
                                    result++;
                                }
                            }
                        } else {
                            for (int date : rule.weekCheckList) {
                                if (date >= startWeekDay) {
                                    result++;
                                }
                            }
                        }
                    }
                    if (result >= rule.repeatTimes + 1) {
                        return false;
                    }
                }
                // Due only in active weeks, and only if today's Monday-based index is selected.
                if (getWeekSpace(nowDate, indexDate) % num == 0) {
                    if (rule.weekCheckList != null) {
                        if (rule.weekCheckList.contains(endWeekDay)) {
                            return true;
                        }
                    }
                }
                break;
            case 2:
                // Same counting scheme as the weekly case, using zero-based month days and month
                // offsets.
                if (rule.endDateType == 2) {
                    int indexMonth = getMonthSpace(nowDate, indexDate);
                    int z = indexMonth / num;
                    int result = 0;
                    if (z > 0) {
                        if (indexMonth % num == 0) {
                            for (int date : rule.monthCheckList) {
                                if (date >= startMonthDay) {
                                    result++;
                                }
                            }
                            result = result + (z - 1) * rule.monthCheckList.size();
                            for (int date : rule.monthCheckList) {
                                if (date < (endMonthDay)) {
                                    result++;
                                }
                            }
                        } else {
                            for (int date : rule.monthCheckList) {
                                if (date >= startMonthDay) {
                                    result++;
                                }
                            }
                            result = result + (z * rule.monthCheckList.size());
                        }
                    } else {
                        if (getMonthSpace(nowDate, indexDate) == 0) {
                            for (int date : rule.monthCheckList) {
                                if (date < (endMonthDay) && date >= startMonthDay) {
                                    result++;
                                }
                            }
                        } else {
                            for (int date : rule.monthCheckList) {
                                if (date >= startMonthDay) {
                                    result++;
                                }
                            }
                        }
                    }
                    if (result >= rule.repeatTimes + 1) {
                        return false;
                    }
                }
                if (getMonthSpace(nowDate, indexDate) % num == 0) {
                    if (rule.monthType == 1) {
                        if (rule.monthCheckList != null) {
                            // Matches today's zero-based day directly. The marker 31 also matches
                            // the actual last day of any month, including short months.
                            if (rule.monthCheckList.contains(endMonthDay)) {
                                return true;
                            } else if (rule.monthCheckList.contains(31) && cal.get(Calendar.DAY_OF_MONTH) == cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                                //日期为最后一天
                                return true;
                            }
                        }
                    } else {
                        // Without explicit month days, the rule repeats on the start date's day of
                        // month.
                        if (endMonthDay == startMonthDay) {
                            return true;
                        }
                    }
                }
                break;
        }
        return false;
    }

    /**
     * 获取系统color Primary
     *
     * @param context 上下文，可获取主题
     */
    public static int getPrimaryColor(Context context) {
        // Resolves colorPrimary from the context's theme, following references, and returns the
        // resolved data, which is the color value when the attribute resolves to a color.
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(
                com.google.android.material.R.attr.colorPrimary,
                typedValue,
                true
        );
        return typedValue.data;
    }

    /**
     * Sunday-first mapping from 0 to 6, unlike the Monday-first weeks array. Any other value gives
     * an empty string.
     */
    public static String getDayOfWeekString(int dayOfWeek) {
        switch (dayOfWeek) {
            case 0:
                return "周日";
            case 1:
                return "周一";
            case 2:
                return "周二";
            case 3:
                return "周三";
            case 4:
                return "周四";
            case 5:
                return "周五";
            case 6:
                return "周六";
            default:
                return "";
        }
    }

    /**
     * Reformats a date string by type: weekday name, month/day, month, day, month with year, or
     * month with day. An unknown type or a parse failure returns an empty string.
     */
    public static String getDateString(String dateString,int type) {
        StringBuilder sb = new StringBuilder();
        try {
            Date date = SDF.parse(dateString);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            switch (type){
                case 0:
                    // Calendar.DAY_OF_WEEK runs 1 to 7 from Sunday, so subtracting 1 fits the
                    // Sunday-first mapping.
                    sb.append(getDayOfWeekString(cal.get(Calendar.DAY_OF_WEEK)-1));
                    break;
                case 1:
                    sb.append(new SimpleDateFormat("MM/dd").format(date));
                    break;
                case 2:
                    sb.append(new SimpleDateFormat("MM月").format(date));
                    break;
                case 3:
                    sb.append(new SimpleDateFormat("dd").format(date));
                    break;
                case 4:
                    sb.append(new SimpleDateFormat("MM月yyyy").format(date));
                    break;
                case 5:
                    sb.append(new SimpleDateFormat("MM月dd日").format(date));
                    break;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Falls back to the current time when the string does not parse.
     */
    public static Date getDate(String dateString){
        Date date = new Date();
        try {
            date = SDF.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
    public static String getDateString(Date date){
        return SDF.format(date);
    }
}

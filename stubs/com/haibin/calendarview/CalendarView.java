// Stand-in for the CalendarView library (com.haibin.calendarview), which no registry serves: shows
// one month (a title with arrows to the months before and after, then the days under the week
// days), a dot under each day that has a scheme, and the selected day. A tap on a day selects it;
// a tap on an arrow changes the month.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Lays one month out in cells a seventh of the width wide: a title row with arrows, a week-day
 * row, then the days. Weeks always start on Sunday here, while the library lets the start day be
 * set. The month changes only by tapping an arrow, while the library changes it by swiping.
 */
public class CalendarView extends View {

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarSelectListener {
        /**
         * This class never calls this method, because it has no date range; the library calls it
         * when a day outside its minimum or maximum date is chosen.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Map<String, Calendar> schemes = new HashMap<>();
    private OnMonthChangeListener monthChangeListener;
    private OnCalendarSelectListener selectListener;
    private int year;
    private int month;
    private Calendar selected;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar today = java.util.Calendar.getInstance();
        year = today.get(java.util.Calendar.YEAR);
        month = today.get(java.util.Calendar.MONTH) + 1;
        selected = day(year, month, today.get(java.util.Calendar.DAY_OF_MONTH));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        this.monthChangeListener = listener;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.selectListener = listener;
    }

    public void setSchemeDate(Map<String, Calendar> schemes) {
        this.schemes = schemes;
        invalidate();
    }

    /**
     * The smoothScroll argument is ignored here and the month changes at once, while the library
     * animates the move when it is true.
     */
    public void scrollToCalendar(int year, int month, int day, boolean smoothScroll) {
        boolean monthChanged = year != this.year || month != this.month;
        this.year = year;
        this.month = month;
        selected = day(year, month, day);
        if (monthChanged && monthChangeListener != null) {
            monthChangeListener.onMonthChange(year, month);
        }
        if (selectListener != null) {
            selectListener.onCalendarSelect(selected, false);
        }
        invalidate();
    }

    private static Calendar day(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }

    private java.util.Calendar firstDay() {
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        return first;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width / 7 * 8);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 7f;
        paint.setTextSize(cell / 3);
        paint.setColor(Color.DKGRAY);
        canvas.drawText("‹", cell / 2, cell * 0.6f, paint);
        canvas.drawText(String.format(Locale.CHINA, "%d年%d月", year, month), getWidth() / 2f, cell * 0.6f, paint);
        canvas.drawText("›", getWidth() - cell / 2, cell * 0.6f, paint);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], cell * (i + 0.5f), cell * 1.6f, paint);
        }
        java.util.Calendar first = firstDay();
        int offset = first.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        int days = first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            int index = offset + d - 1;
            float cx = cell * (index % 7 + 0.5f);
            float cy = cell * (index / 7 + 2.5f);
            Calendar key = day(year, month, d);
            boolean isSelected = key.toString().equals(selected.toString());
            if (isSelected) {
                paint.setColor(0xFF3F51B5);
                canvas.drawCircle(cx, cy - cell / 8, cell / 3, paint);
            }
            paint.setColor(isSelected ? Color.WHITE : Color.BLACK);
            canvas.drawText(String.valueOf(d), cx, cy, paint);
            Calendar scheme = schemes.get(key.toString());
            if (scheme != null) {
                paint.setColor(scheme.getSchemeColor());
                canvas.drawCircle(cx, cy + cell / 6, cell / 14, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        float cell = getWidth() / 7f;
        int column = (int) (event.getX() / cell);
        int row = (int) (event.getY() / cell);
        if (row == 0) {
            if (column == 0 || column == 6) {
                java.util.Calendar moved = firstDay();
                moved.add(java.util.Calendar.MONTH, column == 0 ? -1 : 1);
                year = moved.get(java.util.Calendar.YEAR);
                month = moved.get(java.util.Calendar.MONTH) + 1;
                if (monthChangeListener != null) {
                    monthChangeListener.onMonthChange(year, month);
                }
                invalidate();
            }
            return true;
        }
        java.util.Calendar first = firstDay();
        int d = (row - 2) * 7 + column - (first.get(java.util.Calendar.DAY_OF_WEEK) - 1) + 1;
        if (row >= 2 && d >= 1 && d <= first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)) {
            selected = day(year, month, d);
            if (selectListener != null) {
                selectListener.onCalendarSelect(selected, true);
            }
            invalidate();
        }
        return true;
    }
}

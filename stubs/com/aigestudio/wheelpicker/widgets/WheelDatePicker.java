// Stand-in for the WheelPicker library: three wheels (year, month, day); a change of any of them
// tells the OnDateSelectedListener the date now picked.
package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WheelDatePicker extends LinearLayout implements WheelPicker.OnItemSelectedListener {

    public interface OnDateSelectedListener {
        void onDateSelected(WheelDatePicker picker, Date date);
    }

    private final WheelYearPicker yearPicker;
    private final WheelMonthPicker monthPicker;
    private final WheelPicker dayPicker;
    private OnDateSelectedListener listener;

    public WheelDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        yearPicker = new WheelYearPicker(context, null);
        monthPicker = new WheelMonthPicker(context, null);
        dayPicker = new WheelPicker(context, null);
        for (WheelPicker picker : pickers()) {
            addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            picker.setOnItemSelectedListener(this);
        }
        updateDays();
        setSelectedDay(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }

    private WheelPicker[] pickers() {
        return new WheelPicker[]{yearPicker, monthPicker, dayPicker};
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearPicker.getCurrentYear(), monthPicker.getCurrentMonth() - 1, 1);
        List<Integer> days = new ArrayList<>();
        for (int d = 1; d <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            days.add(d);
        }
        dayPicker.setData(days);
    }

    public void setYearAndMonth(int year, int month) {
        yearPicker.setSelectedYear(year);
        monthPicker.setSelectedMonth(month);
        updateDays();
    }

    public void setSelectedDay(int day) {
        dayPicker.setSelectedItemPosition(day - 1);
    }

    public Date getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearPicker.getCurrentYear(), monthPicker.getCurrentMonth() - 1, dayPicker.getCurrentItemPosition() + 1);
        return calendar.getTime();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        if (picker != dayPicker) {
            updateDays();
        }
        if (listener != null) {
            listener.onDateSelected(this, getCurrentDate());
        }
    }

    /**
     * The body is empty, so the wheels stay flat; the library passes the curved setting on to its
     * three wheels.
     */
    public void setCurved(boolean curved) {
    }

    public void setCyclic(boolean cyclic) {
        for (WheelPicker picker : pickers()) {
            picker.setCyclic(cyclic);
        }
    }

    public void setItemTextColor(int color) {
        for (WheelPicker picker : pickers()) {
            picker.setItemTextColor(color);
        }
    }

    public void setSelectedItemTextColor(int color) {
        for (WheelPicker picker : pickers()) {
            picker.setSelectedItemTextColor(color);
        }
    }

    public void setItemTextSize(int size) {
        for (WheelPicker picker : pickers()) {
            picker.setItemTextSize(size);
        }
    }

    public void setVisibleItemCount(int count) {
        for (WheelPicker picker : pickers()) {
            picker.setVisibleItemCount(count);
        }
    }
}

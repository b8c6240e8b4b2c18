// Stand-in for the WheelPicker library: a wheel of years (Integer items).
package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * The range defaults to 1900 through 2100; changing a bound rebuilds the list and reselects the
 * kept year at position year minus start.
 */
public class WheelYearPicker extends WheelPicker {
    private int start = 1900;
    private int end = 2100;
    private int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);

    public WheelYearPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        update();
    }

    public void setYearStart(int start) {
        this.start = start;
        update();
    }

    public void setYearEnd(int end) {
        this.end = end;
        update();
    }

    public void setSelectedYear(int year) {
        this.year = year;
        setSelectedItemPosition(year - start);
    }

    public int getCurrentYear() {
        return (Integer) getData().get(getCurrentItemPosition());
    }

    private void update() {
        List<Integer> years = new ArrayList<>();
        for (int y = start; y <= end; y++) {
            years.add(y);
        }
        setData(years);
        setSelectedItemPosition(year - start);
    }
}

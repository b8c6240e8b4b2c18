/*
 * Builds a row of equal-width text tabs from styled attributes and keeps at most one of them
 * painted as selected. The constructor reads the color, the starting index and the tab texts, and
 * adds one TextView per text. It then paints them all through setSelectedTab. Each tab's click
 * handler calls setSelectedTab with its own fixed index and then tells the listener. The stored
 * index and the color are shared by every repaint, and the repaint casts every child to TextView.
 */
package com.mibenia.duang.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibenia.duang.R;

/**
 * A row of tabs (app:switchTabs) of which one is selected (app:selectedTab, in
 * app:selectedColor); a tap selects a tab and tells the OnSwitchListener.
 */
public class SwitchMultiButton extends LinearLayout {

    public interface OnSwitchListener {
        void onSwitch(int position, String tabText);
    }

    /**
     * Used as the outline of every tab and as the fill of the selected one; without the attribute
     * it falls back to the fixed default.
     */
    private final int selectedColor;
    private int selectedTab;
    private OnSwitchListener onSwitchListener;

    public SwitchMultiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchMultiButton);
        selectedColor = a.getColor(R.styleable.SwitchMultiButton_selectedColor, 0xFF3F51B5);
        // Not checked against the number of tabs: an index outside 0 to count-1 leaves every tab
        // unselected.
        selectedTab = a.getInt(R.styleable.SwitchMultiButton_selectedTab, 0);
        CharSequence[] tabs = a.getTextArray(R.styleable.SwitchMultiButton_switchTabs);
        a.recycle();
        if (tabs != null) {
            for (int i = 0; i < tabs.length; i++) {
                // Copied into a final local so that each click handler keeps its own index rather
                // than the loop variable.
                final int position = i;
                TextView tab = new TextView(context);
                tab.setText(tabs[i]);
                tab.setGravity(Gravity.CENTER);
                tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                // The padding is given in raw pixels, not dp.
                tab.setPadding(0, 16, 0, 16);
                tab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Repaints before notifying, so a listener that reads getSelectedTab sees
                        // the new index; tapping the tab that is already selected still repaints
                        // and notifies.
                        setSelectedTab(position);
                        if (onSwitchListener != null) {
                            onSwitchListener.onSwitch(position, ((TextView) v).getText().toString());
                        }
                    }
                });
                // A width of 0 with weight 1 gives every tab an equal share of the row, so three
                // tabs get a third each.
                addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
        }
        // Runs after all tabs are added so that the starting selection is painted; with no
        // switchTabs there are no children and only the index is stored.
        setSelectedTab(selectedTab);
    }

    public void setOnSwitchListener(OnSwitchListener onSwitchListener) {
        this.onSwitchListener = onSwitchListener;
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    /**
     * Stores the index even if no tab has it, then gives every child a new background: a 2-pixel
     * outline in selectedColor, filled only at the matching index, with white text on the filled
     * tab and selectedColor text on the others.
     */
    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            GradientDrawable background = new GradientDrawable();
            background.setStroke(2, selectedColor);
            background.setColor(i == selectedTab ? selectedColor : Color.TRANSPARENT);
            tab.setBackground(background);
            tab.setTextColor(i == selectedTab ? Color.WHITE : selectedColor);
        }
    }
}

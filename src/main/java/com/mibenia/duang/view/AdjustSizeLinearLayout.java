package com.mibenia.duang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A layout of a screen that resizes for the keyboard: shrinking by more than a fifth of its height
 * means the keyboard came up, growing back that it went away.
 */
public class AdjustSizeLinearLayout extends LinearLayout {

    public interface SoftkeyBoardListener {
        void keyBoardVisable(int keyboardHeight);

        void keyBoardInvisable(int keyboardHeight);
    }

    private SoftkeyBoardListener softKeyBoardListener;

    public AdjustSizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSoftKeyBoardListener(SoftkeyBoardListener softKeyBoardListener) {
        this.softKeyBoardListener = softKeyBoardListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (softKeyBoardListener == null || oldh == 0 || w != oldw) {
            return;
        }
        if (oldh - h > oldh / 5) {
            softKeyBoardListener.keyBoardVisable(oldh - h);
        } else if (h - oldh > h / 5) {
            softKeyBoardListener.keyBoardInvisable(h - oldh);
        }
    }
}

package com.mibenia.duang.util;

import android.view.View;

public class ViewUtils {

    /**
     * Whether a point in the coordinates of the view's parent lies on the view.
     */
    public static boolean hitTest(View v, int x, int y) {
        int tx = (int) (v.getTranslationX() + 0.5f);
        int ty = (int) (v.getTranslationY() + 0.5f);
        return x >= v.getLeft() + tx && x <= v.getRight() + tx && y >= v.getTop() + ty && y <= v.getBottom() + ty;
    }
}

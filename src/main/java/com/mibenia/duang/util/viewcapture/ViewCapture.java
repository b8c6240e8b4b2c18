package com.mibenia.duang.util.viewcapture;

import android.view.View;

/**
 * Takes a picture of a view, for sharing it.
 */
public class ViewCapture {

    public static CaptureManager with(View view) {
        return new CaptureManager(view);
    }
}

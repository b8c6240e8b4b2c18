package com.mibenia.duang.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The background picture of a countdown card, cropped to fill it.
 */
public class CoolImageView extends AppCompatImageView {

    public CoolImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }
}

package com.mibenia.duang.provider;

import android.content.Context;

import com.mibenia.duang.R;

/**
 * A countdown card whose count is under 100 days.
 */
public class DecDayProvider0t100 extends DecDayProvider {

    public DecDayProvider0t100(Context context) {
        super(context, R.layout.item_decday_provider_0_100);
    }
}

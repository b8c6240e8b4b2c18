package com.mibenia.duang.provider;

import android.content.Context;

import com.mibenia.duang.R;

/**
 * A countdown card whose count is of 300 and more days.
 */
public class DecDayProvider300t1000 extends DecDayProvider {

    public DecDayProvider300t1000(Context context) {
        super(context, R.layout.item_decday_provider_300_1000);
    }
}

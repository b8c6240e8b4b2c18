package com.mibenia.duang.provider;

import android.content.Context;

import com.mibenia.duang.R;

/**
 * A countdown card whose count is of 200 to 299 days.
 */
public class DecDayProvider200t300 extends DecDayProvider {

    public DecDayProvider200t300(Context context) {
        super(context, R.layout.item_decday_provider_200_300);
    }
}

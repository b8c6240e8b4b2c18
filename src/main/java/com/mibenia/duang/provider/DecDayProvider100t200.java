package com.mibenia.duang.provider;

import android.content.Context;

import com.mibenia.duang.R;

/**
 * A countdown card whose count is of 100 to 199 days.
 */
public class DecDayProvider100t200 extends DecDayProvider {

    public DecDayProvider100t200(Context context) {
        super(context, R.layout.item_decday_provider_100_200);
    }
}

package com.mibenia.duang.provider;

import android.content.Context;

/**
 * The colour choice of a to-do list: the same swatches as the memo colour label.
 */
public class ColorProvider extends Color3Provider {

    public ColorProvider(Context context, OnItemClickListener listener) {
        super(context, listener);
    }
}

package com.mibenia.duang.provider;

import android.content.Context;

/**
 * The colour choice of a note row's text and of a countdown card: the same swatches as the memo
 * colour label.
 */
public class Color2Provider extends Color3Provider {

    public Color2Provider(Context context, OnItemClickListener listener) {
        super(context, listener);
    }
}

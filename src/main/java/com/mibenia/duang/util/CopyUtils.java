/*
 * Puts plain text on the system clipboard as the primary clip, labelled "text", through one shared
 * instance that holds no state.
 */
package com.mibenia.duang.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class CopyUtils {
    private static final CopyUtils INSTANCE = new CopyUtils();

    public static CopyUtils getInstance() {
        return INSTANCE;
    }

    public void copy(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}

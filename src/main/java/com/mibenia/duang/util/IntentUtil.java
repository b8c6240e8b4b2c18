/*
 * Starts an activity of the given class and copies the bundle into the intent's extras; a null
 * bundle starts it with no extras.
 */
package com.mibenia.duang.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class IntentUtil {

    public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }
}

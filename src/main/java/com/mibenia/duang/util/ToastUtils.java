/*
 * Shows short toasts. Each method uses Toast.LENGTH_SHORT. showShort uses the application context
 * from AppModel, so it can be called without an Activity. showShortCenter moves the toast to the
 * middle of the screen.
 */
package com.mibenia.duang.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.mibenia.duang.core.AppModel;

public class ToastUtils {

    public static void showShort(String msg) {
        showToast(AppModel.getApplicationContext(), msg);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShortCenter(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // Offsets of zero keep the toast exactly at the centre.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}

package com.mibenia.duang.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * What identifies this device, for the record of an activation code.
 */
public class AppHelper {

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

/*
 * Writes error logs only when BuildConfig.DEBUG is true, so release builds drop them. The
 * one-argument form uses the tag "Logger".
 */
package com.mibenia.duang.util;

import android.util.Log;

import com.mibenia.duang.BuildConfig;

public class Logger {

    public static void e(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static void e(String msg) {
        e("Logger", msg);
    }
}

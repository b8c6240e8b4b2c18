/*
 * Gives static access to the application Context through the BaseApplication instance.
 */
package com.mibenia.duang.core;

import android.content.Context;

import com.mibenia.duang.BaseApplication;

public class AppModel {

    public static Context getApplicationContext() {
        return BaseApplication.getInstance().getApplicationContext();
    }
}

/*
 * Process-wide singleton for settings not tied to a user: an auto-sync flag and a count of free
 * async uses, both kept through the cached BasePreferenceManager accessors. The instance is built
 * lazily from AppModel's application context, so that context must be available before the first
 * getInstance call.
 */
package com.mibenia.duang.manager;

import android.content.Context;

import com.mibenia.duang.core.AppModel;

/**
 * 存储与用户无关的一般性配置项
 */

public class GeneralPreferenceManager extends BasePreferenceManager {

    private static GeneralPreferenceManager instance;

    private GeneralPreferenceManager(Context context) {
        super(context);
    }

    public static GeneralPreferenceManager getInstance() {
        // The first check skips locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (GeneralPreferenceManager.class) {
                if (instance == null) {
                    instance = new GeneralPreferenceManager(AppModel.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**********************************************************************************************/
    /* ====== Key Define =======                                                                   */
    /**********************************************************************************************/

    private static final String AUTO_SYNC = "AUTO_SYNC";

    private static final String FREE_ASYNC_TIMES = "FREE_ASYNC_TIMES";

    /**********************************************************************************************/
    /* ====== Getter/Setter Methods =======                                                        */
    /*这里是Getter和Setter方法的集合                                                               */
    /* 内容全部都是SharedPreferences                                                              */
    /**********************************************************************************************/


    public boolean getAutoSync() {
        // Reads false until setAutoSync stores a value. After the first read, the value comes from
        // the cache.
        return getBoolean(AUTO_SYNC, false);
    }

    public void setAutoSync(boolean value) {
        putBoolean(AUTO_SYNC, value);
    }

    public int getFreeAsyncTimes() {
        // Starts at 50 when nothing is stored. Because the default is cached, callers see 50 until
        // setFreeAsyncTimes writes a new count.
        return getInt(FREE_ASYNC_TIMES, 50);
    }

    public void setFreeAsyncTimes(int value) {
        putInt(FREE_ASYNC_TIMES, value);
    }

}

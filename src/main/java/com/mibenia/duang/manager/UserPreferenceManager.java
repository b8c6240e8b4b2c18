/*
 * Singleton holding sync data through the cached BasePreferenceManager accessors: a data version
 * and the timestamp of the first full sync. Both use fixed keys in the shared "duang_pref" file
 * and read -1 when unset. The instance is built lazily from AppModel's application context on the
 * first getInstance call.
 */
package com.mibenia.duang.manager;

import android.content.Context;

import com.mibenia.duang.core.AppModel;

/**
 * 基于用户的配置集合
 *
 */

public class UserPreferenceManager extends BasePreferenceManager {

    /**
     * Built lazily by getInstance and reused for every later call.
     */
    private static UserPreferenceManager instance;

    private UserPreferenceManager(Context context) {
        super(context);
    }

    public static UserPreferenceManager getInstance() {

        // The unlocked check returns fast once the instance exists. The check repeated inside the
        // lock keeps racing threads from building two instances.
        if (instance == null) {
            synchronized (UserPreferenceManager.class) {
                if (instance == null) {
                    instance = new UserPreferenceManager(AppModel.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**********************************************************************************************/
    /* ====== Key Define =======                                                                   */
    /**********************************************************************************************/

    private static final String DATA_VERSION = "DATA_VERSION";

    private static final String FIRST_FULL_TIMESTAMP = "FIRST_FULL_TIMESTAMP";

    /**********************************************************************************************/
    /* ====== Getter/Setter Methods =======                                                        */
    /*这里是Getter和Setter方法的集合                                                               */
    /* 内容全部都是SharedPreferences                                                              */
    /**********************************************************************************************/

    /**
     * 获取数据的版本号
     */
    public int getDataVersion() {
        // -1 marks that no version has been stored. Once read, the -1 is cached like any stored
        // value.
        return getInt(DATA_VERSION, -1);
    }

    /**
     * 设置数据的版本号
     */
    public void setDataVersion(int value) {
        putInt(DATA_VERSION, value);
    }

    /**
     * 获取第一次全量同步的时间戳
     */
    public long getFirstFullTimestamp() {
        // Stored as a long, so full timestamps fit. It returns -1 until setFirstFullTimestamp
        // writes one.
        return getLong(FIRST_FULL_TIMESTAMP, -1);
    }

    /**
     * 设置第一次全量同步的时间戳
     */
    public void setFirstFullTimestamp(long value) {
        putLong(FIRST_FULL_TIMESTAMP, value);
    }
}

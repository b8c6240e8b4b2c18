package com.mibenia.duang;

import android.app.Application;
import android.content.Context;

import com.mibenia.duang.data.oss.OSSUtils;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.manager.PreferenceManager;

import cn.bmob.v3.Bmob;

/**
 * The application: opens the database for everything that follows, and starts the SDKs once the
 * user has agreed to the privacy statement (SplashActivity asks on the first start).
 */
public class BaseApplication extends Application {
    private static BaseApplication mInstance;
    private boolean sdkInited;

    public static BaseApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        DBManager.getInstance().init(this);
        if (new PreferenceManager(this).getIsShowPrivacy()) {
            initSDK(this);
        }
    }

    /**
     * Starts what may run only after consent; later calls do nothing.
     */
    public void initSDK(Context context) {
        if (sdkInited) {
            return;
        }
        sdkInited = true;
        Bmob.initialize(getApplicationContext(), BuildConfig.APPLICATION_ID);
        OSSUtils.getInstance().init();
    }
}

/*
 * Runs work on the Android main thread through one lazily created main-looper Handler. post runs
 * the task at once when the caller is already on the main thread and queues it otherwise. The
 * delayed variants always queue. Tasks posted with a token can be cancelled together through
 * remove.
 */
package com.mibenia.duang.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 给UI线程声明一个Handler
 */
public class UiHandler{

    private static Handler sHandler;

    private UiHandler(){ }

    public static void post(Runnable runnable){
        prepare();
        if(Looper.myLooper() == Looper.getMainLooper()){
            runnable.run();
        }else{
            sHandler.post(runnable);
        }
    }

    public static void post(Runnable runnable, Object object){
        prepare();
        if(Looper.myLooper() == Looper.getMainLooper()){
            runnable.run();
        }else{
            // Posting with the token at the current uptime lets remove cancel it.
            sHandler.postAtTime(runnable, object, SystemClock.uptimeMillis());
        }
    }

    public static void postDelayed(Runnable runnable, long delayMillis){
        prepare();
        sHandler.postAtTime(runnable, SystemClock.uptimeMillis() + delayMillis);
    }

    public static void postDelayed(Runnable runnable, Object object, long delayMillis){
        prepare();
        sHandler.postAtTime(runnable, object, SystemClock.uptimeMillis() + delayMillis);
    }

    public static void remove(Object object){
        prepare();
        sHandler.removeCallbacksAndMessages(object);
    }

    /**
     * Synchronized so that concurrent first calls create only one Handler.
     */
    private static synchronized void prepare(){
        if(sHandler == null){
            sHandler = new Handler(Looper.getMainLooper());
        }
    }

}

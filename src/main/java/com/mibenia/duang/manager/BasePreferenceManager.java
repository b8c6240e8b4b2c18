/*
 * Base class for preference managers: it wraps the app-wide "duang_pref" SharedPreferences file
 * and adds an in-memory map as a read-through, write-through cache. Each put stores the value in
 * the cache first, then queues the disk write with apply(). Each get returns a cached non-null
 * value if there is one; otherwise it reads the file with the caller's default and caches the
 * result. Each instance has its own cache. Keys it has already cached won't reflect writes made
 * through another instance or directly on the file.
 */
package com.mibenia.duang.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public abstract class BasePreferenceManager {

    private final SharedPreferences sharedPreferences;

    /**
     * Keyed by preference name, holding boxed Boolean, Integer, Long, String or Float values. A
     * key must always be used with one type, or the cast in a getter throws ClassCastException.
     */
    private final Map<String, Object> cache;

    public BasePreferenceManager(Context context) {
        // The application context is used, so the manager does not keep whatever context the
        // caller passed.
        this.sharedPreferences = context.getApplicationContext()
                .getSharedPreferences("duang_pref", Context.MODE_PRIVATE);
        this.cache = new HashMap<>();
    }

    protected SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    protected void putBoolean(String key, boolean value) {
        cache.put(key, value);
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(key, value);
        // apply() updates the in-memory SharedPreferences at once and writes to disk in the
        // background, without reporting success.
        editor.apply();
    }

    protected boolean getBoolean(String key, boolean defaultValue) {
        if (cache.containsKey(key)) {
            Boolean b = (Boolean) cache.get(key);
            if(b!=null){
                return b;
            }
        }
        // The default is cached as if it were stored. For example, getInt("k", 50) on a missing
        // key caches 50, and a later getInt("k", 10) returns 50 until a put.
        boolean value = getSharedPreferences().getBoolean(key, defaultValue);
        cache.put(key, value);
        return value;
    }

    protected void putInt(String key, int value) {
        cache.put(key, value);
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    protected int getInt(String key, int defaultValue) {
        if (cache.containsKey(key)) {
            Integer i = (Integer) cache.get(key);
            if (i!=null){
                return i;
            }
        }
        int value = getSharedPreferences().getInt(key, defaultValue);
        cache.put(key, value);
        return value;
    }


    protected void putLong(String key, long value) {
        cache.put(key, value);
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putLong(key, value);
        editor.apply();
    }

    protected long getLong(String key, long defaultValue) {
        if (cache.containsKey(key)) {
            Long value = (Long) cache.get(key);
            if (value!=null){
                return value;
            }
        }
        long value = getSharedPreferences().getLong(key, defaultValue);
        cache.put(key, value);
        return value;
    }

    protected void putString(String key, String value) {
        cache.put(key, value);
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, value);
        editor.apply();
    }

    protected String getString(String key, String defaultValue) {
        if (cache.containsKey(key)) {
            // Unlike the other getters, a cached null is returned as is. After getString("k",
            // null) on a missing key, later calls return null whatever default they pass.
            return (String) cache.get(key);
        }
        String value = getSharedPreferences().getString(key, defaultValue);
        cache.put(key, value);
        return value;
    }

    protected void putFloat(String key, float value) {
        cache.put(key, value);
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    protected float getFloat(String key, float defaultValue) {
        if (cache.containsKey(key)) {
            Float value = (Float) cache.get(key);
            if(value!=null){
                return value;
            }
        }
        float value = getSharedPreferences().getFloat(key, defaultValue);
        cache.put(key, value);
        return value;
    }

}

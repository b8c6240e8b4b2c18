package com.mibenia.duang.util;

import android.text.TextUtils;

import java.io.File;

public class FileUtils {

    public static boolean fileIsExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}

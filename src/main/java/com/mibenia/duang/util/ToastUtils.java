package com.mibenia.duang.util;

import android.content.Context;
import android.widget.Toast;

import com.mibenia.duang.core.AppModel;

public class ToastUtils {

    public static void showShort(String msg) {
        showToast(AppModel.getApplicationContext(), msg);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}

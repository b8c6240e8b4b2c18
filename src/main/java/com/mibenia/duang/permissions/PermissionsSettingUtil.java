package com.mibenia.duang.permissions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system settings screen of this app, where permissions refused for good can be granted.
 */
public class PermissionsSettingUtil {
    private final Context context;

    public PermissionsSettingUtil(Context context) {
        this.context = context;
    }

    public void jumpPermissionSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

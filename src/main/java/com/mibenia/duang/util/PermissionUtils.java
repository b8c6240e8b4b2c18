/*
 * Chooses the permission list to ask for, then shows PermissionsDialog. Its outcomes are reduced
 * to the listener's success() or fail(). Granting, or a dialog that does not need to show, counts
 * as success; closing the dialog or either kind of refusal counts as fail. The listener must be
 * non-null, because every path calls it.
 */
package com.mibenia.duang.util;

import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import com.mibenia.duang.permissions.PermissionInfo;
import com.mibenia.duang.permissions.PermissionsDialog;
import com.mibenia.duang.permissions.PermissionsManager;
import com.mibenia.duang.permissions.SimplePermissionsResultCallBack;

import java.util.List;

/**
 * Asks for the album or storage permissions through PermissionsDialog, then reports the outcome.
 */
public class PermissionUtils {

    public interface OnPermissionGrandListener {
        void success();

        void fail();
    }

    public static void grandAlbumPermission(FragmentActivity activity, OnPermissionGrandListener listener) {
        List<PermissionInfo> permissions;
        // The album list depends on the API level: one list from Android 13 on, another for
        // Android 10 to 12, and a third below Android 10.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = PermissionsDialog.getAlbum2RequestPermissionList();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions = PermissionsDialog.getAlbumRequestPermissionListForQAndAbove();
        } else {
            permissions = PermissionsDialog.getAlbumRequestPermissionList();
        }
        grand(activity, permissions, listener);
    }

    public static void grandStoragePermission(FragmentActivity activity, OnPermissionGrandListener listener) {
        grand(activity, PermissionsDialog.getStorageRequestPermissionList(), listener);
    }

    private static void grand(final FragmentActivity activity, List<PermissionInfo> permissions, final OnPermissionGrandListener listener) {
        new PermissionsDialog(activity, permissions, new PermissionsDialog.OnPermissonListener() {
            @Override
            public void onRequestPermission(List<PermissionInfo> list) {
                // The system request runs only for the list the dialog passes back, which may
                // differ from the list it was shown.
                PermissionsManager.processChoosePermissions(activity, list, new SimplePermissionsResultCallBack() {
                    @Override
                    public void onGrantedSuccess() {
                        listener.success();
                    }

                    @Override
                    public void onForbidPermissionWithoutNoMoreTip() {
                        listener.fail();
                    }

                    @Override
                    public void onForbidPermissionWithNoMoreTip() {
                        listener.fail();
                    }
                });
            }

            @Override
            public void onClickClose() {
                listener.fail();
            }

            @Override
            public void onNoNeedShow() {
                listener.success();
            }
        }).show();
    }
}

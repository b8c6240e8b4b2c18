/*
 * Builds a confirmation dialog that lists the permissions still missing and, once the user agrees,
 * passes the chosen entries to a listener that performs the request. The constructor filters the
 * given list down to named permissions that are not yet granted. show then either tells the
 * listener nothing is needed, or builds a MaterialDialog around a PermissionAdapter over that
 * filtered list. Tapping a row and tapping the positive button both run startRequestPermission and
 * close the dialog, while the negative button reports onClickClose. Static helpers return
 * ready-made one-entry lists for common permission kinds.
 */
package com.mibenia.duang.permissions;

import android.Manifest;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mibenia.duang.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

/**
 * 组合权限操作弹窗
 */

public class PermissionsDialog {

    /**
     * Used only in init to check which permissions are already granted; the request itself is left
     * to the listener.
     */
    private RxPermissions rxPermissions;
    /**
     * Created by the first show that has entries and reused by later calls, so a second show only
     * redisplays it.
     */
    private MaterialDialog groupsDialog;
    private List<PermissionInfo> permissions;
    private OnPermissonListener permissonListener;
    private FragmentActivity activity;
    private PermissionAdapter adapter;

    /**
     * Filtering happens here, once, so grant state is read at construction time; a permission
     * granted between construction and show still appears.
     */
    public PermissionsDialog(FragmentActivity activity, List<PermissionInfo> permissions, OnPermissonListener permissonListener) {
        this.activity = activity;
        rxPermissions = new RxPermissions(activity);
        this.permissions = new ArrayList<>();
        this.permissonListener = permissonListener;
        init(permissions);
    }

    /**
     * 初始化
     */
    private void init(List<PermissionInfo> permissions) {
        // A null or empty input leaves the filtered list empty, which makes show report
        // onNoNeedShow.
        if (permissions == null || permissions.size() == 0) {
            return;
        }
        for (PermissionInfo per : permissions) {
            // Entries without a name are dropped, and so are permissions already granted, so the
            // dialog lists only permissions that still need a request.
            if(!TextUtils.isEmpty(per.getPermissionName())){
                if (!rxPermissions.isGranted(per.getPermissionName())) {
                    this.permissions.add(per);
                }
            }
        }
    }

    /**
     * 创建弹窗并显示
     * @return
     */
    public MaterialDialog show() {
        // Returns null in this case, so callers must not assume a dialog came back.
        if (permissions == null || permissions.size() == 0) {//如果没有需要显示的权限，直接回调onNoNeedShow
            if (permissonListener != null) {
                permissonListener.onNoNeedShow();
            }
            return null;
        }
        if (groupsDialog != null) {//已经创建过了，直接显示
            groupsDialog.show();
            return groupsDialog;
        }
        // The adapter wraps this.permissions directly, so startRequestPermission reads the same
        // filtered entries through adapter.getItems().
        adapter = new PermissionAdapter(activity, permissions);
        adapter.setCallback(new PermissionAdapter.Callback() {
            @Override
            public void onItemClicked(int position) {
                // The request starts before dismissing; groupsDialog is already assigned here
                // because the field is set as soon as the builder's show returns, before a row
                // click can be delivered.
                startRequestPermission();
                groupsDialog.dismiss();
            }
        });
        // autoDismiss(false) makes each button dismiss the dialog itself. cancelable(false) and
        // canceledOnTouchOutside(false) mean neither back nor an outside tap closes it, so the
        // user leaves only through a row or a button.
        groupsDialog = new MaterialDialog.Builder(activity)
                .title("需要以下权限才可以使用哦~")
                .adapter(adapter, null)
                .autoDismiss(false)
                .positiveText("立即授权")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        startRequestPermission();
                        dialog.dismiss();
                    }
                })
                .negativeText("取消")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        // Dismissing requests nothing; only this listener call tells the caller
                        // the user declined.
                        if (permissonListener != null) {
                            permissonListener.onClickClose();
                        }
                        dialog.dismiss();
                    }
                })
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();
        return groupsDialog;
    }

    /**
     * Collects the entries whose isCheck is true, in list order, and hands them to the listener.
     * Example: three missing permissions with one flag cleared give a two-entry list. With every
     * flag cleared the listener receives an empty list.
     */
    private void startRequestPermission(){
        List<PermissionInfo> list = adapter.getItems();
        List<PermissionInfo> resultPer = new ArrayList<>();
        for(PermissionInfo per : list){
            if(per.isCheck()){
                resultPer.add(per);
            }
        }
        if(permissonListener != null){
            permissonListener.onRequestPermission(resultPer);
        }
    }

    /**
     * Does nothing before show has built a dialog, and keeps the cached dialog so a later show can
     * redisplay it.
     */
    public void dismiss() {
        if (groupsDialog != null) {
            groupsDialog.dismiss();
        }
    }

    public interface OnPermissonListener {
        void onClickClose();

        /**
         * 不需要显示
         */
        void onNoNeedShow();

        /**
         * 申请权限
         * @param permissions
         */
        void onRequestPermission(List<PermissionInfo> permissions);
    }

    /**
     * 默认权限请求框
     * @return
     */
    public static List<PermissionInfo> getDefaultRequestPermissionList(){
        // Each helper builds a new list on every call, so a caller may change the entries, such as
        // their isCheck flag, without affecting other dialogs.
        List<PermissionInfo> permissionChooses = new ArrayList<>();
        permissionChooses.add(new PermissionInfo()
                .setIconResId(R.drawable.ic_permissions_save)
                .setPermissionName(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .setTitleResId(R.string.permission_save_title)
                .setPermissionTipRes(R.string.permission_save_tip));
        return permissionChooses;
    }

    /**
     * 文件读写权限申请框
     * @return
     */
    public static List<PermissionInfo> getStorageRequestPermissionList(){
        List<PermissionInfo> permissionChooses = new ArrayList<>();
        permissionChooses.add(new PermissionInfo()
                .setIconResId(R.drawable.ic_permissions_save)
                .setPermissionName(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .setTitleResId(R.string.permission_save_title)
                .setPermissionTipRes(R.string.permission_save_image_tip));
        return permissionChooses;
    }

    /**
     * 录音权限请求框
     * @return
     */

    public static List<PermissionInfo> getVoiceRequestPermissionList(){
        List<PermissionInfo> permissionChooses = new ArrayList<>();
        permissionChooses.add(new PermissionInfo()
                .setIconResId(R.drawable.ic_permissions_voice)
                .setPermissionName(Manifest.permission.RECORD_AUDIO)
                .setTitleResId(R.string.permission_audio_title)
                .setPermissionTipRes(R.string.permission_audio_tip));
        return permissionChooses;
    }

    /**
     * 相册权限请求框
     */

    public static List<PermissionInfo> getAlbumRequestPermissionList(){
        List<PermissionInfo> permissionChooses = new ArrayList<>();
        permissionChooses.add(new PermissionInfo()
                .setIconResId(R.drawable.ic_permissions_save)
                .setPermissionName(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .setTitleResId(R.string.permission_save_title)
                .setPermissionTipRes(R.string.permission_save_image_tip));
        return permissionChooses;
    }
    /**
     * 相册权限请求框 Android Q
     */
    public static List<PermissionInfo> getAlbumRequestPermissionListForQAndAbove(){
        List<PermissionInfo> permissionChooses = new ArrayList<>();
        permissionChooses.add(new PermissionInfo()
                .setIconResId(R.drawable.ic_permissions_save)
                .setPermissionName(Manifest.permission.READ_EXTERNAL_STORAGE)
                .setTitleResId(R.string.permission_album_title)
                .setPermissionTipRes(R.string.permission_save_image_tip));
        return permissionChooses;
    }

    /**
     * 通知权限请求
     * @return
     */
    public static List<PermissionInfo> getNoticeRequestPermissionList(){
        // The notification permission is given by its string value rather than a Manifest
        // constant.
        List<PermissionInfo> permissionChooses = new ArrayList<>();
        permissionChooses.add(new PermissionInfo()
                .setIconResId(R.drawable.ic_permission_notice)
                .setPermissionName("android.permission.POST_NOTIFICATIONS")
                .setTitleResId(R.string.permission_notice_title)
                .setPermissionTipRes(R.string.permission_notice_tip));
        return permissionChooses;
    }

    /**
     * 相册图片读取权限请求框
     */
    public static List<PermissionInfo> getAlbum2RequestPermissionList(){
        // Same icon, title and tip as the Android Q album list, but names the image-media read
        // permission by its string value.
        List<PermissionInfo> permissionChooses = new ArrayList<>();
        permissionChooses.add(new PermissionInfo()
                .setIconResId(R.drawable.ic_permissions_save)
                .setPermissionName("android.permission.READ_MEDIA_IMAGES")
                .setTitleResId(R.string.permission_album_title)
                .setPermissionTipRes(R.string.permission_save_image_tip));
        return permissionChooses;
    }
}

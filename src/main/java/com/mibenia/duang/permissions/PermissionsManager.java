/*
 * Runs a runtime permission request through RxPermissions and turns the per-permission results
 * into one outcome on a PermissionsResultCallBack. The Builder collects the permission names,
 * refusal tips, required and optional sets and dialog flags, and buildAndRequest creates a manager
 * and starts requestPermissions at once. Each emitted result updates counters. When the count
 * reaches the number of requested permissions, the manager settles on success, a plain refusal, or
 * a dialog pointing to system settings when a required permission was refused with no further
 * prompts. Tips for refused required permissions are gathered in order and joined into that
 * dialog's text.
 */
package com.mibenia.duang.permissions;

import android.Manifest;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mibenia.duang.R;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionsManager {

    private static String TAG = PermissionsManager.class.getSimpleName();
    //Manager中会持有Activity的强引用，一定要在对应的生命周期释放资源，防止内存泄露
    private FragmentActivity mActivity;

    //需要申请的权限
    private String[] permissions;

    /**
     * 自定义授权结果回调接口
     */
    private PermissionsResultCallBack permissionsResultCallBack;

    /**
     * 自定义权限请求弹窗
     */
    private boolean isShowCustomRequestPermissionDialog;

    /**
     * 禁止权限后的提示
     */
    private List<String> disallowedPermissionTipList;

    /**
     * 必须的权限
     */
    private List<String> necessityPermissions;

    /**
     * 不是必须的权限
     */
    private List<String> notNecessityPermissions;
    /**
     * Matched to results by position; when both arrays are set, the string tips are used and the
     * resource tips are ignored.
     */
    private String[] permissionTips;
    private int[] permissionResTips;

    /**
     * 用户拒绝授权后，弹窗是否退出App
     * 默认为false，用户拒绝授权后弹窗可以取消
     */
    private boolean isExitApp;

    /**
     * Copies the builder's fields by reference; the tip list starts empty and is filled only while
     * results arrive.
     */
    private PermissionsManager(Builder builder, FragmentActivity fragmentActivity) {
        this.mActivity = fragmentActivity;
        this.permissions = builder.permissions;
        this.permissionTips = builder.permissionTips;
        this.permissionResTips = builder.permissionResTips;
        this.permissionsResultCallBack = builder.permissionsResultCallBack;
        this.isShowCustomRequestPermissionDialog = builder.isShowCustomRequestPermissionDialog;
        this.isExitApp = builder.isExitApp;
        this.necessityPermissions = builder.necessityPermissions;
        this.notNecessityPermissions = builder.notNecessityPermissions;

        this.disallowedPermissionTipList = new ArrayList<>();
    }

    /**
     * 是否收到过权限结果
     * 在onComplete时回传
     */
    boolean isFromAccept = false;

    /**
     * 已返回结果的权限个数
     */
    private int permissionCount = 0;

    /**
     * 必须的权限被禁止且不再提示的次数
     */
    private int cancelPermission = 0;

    /**
     * 必须的权限被允许的次数
     */
    private int grantedSucess = 0;

    /**
     * 不是必须的权限的个数
     */
    private int notNecessityCount = 0;

    /**
     * Created by requestPermissions and read by isAllow; it is null until a request starts.
     */
    RxPermissions rxPermission;

    /**
     * Resets the result count, the blocked and granted tallies and the tip list, then subscribes
     * to requestEach, which emits one Permission per requested name. Decisions are made only on
     * the emission whose count equals permissions.length, so each request ends in one final
     * outcome.
     */
    private void requestPermissions() {

        //做权限请求
        this.permissionCount = 0;
        this.cancelPermission = 0;
        this.grantedSucess = 0;
        this.disallowedPermissionTipList.clear();
        rxPermission = new RxPermissions(mActivity);
        rxPermission
                .requestEach(permissions)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(@NonNull Permission permission) throws Exception {
                        // Marks that at least one result arrived; the completion action passes
                        // this flag on.
                        isFromAccept = true;
                        permissionCount++;
                        // Each result falls into one of three cases: granted; refused with
                        // rationale, so the user can be asked again; or refused without rationale,
                        // which RxPermissions reports when further prompts are suppressed. An
                        // optional permission only increases notNecessityCount, whatever its
                        // result.
                        if (permission.granted) {
                            //ALREADY_GRANTED
                            if (isNecessityPermission(permission.name)) {
                                grantedSucess++;
                            } else {
                                notNecessityCount++;
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            //UNAUTHORIZED
                            if (isNecessityPermission(permission.name)) {
                                // A required permission refused but still askable records a tip
                                // and leaves cancelPermission unchanged, so on its own it leads to
                                // the plain refusal branch.
                                addDisallowedPermissionTip(permissionCount);
                            } else {
                                notNecessityCount++;
                            }
                        } else {
                            //FORBID_WITH_NOMORETIP
                            if (isNecessityPermission(permission.name)) {
                                // Counted as blocked, which later routes the outcome to the
                                // settings dialog.
                                cancelPermission++;
                                addDisallowedPermissionTip(permissionCount);
                            } else {
                                notNecessityCount++;
                            }
                        }
                        if (permissionCount == permissions.length) {
                            // Success needs every required permission granted. Example: three
                            // names with one optional and both required ones granted give
                            // grantedSucess 2 and notNecessityCount 1, and 2 >= 3 - 1 passes. With
                            // one required permission refused the test becomes 1 >= 2 and fails.
                            if (grantedSucess >= permissions.length - notNecessityCount) {
                                // With no required list set, isAllow receives a null or empty list
                                // and returns true, so this path reports onGrantedSuccess.
                                if(necessityPermissions == null || necessityPermissions.size() <= 0){
                                    if (isAllow(necessityPermissions)) {
                                        if (permissionsResultCallBack != null) {
                                            permissionsResultCallBack.onGrantedSuccess();
                                            permissionsResultCallBack.onRequestFinish();
                                        }
                                    } else {
                                        if (permissionsResultCallBack != null) {
                                            permissionsResultCallBack.onForbidPermissionWithoutNoMoreTip();
                                            permissionsResultCallBack.onRequestFinish();
                                        }
                                    }
                                }else {

                                    // With a required list set, the count test above has already
                                    // decided, so success is reported directly.
                                    if (permissionsResultCallBack != null) {
                                        permissionsResultCallBack.onGrantedSuccess();
                                        permissionsResultCallBack.onRequestFinish();
                                    }
                                }
                            } else {//请求权限没通过
                                // At least one required permission is blocked from further
                                // prompts, so asking again in the app cannot bring it up, and the
                                // user is pointed to settings instead.
                                if (cancelPermission > 0) {//存在禁止提醒
                                    //跳转到设置权限界面
                                    if (permissionsResultCallBack != null) {
                                        permissionsResultCallBack.onForbidPermissionWithNoMoreTip();
                                    }
                                    // The settings dialog is shown when there is no callback or
                                    // when the custom-dialog flag is on. Its buttons call
                                    // onRequestFinish, so finish is reported once on either path
                                    // whenever a callback exists.
                                    if (permissionsResultCallBack == null || isShowCustomRequestPermissionDialog) {

                                        showPermissionsSettingDialog(mActivity, getContentTxt(), permissionsResultCallBack, isExitApp);
                                    } else {
                                        permissionsResultCallBack.onRequestFinish();
                                    }
                                } else {//关闭请求框
                                    // Every refused required permission here was still askable, so
                                    // only the refusal is reported.
                                    if (permissionsResultCallBack != null) {
                                        permissionsResultCallBack.onForbidPermissionWithoutNoMoreTip();
                                        permissionsResultCallBack.onRequestFinish();
                                    }
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // Under RxJava rules onComplete does not follow an error, so the error is
                        // reported as a refusal.
                        throwable.printStackTrace();
                        if (permissionsResultCallBack != null) {
                            permissionsResultCallBack.onForbidPermissionWithoutNoMoreTip();
                            permissionsResultCallBack.onRequestFinish();
                        }
                    }
                }, new Action() {
                    // Runs after all results; isFromAccept tells the callback whether any result
                    // was received before completion.
                    @Override
                    public void run() throws Exception {
                        if (permissionsResultCallBack != null) {
                            permissionsResultCallBack.oncompleted(isFromAccept);
                        }
                    }
                });
    }

    /**
     * 引导去权限设置界面的弹窗
     *
     * @param context
     * @param contentTxt
     * @param permissionsCallBack
     * @param isExitApp
     */
    public void showPermissionsSettingDialog(final Context context, String contentTxt, final PermissionsResultCallBack permissionsCallBack, boolean isExitApp) {
        // isExitApp only chooses the negative button's label here; both buttons just dismiss the
        // dialog and call back.
        int  negativeButtonTextId = isExitApp ? R.string.common_request_permission_exit_app: R.string.common_request_permission_cancle;
        new MaterialDialog.Builder(context)
                .title(R.string.common_request_permission_title)
                .content(contentTxt)
                .positiveText(R.string.common_request_permission_to_setting)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Dismisses first, then opens system settings through
                        // PermissionsSettingUtil, then reports onGoPermissionSetting followed by
                        // onRequestFinish.
                        dialog.dismiss();
                        //跳转到权限设置界面
                        PermissionsSettingUtil settingUtil = new PermissionsSettingUtil(context);
                        settingUtil.jumpPermissionSetting();
                        if (permissionsCallBack != null) {
                            permissionsCallBack.onGoPermissionSetting();
                            permissionsCallBack.onRequestFinish();
                        }
                    }
                })
                .negativeText(negativeButtonTextId)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        if (permissionsCallBack != null) {
                            permissionsCallBack.onCanclePermissionSetting();
                            permissionsCallBack.onRequestFinish();
                        }
                    }
                })
                .show();

    }

    /**
     * 是否是必须权限
     * true:是，false:否
     *
     * @param permissionName
     * @return
     */
    private boolean isNecessityPermission(String permissionName) {
        // When the required list is non-empty, only names in it are required; otherwise every name
        // not in the optional list is required. Example: with no lists set every permission is
        // required, and with an optional list holding only storage all the others are required.
        if ((necessityPermissions != null && necessityPermissions.size() > 0) ? necessityPermissions.contains(permissionName)
                : notNecessityPermissions == null || !notNecessityPermissions.contains(permissionName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断某权限组是否被允许或者拒绝
     * true:处理允许 false;处理拒绝
     */
    private boolean isAllow(List<String> permissionList) {
        // Before requestPermissions has created rxPermission, every list counts as allowed, and so
        // does a missing list.
        if (rxPermission == null || permissionList == null) {
            return true;
        }
        // Returns false at the first name RxPermissions reports as not granted; an empty list
        // returns true.
        for (String perm : permissionList) {
            if (!rxPermission.isGranted(perm)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 动态添加没有被授予的权限提醒
     *
     * @param perPosition
     */
    private void addDisallowedPermissionTip(int perPosition) {

        // Results are counted from 1, so the Nth result received uses tip index N-1. Example: the
        // second result refused takes permissionTips[1]. An index past the end of the tips adds
        // nothing.
        int perPositionIndex = perPosition - 1;
        // Exceptions such as an unknown resource id in getString are caught and printed, so a bad
        // tip does not interrupt result handling.
        try {
            if (permissionTips != null && permissionTips.length > 0) {
                if (perPositionIndex <= permissionTips.length - 1) {
                    disallowedPermissionTipList.add(permissionTips[perPositionIndex]);
                }
            } else if (permissionResTips != null && permissionResTips.length > 0) {
                if (perPositionIndex <= permissionResTips.length - 1) {
                    disallowedPermissionTipList.add(getString(permissionResTips[perPositionIndex]));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取拒绝后的提示内容
     *
     * @return
     */
    public String getContentTxt() {
        // Returns an empty string when no tip was recorded, so the settings dialog then gets empty
        // content.
        if (disallowedPermissionTipList != null && disallowedPermissionTipList.size() > 0) {
            return getContentTxt(disallowedPermissionTipList);
        }
        return "";
    }

    /**
     * 获取权限组的提示语句
     *
     * @param disallowedPermissionTipList
     * @return
     */
    public String getContentTxt(List<String> disallowedPermissionTipList) {
        if (disallowedPermissionTipList == null || disallowedPermissionTipList.size() == 0) {
            return "";
        } else {
            // Joins tips with a full-width comma and appends the common_permission_suffix string
            // after the last one. Example: tips A and B give "A，B" followed by the suffix, and a
            // single tip A gives A followed by the suffix.
            StringBuilder stringBuilder = new StringBuilder();
            int size = disallowedPermissionTipList.size();
            int lastIndex = size - 1;
            for (int i = 0; i < size; i++) {
                stringBuilder.append(disallowedPermissionTipList.get(i));
                if (i == lastIndex) {
                    stringBuilder.append(getString(R.string.common_permission_suffix));
                } else {
                    stringBuilder.append("，");
                }
            }
            return stringBuilder.toString();
        }
    }

    /**
     * Resolves through the activity passed to buildAndRequest.
     */
    public String getString(int stringId) {
        return mActivity.getString(stringId);
    }

    /**
     * 获取权限组的提示语句
     *
     * @param stringIds
     * @return
     */
    public String getPermissionTip(int... stringIds) {
        // Resolves each id through getString and joins the texts with getContentTxt; with no ids
        // it returns an empty string.
        if (stringIds != null && stringIds.length > 0) {
            List<String> contentList = new ArrayList<>();
            for (int stringId : stringIds) {
                contentList.add(getString(stringId));
            }
            return getContentTxt(contentList);
        }
        return "";
    }

    /**
     * Collects the settings for one request; each setter returns the builder, and buildAndRequest
     * hands the whole builder to a new manager.
     */
    public static class Builder {

        //需要申请的权限
        private String[] permissions;

        /**
         * 自定义授权结果回调接口
         */
        private PermissionsResultCallBack permissionsResultCallBack;

        /**
         * 权限提示文字
         */
        private String[] permissionTips;

        /**
         * 权限提示文字
         */
        private int[] permissionResTips;

        /**
         * 权限被禁止且不再提示时是否显示自定义的设置引导弹窗
         * <p>
         * 默认显示，请调用setShowCustomRequestPermissionDialog()修改
         */
        private boolean isShowCustomRequestPermissionDialog = true;

        private boolean isExitApp;//点击用户拒绝授权后，弹窗是否退出App


        /**
         * 必须的权限组
         */
        private List<String> necessityPermissions;

        /**
         * 不是必须的权限组
         */
        private List<String> notNecessityPermissions;


        public Builder requestPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder setPermissionsTip(String... permissionTips) {
            this.permissionTips = permissionTips;
            return this;
        }

        /**
         * Arrays.asList gives a fixed-size list backed by the given array, so later changes to
         * that array show through.
         */
        public Builder setNecessityPermissions(String... necessityPermissions) {
            this.necessityPermissions = Arrays.asList(necessityPermissions);
            return this;
        }

        public Builder setNotNecessityPermissions(String... notNecessityPermissions) {
            this.notNecessityPermissions = Arrays.asList(notNecessityPermissions);
            return this;
        }
        /**
         * The overload for resource ids; tips given as strings take priority when both are set, as
         * addDisallowedPermissionTip shows.
         */
        public Builder setPermissionsTip(@StringRes int... permissionTips) {
            this.permissionResTips = permissionTips;
            return this;
        }

        public Builder setShowCustomRequestPermissionDialog(boolean isShowCustomRequestPermissionDialog) {
            this.isShowCustomRequestPermissionDialog = isShowCustomRequestPermissionDialog;
            return this;
        }

        /**
         * 用户拒绝授权后，弹窗是否退出App
         * 默认为false，用户拒绝授权后弹窗可以取消
         * @param isExitApp
         * @return
         */
        public Builder setExitApp(boolean isExitApp){
            this.isExitApp = isExitApp;
            return this;
        }

        public Builder setPermissionsResultCallBack(PermissionsResultCallBack permissionsResultCallBack) {
            this.permissionsResultCallBack = permissionsResultCallBack;
            return this;
        }

        /**
         * 在Activity或者Fragment中调用，传入Activity对象，调用之前请检查参数是否合法
         *
         * @param activity
         */
        public void buildAndRequest(FragmentActivity activity) {
            // Each call makes a new manager and starts its request immediately; no handle is
            // returned to the caller.
            PermissionsManager permissionsManager = new PermissionsManager(this, activity);
            permissionsManager.requestPermissions();
        }
    }

    /**
     * Each permission's title resource serves as its refusal tip, so the settings dialog lists the
     * titles of refused permissions. The required set is always the same five names (phone, storage,
     * audio and the two album permissions), whatever the list holds.
     */
    public static void processChoosePermissions(FragmentActivity activity, List<PermissionInfo> permissionChooseList, SimplePermissionsResultCallBack permissionsResultCallBack){
        List<String> permissionNameList = new ArrayList<>();
        List<Integer> reasonResList = new ArrayList<>();
        for (PermissionInfo permissionChoose : permissionChooseList) {

            // Names and title ids are collected in list order, so the Nth tip lines up with the
            // Nth requested name.
            permissionNameList.add(permissionChoose.getPermissionName());
            reasonResList.add(permissionChoose.getTitleResId());
        }
        // The Integer list is unboxed into an int array so the call below picks the int
        // resource-id overload of setPermissionsTip rather than the string one.
        String[] permissionNames = new String[permissionNameList.size()];
        permissionNameList.toArray(permissionNames);
        int[] reasonResIds = new int[reasonResList.size()];
        for (int i = 0; i < reasonResList.size(); i++) {
            reasonResIds[i] = reasonResList.get(i);
        }
        new PermissionsManager.Builder()
                .requestPermissions(permissionNames)//请求权限
                .setPermissionsTip(reasonResIds)//权限禁止后提醒文字
                .setNecessityPermissions(Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE,"android.permission.READ_MEDIA_IMAGES")//必须的权限组
                .setPermissionsResultCallBack(permissionsResultCallBack)//请求结果回调
                .buildAndRequest(activity);
    }
}

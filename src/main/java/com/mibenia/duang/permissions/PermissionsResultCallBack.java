package com.mibenia.duang.permissions;

/**
 * The outcome of a PermissionsManager request.
 */
public interface PermissionsResultCallBack {
    void onGrantedSuccess();

    void onRequestFinish();

    /** Refused, and the system may ask again. */
    void onForbidPermissionWithoutNoMoreTip();

    /** Refused with "don't ask again": only the settings screen can grant it now. */
    void onForbidPermissionWithNoMoreTip();

    /** Called when the request completes; true if any result arrived. */
    void oncompleted(boolean isFromAccept);

    void onGoPermissionSetting();

    void onCanclePermissionSetting();
}

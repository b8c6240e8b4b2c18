/*
 * Gives every PermissionsResultCallBack method an empty body, so a caller can pass a subclass that
 * reacts only to the outcomes it overrides.
 */
package com.mibenia.duang.permissions;

/**
 * A PermissionsResultCallBack that ignores every outcome: override the ones you need.
 */
public class SimplePermissionsResultCallBack implements PermissionsResultCallBack {
    @Override
    public void onGrantedSuccess() {
    }

    @Override
    public void onRequestFinish() {
    }

    @Override
    public void onForbidPermissionWithoutNoMoreTip() {
    }

    @Override
    public void onForbidPermissionWithNoMoreTip() {
    }

    /**
     * isFromAccept is ignored here too; a subclass that needs it overrides this method.
     */
    @Override
    public void oncompleted(boolean isFromAccept) {
    }

    @Override
    public void onGoPermissionSetting() {
    }

    @Override
    public void onCanclePermissionSetting() {
    }
}

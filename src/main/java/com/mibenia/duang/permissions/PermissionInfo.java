/*
 * Holds one permission request entry: the permission name, the title, tip and icon resource ids,
 * and two flags that default to true. Each setter returns the same instance, so a whole entry can
 * be built in one chained expression.
 */
package com.mibenia.duang.permissions;

/**
 * 权限信息
 */
public class PermissionInfo {

    /**
     * 权限名称 ， 如 ：Manifest.permission.READ_PHONE_STATE
     * 必须字段
     */
    public String permissionName;

    /**
     * 自定义权限提示文字
     * 非必须字段
     */
    public int permissionTipRes;

    /**
     * 是否为必须的权限
     * 非必须字段
     */
    public boolean isMustNeed = true;

    /**
     * 权限弹窗标题
     * 必须字段
     */
    public int titleResId;

    /**
     * 权限图标
     * 必须字段
     */
    public int iconResId;


    /**
     * 是否选中授权
     * 非必要字段
     */
    public boolean isCheck = true;

    public PermissionInfo() {
    }

    public String getPermissionName() {
        return permissionName;
    }

    public PermissionInfo setPermissionName(String permissionName) {
        this.permissionName = permissionName;
        return this;
    }

    public int getPermissionTipRes() {
        return permissionTipRes;
    }

    public PermissionInfo setPermissionTipRes(int permissionTipRes) {
        this.permissionTipRes = permissionTipRes;
        return this;
    }

    public boolean isMustNeed() {
        return isMustNeed;
    }

    public PermissionInfo setMustNeed(boolean mustNeed) {
        isMustNeed = mustNeed;
        return this;
    }

    public int getTitleResId() {
        return titleResId;
    }

    /**
     * PermissionAdapter shows this as the row title, and processChoosePermissions also passes it
     * as the tip listed when the permission is refused.
     */
    public PermissionInfo setTitleResId(int titleResId) {
        this.titleResId = titleResId;
        return this;
    }

    public int getIconResId() {
        return iconResId;
    }

    public PermissionInfo setIconResId(int iconResId) {
        this.iconResId = iconResId;
        return this;
    }

    public boolean isCheck() {
        return isCheck;
    }

    /**
     * When a PermissionsDialog request starts, only entries with this flag still true are handed
     * to the listener.
     */
    public PermissionInfo setCheck(boolean check) {
        isCheck = check;
        return this;
    }
}

/*
 * Record of app-wide settings read through the Bmob SDK: user type, welcome-page type and rate,
 * version code, home-page type, and a campaign with title, content, link, type and a start and end
 * version code. As a BmobObject subclass it also carries Bmob's own object fields. Its own fields
 * are plain private values with getters and setters and no checks. Unset int fields read 0 and
 * unset strings read null, so callers cannot tell a stored 0 from a missing value.
 */
package com.mibenia.duang.bean;

import cn.bmob.v3.BmobObject;

/**
 * @Description: bmob app的信息
 */
public class AppInfoBean extends BmobObject {
    /**
     * 用户类型
     *
     */
    private int userType;
    /**
     * 欢迎页类型
     *
     */
    private int welcomeType;
    /**
     * 欢迎页变化概率
     *
     */
    private int welcomeRate;
    /**
     * 版本code
     *
     */
    private int versionCode;
    /**
     * 首页类型
     *
     */
    private int mainType;
    /**
     * 活动title
     *
     */
    private String activeTitle;
    /**
     * 活动content
     *
     */
    private String activeContent;

    /**
     * 活动开始的版本code
     *
     */
    private int activeStartCode;
    /**
     * 活动结束的版本code
     *
     */
    private int activeEndCode;

    /**
     * 活动点击的链接
     *
     */
    private String activeUrl;
    /**
     * 活动类型
     *
     */
    private int activeType;

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getWelcomeType() {
        return welcomeType;
    }

    public void setWelcomeType(int welcomeType) {
        this.welcomeType = welcomeType;
    }

    /**
     * Returned as stored. No range is enforced anywhere in this class, so any bound on the rate
     * must be applied by the code that reads it.
     */
    public int getWelcomeRate() {
        return welcomeRate;
    }

    public void setWelcomeRate(int welcomeRate) {
        this.welcomeRate = welcomeRate;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getMainType() {
        return mainType;
    }

    public void setMainType(int mainType) {
        this.mainType = mainType;
    }

    /**
     * Null unless set. The title, content and URL getters can all return null.
     */
    public String getActiveTitle() {
        return activeTitle;
    }

    public void setActiveTitle(String activeTitle) {
        this.activeTitle = activeTitle;
    }

    public String getActiveContent() {
        return activeContent;
    }

    public void setActiveContent(String activeContent) {
        this.activeContent = activeContent;
    }

    /**
     * Nothing here requires the start code to be at most the end code. Comparing these two codes
     * against the running version is left to callers.
     */
    public int getActiveStartCode() {
        return activeStartCode;
    }

    public void setActiveStartCode(int activeStartCode) {
        this.activeStartCode = activeStartCode;
    }

    public int getActiveEndCode() {
        return activeEndCode;
    }

    public void setActiveEndCode(int activeEndCode) {
        this.activeEndCode = activeEndCode;
    }

    public String getActiveUrl() {
        return activeUrl;
    }

    /**
     * Stored exactly as given, with no format check on the link.
     */
    public void setActiveUrl(String activeUrl) {
        this.activeUrl = activeUrl;
    }

    public int getActiveType() {
        return activeType;
    }

    public void setActiveType(int activeType) {
        this.activeType = activeType;
    }

    @Override
    public String toString() {
        // Lists only this class's own fields, not the inherited Bmob fields. Strings are wrapped
        // in single quotes, so a null value prints as 'null' inside the quotes.
        return "AppInfoBean{" +
                "userType=" + userType +
                ", welcomeType=" + welcomeType +
                ", welcomeRate=" + welcomeRate +
                ", versionCode=" + versionCode +
                ", mainType=" + mainType +
                ", activeTitle='" + activeTitle + '\'' +
                ", activeContent='" + activeContent + '\'' +
                ", activeStartCode=" + activeStartCode +
                ", activeEndCode=" + activeEndCode +
                ", activeUrl='" + activeUrl + '\'' +
                ", activeType=" + activeType +
                '}';
    }
}

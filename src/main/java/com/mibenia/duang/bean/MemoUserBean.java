package com.mibenia.duang.bean;

import cn.bmob.v3.BmobUser;

/**
 * The account: besides the user name, e-mail and password, the VIP state (vipType 0 or none: no
 * VIP, 5 lifetime, others timed until vipEndDate), the cloud backups left, and the profile.
 */
public class MemoUserBean extends BmobUser {
    private Integer vipType;
    private String vipEndDate;
    private Integer backUpTimes;
    private String nickname;
    private String avatarUrl;

    public Integer getVipType() {
        return vipType;
    }

    public void setVipType(Integer vipType) {
        this.vipType = vipType;
    }

    public String getVipEndDate() {
        return vipEndDate;
    }

    public void setVipEndDate(String vipEndDate) {
        this.vipEndDate = vipEndDate;
    }

    public Integer getBackUpTimes() {
        return backUpTimes;
    }

    public void setBackUpTimes(Integer backUpTimes) {
        this.backUpTimes = backUpTimes;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}

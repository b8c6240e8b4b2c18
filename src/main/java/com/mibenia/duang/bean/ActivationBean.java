package com.mibenia.duang.bean;

import cn.bmob.v3.BmobObject;

/**
 * An activation code of VIP in the cloud: its kind (codeType, the months it gives), and once used,
 * the user it went to and their device.
 */
public class ActivationBean extends BmobObject {
    private String activationCode;
    private int codeType;
    private MemoUserBean memoUser;
    private String deviceInfo;

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public int getCodeType() {
        return codeType;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    public MemoUserBean getMemoUser() {
        return memoUser;
    }

    public void setMemoUser(MemoUserBean memoUser) {
        this.memoUser = memoUser;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}

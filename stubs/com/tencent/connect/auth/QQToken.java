// Stand-in for Tencent's QQ login SDK: the token of a logged-in QQ user.
package com.tencent.connect.auth;

public class QQToken {
    String openId;
    String accessToken;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}

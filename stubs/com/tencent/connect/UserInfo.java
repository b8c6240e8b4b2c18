// Stand-in for Tencent's QQ login SDK: the profile of the logged-in QQ user, in the SDK's JSON
// form (nickname, figureurl_qq_2).
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final JSONObject json = new JSONObject();
        try {
            json.put("ret", 0);
            json.put("nickname", "QQ用户" + token.getOpenId().substring(0, 4));
            json.put("figureurl_qq_2", "");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(json);
            }
        });
    }
}

// Stand-in for Tencent's QQ login SDK, a sign-in service (QQ's app and servers are not rebuilt).
// Its login answers at once, in the SDK's JSON form, as the QQ user of this device: the openid is
// derived from the device's id, so the same device signs in as the same QQ user again.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    private final Context context;
    private final QQToken token = new QQToken();

    private Tencent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(context);
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final JSONObject json = new JSONObject();
        try {
            json.put("openid", UUID.nameUUIDFromBytes(String.valueOf(device).getBytes()).toString().replace("-", "").toUpperCase());
            json.put("access_token", UUID.randomUUID().toString().replace("-", ""));
            json.put("expires_in", "7776000");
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

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public boolean isSessionValid() {
        return token.getAccessToken() != null && token.getOpenId() != null;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public void logout(Context context) {
        token.setAccessToken(null);
        token.setOpenId(null);
    }
}

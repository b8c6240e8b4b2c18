// Stand-in for Baidu's OCR SDK: the access token. The replacement needs no account: its token
// names the local engine that does the recognition.
package com.baidu.ocr.sdk.model;

public class AccessToken {
    private final String accessToken;

    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}

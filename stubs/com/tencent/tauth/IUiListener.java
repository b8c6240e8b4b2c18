// Stand-in for Tencent's QQ login SDK (a sign-in service, not served): the callback of a request.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}

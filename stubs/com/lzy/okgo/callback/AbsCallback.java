// Stand-in for OkGo (com.lzy.okgo): a Callback that ignores errors unless told otherwise.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class AbsCallback<T> implements Callback<T> {
    @Override
    public void onError(Response<T> response) {
    }
}

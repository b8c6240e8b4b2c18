/*
 * Parses the pay server's JSON body into a DailyResponse, reading data as the class given to the
 * constructor, and passes the result to loadSuccess on success.
 */
package com.mibenia.duang.bean.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

/**
 * Reads an answer of the pay server into a DailyResponse whose data is of the given class.
 */
public abstract class DailyCallBack<T> extends AbsCallback<DailyResponse<T>> {
    private final Class<T> cls;

    public DailyCallBack(Class<T> cls, String request) {
        this.cls = cls;
    }

    public abstract void loadSuccess(DailyResponse<T> dailyResponse);

    @Override
    public DailyResponse<T> convertResponse(okhttp3.Response response) throws Throwable {
        // string() consumes the body, so it is read only once, here.
        JSONObject json = JSON.parseObject(response.body().string());
        DailyResponse<T> result = new DailyResponse<>();
        result.setCode(json.getIntValue("code"));
        result.setMsg(json.getString("msg"));
        // Without a data key, data stays null, so loadSuccess has to check it before use.
        if (json.containsKey("data")) {
            result.setData(json.getObject("data", cls));
        }
        return result;
    }

    @Override
    public void onSuccess(Response<DailyResponse<T>> response) {
        loadSuccess(response.body());
    }
}

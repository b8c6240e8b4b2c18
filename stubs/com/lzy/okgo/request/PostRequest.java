// Stand-in for OkGo (com.lzy.okgo): a POST request, sent by the served OkHttp client; the answer
// is converted off the main thread and handed to the callback on it.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sends the body through one shared OkHttpClient, converts the answer on OkHttp's thread, and
 * hands the outcome to onSuccess or onError on the main thread. Unlike OkGo, there are no onStart,
 * onFinish or progress calls and no cache.
 */
public class PostRequest<T> {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final String url;
    private RequestBody body = RequestBody.create(null, new byte[0]);

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest<T> upJson(String json) {
        body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return this;
    }

    public void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        CLIENT.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(Response.<T>error(0, e));
                    }
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                Response<T> result;
                try {
                    result = response.isSuccessful() ? Response.success(response.code(), callback.convertResponse(response))
                            : Response.<T>error(response.code(), new IOException("HTTP " + response.code()));
                } catch (Throwable e) {
                    result = Response.error(response.code(), e);
                } finally {
                    response.close();
                }
                final Response<T> answer = result;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (answer.isSuccessful()) {
                            callback.onSuccess(answer);
                        } else {
                            callback.onError(answer);
                        }
                    }
                });
            }
        });
    }
}

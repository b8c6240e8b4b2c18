// Stand-in for OkGo (com.lzy.okgo), an HTTP client that no registry serves; it hands the requests
// on to the served OkHttp.
package com.lzy.okgo;

import com.lzy.okgo.request.PostRequest;

public class OkGo {
    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }
}

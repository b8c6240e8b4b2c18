// Stand-in for OkGo (com.lzy.okgo), an HTTP client that no registry serves: the outcome of a
// request, its converted body or its error.
package com.lzy.okgo.model;

public class Response<T> {
    private T body;
    private Throwable exception;
    private int code;

    public static <T> Response<T> success(int code, T body) {
        Response<T> response = new Response<>();
        response.code = code;
        response.body = body;
        return response;
    }

    public static <T> Response<T> error(int code, Throwable exception) {
        Response<T> response = new Response<>();
        response.code = code;
        response.exception = exception;
        return response;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }

    public int code() {
        return code;
    }

    public boolean isSuccessful() {
        return exception == null;
    }
}

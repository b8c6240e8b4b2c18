/*
 * Holds the code, msg and data of one pay-server answer.
 */
package com.mibenia.duang.bean.pay;

/**
 * An answer of the pay server: {"code": 0, "msg": "...", "data": {...}}; code 0 is success.
 */
public class DailyResponse<T> {
    /**
     * Starting at -1 keeps a response whose setCode was never called from counting as success.
     */
    private int code = -1;
    private String msg;
    private T data;

    /**
     * Checks only code; msg and data may still be null.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}

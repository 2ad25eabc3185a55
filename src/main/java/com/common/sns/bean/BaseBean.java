package com.common.sns.bean;

/**
 * The envelope of every server answer: code "0" on success, else the message says why.
 */
public class BaseBean<T> {
    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}

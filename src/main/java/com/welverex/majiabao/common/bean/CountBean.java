package com.welverex.majiabao.common.bean;

/**
 * The answer of a like or unlike: the moment's like count after it.
 */
public class CountBean {
    private String love_count;

    public String getLove_count() {
        return love_count;
    }
}

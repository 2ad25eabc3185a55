/*
 * Holds one label, set once in the constructor and read back through getShowConetnt.
 */
package com.welverex.majiabao.home.bean;

/**
 * One choice of a PickerScrollView.
 */
public class Pickers {
    private String showConetnt;

    public Pickers(String showConetnt) {
        this.showConetnt = showConetnt;
    }

    public String getShowConetnt() {
        return showConetnt;
    }
}

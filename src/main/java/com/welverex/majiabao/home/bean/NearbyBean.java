/*
 * A read-only holder that Gson fills by reflection from the server's JSON, so each field name must
 * match its key exactly; there are no setters.
 */
package com.welverex.majiabao.home.bean;

/**
 * A user shown on the pond and meet tabs.
 */
public class NearbyBean {
    private String uid;
    private String nickname;
    private String avatar;
    /**
     * Sex, age and distance stay as strings, so nothing is parsed here and any text the server
     * sends is kept.
     */
    private String sex;
    private String age;
    private String distance;
    private String text_signature;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

    public String getDistance() {
        return distance;
    }

    public String getText_signature() {
        return text_signature;
    }
}

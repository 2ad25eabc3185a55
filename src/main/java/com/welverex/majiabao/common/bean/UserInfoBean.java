package com.welverex.majiabao.common.bean;

/**
 * A user's profile as api/User.Info/getInfo answers it.
 */
public class UserInfoBean {
    private String uid;
    private String nickname;
    private String avatar;
    private String sex;
    private String age;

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
}

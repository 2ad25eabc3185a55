/*
 * A plain holder of one user's profile. Every field is a String with only a getter, so values are
 * read as they arrive, counts and flags included, and never changed here.
 */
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
    private String city;
    private String hobby;
    private String profession;
    private String constellation;
    private String text_signature;
    /**
     * The counts are strings, so a caller must parse them to compute anything; for example,
     * Integer.parseInt("12") gives 12.
     */
    private String attention_count;
    private String fans_count;
    private String album_count;
    /** "1" when the signed-in user follows this user. */
    private String relation_attention;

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

    public String getCity() {
        return city;
    }

    public String getHobby() {
        return hobby;
    }

    public String getProfession() {
        return profession;
    }

    public String getConstellation() {
        return constellation;
    }

    public String getText_signature() {
        return text_signature;
    }

    public String getAttention_count() {
        return attention_count;
    }

    public String getFans_count() {
        return fans_count;
    }

    public String getAlbum_count() {
        return album_count;
    }

    /**
     * Comparing with "1".equals(getRelation_attention()) treats a null value as not following,
     * without a null check.
     */
    public String getRelation_attention() {
        return relation_attention;
    }
}

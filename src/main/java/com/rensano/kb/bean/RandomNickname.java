package com.rensano.kb.bean;

/**
 * The data of api/user.info/getRandNickname: a nickname the server made up.
 */
public class RandomNickname {
    private String nickname;

    public String getNickname() {
        return nickname;
    }
}

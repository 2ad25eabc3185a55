package com.welverex.majiabao.home.bean;

/**
 * A chat message with its sender: in the meet tab's public room, in a conversation, and as the
 * last message of a conversation in the message tab.
 */
public class ChatMsgBean {
    private String uid;
    private String nickname;
    private String avatar;
    private String message;
    private String create_at;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMessage() {
        return message;
    }

    public String getCreate_at() {
        return create_at;
    }
}

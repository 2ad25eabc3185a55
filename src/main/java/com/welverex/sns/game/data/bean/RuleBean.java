package com.welverex.sns.game.data.bean;

/**
 * The game rule: a title and its text.
 */
public class RuleBean {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}

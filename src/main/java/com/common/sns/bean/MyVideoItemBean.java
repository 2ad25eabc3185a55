/*
 * Holds one video's address; it is Serializable so a list of them can travel as an Intent extra.
 */
package com.common.sns.bean;

import java.io.Serializable;

/**
 * A video handed to VideoPlayActivity.
 */
public class MyVideoItemBean implements Serializable {
    private String videoUrl;

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}

package com.common.sns.bean;

/**
 * A photo of a user's album, as api/User.Album/lists answers it.
 */
public class MyPhotoItemBean {
    private String id;
    private String image_url;

    public String getId() {
        return id;
    }

    public String getImage_url() {
        return image_url;
    }
}

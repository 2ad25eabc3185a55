package com.welverex.majiabao.common.bean;

/**
 * A tile of the composer's photo grid: an uploaded photo (type 0) or the add tile (type 1).
 */
public class PhotoItemBean {
    private int itemType;
    private String image_url;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}

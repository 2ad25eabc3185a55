package cn.finalteam.rxgalleryfinal.rxbus.event;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

import java.util.List;

/**
 * Stand-in for RxGalleryFinal's ImageMultipleResultEvent (not served here): the images a
 * multiple pick returned, and whether they are the originals.
 */
public class ImageMultipleResultEvent {
    private final List<MediaBean> result;
    private final boolean original;

    public ImageMultipleResultEvent(List<MediaBean> result, boolean original) {
        this.result = result;
        this.original = original;
    }

    public List<MediaBean> getResult() {
        return result;
    }

    public boolean isOriginal() {
        return original;
    }
}

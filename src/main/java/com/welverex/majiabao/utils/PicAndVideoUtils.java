/*
 * Opens the system content picker for images from a headless fragment, so the result comes back to
 * that fragment's onActivityResult. There the fragment removes itself and gathers URIs, either
 * from the clip data for multiple picks or from the single data URI. It keeps at most max of them
 * and copies each one into the app cache. The callback gets a gallery result event with the copied
 * paths, and only when at least one copy succeeded.
 */
package com.welverex.majiabao.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

/**
 * Lets the user pick photos on the device with Android's own picker. The picked images are copied
 * into the app's cache and handed back as the gallery's result event.
 */
public class PicAndVideoUtils {
    public interface MultiCallBack {
        void callBack(ImageMultipleResultEvent event);
    }

    private static final PicAndVideoUtils INSTANCE = new PicAndVideoUtils();

    public static PicAndVideoUtils getInstance() {
        return INSTANCE;
    }

    /** Picks at most max images. */
    public void customMultiSelectPic(FragmentActivity activity, int max, MultiCallBack callBack) {
        PickFragment fragment = new PickFragment();
        fragment.max = max;
        fragment.callBack = callBack;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "pick").commitNow();
        // Multiple selection is requested only when max exceeds 1; the cap itself is applied after
        // the result returns.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, max > 1);
        fragment.startActivityForResult(Intent.createChooser(intent, null), 1);
    }

    /** Receives the picker's answer. */
    public static class PickFragment extends Fragment {
        int max;
        MultiCallBack callBack;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The fragment is removed first, so it goes away even when the user cancels or no data
            // comes back.
            getFragmentManager().beginTransaction().remove(this).commit();
            if (resultCode != Activity.RESULT_OK || data == null) {
                return;
            }
            List<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            // Multiple picks arrive as ClipData, while a single pick may come only through
            // getData.
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            List<MediaBean> picked = new ArrayList<>();
            // With max 3 and five picked URIs, subList(0, 3) keeps the first three.
            for (Uri uri : uris.subList(0, Math.min(max, uris.size()))) {
                try {
                    // The count of successful copies so far goes into the file name next to the
                    // time.
                    String path = copyToCache(uri, picked.size());
                    MediaBean bean = new MediaBean();
                    bean.setOriginalPath(path);
                    // The cached copy serves as both the original and the big thumbnail; no
                    // separate thumbnail is made.
                    bean.setThumbnailBigPath(path);
                    picked.add(bean);
                } catch (IOException e) {
                    Log.w("PicAndVideoUtils", "cannot read " + uri, e);
                }
            }
            // Nothing is reported when no URI came back or every copy failed.
            if (!picked.isEmpty()) {
                callBack.callBack(new ImageMultipleResultEvent(picked, true));
            }
        }

        private String copyToCache(Uri uri, int index) throws IOException {
            // The name joins the current time in milliseconds with the index, and the .jpg suffix
            // is used whatever the image type.
            File file = new File(getContext().getCacheDir(), "pick_" + System.currentTimeMillis() + "_" + index + ".jpg");
            // try-with-resources closes both streams even when a read or write throws, and the
            // IOException then reaches the caller's catch.
            try (InputStream in = getContext().getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, so the loop stops on any count that is
                // not positive.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getAbsolutePath();
        }
    }
}

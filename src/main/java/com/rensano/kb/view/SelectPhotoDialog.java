package com.rensano.kb.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensano.kb.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cn.rensano.kbhx.ActivityResultHelper;

/**
 * A bottom dialog for picking a photo on the device with Android's own picker. The picked image
 * is cut to its middle square, scaled down to fit the size set with setScreenSize, kept in the
 * app's cache and handed to the callback as a file URI. The picker answers the activity, whose
 * onActivityResult passes the answer on through ActivityResultHelper.
 */
public class SelectPhotoDialog extends Dialog {
    public interface PhotoCallback {
        void callBack(String avaUrl);
    }

    private static final int REQUEST_PICK = 102;

    private final Activity activity;
    private PhotoCallback callback;
    private float width = Float.MAX_VALUE;
    private float height = Float.MAX_VALUE;

    public SelectPhotoDialog(Activity activity) {
        super(activity, R.style.BottomDialog_vest);
        this.activity = activity;
        View content = LayoutInflater.from(activity).inflate(R.layout.dialog_select_photo, null);
        setContentView(content);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        content.findViewById(R.id.tv_album).setOnClickListener(v -> pick());
        content.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
    }

    /** The largest size, in pixels, of the photo handed back. */
    public void setScreenSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setCallback(PhotoCallback callback) {
        this.callback = callback;
    }

    private void pick() {
        dismiss();
        ActivityResultHelper.getInstance().register(REQUEST_PICK, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
                return;
            }
            try {
                callback.callBack(Uri.fromFile(square(data.getData())).toString());
            } catch (IOException e) {
                Log.w("SelectPhotoDialog", "cannot read " + data.getData(), e);
            }
        });
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK);
    }

    /** The image's middle square, no larger than the set size, as a JPEG in the cache. */
    private File square(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        float limit = Math.min(width, height);
        int sample = 1;
        while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= limit) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap picked;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            picked = BitmapFactory.decodeStream(in, null, options);
        }
        if (picked == null) {
            throw new IOException("not an image");
        }
        int side = Math.min(picked.getWidth(), picked.getHeight());
        Bitmap square = Bitmap.createBitmap(picked, (picked.getWidth() - side) / 2, (picked.getHeight() - side) / 2, side, side);
        int size = (int) Math.min(side, limit);
        if (size < side) {
            square = Bitmap.createScaledBitmap(square, size, size, true);
        }
        File file = new File(activity.getCacheDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}

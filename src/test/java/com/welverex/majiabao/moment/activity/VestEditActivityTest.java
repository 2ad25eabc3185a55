/*
 * Tests the compose screen. A picked picture is uploaded and added as a tile, and posting sends
 * the text, the chosen type and the uploaded image's key. The stored bytes behind that key must
 * match what was picked. A second test checks that text and a picture are each required and that
 * no post request goes out when either is missing. open() runs before each test with storage
 * permissions granted, and pickPhoto() drives the add tile, the picker result and the upload wait.
 */
package com.welverex.majiabao.moment.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.welverex.majiabao.R;
import com.welverex.majiabao.StandInCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class VestEditActivityTest extends StandInCase {
    /**
     * Fixed bytes served as the picked picture, and the stored file must match them exactly.
     */
    private static final byte[] PICTURE = {(byte) 0x89, 'P', 'N', 'G', 7, 7, 7};
    private VestEditActivity activity;
    private RecyclerView photos;

    @Before
    public void open() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signIn("13800000001");
        activity = Robolectric.buildActivity(VestEditActivity.class).setup().get();
        photos = activity.findViewById(R.id.my_photo_rv);
    }

    /** Taps the add tile and picks one picture in the device's picker; waits for its upload. */
    private void pickPhoto() {
        // The add tile is the last item, so its position is the count before picking minus one.
        int before = photos.getAdapter().getItemCount();
        ShadowLooper.idleMainLooper();
        photos.findViewHolderForAdapterPosition(before - 1).itemView.performClick();
        Uri picked = Uri.parse("content://media/external/images/media/77");
        // The content resolver is given a stream for the picked URI, so the screen reads the
        // picture bytes from it.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(PICTURE));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The picker intent is answered with RESULT_OK and the picked URI, as the device picker
        // would answer.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // One more item in the grid means the upload finished and its tile was added.
        waitUntil(() -> photos.getAdapter().getItemCount() == before + 1);
    }

    @Test
    public void uploadedPhotoIsPostedInTheChosenType() throws Exception {
        pickPhoto();
        RecyclerView types = activity.findViewById(R.id.rcy_moment_type);
        // Position 2 in the type list is expected to be stored as cate_id 3.
        types.findViewHolderForAdapterPosition(2).itemView.performClick();
        ((EditText) activity.findViewById(R.id.circle_edt)).setText("新学的拉花");
        assertTrue(activity.findViewById(R.id.tv_add_moment).isEnabled());
        activity.findViewById(R.id.tv_add_moment).performClick();
        waitUntil(activity::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        List<JsonObject> posted = server.data.where("moments", "content", "新学的拉花");
        assertEquals("3", posted.get(0).get("cate_id").getAsString());
        String key = posted.get(0).getAsJsonArray("imgs").get(0).getAsString();
        // The image is fetched back from the server's media path, so the assertion covers the
        // stored content, not only the key.
        try (InputStream stored = new URL(server.address() + "majiabao-media/" + key).openStream()) {
            assertArrayEquals(PICTURE, stored.readAllBytes());
        }
    }

    @Test
    public void textAndAPhotoAreBothRequired() throws Exception {
        activity.findViewById(R.id.tv_add_moment).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        pickPhoto();
        ((EditText) activity.findViewById(R.id.circle_edt)).setText("只剩文字");
        // Removing the only picture leaves just the add tile, a count of 1, so the post must be
        // refused for lack of a picture.
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_select).performClick();
        assertEquals(1, photos.getAdapter().getItemCount());
        activity.findViewById(R.id.tv_add_moment).performClick();
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        // Settling before the count makes the zero post calls hold even after pending work has
        // run.
        settle();
        assertEquals(0, calls("api/Third.Moments/addMoments"));
    }
}

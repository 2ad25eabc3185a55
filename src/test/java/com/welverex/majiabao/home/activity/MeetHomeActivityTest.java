/*
 * Covers the post composer, opened with a data_type extra that picks the category. One test picks
 * a photo through a faked chooser result and posts it. It then checks that the stored row, the
 * uploaded bytes and the top of the feed match. The other test checks the validation toasts, and
 * that category 2 can be posted with text only.
 */
package com.welverex.majiabao.home.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.welverex.majiabao.R;
import com.welverex.majiabao.StandInCase;
import com.welverex.majiabao.common.bean.MomentsListBean;
import com.welverex.majiabao.home.fragment.HomeFragment;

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

public class MeetHomeActivityTest extends StandInCase {
    /**
     * Signs in before each build, so both screens in the second test start signed in.
     */
    private MeetHomeActivity open(String type) throws Exception {
        signIn("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetHomeActivity.class).putExtra("data_type", type);
        return Robolectric.buildActivity(MeetHomeActivity.class, intent).setup().get();
    }

    private static void post(MeetHomeActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.circle_edt)).setText(text);
        // Fills the text box and taps the publish icon; callers then read the toast or wait for
        // the screen to finish.
        activity.findViewById(R.id.iv_fabu).performClick();
    }

    @Test
    public void pickedPhotoIsUploadedAndPostedAndShowsInTheFeed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MeetHomeActivity activity = open("1");
        RecyclerView photos = activity.findViewById(R.id.my_photo_rv);
        // Lays out the photo grid so position 0 has a view holder to tap.
        ShadowLooper.idleMainLooper();
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();

        // Arbitrary bytes; the test only checks they come back unchanged from the server's
        // storage.
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};
        Uri picked = Uri.parse("content://media/external/images/media/41");
        // Registered before the result is delivered, so the screen can read the picked URI through
        // its content resolver.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Returns the picked URI as the chooser result, the way a picker would answer the request
        // captured above.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The grid grows from one item to two once the picked photo has been added.
        waitUntil(() -> photos.getAdapter().getItemCount() == 2);

        post(activity, "今天的晚霞");
        // The screen finishes only after the post succeeds, so this waits out the upload and the
        // create call.
        waitUntil(activity::isFinishing);
        List<JsonObject> mine = server.data.where("moments", "content", "今天的晚霞");
        assertEquals("1", mine.get(0).get("cate_id").getAsString());
        // The first image entry of the stored post is a storage key, fetched below from the
        // server's media path.
        String key = mine.get(0).getAsJsonArray("imgs").get(0).getAsString();
        try (InputStream stored = new URL(server.address() + "majiabao-media/" + key).openStream()) {
            assertArrayEquals(picture, stored.readAllBytes());
        }

        // Opens the feed tab; the new post is expected as its first row.
        HomeFragment feed = tab(R.id.rbt_four, HomeFragment.class);
        RecyclerView rows = feed.getView().findViewById(R.id.moments_rv);
        waitUntil(() -> rows.getAdapter().getItemCount() > 0);
        Object top = ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().get(0);
        assertEquals(mine.get(0).get("id").getAsString(), ((MomentsListBean.ListBean) top).getId());
    }

    @Test
    public void textIsRequiredAndAPhotoForTheFirstCategory() throws Exception {
        MeetHomeActivity topic = open("1");
        // An empty text fails first, before the photo check.
        post(topic, "");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        post(topic, "没有图片的话题");
        // Category 1 with text but no photo is refused with the photo toast.
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());

        MeetHomeActivity heart = open("2");
        post(heart, "只有文字的心声");
        waitUntil(heart::isFinishing);
        // Category 2 is stored with cate_id "2" and no picked photo.
        assertEquals("2", server.data.where("moments", "content", "只有文字的心声").get(0).get("cate_id").getAsString());
    }
}

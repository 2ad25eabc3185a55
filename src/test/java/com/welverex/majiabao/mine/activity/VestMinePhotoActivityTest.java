/*
 * Checks the album screen. With a user_uid extra it lists that user's photos and sends to_uid.
 * Without one it lists the signed-in user's own album and loads a further page when the grid is
 * dragged up from its end. open() signs in, launches the screen, waits for the list request and
 * then for the grid to fill, and photos() reads the adapter afresh on each call.
 */
package com.welverex.majiabao.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.sns.bean.MyPhotoItemBean;
import com.google.gson.JsonObject;
import com.welverex.majiabao.R;
import com.welverex.majiabao.StandInCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

public class VestMinePhotoActivityTest extends StandInCase {
    private VestMinePhotoActivity activity;

    private void open(Intent intent) throws Exception {
        signIn("13800000001");
        activity = Robolectric.buildActivity(VestMinePhotoActivity.class, intent).setup().get();
        // Waiting first for the request and then for data keeps the assertions from running on an
        // empty grid.
        awaitCall("api/User.Album/lists");
        waitUntil(() -> !photos().isEmpty());
    }

    private Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), VestMinePhotoActivity.class);
    }

    @SuppressWarnings("unchecked")
    private List<MyPhotoItemBean> photos() {
        RecyclerView grid = activity.findViewById(R.id.rcy_photo);
        return ((BaseQuickAdapter<MyPhotoItemBean, ?>) grid.getAdapter()).getData();
    }

    @Test
    public void showsTheAlbumOfTheUserGiven() throws Exception {
        open(intent().putExtra("user_uid", "1002"));
        assertEquals(2, photos().size());
        assertEquals("4009", photos().get(0).getId());
        // The recorded list request is inspected to confirm that the extra reached the server as
        // to_uid.
        assertEquals("1002", awaitCall("api/User.Album/lists").params.get("to_uid"));
    }

    @Test
    public void withoutAUserItIsMineAndPullingUpLoadsTheNextPage() throws Exception {
        // Twenty extra photos with ids 4100 to 4119 are added so the first page comes back full.
        // The assertions expect newest first by id, with 4119 at the top.
        for (int i = 0; i < 20; i++) {
            JsonObject photo = new JsonObject();
            photo.addProperty("id", String.valueOf(4100 + i));
            photo.addProperty("uid", "1001");
            photo.addProperty("image", "album/4001.png");
            server.data.table("albums").add(photo);
        }
        open(intent());
        assertNull(awaitCall("api/User.Album/lists").params.get("to_uid"));
        assertEquals(20, photos().size());
        assertEquals("4119", photos().get(0).getId());

        RecyclerView grid = activity.findViewById(R.id.rcy_photo);
        // Scrolling to the last row first puts the grid at its end, so the drag below reads as a
        // pull-up at the bottom of the list.
        grid.scrollToPosition(19);
        ShadowLooper.idleMainLooper();
        View layout = activity.findViewById(R.id.refreshLayout);
        // A press at y 400, a move to y 0 and a release form a 400-pixel upward drag on the
        // refresh layout.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 0, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 0, 0));
        // A total of 27 rows means the first page of 20 plus 7 more. The next request carries
        // 4100, the id of the 20th row shown, as _request_id, and the oldest photo, 4001, ends the
        // list.
        waitUntil(() -> photos().size() == 27);
        assertEquals("4100", awaitCall("api/User.Album/lists").params.get("_request_id"));
        assertEquals("4001", photos().get(26).getId());
    }
}

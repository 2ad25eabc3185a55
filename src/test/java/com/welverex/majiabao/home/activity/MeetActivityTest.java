/*
 * Opens the city grid screen while signed in. It checks that tapping a cell sends that cell's
 * position to the random-match call, and that a cell the server refuses shows the server's message
 * as a toast.
 */
package com.welverex.majiabao.home.activity;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.welverex.majiabao.R;
import com.welverex.majiabao.StandInCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MeetActivityTest extends StandInCase {
    private MeetActivity activity;
    private RecyclerView grid;

    @Before
    public void open() throws Exception {
        signIn("13800000001");
        activity = Robolectric.buildActivity(MeetActivity.class).setup().get();
        grid = activity.findViewById(R.id.rcy_nearby);
        // Drops the calls made during setup, so awaitCall below can only match the tap's request.
        server.log.clear();
    }

    @Test
    public void tappedCityPositionReachesServer() {
        assertEquals(8, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The tapped adapter index 2 reaches the server as the string parameter "2".
        assertEquals("2", awaitCall("api/Third.Qingtian/random").params.get("position"));
    }

    @Test
    public void refusedCityShowsServerMessage() {
        grid.findViewHolderForAdapterPosition(7).itemView.performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("这座城市暂时还没有人", ShadowToast.getTextOfLatestToast());
    }
}

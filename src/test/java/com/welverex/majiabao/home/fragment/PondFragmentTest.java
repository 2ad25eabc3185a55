/*
 * Checks the pond tab's two lists: a grid filtered by the selected category tab, and a strip
 * showing category 5. Membership is checked against the server's places table. The test then
 * switches the grid to category 4, checks the cate parameter, and taps the strip's first user to
 * open their profile.
 */
package com.welverex.majiabao.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonPrimitive;
import com.welverex.majiabao.R;
import com.welverex.majiabao.StandInCase;
import com.welverex.majiabao.home.bean.NearbyBean;
import com.welverex.majiabao.mine.activity.PersonDataActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

public class PondFragmentTest extends StandInCase {
    @SuppressWarnings("unchecked")
    private static List<NearbyBean> users(RecyclerView list) {
        return ((BaseQuickAdapter<NearbyBean, ?>) list.getAdapter()).getData();
    }

    private static boolean allIn(List<NearbyBean> users, String cate) {
        for (NearbyBean user : users) {
            // A user belongs to a category when the pond array of their places row holds that
            // category as a string.
            if (!server.data.find("places", "uid", user.getUid()).getAsJsonArray("pond").contains(new JsonPrimitive(cate))) {
                return false;
            }
        }
        // An empty list counts as false, so waits keep going until data has arrived.
        return !users.isEmpty();
    }

    @Test
    public void categoryTabsFillTheGridTheStripShowsFiveAndATapOpensTheProfile() throws Exception {
        signIn("13800000001");
        PondFragment fragment = tab(R.id.rbt_two, PondFragment.class);
        RecyclerView grid = fragment.getView().findViewById(R.id.rcy_nearby);
        RecyclerView strip = fragment.getView().findViewById(R.id.rcy_nearby_one);
        // Initially the grid shows category 1 and the strip shows category 5.
        waitUntil(() -> allIn(users(grid), "1") && allIn(users(strip), "5"));

        fragment.getView().findViewById(R.id.tv_type_four).performClick();
        waitUntil(() -> allIn(users(grid), "4"));
        // Tapping the fourth type tab reloads the grid with cate "4".
        assertEquals("4", awaitCall("api/Home.Citywide/lists").params.get("cate"));

        // Lays out the strip so position 0 has a view holder to tap.
        ShadowLooper.idleMainLooper();
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent profile = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(PersonDataActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(users(strip).get(0).getUid(), profile.getStringExtra("user_uid"));
    }
}

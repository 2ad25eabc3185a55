/*
 * Drives the moment detail screen the way a user reaches it. It signs in, hosts the moment feed
 * fragment, taps the feed's second row and builds the detail activity from the intent that tap
 * started, so the detail reads exactly the extras the feed passes. It then checks the content,
 * author name, photo count and comment list, and posts a comment through the popup. The new
 * comment is checked in the adapter's data, in the server's comments table and finally in the
 * laid-out row.
 */
package com.welverex.majiabao.moment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welverex.majiabao.R;
import com.welverex.majiabao.StandInCase;
import com.welverex.majiabao.common.bean.MomentsListBean;
import com.welverex.majiabao.moment.fragment.VestMomentFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

public class VestMomentsInfoActivityTest extends StandInCase {
    @Test
    public void showsTheTappedMomentAndTakesAComment() throws Exception {
        signIn("13800000001");
        VestMomentFragment feed = host(new VestMomentFragment());
        RecyclerView rows = feed.getView().findViewById(R.id.moments_rv);
        // The tap below needs a bound view holder at position 1, so the test waits for the feed's
        // adapter to hold rows first.
        waitUntil(() -> rows.getAdapter().getItemCount() > 0);
        // 2030, the second row, has two photos and two comments.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        // getNextStartedActivity hands back the intent the row click queued; the detail activity
        // is built from that intent instead of a hand-made one.
        Intent intent = shadowOf(feed.getActivity()).getNextStartedActivity();
        VestMomentsInfoActivity activity = Robolectric.buildActivity(VestMomentsInfoActivity.class, intent).setup().get();

        // The expected text is read from the server's stored row for 2030 rather than written out,
        // so it follows the test data.
        assertEquals(row("moments", "2030").get("content").getAsString(), ((TextView) activity.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("晴天小雨", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.image_rv)).getAdapter().getItemCount());
        RecyclerView comments = activity.findViewById(R.id.comments_rv);
        @SuppressWarnings("unchecked")
        List<MomentsListBean.ListBean.CommentBean> shown = ((BaseQuickAdapter<MomentsListBean.ListBean.CommentBean, ?>) comments.getAdapter()).getData();
        assertEquals("好美！在哪里拍的？", shown.get(0).getContent());
        assertEquals(2, shown.size());

        activity.findViewById(R.id.tv_comment).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.et_comment)).setText("明天再去一次");
        popup.findViewById(R.id.tv_send).performClick();
        // The moment starts with two comments, so a size of 3 means the sent one has been
        // appended.
        waitUntil(() -> shown.size() == 3);
        assertEquals("明天再去一次", shown.get(2).getContent());
        assertNotNull(server.data.first("comments", "moments_id", "2030", "content", "明天再去一次"));
        // Idling the main looper lets the RecyclerView lay out the new third row; without it
        // findViewHolderForAdapterPosition(2) can return null.
        ShadowLooper.idleMainLooper();
        TextView last = comments.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_content);
        assertEquals("明天再去一次", last.getText().toString());
    }
}

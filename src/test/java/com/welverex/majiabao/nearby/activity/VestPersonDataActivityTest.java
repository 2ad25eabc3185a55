/*
 * Exercises the profile screen shown for another user: header fields, the album list and the
 * follow toggle, the report and chat intents, liking and commenting in the moments tab, and the
 * title bar colour that follows scrolling. open signs in, builds the activity for a uid and waits
 * until both the nickname and the visible tab's list are filled. The tabs are fragments that are
 * hidden and shown, so shown() looks up the visible fragment's list again on each call instead of
 * keeping one reference.
 */
package com.welverex.majiabao.nearby.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.welverex.majiabao.R;
import com.welverex.majiabao.StandInCase;
import com.welverex.majiabao.common.bean.MomentsListBean;
import com.welverex.majiabao.mine.activity.ComplainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

public class VestPersonDataActivityTest extends StandInCase {
    private VestPersonDataActivity activity;

    private void open(String uid) throws Exception {
        signIn("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VestPersonDataActivity.class).putExtra("user_uid", uid);
        activity = Robolectric.buildActivity(VestPersonDataActivity.class, intent).setup().get();
        // Both the header and the first tab fill from the server, so the test waits on the
        // nickname and the list together.
        waitUntil(() -> text(R.id.tv_nickname).length() > 0 && shown().getAdapter().getItemCount() > 0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The list of the tab shown now. */
    private RecyclerView shown() {
        // Idling first lets pending fragment changes from a tab tap take effect before the visible
        // fragment is chosen.
        ShadowLooper.idleMainLooper();
        // Picks the first fragment that is not hidden and has a view; get() throws
        // NoSuchElementException if none qualifies.
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> !f.isHidden() && f.getView() != null).findFirst().get().getView().findViewById(R.id.rcy_person_list);
    }

    @SuppressWarnings("unchecked")
    private List<MomentsListBean.ListBean> moments() {
        return ((BaseQuickAdapter<MomentsListBean.ListBean, ?>) shown().getAdapter()).getData();
    }

    private void openMomentsTab() {
        activity.findViewById(R.id.lnly_tab_moments).performClick();
        // The tab counts as loaded once it lists every moment of user 1002 in the server's table.
        waitUntil(() -> shown().getAdapter().getItemCount() == server.data.where("moments", "uid", "1002").size());
    }

    @Test
    public void showsTheUserAndTheirAlbumAndFollows() throws Exception {
        open("1004");
        assertEquals("夜跑的猫", text(R.id.tv_nickname));
        assertEquals("天蝎座", text(R.id.tv_constellation));
        // The default tab is the album, showing one item per album row of user 1004.
        assertEquals(server.data.where("albums", "uid", "1004").size(), shown().getAdapter().getItemCount());
        assertEquals("1", text(R.id.tv_fans_count));

        // Follow is a toggle: the first tap raises the fan count from 1 to 2 and adds a follows
        // row from 1001 to 1004, and the second tap reverses both.
        activity.findViewById(R.id.img_person_follow).performClick();
        waitUntil(() -> text(R.id.tv_fans_count).equals("2"));
        assertNotNull(server.data.first("follows", "uid", "1001", "to_uid", "1004"));
        activity.findViewById(R.id.img_person_follow).performClick();
        waitUntil(() -> text(R.id.tv_fans_count).equals("1"));
        assertNull(server.data.first("follows", "uid", "1001", "to_uid", "1004"));
    }

    @Test
    public void reportAndChatNameTheUser() throws Exception {
        open("1004");
        activity.findViewById(R.id.img_report).performClick();
        // On another user's profile the report dialog's choice starts the complaint screen for
        // that user.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_report).performClick();
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComplainActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("1004", report.getStringExtra("toUid"));

        activity.findViewById(R.id.tv_person_chat).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        // The chat screen is named by string; it gets the user's uid and nickname as extras.
        assertEquals("com.welverex.sns.activity.VestFriendChatActivity", chat.getComponent().getClassName());
        assertEquals("1004", chat.getStringExtra("toUid"));
        assertEquals("夜跑的猫", chat.getStringExtra("to_nickname"));
    }

    @Test
    public void momentsTabLikesAndTakesAComment() throws Exception {
        open("1002");
        openMomentsTab();
        RecyclerView list = shown();
        // 2029 on top is liked by the viewer already, 2022 below it not yet.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_love).performClick();
        // Tapping the like on 2029 removes the viewer's like, so its count drops to 2.
        waitUntil(() -> "0".equals(moments().get(0).getIs_love()));
        assertEquals("2", moments().get(0).getLove_count());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_love).performClick();
        // Liking 2022 raises its count to 1.
        waitUntil(() -> "1".equals(moments().get(1).getIs_love()));
        assertEquals("1", moments().get(1).getLove_count());

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_comments).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.et_comment)).setText("一起去");
        popup.findViewById(R.id.tv_send).performClick();
        waitUntil(() -> !popup.isShowing());
        // comment_num goes from zero to "1" once the popup closes.
        assertEquals("1", moments().get(1).getComment_num());
        // Idling lets the row rebind so its comment list shows the new entry.
        ShadowLooper.idleMainLooper();
        RecyclerView comments = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.comments_rv);
        List<?> rows = ((BaseQuickAdapter<?, ?>) comments.getAdapter()).getData();
        assertEquals("一起去", ((MomentsListBean.ListBean.CommentBean) rows.get(rows.size() - 1)).getContent());
    }

    @Test
    public void titleTurnsWhiteOnlyPast70dp() throws Exception {
        open("1002");
        openMomentsTab();
        ShadowLooper.idleMainLooper();
        android.widget.ScrollView scroll = activity.findViewById(R.id.scrollView);
        // The threshold is 70 dp in pixels; exactly at it the title stays transparent and one
        // pixel past it turns white, so the check is strictly greater than.
        int threshold = DensityUtil.dp2px(70);
        scroll.scrollTo(0, threshold);
        // Confirms the content is tall enough to scroll that far; otherwise scrollTo would stop
        // short and the colour checks would prove nothing.
        assertEquals(threshold, scroll.getScrollY());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) activity.findViewById(R.id.rlly_title).getBackground()).getColor());
        scroll.scrollTo(0, threshold + 1);
        assertEquals(Color.WHITE, ((ColorDrawable) activity.findViewById(R.id.rlly_title).getBackground()).getColor());
        scroll.scrollTo(0, 0);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) activity.findViewById(R.id.rlly_title).getBackground()).getColor());
    }
}

/*
 * Opens another user's profile screen and checks that it shows their nickname and moments. The
 * follow button toggles both ways, and each tap adds or removes the matching server row. The
 * report and chat links start their screens with that user's id, and moments on the profile can be
 * liked and commented. open() is the shared entry: it signs in, launches with the user_uid extra
 * and blocks until both the header and the moment list are filled, so every test starts from a
 * loaded screen.
 */
package com.welverex.majiabao.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

public class PersonDataActivityTest extends StandInCase {
    private PersonDataActivity activity;

    private void open(String uid) throws Exception {
        signIn("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonDataActivity.class).putExtra("user_uid", uid);
        activity = Robolectric.buildActivity(PersonDataActivity.class, intent).setup().get();
        // The wait covers both the header and the list, so no assertion runs before either has
        // data.
        waitUntil(() -> text(R.id.tv_nickname).length() > 0 && !moments().isEmpty());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the adapter's current data on every call instead of keeping a reference, so callers
     * see whatever list the adapter holds after a reload.
     */
    @SuppressWarnings("unchecked")
    private List<MomentsListBean.ListBean> moments() {
        RecyclerView list = activity.findViewById(R.id.rcy_moment);
        return ((BaseQuickAdapter<MomentsListBean.ListBean, ?>) list.getAdapter()).getData();
    }

    @Test
    public void showsTheUserAndFollowsAndUnfollows() throws Exception {
        open("1004");
        assertEquals("夜跑的猫", text(R.id.tv_nickname));
        // The moment count is compared against the server's rows for that uid, not a fixed number,
        // so it follows the seeded data.
        assertEquals(server.data.where("moments", "uid", "1004").size(), moments().size());
        assertEquals("＋ 关注", text(R.id.tv_person_follow));

        // Each click must flip the label and the follows row together. The second click checks
        // that unfollowing deletes the row instead of leaving it behind.
        activity.findViewById(R.id.tv_person_follow).performClick();
        waitUntil(() -> text(R.id.tv_person_follow).equals("已关注"));
        assertNotNull(server.data.first("follows", "uid", "1001", "to_uid", "1004"));
        activity.findViewById(R.id.tv_person_follow).performClick();
        waitUntil(() -> text(R.id.tv_person_follow).equals("＋ 关注"));
        assertNull(server.data.first("follows", "uid", "1001", "to_uid", "1004"));
    }

    @Test
    public void reportAndChatNameTheUser() throws Exception {
        open("1004");
        activity.findViewById(R.id.img_report).performClick();
        // The report icon only opens a dialog, and it is the tap on the dialog's report item that
        // starts the complaint screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_report).performClick();
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComplainActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("1004", report.getStringExtra("toUid"));

        activity.findViewById(R.id.ll_chat).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        // The chat screen is checked by class name alone, and its extras must carry both the user
        // id and the nickname shown in the header.
        assertEquals("com.welverex.sns.activity.VestFriendChatActivity", chat.getComponent().getClassName());
        assertEquals("1004", chat.getStringExtra("toUid"));
        assertEquals("夜跑的猫", chat.getStringExtra("to_nickname"));
    }

    @Test
    public void momentsAreLikedAndCommentedHere() throws Exception {
        open("1004");
        // Tapping the moments tab reloads the list. Idling the main looper lets the RecyclerView
        // lay out its rows, so findViewHolderForAdapterPosition returns a holder instead of null.
        activity.findViewById(R.id.tv_moment).performClick();
        RecyclerView list = activity.findViewById(R.id.rcy_moment);
        ShadowLooper.idleMainLooper();
        MomentsListBean.ListBean first = moments().get(0);
        // The like state is captured before the tap, so the wait below works whether the moment
        // started liked or not. The shown count is then checked against the loves rows on the
        // server.
        String wasLiked = first.getIs_love();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_love).performClick();
        waitUntil(() -> !wasLiked.equals(moments().get(0).getIs_love()));
        assertEquals(String.valueOf(server.data.where("loves", "moments_id", first.getId()).size()), moments().get(0).getLove_count());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_comments).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.et_comment)).setText("一起跑");
        popup.findViewById(R.id.tv_send).performClick();
        // The comment popup closing marks the send as finished, and only then must the comment row
        // exist.
        waitUntil(() -> !popup.isShowing());
        assertNotNull(server.data.first("comments", "moments_id", first.getId(), "content", "一起跑"));
    }
}

package com.welverex.majiabao.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welverex.majiabao.R;
import com.welverex.majiabao.StandInCase;
import com.welverex.majiabao.common.bean.MomentsListBean;
import com.welverex.majiabao.home.activity.MeetHomeActivity;
import com.welverex.majiabao.mine.activity.ComplainActivity;
import com.welverex.majiabao.mine.activity.PersonDataActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class HomeFragmentTest extends StandInCase {
    private HomeFragment fragment;
    private RecyclerView list;

    @Before
    public void open() throws Exception {
        signIn("13800000001");
        fragment = tab(R.id.rbt_four, HomeFragment.class);
        list = fragment.getView().findViewById(R.id.moments_rv);
        // Every test starts once the first page of 20 rows is in the adapter.
        waitUntil(() -> rows().size() == 20);
    }

    @SuppressWarnings("unchecked")
    private List<MomentsListBean.ListBean> rows() {
        return ((BaseQuickAdapter<MomentsListBean.ListBean, ?>) list.getAdapter()).getData();
    }

    /**
     * Sends down, move and up events 400 px from the top at x 100. A positive dy drags downward to
     * refresh, and a negative dy, such as -400, drags upward to load more.
     */
    private void pull(float dy) {
        View layout = fragment.getView().findViewById(R.id.refreshLayout);
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 400 + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 400 + dy, 0));
    }

    /** Scrolls to the last row and pulls up for the next page. */
    private void loadMore(int expectedRows) {
        // Scrolls to the last row so the refresh layout is at the bottom, where an upward pull
        // loads more.
        list.scrollToPosition(rows().size() - 1);
        ShadowLooper.idleMainLooper();
        // Cleared so a later awaitCall for the list sees this page's request and not the first
        // one.
        server.log.clear();
        pull(-400);
        waitUntil(() -> rows().size() == expectedRows);
    }

    private View child(int position, int id) {
        // Only laid-out rows have view holders, so the row is scrolled into view and the looper
        // idled before it is looked up.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private int indexOf(String id) {
        for (int i = 0; i < rows().size(); i++) {
            if (rows().get(i).getId().equals(id)) {
                return i;
            }
        }
        // -1 when the id is not in the adapter; ownMomentIsDeletedAndAnotherIsReported waits on
        // this after a delete.
        return -1;
    }

    private Intent nextStarted() {
        return shadowOf(fragment.getActivity()).getNextStartedActivity();
    }

    /** Taps the choice of the bottom dialog that BaseDialog shows last. */
    private void tapDialogChoice(String text) {
        // The choice view of the latest dialog is checked for its text first, so a wrong dialog
        // fails here rather than on the click.
        TextView choice = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_report);
        assertEquals(text, choice.getText().toString());
        choice.performClick();
    }

    @Test
    public void likeAndUnlikeShowTheServersCount() {
        // The count is read from the server's loves table before tapping, so the expected labels
        // are derived from it.
        int likes = server.data.where("loves", "moments_id", "2031").size();
        child(0, R.id.tv_love).performClick();
        waitUntil(() -> "1".equals(rows().get(0).getIs_love()));
        // The label is the fixed prefix followed by the server count plus one. For example, 7
        // stored likes give the prefix followed by 8.
        assertEquals("喜欢" + (likes + 1), ((TextView) child(0, R.id.tv_love)).getText().toString());
        child(0, R.id.tv_love).performClick();
        waitUntil(() -> "0".equals(rows().get(0).getIs_love()));
        assertEquals(String.valueOf(likes), rows().get(0).getLove_count());
    }

    @Test
    public void ownMomentIsDeletedAndAnotherIsReported() {
        // 23 rows means a second page of 3 was added, so the reload below must drop back to 20.
        loadMore(23);
        int own = indexOf("2030");
        // 2030 is the signed-in user's own moment, so its menu offers delete.
        child(own, R.id.img_report).performClick();
        tapDialogChoice("删除");
        // The reload starts from the first page, also after a load-more.
        waitUntil(() -> indexOf("2030") < 0 && rows().size() == 20);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The delete must also remove the row from the server's data, not just from the list.
        assertNull(row("moments", "2030"));

        // Row 0 belongs to another user, so its menu offers report instead.
        child(0, R.id.img_report).performClick();
        tapDialogChoice("举报");
        Intent report = nextStarted();
        assertEquals(ComplainActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(rows().get(0).getUid(), report.getStringExtra("toUid"));
    }

    @Test
    public void commentFromThePopupLandsOnItsRow() {
        String count = rows().get(0).getComment_num();
        child(0, R.id.tv_comments).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.et_comment)).setText("拍得真好");
        popup.findViewById(R.id.tv_send).performClick();
        waitUntil(() -> !popup.isShowing());
        // The count is kept as a string, so it is parsed, raised by one and compared as a string
        // again.
        assertEquals(String.valueOf(Integer.parseInt(count) + 1), rows().get(0).getComment_num());
        RecyclerView comments = (RecyclerView) child(0, R.id.comments_rv);
        List<?> shown = ((BaseQuickAdapter<?, ?>) comments.getAdapter()).getData();
        // The new comment is expected at the end of the row's comment list.
        assertEquals("拍得真好", ((MomentsListBean.ListBean.CommentBean) shown.get(shown.size() - 1)).getContent());
    }

    @Test
    public void avatarOpensProfileOfOthersOnly() {
        // Tapping one's own avatar starts nothing.
        child(indexOf("2030"), R.id.iv_head).performClick();
        assertNull(nextStarted());
        child(0, R.id.iv_head).performClick();
        Intent profile = nextStarted();
        assertEquals(PersonDataActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(rows().get(0).getUid(), profile.getStringExtra("user_uid"));
    }

    @Test
    public void secondCategoryIsListedAndComposedFor() {
        // A second page is loaded first, so the category switch has to replace rows rather than
        // append to them.
        loadMore(23);
        fragment.getView().findViewById(R.id.tv_moment_label_two).performClick();
        // The second category has 5 rows in the server's data.
        waitUntil(() -> rows().size() == 5);
        assertEquals("2", rows().get(0).getCate_id());
        fragment.getView().findViewById(R.id.img_add).performClick();
        Intent compose = nextStarted();
        assertEquals(MeetHomeActivity.class.getName(), compose.getComponent().getClassName());
        // The compose button passes the current category as data_type.
        assertEquals("2", compose.getStringExtra("data_type"));
    }

    @Test
    public void loadMoreAppendsTheNextPageByCursorAndRefreshOrResumeReplaces() {
        assertEquals("2031", rows().get(0).getId());
        loadMore(23);
        // The load-more request carries the id of the last row of the first page, index 19, as its
        // cursor.
        assertEquals(rows().get(19).getId(), awaitCall("api/Third.Moments/listMoments").params.get("_request_id"));
        list.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        // A downward pull from the top refreshes and replaces the rows with the first page.
        pull(400);
        waitUntil(() -> rows().size() == 20);
        assertEquals("2031", rows().get(0).getId());

        // Coming back to the screen (as from the composer) also starts over.
        loadMore(23);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // A pause and resume without a new activity is enough to make the feed reload its first
        // page.
        instrumentation.callActivityOnPause(fragment.getActivity());
        instrumentation.callActivityOnResume(fragment.getActivity());
        waitUntil(() -> rows().size() == 20);
    }
}

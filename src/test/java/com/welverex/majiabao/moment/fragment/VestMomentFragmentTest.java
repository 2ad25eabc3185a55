/*
 * Checks the moment feed fragment against the test server: category tabs, cursor-based load-more
 * and pull-to-refresh, liking, deleting or reporting, commenting from the popup, and the screens a
 * row, an avatar or the add button open. Before each test it signs in, hosts the fragment and
 * waits for a first page of 20 rows. The helpers read the adapter's live data, scroll a row into
 * view before touching its views, and send synthetic drag gestures to the refresh layout.
 * server.log is cleared before a tab tap or a pull, so older requests are dropped from the log
 * before the request being checked.
 */
package com.welverex.majiabao.moment.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welverex.majiabao.R;
import com.welverex.majiabao.StandInCase;
import com.welverex.majiabao.common.bean.MomentsListBean;
import com.welverex.majiabao.mine.activity.ComplainActivity;
import com.welverex.majiabao.moment.activity.VestEditActivity;
import com.welverex.majiabao.moment.activity.VestMomentsInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VestMomentFragmentTest extends StandInCase {
    private VestMomentFragment fragment;
    private RecyclerView list;

    @Before
    public void open() throws Exception {
        signIn("13800000001");
        fragment = host(new VestMomentFragment());
        list = fragment.getView().findViewById(R.id.moments_rv);
        // The first page holds 20 rows; loadMore and the refresh checks rely on that size.
        waitUntil(() -> rows().size() == 20);
    }

    @SuppressWarnings("unchecked")
    private List<MomentsListBean.ListBean> rows() {
        return ((BaseQuickAdapter<MomentsListBean.ListBean, ?>) list.getAdapter()).getData();
    }

    /**
     * With id 0 the row view itself is returned, for taps on the whole row; any other id returns
     * the view of that id inside the row.
     */
    private View child(int position, int id) {
        list.scrollToPosition(position);
        // Idling after the scroll lays the row out so findViewHolderForAdapterPosition finds it.
        ShadowLooper.idleMainLooper();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? row : row.findViewById(id);
    }

    /**
     * Returns -1 when the id is absent, which is how the delete test tells the removed row is
     * gone.
     */
    private int indexOf(String id) {
        for (int i = 0; i < rows().size(); i++) {
            if (rows().get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Position 0 is the all-categories tab (cate_id "1,2,3"); position 2 is the tab that asks for
     * cate_id "2".
     */
    private void tab(int position) {
        server.log.clear();
        RecyclerView tabs = fragment.getView().findViewById(R.id.rcy_moment_type);
        tabs.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private Set<String> categories() {
        Set<String> shown = new HashSet<>();
        for (MomentsListBean.ListBean row : rows()) {
            shown.add(row.getCate_id());
        }
        return shown;
    }

    private Intent nextStarted() {
        return shadowOf(fragment.getActivity()).getNextStartedActivity();
    }

    /**
     * Sends down, move and up at x 100 starting at y 400, 10 ms apart; a positive dy drags down
     * for a refresh and a negative dy drags up for load-more.
     */
    private void pull(float dy) {
        View layout = fragment.getView().findViewById(R.id.refreshLayout);
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 400 + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 400 + dy, 0));
    }

    /** Scrolls to the last row of the first page and pulls up for the rest of the feed. */
    private void loadMore() {
        // 19 is the last row of the 20-row first page, so the upward pull reaches the list's end.
        list.scrollToPosition(19);
        ShadowLooper.idleMainLooper();
        server.log.clear();
        pull(-400);
        // A single load-more is expected to bring every remaining moment, so the wait ends only
        // when the adapter holds the whole moments table.
        waitUntil(() -> rows().size() == server.data.table("moments").size());
    }

    @Test
    public void allTabAsksForEveryCategoryAndATypeTabForItsOwn() {
        assertEquals("1,2,3", awaitCall("api/Third.Moments/listMoments").params.get("cate_id"));
        // The first page shows rows from all three categories.
        assertEquals(Set.of("1", "2", "3"), categories());
        tab(2);
        assertEquals("2", awaitCall("api/Third.Moments/listMoments").params.get("cate_id"));
        waitUntil(() -> categories().equals(Set.of("2")));
        // The category-2 tab lists every category-2 moment in the table.
        assertEquals(server.data.where("moments", "cate_id", "2").size(), rows().size());
        tab(0);
        assertEquals("1,2,3", awaitCall("api/Third.Moments/listMoments").params.get("cate_id"));
        waitUntil(() -> rows().size() == 20);
    }

    @Test
    public void loadMoreFollowsTheCursorAndRefreshStartsOver() {
        loadMore();
        // Load-more sends the id of the first page's last row as _request_id, acting as the
        // cursor; the refresh below sends "0" and starts over.
        assertEquals(rows().get(19).getId(), awaitCall("api/Third.Moments/listMoments").params.get("_request_id"));
        list.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        pull(400);
        waitUntil(() -> rows().size() == 20);
        assertEquals("0", awaitCall("api/Third.Moments/listMoments").params.get("_request_id"));
    }

    @Test
    public void likeThenOwnMomentIsDeletedAndAnotherReported() {
        loadMore();
        // The like count is read from the server's loves table for 2031 before the tap, and the
        // label is expected to show that count plus one.
        int likes = server.data.where("loves", "moments_id", "2031").size();
        child(0, R.id.tv_love).performClick();
        waitUntil(() -> "1".equals(rows().get(0).getIs_love()));
        assertEquals("喜欢" + (likes + 1), ((TextView) child(0, R.id.tv_love)).getText().toString());

        // For moment 2030 the report dialog's single choice is the delete entry; for row 0 further
        // down it is the report entry.
        child(indexOf("2030"), R.id.img_report).performClick();
        TextView choice = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_report);
        assertEquals("删除", choice.getText().toString());
        choice.performClick();
        // The reload starts from the first page, also after a load-more.
        waitUntil(() -> indexOf("2030") < 0 && rows().size() == 20);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // row returns null once the server has dropped the moment from its table.
        assertNull(row("moments", "2030"));

        child(0, R.id.img_report).performClick();
        choice = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_report);
        assertEquals("举报", choice.getText().toString());
        choice.performClick();
        Intent report = nextStarted();
        assertEquals(ComplainActivity.class.getName(), report.getComponent().getClassName());
        // The complaint screen gets the reported moment's author uid as toUid.
        assertEquals(rows().get(0).getUid(), report.getStringExtra("toUid"));
    }

    @Test
    public void commentFromThePopupLandsOnItsRow() {
        // comment_num is a String, so the expected value is parsed, incremented and turned back
        // into text.
        String count = rows().get(1).getComment_num();
        child(1, R.id.tv_comments).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.et_comment)).setText("真好看");
        popup.findViewById(R.id.tv_send).performClick();
        // The row's count is read only after the popup has closed.
        waitUntil(() -> !popup.isShowing());
        assertEquals(String.valueOf(Integer.parseInt(count) + 1), rows().get(1).getComment_num());
        List<?> shown = ((BaseQuickAdapter<?, ?>) ((RecyclerView) child(1, R.id.comments_rv)).getAdapter()).getData();
        assertEquals("真好看", ((MomentsListBean.ListBean.CommentBean) shown.get(shown.size() - 1)).getContent());
        assertNotNull(server.data.first("comments", "moments_id", rows().get(1).getId(), "content", "真好看"));
    }

    @Test
    public void itemAvatarAndAddOpenTheirScreens() {
        child(2, 0).performClick();
        Intent info = nextStarted();
        assertEquals(VestMomentsInfoActivity.class.getName(), info.getComponent().getClassName());
        // The detail screen receives the whole moment as a Parcelable under "momentData", checked
        // here by its id.
        assertEquals(rows().get(2).getId(), info.<MomentsListBean.ListBean>getParcelableExtra("momentData").getId());

        child(indexOf("2030"), R.id.iv_head).performClick();
        // Tapping the avatar on moment 2030 starts nothing, while the avatar on row 0 opens a
        // profile.
        assertNull(nextStarted());
        child(0, R.id.iv_head).performClick();
        Intent profile = nextStarted();
        // The profile class is named by string; resolveActivity below confirms the app declares an
        // activity under that name.
        assertEquals("com.welverex.majiabao.nearby.activity.VestPersonDataActivity", profile.getComponent().getClassName());
        assertNotNull(fragment.getActivity().getPackageManager().resolveActivity(profile, 0));
        assertEquals(rows().get(0).getUid(), profile.getStringExtra("user_uid"));

        fragment.getView().findViewById(R.id.tv_add_moment).performClick();
        assertEquals(VestEditActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}

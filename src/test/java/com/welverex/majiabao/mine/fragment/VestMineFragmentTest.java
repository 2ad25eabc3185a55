/*
 * Tests the standalone mine fragment, hosted on its own through host(), against the test server.
 * It covers header fields and the cached user_info preference, liking and unliking, deleting
 * moments, a refused delete, removing the last moment, link extras, and removal before the header
 * answer. open() signs in, hosts a fresh fragment, waits for the header and two list requests,
 * then settles. child() idles the looper before each lookup so the requested row is laid out.
 */
package com.welverex.majiabao.mine.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.common.sns.utils.SharedPrefUtils;
import com.welverex.majiabao.R;
import com.welverex.majiabao.StandInCase;
import com.welverex.majiabao.common.bean.MomentsListBean;
import com.welverex.majiabao.mine.activity.VestMinePhotoActivity;
import com.welverex.majiabao.mine.activity.VestMyFansActivity;
import com.welverex.majiabao.mine.activity.VestMyFollowsActivity;
import com.welverex.majiabao.mine.activity.VestSettingActivity;
import com.welverex.majiabao.mine.activity.VestUpdateActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class VestMineFragmentTest extends StandInCase {
    private VestMineFragment fragment;

    /** initData and onResume each ask for the list; both answers are in before a test goes on. */
    private void open(String mobile) throws Exception {
        signIn(mobile);
        fragment = host(new VestMineFragment());
        waitUntil(() -> text(R.id.tv_nickname).length() > 0 && calls("api/Third.Moments/listMoments") >= 2);
        settle();
    }

    private View view(int id) {
        return fragment.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Read afresh each time: setNewData replaces the list. */
    @SuppressWarnings("unchecked")
    private List<MomentsListBean.ListBean> rows() {
        return ((BaseQuickAdapter<MomentsListBean.ListBean, ?>) ((RecyclerView) view(R.id.recyV_moments)).getAdapter()).getData();
    }

    private View child(int position, int id) {
        ShadowLooper.idleMainLooper();
        View row = ((RecyclerView) view(R.id.recyV_moments)).findViewHolderForAdapterPosition(position).itemView;
        // An id of 0 returns the whole row instead of a child, which is how the row click that
        // opens a moment is made.
        return id == 0 ? row : row.findViewById(id);
    }

    private Intent nextStarted() {
        return shadowOf(fragment.getActivity()).getNextStartedActivity();
    }

    /**
     * Every caller of delete also asserts that the dialog item reads as the delete choice before
     * it is tapped.
     */
    private void delete(int position) {
        child(position, R.id.img_report).performClick();
        TextView choice = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_report);
        assertEquals("删除", choice.getText().toString());
        choice.performClick();
    }

    @Test
    public void showsMyInfoAndMomentsLikesAndDeletesOne() throws Exception {
        open("13800000001");
        assertEquals("晴天小雨", text(R.id.tv_nickname));
        assertEquals("23岁", text(R.id.tv_age));
        assertEquals("喜欢旅行和拍照", text(R.id.tv_sign));
        assertEquals("2", text(R.id.tv_follow));
        // Fans and album counts are checked against server rows, while follows stays a fixed 2.
        assertEquals(String.valueOf(server.data.where("follows", "to_uid", "1001").size()), text(R.id.tv_fans));
        assertEquals(String.valueOf(server.data.where("albums", "uid", "1001").size()), text(R.id.tv_album_num));
        // The loaded user is also expected to be saved to the user_info preference as a string
        // containing the nickname.
        assertTrue(SharedPrefUtils.getInstance().getString("user_info", "").contains("晴天小雨"));
        assertEquals(server.data.where("moments", "uid", "1001").size(), rows().size());
        assertEquals(View.GONE, view(R.id.imgV_moment_empty).getVisibility());
        assertEquals(View.GONE, view(R.id.imgV_fabu).getVisibility());

        // The row id is saved because, after the delete below, the top row must be a different
        // moment.
        String id = rows().get(0).getId();
        int likes = server.data.where("loves", "moments_id", id).size();
        child(0, R.id.tv_love).performClick();
        waitUntil(() -> "1".equals(rows().get(0).getIs_love()));
        assertEquals("喜欢" + (likes + 1), ((TextView) child(0, R.id.tv_love)).getText().toString());
        assertNotNull(server.data.first("loves", "moments_id", id, "uid", "1001"));
        // A second tap must undo the like in both the flag and the label, back to the original
        // count.
        child(0, R.id.tv_love).performClick();
        waitUntil(() -> "0".equals(rows().get(0).getIs_love()));
        assertEquals("喜欢" + likes, ((TextView) child(0, R.id.tv_love)).getText().toString());

        delete(0);
        // The wait needs the list to shrink to the server's remaining count and the deleted moment
        // to be gone from the top.
        waitUntil(() -> rows().size() == server.data.where("moments", "uid", "1001").size() && !rows().get(0).getId().equals(id));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(row("moments", id));
    }

    @Test
    public void myInfoThatLandsAfterTheScreenIsLeftIsDropped() throws Exception {
        // The fragment is removed right after hosting, before its header answer can arrive. settle
        // lets that answer land on a detached fragment, and the test passes as long as nothing
        // throws.
        signIn("13800000001");
        fragment = host(new VestMineFragment());
        fragment.getFragmentManager().beginTransaction().remove(fragment).commitNow();
        settle();
    }

    @Test
    public void linksOpenTheirScreensWithTheirExtras() throws Exception {
        open("13800000001");
        view(R.id.img_mine_setting).performClick();
        assertEquals(VestSettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        view(R.id.img_mine_update).performClick();
        assertEquals(VestUpdateActivity.class.getName(), nextStarted().getComponent().getClassName());
        view(R.id.ll_follow).performClick();
        Intent follows = nextStarted();
        assertEquals(VestMyFollowsActivity.class.getName(), follows.getComponent().getClassName());
        // The follows and fans screens each receive a data_type extra, "0" and "1" respectively.
        assertEquals("0", follows.getStringExtra("data_type"));
        view(R.id.ll_fans).performClick();
        Intent fans = nextStarted();
        assertEquals(VestMyFansActivity.class.getName(), fans.getComponent().getClassName());
        assertEquals("1", fans.getStringExtra("data_type"));
        view(R.id.ll_album).performClick();
        Intent album = nextStarted();
        assertEquals(VestMinePhotoActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("1001", album.getStringExtra("user_uid"));

        child(0, 0).performClick();
        Intent info = nextStarted();
        assertEquals("com.welverex.majiabao.moment.activity.VestMomentsInfoActivity", info.getComponent().getClassName());
        // The target is named only by string, so resolving the intent through the package manager
        // shows the screen is declared for this app.
        assertNotNull(fragment.getActivity().getPackageManager().resolveActivity(info, 0));
        // The moment travels as a parcelable extra and must carry the same id as the tapped row.
        assertEquals(rows().get(0).getId(), info.<MomentsListBean.ListBean>getParcelableExtra("momentData").getId());
    }

    @Test
    public void aRefusedDeleteSaysWhyAndTheLastDeleteShowsTheEmptyStateAndPublish() throws Exception {
        // Every moment of uid 1003 except the first is removed, so the account holds exactly one.
        // The list is kept so that moment can be put back later.
        List<JsonObject> mine = server.data.where("moments", "uid", "1003");
        for (int i = 1; i < mine.size(); i++) {
            server.data.remove("moments", "id", mine.get(i).get("id").getAsString());
        }
        open("13800000003");
        assertEquals("这个人很懒，什么都没留下", text(R.id.tv_sign));
        assertEquals(1, rows().size());

        String id = rows().get(0).getId();
        // Removing the moment on the server first makes the delete fail, and the row must stay
        // while the refusal shows as a toast.
        server.data.remove("moments", "id", id);
        delete(0);
        waitUntil(() -> "动态不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows().size());

        // Putting the moment back lets the second delete succeed. That empties the list and
        // reveals the empty image and the publish button.
        server.data.table("moments").add(mine.get(0));
        delete(0);
        waitUntil(() -> rows().isEmpty());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.imgV_moment_empty).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.imgV_fabu).getVisibility());
        view(R.id.imgV_fabu).performClick();
        Intent compose = nextStarted();
        assertEquals("com.welverex.majiabao.moment.activity.VestEditActivity", compose.getComponent().getClassName());
        assertNotNull(fragment.getActivity().getPackageManager().resolveActivity(compose, 0));
    }
}

/*
 * Exercises the mine tab inside the main screen against the test server. It covers the profile
 * header, moment lists for two categories, the album photo strip, links to other screens, a
 * nickname edit that shows on return, and answers that arrive after the host is destroyed. open()
 * signs in, grants storage permissions, switches to the fifth tab and picks the MineFragment out
 * of the fragment manager. It then waits until the header is filled and the moment list has been
 * requested at least twice, and settles. The helpers all read from the fragment's current view or
 * the host activity, so they only work after open().
 */
package com.welverex.majiabao.mine.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.sns.bean.MyPhotoItemBean;
import com.google.gson.JsonObject;
import com.welverex.majiabao.R;
import com.welverex.majiabao.StandInCase;
import com.welverex.majiabao.home.activity.MainActivity;
import com.welverex.majiabao.common.bean.MomentsListBean;
import com.welverex.majiabao.mine.activity.VestMinePhotoActivity;
import com.welverex.majiabao.mine.activity.VestMyFansActivity;
import com.welverex.majiabao.mine.activity.VestMyFollowsActivity;
import com.welverex.majiabao.mine.activity.VestSettingActivity;
import com.welverex.majiabao.mine.activity.VestUpdateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class MineFragmentTest extends StandInCase {
    /**
     * The controller is kept, not just the activity, so tests can later drive pause, resume, stop
     * and destroy on the host.
     */
    private ActivityController<MainActivity> host;
    private MineFragment fragment;

    /** Signs in and opens the mine tab of the main screen. */
    private void open(String mobile) throws Exception {
        signIn(mobile);
        // Storage permissions are granted before the main screen is built, so its setup runs with
        // them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host = Robolectric.buildActivity(MainActivity.class).setup();
        host.get().findViewById(R.id.rbt_five).performClick();
        // Idling runs the pending work from the tab switch, so the loop below can find the
        // attached fragment.
        ShadowLooper.idleMainLooper();
        // The loop keeps the last MineFragment it finds. If none is attached, fragment stays null
        // and every helper below throws.
        for (Fragment tab : host.get().getSupportFragmentManager().getFragments()) {
            if (tab instanceof MineFragment) {
                fragment = (MineFragment) tab;
            }
        }
        // Two list requests are awaited and settle then drains anything still pending, so tests
        // never inspect a list that a late answer is about to replace.
        waitUntil(() -> text(R.id.tv_nickname).length() > 0 && calls("api/Third.Moments/listMoments") >= 2);
        settle();
    }

    private View view(int id) {
        return fragment.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> rows(int list) {
        return ((BaseQuickAdapter<T, ?>) ((RecyclerView) view(list)).getAdapter()).getData();
    }

    private View item(int list, int position) {
        // Idling before the lookup lets the RecyclerView bind rows, because
        // findViewHolderForAdapterPosition returns null for positions that are not laid out.
        ShadowLooper.idleMainLooper();
        return ((RecyclerView) view(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private View child(int list, int position, int id) {
        return item(list, position).findViewById(id);
    }

    /**
     * Each call takes the next intent started by the host activity, so the assertions must follow
     * the order in which the clicks were made.
     */
    private Intent nextStarted() {
        return shadowOf(host.get()).getNextStartedActivity();
    }

    @Test
    public void showsMyInfoMomentsAndTheFirstFivePhotosOfMyAlbum() throws Exception {
        open("13800000001");
        assertEquals("晴天小雨", text(R.id.tv_nickname));
        assertEquals("喜欢旅行和拍照", text(R.id.tv_sign));
        // Follow and fan counts are fixed numbers here, tied to the seeded rows for uid 1001.
        assertEquals("2", text(R.id.tv_follow));
        assertEquals("4", text(R.id.tv_fans));
        List<MomentsListBean.ListBean> moments = rows(R.id.rcy_moment);
        assertEquals(3, moments.size());
        assertEquals("1001", moments.get(0).getUid());

        // Photo 4011 is inserted before the photo tab is opened. Waiting for it at the top proves
        // the tab fetched fresh data, and the strip is then expected to hold exactly five rows.
        JsonObject photo = new JsonObject();
        photo.addProperty("id", "4011");
        photo.addProperty("uid", "1001");
        photo.addProperty("image", "album/4001.png");
        server.data.table("albums").add(photo);
        view(R.id.tv_photo).performClick();
        waitUntil(() -> !rows(R.id.rcy_photo).isEmpty() && "4011".equals(this.<MyPhotoItemBean>rows(R.id.rcy_photo).get(0).getId()));
        assertEquals(5, rows(R.id.rcy_photo).size());
        assertEquals(View.VISIBLE, view(R.id.rl_mine_photo).getVisibility());
        assertEquals(View.GONE, view(R.id.ll_no_photo_data).getVisibility());
    }

    @Test
    public void emptySignatureAndEmptyAlbumShowTheirPlaceholders() throws Exception {
        open("13800000003");
        assertEquals("这个人很懒，什么都没留下", text(R.id.tv_sign));
        view(R.id.tv_photo).performClick();
        // With no photos, the empty placeholder shows and the grid is hidden.
        waitUntil(() -> view(R.id.ll_no_photo_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.rcy_photo).getVisibility());
    }

    @Test
    public void secondCategoryIsListedAndMyMomentsAreLikedCommentedAndDeleted() throws Exception {
        open("13800000001");
        view(R.id.tv_shudong).performClick();
        // The wait is on the first row's cate_id becoming 2, which shows the second category's
        // answer has replaced the earlier list.
        waitUntil(() -> "2".equals(this.<MomentsListBean.ListBean>rows(R.id.rcy_moment).get(0).getCate_id()));
        assertEquals(2, rows(R.id.rcy_moment).size());
        assertEquals("2026", this.<MomentsListBean.ListBean>rows(R.id.rcy_moment).get(0).getId());

        // The like count is read from the server before the tap, so the label is expected to show
        // that count plus one after it.
        int likes = server.data.where("loves", "moments_id", "2026").size();
        child(R.id.rcy_moment, 0, R.id.tv_love).performClick();
        waitUntil(() -> "1".equals(this.<MomentsListBean.ListBean>rows(R.id.rcy_moment).get(0).getIs_love()));
        assertEquals("喜欢" + (likes + 1), ((TextView) child(R.id.rcy_moment, 0, R.id.tv_love)).getText().toString());

        // The expected comment count is worked out before sending. After the wait, the newest
        // comment is read from the end of the row's nested comment list.
        String comments = String.valueOf(server.data.where("comments", "moments_id", "2026").size() + 1);
        child(R.id.rcy_moment, 0, R.id.tv_comments).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.et_comment)).setText("自己顶一下");
        popup.findViewById(R.id.tv_send).performClick();
        waitUntil(() -> comments.equals(this.<MomentsListBean.ListBean>rows(R.id.rcy_moment).get(0).getComment_num()));
        RecyclerView shown = (RecyclerView) child(R.id.rcy_moment, 0, R.id.comments_rv);
        List<?> list = ((BaseQuickAdapter<?, ?>) shown.getAdapter()).getData();
        assertEquals("自己顶一下", ((MomentsListBean.ListBean.CommentBean) list.get(list.size() - 1)).getContent());

        // On one's own moment, the dialog item reads as a delete choice. Tapping it removes the
        // moment from the list, shows the success toast and deletes the server row.
        child(R.id.rcy_moment, 0, R.id.img_report).performClick();
        TextView choice = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_report);
        assertEquals("删除", choice.getText().toString());
        choice.performClick();
        waitUntil(() -> rows(R.id.rcy_moment).size() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(row("moments", "2026"));
    }

    @Test
    public void myInfoAndADeleteThatLandAfterTheScreenIsLeftAreDropped() throws Exception {
        open("13800000001");
        // The delete request and the whole host teardown happen while the server data is locked.
        // Every answer therefore arrives after the fragment is gone, settle lets those late
        // answers land, and the test passes as long as nothing throws.
        synchronized (server.data) { // the stand-in answers nothing meanwhile
            child(R.id.rcy_moment, 0, R.id.img_report).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_report).performClick();
            host.pause().resume().pause().stop().destroy();
        }
        settle();
    }

    @Test
    public void linksOpenTheirScreens() throws Exception {
        open("13800000001");
        view(R.id.tv_mine_setting).performClick();
        // The setting, follows and fans links start their screens directly, while the album links
        // need the photo tab loaded first.
        assertEquals(VestSettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        view(R.id.ll_follow).performClick();
        assertEquals(VestMyFollowsActivity.class.getName(), nextStarted().getComponent().getClassName());
        view(R.id.ll_fans).performClick();
        assertEquals(VestMyFansActivity.class.getName(), nextStarted().getComponent().getClassName());
        view(R.id.tv_photo).performClick();
        waitUntil(() -> !rows(R.id.rcy_photo).isEmpty());
        // The album header opens the album for uid 1001. Tapping a photo opens it with no
        // user_uid, which the album screen treats as the signed-in user's own album.
        view(R.id.rl_mine_photo).performClick();
        Intent album = nextStarted();
        assertEquals(VestMinePhotoActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("1001", album.getStringExtra("user_uid"));
        item(R.id.rcy_photo, 0).performClick();
        album = nextStarted();
        assertEquals(VestMinePhotoActivity.class.getName(), album.getComponent().getClassName());
        assertNull(album.getStringExtra("user_uid"));
    }

    @Test
    public void editedNicknameShowsWhenTheTabComesBack() throws Exception {
        open("13800000001");
        view(R.id.tv_mine_update).performClick();
        Intent edit = nextStarted();
        assertEquals(VestUpdateActivity.class.getName(), edit.getComponent().getClassName());
        // The recorded intent is launched by hand, because Robolectric records started intents
        // without creating their activities.
        VestUpdateActivity update = Robolectric.buildActivity(VestUpdateActivity.class, edit).setup().get();
        EditText nickname = update.findViewById(R.id.et_nickname);
        assertEquals("晴天小雨", nickname.getText().toString());
        nickname.setText("雨后晴天");
        update.findViewById(R.id.tv_save).performClick();
        waitUntil(update::isFinishing);
        // The stored user row must carry the new nickname before the tab is checked.
        assertEquals("雨后晴天", row("users", "1001").get("nickname").getAsString());

        // Pausing and resuming the host is what makes the tab reload its header, and the new
        // nickname must appear without rebuilding the fragment.
        host.pause().resume();
        waitUntil(() -> text(R.id.tv_nickname).equals("雨后晴天"));
    }
}

package com.welverex.majiabao.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welverex.majiabao.R;
import com.welverex.majiabao.StandInCase;
import com.welverex.majiabao.home.bean.ChatMsgBean;
import com.welverex.majiabao.view.CircleMenuLayout;

import stub.server.StandInServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MeetFragmentTest extends StandInCase {
    private MeetFragment fragment;
    private CircleMenuLayout circle;

    @Before
    public void open() throws Exception {
        signIn("13800000001");
        fragment = tab(R.id.rbt_three, MeetFragment.class);
        circle = fragment.getView().findViewById(R.id.circle_memu);
        // The circle is filled asynchronously; setup waits for all six avatars, then idles once
        // more so they are laid out.
        waitUntil(() -> circle.getChildCount() == 6);
        ShadowLooper.idleMainLooper();
    }

    /** The uid of the user whose avatar is at that position (avatars are named by nickname). */
    private String uidAt(int position) {
        return server.data.find("users", "nickname", circle.getChildAt(position).getContentDescription().toString()).get("uid").getAsString();
    }

    private Set<String> shownUids() {
        // A set, so duplicate users shrink its size; the tests compare that size with the child
        // count.
        Set<String> uids = new HashSet<>();
        for (int i = 0; i < circle.getChildCount(); i++) {
            uids.add(uidAt(i));
        }
        return uids;
    }

    /** Opens the info dialog on the avatar at that position and ticks it. */
    private Dialog select(int position) {
        circle.getChildAt(position).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        ((CheckBox) info.findViewById(R.id.check_box)).setChecked(true);
        return info;
    }

    @Test
    public void sixDifferentUsersAndAGreetingReachesBothSelected() {
        assertEquals(6, shownUids().size());
        fragment.getView().findViewById(R.id.img_hi).performClick();
        // Greeting with nothing selected only shows the toast.
        assertEquals("请先选择用户", ShadowToast.getTextOfLatestToast());

        select(0).dismiss();
        select(3).dismiss();
        // Positions 0 and 3 are now in the index.
        assertEquals(2, circle.getIndex().size());
        String first = uidAt(0);
        String fourth = uidAt(3);
        fragment.getView().findViewById(R.id.img_hi).performClick();
        // Advances the main looper one second of virtual time before waiting for the success
        // toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> "打招呼成功".equals(ShadowToast.getTextOfLatestToast()));
        // A greetings row from uid 1001 to each of the two selected users must exist on the
        // server.
        assertNotNull(server.data.first("greetings", "uid", "1001", "to_uid", first));
        assertNotNull(server.data.first("greetings", "uid", "1001", "to_uid", fourth));
    }

    @Test
    public void infoDialogPagesThroughTheSix() {
        Dialog info = select(0);
        TextView nickname = info.findViewById(R.id.tv_nickname);
        assertEquals(circle.getChildAt(0).getContentDescription(), nickname.getText());
        RecyclerView pages = info.findViewById(R.id.rcy_photo);
        // Paging the dialog's photo list to position 2 should switch the shown nickname to avatar
        // 2.
        pages.smoothScrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(circle.getChildAt(2).getContentDescription(), nickname.getText());
        CheckBox box = info.findViewById(R.id.check_box);
        // The box shows the current page's own state, so page 2 starts unticked even though page 0
        // was ticked.
        assertEquals(false, box.isChecked());
        box.setChecked(true);
        assertTrue(circle.getIndex().contains(0) && circle.getIndex().contains(2));
    }

    /** Drags a thumb of the age bar from one age to another (the bar spans 18 to 60). */
    private static void drag(View ages, int from, int to) {
        // The thumb radius is a third of the height, and the width minus two radii is split into
        // 42 steps, one per age from 18 to 60. For example, a 460 x 60 view gives radius 20 and
        // step 10, so age 39 is at x = 20 + 21 × 10 = 230.
        float radius = ages.getHeight() / 3f;
        float step = (ages.getWidth() - 2 * radius) / 42f;
        ages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, radius + (from - 18) * step, 10, 0));
        ages.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, radius + (to - 18) * step, 10, 0));
    }

    /** Filters by that sex and ages, and waits for the reload to land. */
    private StandInServer.Call filter(int sex, int youngest, int oldest) {
        fragment.getView().findViewById(R.id.img_select).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        filter.findViewById(sex).performClick();
        View ages = filter.findViewById(R.id.age_select);
        ShadowLooper.idleMainLooper();
        // The thumbs start at the ends, so the upper one is taken from 60 and the lower one from
        // 18.
        drag(ages, 60, oldest);
        drag(ages, 18, youngest);
        // Cleared so awaitCall returns the reload caused by the save, not the call from setup.
        server.log.clear();
        filter.findViewById(R.id.btn_dialog_save).performClick();
        StandInServer.Call reload = awaitCall("api/Home.Citywide/lists");
        // Lets the reply be applied to the circle before callers inspect it.
        settle();
        return reload;
    }

    @Test
    public void filterBySexAndAgeReloadsTheCircle() {
        StandInServer.Call reload = filter(R.id.ll_sex_woman, 18, 39);
        // Choosing the woman option sends sex "2", and the ages are sent as one comma-joined
        // range.
        assertEquals("2", reload.params.get("sex"));
        assertEquals("18,39", reload.params.get("age"));
        waitUntil(() -> shownUids().size() == 6 && women(shownUids(), 39));
    }

    @Test
    public void aFilterThatFindsFewerThanSixShowsEachOnce() {
        // No man aged 18 to 20 exists in the server's data, so the circle is emptied.
        filter(R.id.ll_sex_man, 18, 20); // none match
        assertEquals(0, circle.getChildCount());
        assertEquals("25,35", filter(R.id.ll_sex_man, 25, 35).params.get("age"));
        // Five matches give five avatars, each shown once, instead of the circle being filled out
        // to six with repeats.
        assertEquals(Set.of("1002", "1004", "1006", "1009", "1011"), shownUids());
        assertEquals(5, circle.getChildCount());
    }

    @Test
    public void usersThatLandAfterTheScreenIsGoneAreDropped() {
        // Saves the filter, then destroys the activity before the reload is delivered. The test
        // has no assertion, so it passes as long as settling the late reply throws nothing.
        fragment.getView().findViewById(R.id.img_select).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_save).performClick();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(fragment.getActivity());
        instrumentation.callActivityOnStop(fragment.getActivity());
        instrumentation.callActivityOnDestroy(fragment.getActivity());
        settle();
    }

    private static boolean women(Set<String> uids, int maxAge) {
        for (String uid : uids) {
            // False as soon as any user is not sex "2" or is older than maxAge; an empty set gives
            // true.
            if (!"2".equals(row("users", uid).get("sex").getAsString()) || row("users", uid).get("age").getAsInt() > maxAge) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void roomShowsHistoryAndSendsButNotEmptyText() {
        // Switches the tab to the chat room, which loads four history messages.
        fragment.getView().findViewById(R.id.ll_type_two).performClick();
        RecyclerView room = fragment.getView().findViewById(R.id.rcy_msg);
        @SuppressWarnings("unchecked")
        java.util.function.Supplier<List<ChatMsgBean>> messages = () -> ((BaseQuickAdapter<ChatMsgBean, ?>) room.getAdapter()).getData();
        waitUntil(() -> messages.get().size() == 4);
        // The newest message is at index 0.
        assertEquals("新到了一批向日葵，好看", messages.get().get(0).getMessage());

        fragment.getView().findViewById(R.id.btn_send).performClick();
        settle();
        // Sending with an empty box makes no send call at all.
        assertEquals(0, calls("api/Third.Liaotianbei/send"));
        EditText input = fragment.getView().findViewById(R.id.rdt_send_content);
        input.setText("大家好，我是新来的");
        fragment.getView().findViewById(R.id.btn_send).performClick();
        waitUntil(() -> messages.get().size() == 5);
        assertEquals("大家好，我是新来的", messages.get().get(0).getMessage());
        // After a send the box is cleared, and the new message is placed first.
        assertEquals("", input.getText().toString());
    }
}

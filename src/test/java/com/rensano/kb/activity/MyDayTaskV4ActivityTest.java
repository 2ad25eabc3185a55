/*
 * Tests the V4 task screen for a man's account, with its weekly sign-in grid, sign dialog and
 * claimable task rewards, and for a woman's, which gets the female adapter and no sign-in section.
 * Posts records both String posts and the messages of posted EventBusBeans, and is registered
 * before each test and unregistered after it. Every screen built through open is kept, so the
 * teardown can pause, stop and destroy it before the next test runs. open waits for the day list
 * to fill, and openWithSignIn then waits for the seven-entry sign-in grid; the row helpers idle
 * the main looper so a row's view holder exists before it is read.
 */
package com.rensano.kb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.rensano.kb.R;
import com.rensano.kb.adapter.FemaleTaskAdapter;
import com.rensano.kb.bean.EventBusBean;
import com.rensano.kb.bean.SignInBean;
import com.rensano.kb.view.SignInDialog;
import com.welverex.majiabao.StandInCase;
import com.welverex.majiabao.moment.activity.VestEditActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class MyDayTaskV4ActivityTest extends StandInCase {
    /** Notes what the screen posts: its strings and the messages of its EventBusBeans. */
    public static class Posts {
        final List<String> got = new ArrayList<>();

        @Subscribe
        public void on(String message) {
            got.add(message);
        }

        @Subscribe
        public void on(EventBusBean bean) {
            got.add(bean.getMessage());
        }
    }

    private final Posts posts = new Posts();
    /**
     * Screens left running could take answers or posts meant for a later test, hence the list for
     * teardown.
     */
    private final List<ActivityController<MyDayTaskV4Activity>> opened = new ArrayList<>();

    @Before
    public void listen() {
        // Registered before any screen opens, so posts made while loading are recorded too.
        EventBus.getDefault().register(posts);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(posts);
        for (ActivityController<MyDayTaskV4Activity> controller : opened) {
            // Takes each kept screen through pause, stop and destroy, the order Android uses.
            controller.pause().stop().destroy();
        }
    }

    private static BaseQuickAdapter<?, ?> adapter(Activity activity, int id) {
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(id)).getAdapter();
    }

    private static View item(Activity activity, int listId, int position) {
        // Runs pending layout so the row's holder exists; findViewHolderForAdapterPosition gives
        // null otherwise.
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(listId);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View go(Activity activity, int listId, int position) {
        return item(activity, listId, position).findViewById(R.id.tv_go);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String started(Activity activity) {
        // Takes the next started intent off the queue; if none was started this throws a
        // NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private MyDayTaskV4Activity open() {
        ActivityController<MyDayTaskV4Activity> controller = Robolectric.buildActivity(MyDayTaskV4Activity.class).setup();
        opened.add(controller);
        MyDayTaskV4Activity activity = controller.get();
        // Waits only for the day list, so the woman's test, whose sign-in grid is never requested,
        // can use it.
        waitUntil(() -> !adapter(activity, R.id.recyclerView_day).getData().isEmpty());
        return activity;
    }

    /** Waits for the sign-in week, then for the stand-in's answers to reach the screen. */
    private MyDayTaskV4Activity openWithSignIn() {
        MyDayTaskV4Activity activity = open();
        waitUntil(() -> adapter(activity, R.id.rcy_signin).getData().size() == 7);
        return activity;
    }

    @Test
    public void signingTodayClaimsItsPointsAndTheDayShowsSigned() throws Exception {
        signIn("13800000002");
        MyDayTaskV4Activity activity = openWithSignIn();
        TextView button = activity.findViewById(R.id.tv_signin);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlly_signin).getVisibility());
        // 1002 has signed three days in a row, so the day offered next is 3 + 1 = 4.
        assertEquals("连续签到3天", text(activity.findViewById(R.id.tv_signin_nums)));
        assertEquals("马上签到", text(button));
        assertEquals(5, adapter(activity, R.id.recyclerView_new).getData().size());
        assertEquals(6, adapter(activity, R.id.recyclerView_day).getData().size());

        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SignInDialog && dialog.isShowing());
        assertEquals("第4天", text(dialog.findViewById(R.id.tv_sign_day)));
        assertEquals("+20积分", text(dialog.findViewById(R.id.tv_sign_integral)));
        dialog.findViewById(R.id.tv_sign_ok).performClick();
        waitUntil(() -> "已签到".equals(text(button)));
        // The day sent is the one the dialog offered.
        assertEquals("4", awaitCall("api/User.Info/signinV2").params.get("day"));
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        assertEquals("20", row("users", "1002").get("integral").getAsString());
        assertFalse(button.isEnabled());
        assertEquals("连续签到4天", text(activity.findViewById(R.id.tv_signin_nums)));
        // Index 3 is the fourth day, the one just signed.
        assertTrue(((SignInBean.SignInDayBean) adapter(activity, R.id.rcy_signin).getData().get(3)).isIs_sign());
        // The dialog still held from before now shows the success title.
        assertEquals("签到成功", text(dialog.findViewById(R.id.tv_sign_title)));
        assertTrue(posts.got.containsAll(List.of("to_refresh_mine", "refreshCouponCount")));
    }

    @Test
    public void aTapOnSignOrLeavingBeforeTheAnswersComeIsHarmless() throws Exception {
        signIn("13800000002");
        synchronized (server.data) { // the stand-in answers nothing meanwhile
            // The screen is built, tapped and closed while the lock is held, before any answer can
            // reach it.
            ActivityController<MyDayTaskV4Activity> controller = Robolectric.buildActivity(MyDayTaskV4Activity.class).setup();
            controller.get().findViewById(R.id.tv_signin).performClick();
            // With no sign-in data yet, a tap on sign opens no dialog.
            assertNull(ShadowDialog.getLatestDialog());
            // This controller is not added to opened because it is destroyed here and must not be
            // destroyed again in teardown.
            controller.pause().stop().destroy();
        }
        // The test passes if answers landing on the destroyed screen throw nothing.
        settle(); // the answers land on the closed screen
    }

    @Test
    public void theDayToSignIsTheOneAfterTheContinuousDays() throws Exception {
        // A full week not yet signed today starts again at the first day, also from the grid.
        signIn("13800000006");
        MyDayTaskV4Activity activity = openWithSignIn();
        assertEquals("连续签到0天", text(activity.findViewById(R.id.tv_signin_nums)));
        // From the grid, only today's cell opens the dialog.
        item(activity, R.id.rcy_signin, 2).performClick(); // not today's: nothing
        assertNull(ShadowDialog.getLatestDialog());
        item(activity, R.id.rcy_signin, 0).performClick();
        // Zero continuous days gives day 0 + 1 = 1.
        assertEquals("第1天", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sign_day)));

        // Signed today: the button is off, the grid offers no day, and the count is posted.
        signIn("13800000004");
        // Signing in as 1004 switches the account for this second screen; the first one stays open
        // until teardown.
        MyDayTaskV4Activity signed = openWithSignIn();
        TextView button = signed.findViewById(R.id.tv_signin);
        waitUntil(() -> !button.isEnabled());
        assertEquals("已签到", text(button));
        assertEquals("连续签到2天", text(signed.findViewById(R.id.tv_signin_nums)));
        assertTrue(posts.got.contains("refreshCouponCount"));
        for (Object day : adapter(signed, R.id.rcy_signin).getData()) {
            // Once today is signed, no cell is marked as today's to claim.
            assertFalse(((SignInBean.SignInDayBean) day).isIs_today_receive());
        }
    }

    @Test
    public void goButtonsClaimDoneTasksAndOpenOrPostTheRest() throws Exception {
        signIn("13800000002");
        MyDayTaskV4Activity activity = open();
        View avatar = go(activity, R.id.recyclerView_new, 1); // taskv4_man_avatar, done
        // Row 1 is a finished task whose reward has not been claimed.
        assertEquals("领取", text(avatar));
        avatar.performClick();
        // The button is looked up again on each poll, since the row may be rebound after the
        // claim.
        waitUntil(() -> "已领取".equals(text(go(activity, R.id.recyclerView_new, 1))));
        assertEquals("taskv4_man_avatar", awaitCall("api/User.Info/taskpopoupv4").params.get("type"));
        assertEquals("20", row("users", "1002").get("integral").getAsString());

        // Claimed meanwhile elsewhere: the server's refusal shows.
        server.data.first("task_status", "uid", "1002", "type", "taskv4_man_msg").addProperty("status", "2");
        go(activity, R.id.recyclerView_day, 2).performClick();
        waitUntil(() -> "奖励已经领取过了".equals(ShadowToast.getTextOfLatestToast()));

        go(activity, R.id.recyclerView_new, 0).performClick(); // rewarded: nothing
        assertNull(shadowOf(activity).getNextStartedActivity());
        go(activity, R.id.recyclerView_new, 3).performClick();
        // An unfinished row opens the screen where the task is done.
        assertEquals(MyAuthCenterActivity.class.getName(), started(activity));
        go(activity, R.id.recyclerView_day, 5).performClick();
        assertEquals(ShareFriendActivity.class.getName(), started(activity));

        assertFalse(activity.isFinishing());
        go(activity, R.id.recyclerView_day, 0).performClick(); // taskv4_man_hi
        // This row posts to_home_home and closes the task screen instead of opening another.
        assertTrue(posts.got.contains("to_home_home"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWomanGetsTheFemaleListsWithoutSignIn() throws Exception {
        signIn("13800000001"); // sex 2: the sign-in stores userType "2"
        MyDayTaskV4Activity activity = open();
        // For this account the sign-in block is hidden and its list is never requested.
        assertEquals(View.GONE, activity.findViewById(R.id.rlly_signin).getVisibility());
        assertTrue(adapter(activity, R.id.recyclerView_new) instanceof FemaleTaskAdapter);
        assertEquals(6, adapter(activity, R.id.recyclerView_new).getData().size());
        assertEquals(7, adapter(activity, R.id.recyclerView_day).getData().size());
        assertEquals(0, calls("api/User.Info/signinListV2"));
        go(activity, R.id.recyclerView_new, 3).performClick(); // taskv4_woman_custom
        assertEquals(AddSayHiActivity.class.getName(), started(activity));
        go(activity, R.id.recyclerView_day, 5).performClick(); // taskv4_woman_moments
        assertEquals(VestEditActivity.class.getName(), started(activity));
    }
}

/*
 * Checks the main screen's tab handling while signed in. It covers the default tab, loading the
 * user and holding one socket until destroy, switching by bottom buttons and EventBus strings,
 * restoring after recreate, and the double back press. Each test reads the visible tab through
 * shown(), which also fails if more than one tab fragment is visible.
 */
package com.welverex.majiabao.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import com.common.sns.utils.SharedPrefUtils;
import com.welverex.majiabao.R;
import com.welverex.majiabao.StandInCase;
import com.welverex.majiabao.chat.fragment.XlMessageListFragment;
import com.welverex.majiabao.home.fragment.HomeFragment;
import com.welverex.majiabao.home.fragment.MeetFragment;
import com.welverex.majiabao.home.fragment.PondFragment;
import com.welverex.majiabao.mine.fragment.MineFragment;
import com.welverex.majiabao.view.CircleMenuLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends StandInCase {
    /**
     * Kept so that tests can run lifecycle steps such as pause, stop, destroy and recreate on the
     * screen built in open().
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void open() throws Exception {
        signIn("13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Reassigned after recreate(), because shown() reads fragments from this instance.
        activity = controller.get();
    }

    /** The one tab fragment that shows now. */
    private Class<?> shown() {
        // Fragment transactions are committed on the main looper, so it is idled before visibility
        // is read.
        ShadowLooper.idleMainLooper();
        Class<?> shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                // A second visible fragment fails here, so every shown() call also checks that the
                // tabs hide or replace each other.
                assertNull(shown);
                shown = fragment.getClass();
            }
        }
        return shown;
    }

    @Test
    public void startsOnMeetStoresTheUserAndKeepsASocketOpenUntilDestroyed() {
        assertEquals(MeetFragment.class, shown());
        CircleMenuLayout circle = activity.findViewById(R.id.circle_memu);
        // The circle is filled from a network result, so the test waits for its six avatars
        // instead of reading them at once.
        waitUntil(() -> circle.getChildCount() == 6);
        assertTrue(((RadioButton) activity.findViewById(R.id.rbt_three)).isChecked());
        // user_info in shared preferences is written only after the profile arrives, so the test
        // waits for the nickname to appear in it.
        waitUntil(() -> SharedPrefUtils.getInstance().getString("user_info", "").contains("晴天小雨"));
        // Exactly one socket must be open while the screen lives, and none once it is destroyed.
        waitUntil(() -> server.socket.open.size() == 1);
        controller.pause().stop().destroy();
        waitUntil(() -> server.socket.open.isEmpty());
    }

    @Test
    public void bottomTabsSwitchFragmentsAndTaskScreensPickATab() {
        // Each pair is a bottom button id and the fragment it must show. The list ends on
        // rbt_three, the starting tab.
        Object[][] tabs = {{R.id.rbt_one, XlMessageListFragment.class}, {R.id.rbt_two, PondFragment.class},
                {R.id.rbt_four, HomeFragment.class}, {R.id.rbt_five, MineFragment.class}, {R.id.rbt_three, MeetFragment.class}};
        for (Object[] tab : tabs) {
            activity.findViewById((Integer) tab[0]).performClick();
            assertEquals(tab[1], shown());
        }
        // Plain strings posted on the default EventBus also pick tabs. Both to_home_match and
        // to_home_home lead to MeetFragment.
        Object[][] posts = {{"to_home_message", XlMessageListFragment.class}, {"to_home_match", MeetFragment.class},
                {"to_home_moment", HomeFragment.class}, {"to_home_home", MeetFragment.class}};
        for (Object[] post : posts) {
            EventBus.getDefault().post(post[0]);
            assertEquals(post[1], shown());
        }
    }

    @Test
    public void aRecreatedScreenShowsItsTabOnceAndStillSwitches() {
        activity.findViewById(R.id.rbt_four).performClick();
        // recreate() gives a new activity instance. shown() then checks that the restored
        // HomeFragment is the only visible one, not shown next to a fresh default tab.
        activity = controller.recreate().get();
        assertEquals(HomeFragment.class, shown());
        activity.findViewById(R.id.rbt_two).performClick();
        assertEquals(PondFragment.class, shown());
    }

    @Test
    public void backTwiceWithinTwoSecondsGoesHome() throws InterruptedException {
        // The first press only shows the warning toast and starts nothing.
        activity.onBackPressed();
        assertEquals("再按一次将回到桌面", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Sleeping 2.1 seconds passes the two-second window, so the next press again only warns.
        // The press right after it falls inside the window and starts the home intent.
        Thread.sleep(2100);
        activity.onBackPressed();
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}

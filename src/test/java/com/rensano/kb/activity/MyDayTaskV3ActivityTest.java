/*
 * Tests the V3 task screen, which loads three task lists through three requests to one path that
 * differ only in "cate", and shows level and experience above them. Its go buttons open a screen,
 * post a string on EventBus and finish, or do nothing for finished tasks. Posts collects strings
 * from the default bus; tests register it only after loading, so posts made while loading are not
 * recorded, and the @After method unregisters it. The helpers read adapter data and view holders,
 * idling the main looper first so that the rows exist.
 */
package com.rensano.kb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.rensano.kb.R;
import com.welverex.majiabao.StandInCase;
import com.welverex.majiabao.moment.activity.VestEditActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.server.StandInServer;

public class MyDayTaskV3ActivityTest extends StandInCase {
    /** Notes the strings the screen posts. */
    public static class Posts {
        /**
         * EventBus calls on for each String posted to the default bus while this is registered, so
         * got keeps them in posting order.
         */
        final List<String> got = new ArrayList<>();

        @Subscribe
        public void on(String message) {
            got.add(message);
        }
    }

    private final Posts posts = new Posts();

    @After
    public void stopListening() {
        // Some tests never register it, hence the check before unregistering.
        if (EventBus.getDefault().isRegistered(posts)) {
            EventBus.getDefault().unregister(posts);
        }
    }

    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static int rows(Activity activity, int id) {
        // Counts the adapter's data, not the rows on screen, so it works before layout.
        return ((BaseQuickAdapter<?, ?>) list(activity, id).getAdapter()).getData().size();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the go button of that row. */
    private static void go(Activity activity, int listId, int position) {
        // Runs pending layout first, since findViewHolderForAdapterPosition gives null for a row
        // not yet laid out.
        ShadowLooper.idleMainLooper();
        list(activity, listId).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_go).performClick();
    }

    private static MyDayTaskV3Activity open() {
        MyDayTaskV3Activity activity = Robolectric.buildActivity(MyDayTaskV3Activity.class).setup().get();
        waitUntil(() -> rows(activity, R.id.recyclerView_day_fl) > 0);
        return activity;
    }

    @Test
    public void threeListsLoadInAChainUnderTheLevelAndAGoButtonPostsItsTab() throws Exception {
        signIn("13800000001");
        MyDayTaskV3Activity activity = open();
        List<String> cates = new ArrayList<>();
        for (StandInServer.Call call : server.log) {
            if (call.path.equals("api/user.info/taskcenterV3")) {
                // Collects the cate of each taskcenterV3 request in the order the requests reached
                // the server.
                cates.add(call.params.get("cate"));
            }
        }
        assertEquals(List.of("0", "1", "2"), cates);
        assertEquals(4, rows(activity, R.id.recyclerView_new));
        assertEquals(7, rows(activity, R.id.recyclerView_day));
        assertEquals(2, rows(activity, R.id.recyclerView_day_fl));
        // 1001's done tasks give 95 experience: past 白银 (40), 68.75 % of the way to 黄金 (120).
        assertEquals("Lv2 白银", text(activity, R.id.tv_level_hint));
        assertEquals("Lv3 黄金", text(activity, R.id.tv_level));
        assertEquals("95/120经验", text(activity, R.id.tv_exp));
        // The 68.75 per cent is truncated to 68 on the progress bar.
        assertEquals(68, ((ProgressBar) activity.findViewById(R.id.progress_level)).getProgress());

        EventBus.getDefault().register(posts);
        go(activity, R.id.recyclerView_day, 4); // words_v3, to do
        // This to-do task posts to_home_message and closes the task screen.
        assertEquals(List.of("to_home_message"), posts.got);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void goButtonsActOnlyOnTasksToDo() throws Exception {
        signIn("13800000001");
        MyDayTaskV3Activity activity = open();
        EventBus.getDefault().register(posts);
        TextView done = list(activity, R.id.recyclerView_new).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_go);
        assertEquals("已完成", done.getText().toString());
        go(activity, R.id.recyclerView_new, 0); // basic_v3, done
        go(activity, R.id.recyclerView_day, 1); // like_v3, done
        // The two finished rows started nothing, posted nothing and left the screen open.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(posts.got.isEmpty());
        assertFalse(activity.isFinishing());

        go(activity, R.id.recyclerView_new, 1); // characters_v3
        // Each of these rows opens its own screen instead of posting.
        assertEquals(AddSayHiActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        go(activity, R.id.recyclerView_new, 3); // voice_v3
        assertEquals(AddSayHiVoiceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        go(activity, R.id.recyclerView_day, 0); // send_trend_v3
        assertEquals(VestEditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aRefusedListShowsTheMessageAndTheChainGoesOn() {
        MyDayTaskV3Activity activity = Robolectric.buildActivity(MyDayTaskV3Activity.class).setup().get();
        // Without sign-in each request is refused; that all three still go out shows a refusal
        // does not stop the next one.
        waitUntil(() -> calls("api/user.info/taskcenterV3") == 3);
        settle();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Three toasts, one for each refused list, and every list stays empty.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(0, rows(activity, R.id.recyclerView_new) + rows(activity, R.id.recyclerView_day) + rows(activity, R.id.recyclerView_day_fl));
    }
}

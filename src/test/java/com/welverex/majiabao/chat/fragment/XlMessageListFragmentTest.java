package com.welverex.majiabao.chat.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welverex.majiabao.R;
import com.welverex.majiabao.StandInCase;
import com.welverex.majiabao.home.activity.MainActivity;
import com.welverex.majiabao.home.bean.ChatMsgBean;
import com.welverex.sns.activity.VestFriendChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.function.Supplier;

public class XlMessageListFragmentTest extends StandInCase {
    @Test
    public void aConversationOpensItsChatAndAMessageSentThereBringsItToTheTop() throws Exception {
        signIn("13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.rbt_one).performClick();
        // Runs pending main-looper work so the tab switch is done before the list is looked up.
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.get().findViewById(R.id.rcy_message);
        @SuppressWarnings("unchecked")
        Supplier<List<ChatMsgBean>> conversations = () -> ((BaseQuickAdapter<ChatMsgBean, ?>) list.getAdapter()).getData();
        waitUntil(() -> conversations.get().size() == 2);
        // Before the send, conversation 1003 is first and 1002 is second; the end of the test
        // expects this order to flip.
        assertEquals("1003", conversations.get().get(0).getUid());

        // Lets the RecyclerView lay out, so findViewHolderForAdapterPosition(1) returns a holder
        // instead of null.
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(VestFriendChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1002", intent.getStringExtra("toUid"));
        assertEquals("山川行者", intent.getStringExtra("to_nickname"));

        // Moves the main screen through pause and stop, as if the chat covers it, so the later
        // restart and resume runs its return path.
        main.pause().stop();
        // Robolectric records started intents but does not launch them, so the chat is built by
        // hand from the captured intent.
        VestFriendChatActivity chat = Robolectric.buildActivity(VestFriendChatActivity.class, intent).setup().get();
        ((EditText) chat.findViewById(com.welverex.sns.R.id.et_message)).setText("好呀，周末见");
        chat.findViewById(com.welverex.sns.R.id.tv_send).performClick();
        // Blocks until the server has logged the send call, so the main screen is only resumed
        // after the message is stored.
        awaitCall("api/Third.Chat/send");
        chat.finish();
        main.restart().start().resume();
        // Waits for 1002, second before the send, to move to position 0.
        waitUntil(() -> "1002".equals(conversations.get().get(0).getUid()));
        assertEquals("好呀，周末见", conversations.get().get(0).getMessage());
    }
}

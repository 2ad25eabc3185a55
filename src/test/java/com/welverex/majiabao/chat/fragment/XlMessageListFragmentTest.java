package com.welverex.majiabao.chat.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welverex.majiabao.R;
import com.welverex.majiabao.StandInCase;
import com.welverex.majiabao.home.bean.ChatMsgBean;
import com.welverex.sns.activity.VestFriendChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.function.Supplier;

public class XlMessageListFragmentTest extends StandInCase {
    @Test
    public void aMessageSentInTheChatPutsItsConversationFirst() throws Exception {
        signIn("13800000001");
        XlMessageListFragment fragment = host(new XlMessageListFragment());
        RecyclerView list = fragment.getView().findViewById(R.id.rcy_message);
        @SuppressWarnings("unchecked")
        Supplier<List<ChatMsgBean>> conversations = () -> ((BaseQuickAdapter<ChatMsgBean, ?>) list.getAdapter()).getData();
        waitUntil(() -> conversations.get().size() == 2);
        assertEquals("1003", conversations.get().get(0).getUid());

        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(VestFriendChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1002", intent.getStringExtra("toUid"));
        assertEquals("山川行者", intent.getStringExtra("to_nickname"));

        VestFriendChatActivity chat = Robolectric.buildActivity(VestFriendChatActivity.class,
                new Intent(intent).putExtra("toUid", "1004").putExtra("to_nickname", "夜跑的猫")).setup().get();
        ((EditText) chat.findViewById(com.welverex.sns.R.id.et_message)).setText("晚上一起跑步吗");
        chat.findViewById(com.welverex.sns.R.id.tv_send).performClick();
        awaitCall("api/Third.Chat/send");
        fragment.onResume();
        waitUntil(() -> conversations.get().size() == 3);
        assertEquals("1004", conversations.get().get(0).getUid());
        assertEquals("晚上一起跑步吗", conversations.get().get(0).getMessage());
    }
}

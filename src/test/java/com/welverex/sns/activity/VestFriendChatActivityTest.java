/*
 * Opens the chat screen with user 1002 as the user signed in with 13800000001, whose uid is 1001.
 * It checks that the two-message history loads and that a tap on send with an empty box makes no
 * send request. A typed message is then sent: it is appended as the third message under uid 1001,
 * the input is cleared, and the server holds three messages between the two users.
 */
package com.welverex.sns.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welverex.majiabao.StandInCase;
import com.welverex.majiabao.home.bean.ChatMsgBean;
import com.welverex.sns.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.Supplier;

public class VestFriendChatActivityTest extends StandInCase {
    @Test
    public void historyIsShownAndTextIsSentButNotEmptyText() throws Exception {
        signIn("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VestFriendChatActivity.class)
                .putExtra("toUid", "1002").putExtra("to_nickname", "山川行者");
        VestFriendChatActivity activity = Robolectric.buildActivity(VestFriendChatActivity.class, intent).setup().get();
        RecyclerView chat = activity.findViewById(R.id.rcy_chat);
        @SuppressWarnings("unchecked")
        Supplier<List<ChatMsgBean>> shown = () -> ((BaseQuickAdapter<ChatMsgBean, ?>) chat.getAdapter()).getData();
        waitUntil(() -> shown.get().size() == 2);
        assertEquals("你好呀，看到你拍的照片很好看", shown.get().get(0).getMessage());

        activity.findViewById(R.id.tv_send).performClick();
        // settle runs before counting, so an empty send that did make a request would already show
        // in calls.
        settle();
        assertEquals(0, calls("api/Third.Chat/send"));

        EditText input = activity.findViewById(R.id.et_message);
        input.setText("这周末有空吗");
        activity.findViewById(R.id.tv_send).performClick();
        waitUntil(() -> shown.get().size() == 3);
        assertEquals("这周末有空吗", shown.get().get(2).getMessage());
        assertEquals("1001", shown.get().get(2).getUid());
        assertEquals("", input.getText().toString());
        // Messages in both directions are summed, since the history holds messages from both
        // users.
        assertEquals(3, server.data.where("chats", "uid", "1001", "to_uid", "1002").size()
                + server.data.where("chats", "uid", "1002", "to_uid", "1001").size());
    }
}

/*
 * Shows a chat with one other user, whose id comes from the toUid extra and is sent as to_uid with
 * every request. initView reads the extras and binds the views and clicks. initData attaches the
 * adapter and loads the history, which replaces the list's contents on success. Sending posts the
 * text; when the server's code is "0", the box is cleared, the returned message is appended and
 * the list scrolls to the end. Any other code shows the server's message as a toast.
 */
package com.welverex.sns.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.common.sns.bean.BaseBean;
import com.common.sns.callback.ResponseCallback;
import com.common.sns.http.HttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rensano.kb.bean.BaseListBean;
import com.welverex.majiabao.base.BaseActivity;
import com.welverex.majiabao.home.adapter.PondPhotoAdapter;
import com.welverex.majiabao.home.bean.ChatMsgBean;
import com.welverex.sns.R;

import java.util.HashMap;

/**
 * The chat with the user of the "toUid" extra, titled with "to_nickname": the messages so far,
 * oldest first, and a box to send one.
 */
public class VestFriendChatActivity extends BaseActivity implements View.OnClickListener {
    private String toUid;
    private RecyclerView rcy_chat;
    private EditText et_message;
    private PondPhotoAdapter adapter;

    @Override
    public int initContentView() {
        return R.layout.activity_vest_friend_chat;
    }

    @Override
    public void initView() {
        super.initView();
        toUid = getIntent().getStringExtra("toUid");
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("to_nickname"));
        rcy_chat = findViewById(R.id.rcy_chat);
        et_message = findViewById(R.id.et_message);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.tv_send).setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        // The adapter must exist before loadHistory, because the history callback fills it.
        adapter = new PondPhotoAdapter();
        adapter.bindToRecyclerView(rcy_chat);
        rcy_chat.setLayoutManager(new LinearLayoutManager(this));
        loadHistory();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        } else if (v.getId() == R.id.tv_send && !TextUtils.isEmpty(et_message.getText())) {
            send(et_message.getText().toString());
        }
    }

    /**
     * A new map is built on every call, so send can add content without affecting the parameters
     * of the history request.
     */
    private HashMap<String, String> withUid() {
        HashMap<String, String> params = new HashMap<>();
        params.put("to_uid", toUid);
        return params;
    }

    private void loadHistory() {
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                // The response body arrives as a string and is parsed with its full generic type,
                // which the TypeToken subclass preserves.
                BaseListBean<ChatMsgBean> bean = new Gson().fromJson((String) data, new TypeToken<BaseListBean<ChatMsgBean>>() {
                }.getType());
                // Code "0" marks success; any other code carries a message that is shown as a
                // toast.
                if ("0".equals(bean.getCode())) {
                    adapter.setNewData(bean.getData().getList());
                    // Scrolls to the last item so the newest message is visible.
                    rcy_chat.scrollToPosition(adapter.getItemCount() - 1);
                } else {
                    Toast.makeText(VestFriendChatActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object error) {
            }
        }, "post", withUid(), "api/Third.Chat/history");
    }

    private void send(String content) {
        HashMap<String, String> params = withUid();
        params.put("content", content);
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                BaseBean<ChatMsgBean> bean = new Gson().fromJson((String) data, new TypeToken<BaseBean<ChatMsgBean>>() {
                }.getType());
                if ("0".equals(bean.getCode())) {
                    // The box is cleared only after the server accepts the message, so the text
                    // stays in place when the server rejects it.
                    et_message.getText().clear();
                    // The list gets the message object the server returns, not the locally typed
                    // text.
                    adapter.addData(bean.getData());
                    rcy_chat.scrollToPosition(adapter.getItemCount() - 1);
                } else {
                    Toast.makeText(VestFriendChatActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object error) {
            }
        }, "post", params, "api/Third.Chat/send");
    }
}

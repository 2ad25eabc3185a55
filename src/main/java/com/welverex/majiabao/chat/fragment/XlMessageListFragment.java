/*
 * The message tab finds its list in initView, wires the adapter and tap handling in initData, and
 * fetches api/Third.Chat/lists again in each onResume. The reply is parsed with Gson into a
 * BaseListBean of ChatMsgBean. On code "0" its list replaces the adapter's rows; on any other code
 * its message shows as a toast. A tap opens a chat activity named by a class string, passing that
 * row's uid and nickname.
 */
package com.welverex.majiabao.chat.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.sns.callback.ResponseCallback;
import com.common.sns.http.HttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rensano.kb.bean.BaseListBean;
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseFragment;
import com.welverex.majiabao.home.adapter.PondPhotoAdapter;
import com.welverex.majiabao.home.bean.ChatMsgBean;

import java.util.HashMap;

/**
 * The message tab: the signed-in user's conversations, each with its last message, newest first.
 * A tap opens the chat with that user.
 */
public class XlMessageListFragment extends BaseFragment {
    private RecyclerView rcy_message;
    /**
     * Set in initData, which BaseFragment runs from onViewCreated, before onResume, so the reply
     * callback finds it in place.
     */
    private PondPhotoAdapter adapter;

    @Override
    protected View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_message_list, null);
        rcy_message = view.findViewById(R.id.rcy_message);
        return view;
    }

    @Override
    protected void initData() {
        adapter = new PondPhotoAdapter();
        // Attaches the adapter to the list, so rows render once setNewData fills it.
        adapter.bindToRecyclerView(rcy_message);
        rcy_message.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                // The cast needs every row of the adapter to be a ChatMsgBean, as onResume's
                // replies supply.
                ChatMsgBean conversation = (ChatMsgBean) quickAdapter.getItem(position);
                Intent intent = new Intent();
                // The target is given as a string class name, so the compiler cannot check it; the
                // name must match a declared activity when startActivity runs.
                intent.setComponent(new ComponentName(getActivity(), "com.welverex.sns.activity.VestFriendChatActivity"));
                intent.putExtra("toUid", conversation.getUid());
                intent.putExtra("to_nickname", conversation.getNickname());
                startActivity(intent);
            }
        });
    }

    /** Reloads on every return, so a conversation just had shows at the top. */
    @Override
    public void onResume() {
        super.onResume();
        // Sends an empty parameter map, so the server picks the list from the session alone.
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                // A reply after the screen was left finds no context to show it in.
                if (getContext() == null) {
                    return;
                }
                // The cast assumes HttpClient hands the reply over as a JSON String.
                BaseListBean<ChatMsgBean> bean = new Gson().fromJson((String) data, new TypeToken<BaseListBean<ChatMsgBean>>() {
                }.getType());
                if ("0".equals(bean.getCode())) {
                    // Replaces all rows rather than appending, so a reload never duplicates
                    // conversations.
                    adapter.setNewData(bean.getData().getList());
                } else {
                    Toast.makeText(getContext(), bean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            // A failed request is ignored, and the list keeps the rows it showed before.
            @Override
            public void onFail(Object error) {
            }
        }, "post", new HashMap<String, String>(), "api/Third.Chat/lists");
    }
}

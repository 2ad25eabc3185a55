/*
 * onCreate wires the send button, and send posts the text with the moment's id to
 * api/Third.Moments/addComment. The reply is parsed into a CommentBean. On code "0" the popup
 * closes and the bean goes out on the default EventBus; on any other code the server's message is
 * shown and the popup stays open with the text.
 */
package com.welverex.majiabao.pop;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.common.sns.bean.BaseBean;
import com.common.sns.callback.ResponseCallback;
import com.common.sns.http.HttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lxj.xpopup.core.BottomPopupView;
import com.welverex.majiabao.R;
import com.welverex.majiabao.common.bean.MomentsListBean;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * The comment input under a moment. The comment the server stores is posted on EventBus, where
 * the screen that opened the popup puts it on the moment's row.
 */
public class CustomEditTextBottomPopup extends BottomPopupView {
    /**
     * Only this moment's id is read, and it is sent as moments_id.
     */
    private final MomentsListBean.ListBean moment;

    public CustomEditTextBottomPopup(Context context, MomentsListBean.ListBean moment) {
        super(context);
        this.moment = moment;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.custom_edittext_bottom_popup;
    }

    @Override
    protected void onCreate() {
        // Looked up in onCreate, after XPopup has inflated the layout from getImplLayoutId. It is
        // final so the click listener can read it.
        final EditText input = findViewById(R.id.et_comment);
        findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at tap time, not when the popup opened.
                send(input.getText().toString());
            }
        });
    }

    private void send(String content) {
        Map<String, String> params = new HashMap<>();
        params.put("moments_id", moment.getId());
        params.put("content", content);
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                BaseBean<MomentsListBean.ListBean.CommentBean> bean = new Gson().fromJson((String) data,
                        new TypeToken<BaseBean<MomentsListBean.ListBean.CommentBean>>() {
                        }.getType());
                if ("0".equals(bean.getCode())) {
                    // Dismissing before posting closes the input first. Every EventBus subscriber
                    // for CommentBean, such as VestMomentsInfoActivity's main-thread subscriber,
                    // then gets the comment.
                    dismiss();
                    EventBus.getDefault().post(bean.getData());
                } else {
                    Toast.makeText(getContext(), bean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object error) {
            }
        }, "post", params, "api/Third.Moments/addComment");
    }
}

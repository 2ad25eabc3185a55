/*
 * Shows the game rules as a title and a body text in a dialog. The constructor binds the views and
 * then calls initData. initData shows the cached title and content from SharedPrefUtils, or calls
 * initRequest when either one is missing. The request response is parsed as BaseBean<RuleBean>.
 * The text views are filled and the cache updated only when the code is "0" and both strings are
 * non-empty. Until that happens, every new dialog asks the server again.
 */
package com.welverex.sns.game.data.view;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.common.sns.bean.BaseBean;
import com.common.sns.http.HttpClient;
import com.common.sns.callback.ResponseCallback;
import com.common.sns.utils.SharedPrefUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.game.data.bean.RuleBean;
import com.welverex.sns.utils.LogUtil;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 规则
 */

public class RuleGameDialog extends AppCompatDialog {
    @BindView(R.id.tv_close)
    ImageView tvClose;
    @BindView(R.id.tv_game_hints)
    TextView tvGameHints;
    @BindView(R.id.tv_game_rule)
    TextView tvGameRule;

    /**
     * Written only by initData from the cache; the request path uses its own local values.
     */
    private String mTitle;
    private String mContent;

    public RuleGameDialog(Context context) {
        super(context, R.style.MultpleDialog_No_Full);
        setContentView(R.layout.live_game_play_rule);
        ButterKnife.bind(this);
        initData();
    }

    /**
     * Uses the title and content cached in SharedPrefUtils. The network is asked only when either one
     * is empty.
     */
    private void initData() {
        mTitle = SharedPrefUtils.getInstance().getString("rule_title", "");
        mContent = SharedPrefUtils.getInstance().getString("rule_content", "");
        if (!TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(mContent)) {
            tvGameHints.setText(mTitle);
            tvGameRule.setText(mContent);
        } else {
            initRequest();
        }
    }

    private void initRequest() {
        // Posts to "game/room/gameRule" with an empty parameter map.
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<RuleBean>>() {
                }.getType();
                // Assumes the callback delivers the raw JSON response as a String.
                BaseBean<RuleBean> baseBean = gson.fromJson((String) data, type);
                LogUtil.log("onSuccess()","baseBean.getCode()=" + baseBean.getCode());
                // Putting the literal first means a null code simply fails the test.
                if ("0".equals(baseBean.getCode())) {

                    String title = baseBean.getData().getTitle();
                    String content = baseBean.getData().getContent();
                    LogUtil.log("onSuccess()","title=" + title);
                    LogUtil.log("onSuccess()","content=" + content);
                    // A response that lacks either string changes nothing and caches nothing, so
                    // the next dialog repeats the request.
                    if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
                        tvGameHints.setText(title);
                        tvGameRule.setText(content);
                        SharedPrefUtils.getInstance().putString("rule_title", title);
                        SharedPrefUtils.getInstance().putString("rule_content", content);
                    }
                }
            }

            @Override
            public void onFail(Object data) {

            }
        }, "post", new HashMap<String, String>(), "game/room/gameRule");

    }


    @OnClick(R.id.tv_close)
    public void onViewClicked() {
        dismiss();
    }
}

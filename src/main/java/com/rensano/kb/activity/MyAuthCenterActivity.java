package com.rensano.kb.activity;

import android.widget.TextView;

import com.common.sns.bean.BaseBean;
import com.common.sns.callback.ResponseCallback;
import com.common.sns.http.HttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rensano.kb.R;
import com.rensano.kb.base.BaseActivity;
import com.rensano.kb.utils.ToastUtils;

import java.util.HashMap;

/**
 * The certification centre (a task target of the task centres): its title, back, and the button
 * that starts certification with api/User.Anchor/initCertification. Started, the screen says so
 * and closes; refused, it shows the server's message and stays.
 */
public class MyAuthCenterActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_my_auth_center;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title_name)).setText(R.string.auth_center_title);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_start_auth).setOnClickListener(v -> startCertification());
    }

    private void startCertification() {
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                BaseBean<Object> bean = new Gson().fromJson((String) data, new TypeToken<BaseBean<Object>>() {
                }.getType());
                if ("0".equals(bean.getCode())) {
                    ToastUtils.show(MyAuthCenterActivity.this, getString(R.string.auth_center_started));
                    finish();
                } else {
                    ToastUtils.show(MyAuthCenterActivity.this, bean.getMsg());
                }
            }

            @Override
            public void onFail(Object error) {
            }
        }, "get", new HashMap<>(), "api/User.Anchor/initCertification");
    }
}

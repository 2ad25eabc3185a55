/*
 * The reason is trimmed and checked before any request. submit then posts it with the target uid
 * to api/User.Complain/add and parses the reply with Gson. The screen closes only when the reply's
 * code is "0"; otherwise it stays open with the text so the user can send again.
 */
package com.welverex.majiabao.mine.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.common.sns.bean.BaseBean;
import com.common.sns.callback.ResponseCallback;
import com.common.sns.http.HttpClient;
import com.google.gson.Gson;
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the user named by the "toUid" extra, with the reason the user writes.
 */
public class ComplainActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_reason;

    @Override
    public int initContentView() {
        return R.layout.activity_complain;
    }

    @Override
    public void initView() {
        super.initView();
        et_reason = findViewById(R.id.et_reason);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        } else if (v.getId() == R.id.tv_submit) {
            // Trimming first means a reason of only spaces counts as empty, and " x " is sent as
            // "x".
            String reason = et_reason.getText().toString().trim();
            if (TextUtils.isEmpty(reason)) {
                Toast.makeText(this, "请填写举报原因", Toast.LENGTH_SHORT).show();
                return;
            }
            submit(reason);
        }
    }

    private void submit(String reason) {
        Map<String, String> params = new HashMap<>();
        // The target comes from the "toUid" extra, which PersonMomentFragment sets from the moment
        // author's uid.
        params.put("to_uid", getIntent().getStringExtra("toUid"));
        params.put("content", reason);
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                // The reply arrives as a JSON string, and only its code and msg are read.
                BaseBean baseBean = new Gson().fromJson((String) data, BaseBean.class);
                if ("0".equals(baseBean.getCode())) {
                    Toast.makeText(ComplainActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // A non-zero code shows the server's own message and keeps the form for a
                    // retry.
                    Toast.makeText(ComplainActivity.this, baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object error) {
            }
        }, "post", params, "api/User.Complain/add");
    }
}

/*
 * initData pre-fills the nickname from the JSON profile kept under "user_info" in SharedPrefUtils.
 * The save button trims and checks the text before posting it. Success closes the screen; an error
 * code shows the server's message and keeps the edit open.
 */
package com.welverex.majiabao.mine.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.common.sns.bean.BaseBean;
import com.common.sns.callback.ResponseCallback;
import com.common.sns.http.HttpClient;
import com.common.sns.utils.SharedPrefUtils;
import com.google.gson.Gson;
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseActivity;
import com.welverex.majiabao.common.bean.UserInfoBean;

import java.util.HashMap;

/**
 * Edits the signed-in user's nickname, starting from the profile UserInfoUtils stored, and saves
 * it with api/User.Info/update; an empty nickname is not sent.
 */
public class VestUpdateActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_nickname;

    @Override
    public int initContentView() {
        return R.layout.activity_update;
    }

    @Override
    public void initView() {
        super.initView();
        et_nickname = findViewById(R.id.et_nickname);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        // When no profile is stored, Gson can return null here; the check below then leaves the
        // field blank.
        UserInfoBean userInfo = new Gson().fromJson(SharedPrefUtils.getInstance().getString("user_info", ""), UserInfoBean.class);
        if (userInfo != null) {
            et_nickname.setText(userInfo.getNickname());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        } else if (v.getId() == R.id.tv_save) {
            // A nickname of only spaces becomes empty and is refused, and "  Amy " is saved as
            // "Amy".
            String nickname = et_nickname.getText().toString().trim();
            if (TextUtils.isEmpty(nickname)) {
                Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
                return;
            }
            save(nickname);
        }
    }

    private void save(String nickname) {
        HashMap<String, String> params = new HashMap<>();
        // Only the nickname goes in the request; no other profile field is included.
        params.put("nickname", nickname);
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                BaseBean baseBean = new Gson().fromJson((String) data, BaseBean.class);
                if ("0".equals(baseBean.getCode())) {
                    // On code "0" the screen closes right after the toast, which Android keeps
                    // showing after finish.
                    Toast.makeText(VestUpdateActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // Any other code keeps the screen and the typed text for another try.
                    Toast.makeText(VestUpdateActivity.this, baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object error) {
            }
        }, "post", params, "api/User.Info/update");
    }
}

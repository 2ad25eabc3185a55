/*
 * Lets the user choose male or female and posts the choice to the server, storing it locally and
 * closing on success. initView finds the views and routes their clicks to onClick, and initData
 * sets the title and greets the username passed in the launching intent. Taps on the two icons go
 * through setSex, which swaps the icon states and records 1 or 2, and submit sends that value
 * through updateSex.
 */
package com.rensano.kb.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.sns.callback.ResponseCallback;
import com.common.sns.http.HttpClient;
import com.common.sns.utils.SharedPrefUtils;
import com.google.gson.Gson;

import com.common.sns.bean.BaseBean;
import com.rensano.kb.R;
import com.rensano.kb.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class EditSexActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView usernameView;
    private ImageView menView;
    private ImageView womenView;
    /**
     * Starts at 1, so submitting without tapping an icon sends "1".
     */
    private int sex = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_sex;
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title_name);
        usernameView = (TextView) findViewById(R.id.tv_username);
        menView = (ImageView) findViewById(R.id.imgV_men);
        womenView = (ImageView) findViewById(R.id.imgV_women);

        menView.setOnClickListener(this);
        womenView.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        titleView.setText("编辑性别");
        String username = getIntent().getStringExtra("username");
        // A missing "username" extra gives null, which string concatenation shows as "null".
        usernameView.setText("你好，"+username);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back: {
                finish();
                break;
            }
            case R.id.tv_submit: { //点击提交
                // Converts the int to its text form, e.g. 2 becomes "2", as the request parameter.
                updateSex(sex+"");
                break;
            }
            case R.id.imgV_men: {
                setSex(1);
                break;
            }
            case R.id.imgV_women: {
                setSex(2);
                break;
            }
        }
    }

    public void setSex(int sex) {
        // Any value other than 1 selects women, so setSex(5) stores 2.
        if(1 == sex) {
            menView.setImageResource(R.mipmap.icon_sex_men);
            womenView.setImageResource(R.mipmap.icon_sex_women_un);
            this.sex = 1;
        } else {
            menView.setImageResource(R.mipmap.icon_sex_men_un);
            womenView.setImageResource(R.mipmap.icon_sex_women);
            this.sex = 2;
        }
    }

    private void updateSex(final String sex) {
        Map<String, String> params = new HashMap<>();
        params.put("sex", sex);
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                Gson jsonParser = new Gson();
                BaseBean baseBean = jsonParser.fromJson(data.toString(), BaseBean.class);
                if ("0".equals(baseBean.getCode())) {
                    Toast.makeText(EditSexActivity.this, "更改成功", Toast.LENGTH_SHORT).show();
                    // The choice is saved locally under "gender" only after the server returns
                    // code "0", and then the screen closes.
                    SharedPrefUtils.getInstance().putString("gender", sex);
                    finish();
                } else {
                    // On a non-zero code the server's message is shown and the screen stays open
                    // for another try.
                    String msg = baseBean.getMsg();
                    Toast.makeText(EditSexActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object error) {
            }
        }, "post", params, "api/User.Info/setSex");
    }
}

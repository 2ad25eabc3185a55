/*
 * title and path are the two hooks a subclass overrides; VestMyFansActivity swaps both, while the
 * layout, list setup and tap handling stay shared. Each resume posts to path() with no parameters
 * of its own and replaces the whole list with the reply, so nothing is paged or appended.
 */
package com.welverex.majiabao.mine.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.sns.callback.ResponseCallback;
import com.common.sns.http.HttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rensano.kb.bean.BaseListBean;
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseActivity;
import com.welverex.majiabao.common.bean.UserInfoBean;
import com.welverex.majiabao.mine.adapter.MyFollowsAdapter;

import java.util.HashMap;

/**
 * The users the signed-in user follows; a tap opens that user's profile. Reloaded on resume, so
 * a follow changed on a profile shows on return. VestMyFansActivity lists the fans the same way.
 */
public class VestMyFollowsActivity extends BaseActivity implements View.OnClickListener {
    private MyFollowsAdapter adapter;

    @Override
    public int initContentView() {
        return R.layout.activity_my_follows;
    }

    /** The screen's title. */
    protected int title() {
        // The tv_title TextView's setText takes this int as a string resource id, so an override
        // must return an R.string value.
        return R.string.mine_follows_title;
    }

    /** The list's endpoint. */
    protected String path() {
        return "api/User.Attention/lists";
    }

    @Override
    public void initView() {
        super.initView();
        ((TextView) findViewById(R.id.tv_title)).setText(title());
        findViewById(R.id.img_back).setOnClickListener(this);
        RecyclerView rcy_user = findViewById(R.id.rcy_user);
        rcy_user.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyFollowsAdapter();
        adapter.bindToRecyclerView(rcy_user);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseAdapter, View view, int position) {
                Intent intent = new Intent(VestMyFollowsActivity.this, PersonDataActivity.class);
                // The typed adapter field is read, not the callback's raw adapter, so the row
                // comes back as a UserInfoBean whose uid becomes the profile's "user_uid" extra.
                intent.putExtra("user_uid", adapter.getData().get(position).getUid());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate, so this is the first load as well; it relies on initView
        // having already created the adapter.
        getUserList();
    }

    private void getUserList() {
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                BaseListBean<UserInfoBean> baseBean = new Gson().fromJson((String) data,
                        new TypeToken<BaseListBean<UserInfoBean>>() {
                        }.getType());
                if ("0".equals(baseBean.getCode())) {
                    // setNewData replaces rather than adds, so repeated resumes never duplicate
                    // rows.
                    adapter.setNewData(baseBean.getData().getList());
                } else {
                    // A non-zero code shows the server's message and leaves the previous list in
                    // place.
                    Toast.makeText(VestMyFollowsActivity.this, baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object error) {
            }
        }, "post", new HashMap<String, String>(), path());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        }
    }
}

/*
 * Loads the album in pages of 20 through api/User.Album/lists. initData reads the uid and fetches
 * the first page, and each pull-up asks for the page after the last photo shown. getPhotoList both
 * replaces and appends, choosing by whether the request id is "0". Success and failure both end
 * the pull-up spinner.
 */
package com.welverex.majiabao.mine.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.common.sns.bean.MyPhotoItemBean;
import com.common.sns.callback.ResponseCallback;
import com.common.sns.http.HttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rensano.kb.bean.BaseListBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseActivity;
import com.welverex.majiabao.mine.adapter.MyPhotosAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * The album of the user named by the "user_uid" extra, else of the signed-in user, as a grid;
 * pulling up at its end loads the next page.
 */
public class VestMinePhotoActivity extends BaseActivity implements View.OnClickListener {
    private SmartRefreshLayout refreshLayout;
    private MyPhotosAdapter adapter;
    private String uid;

    @Override
    public int initContentView() {
        return R.layout.activity_mine_photo;
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.img_back).setOnClickListener(this);
        refreshLayout = findViewById(R.id.refreshLayout);
        RecyclerView rcy_photo = findViewById(R.id.rcy_photo);
        // Five tiles per row. The adapter is bound to the list so that its data changes show at
        // once.
        rcy_photo.setLayoutManager(new GridLayoutManager(this, 5));
        adapter = new MyPhotosAdapter();
        adapter.bindToRecyclerView(rcy_photo);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // The cursor is the id of the last photo on screen: with 20 photos whose last id
                // is "57", the next request sends "57". An empty grid falls back to "0", which
                // reloads from the start.
                List<MyPhotoItemBean> shown = adapter.getData();
                getPhotoList(shown.isEmpty() ? "0" : shown.get(shown.size() - 1).getId());
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // A null or empty uid makes getPhotoList leave out to_uid entirely rather than send an
        // empty value.
        uid = getIntent().getStringExtra("user_uid");
        getPhotoList("0");
    }

    /** One page of the album: "0" asks for the first and replaces the grid, a photo id the page after it. */
    private void getPhotoList(final String requestId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("_request_id", requestId);
        map.put("_rows", "20");
        if (!TextUtils.isEmpty(uid)) {
            map.put("to_uid", uid);
        }
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                // Called before parsing, so the spinner stops even when the reply carries an error
                // code.
                refreshLayout.finishLoadMore();
                BaseListBean<MyPhotoItemBean> baseBean = new Gson().fromJson((String) data,
                        new TypeToken<BaseListBean<MyPhotoItemBean>>() {
                        }.getType());
                if ("0".equals(baseBean.getCode())) {
                    List<MyPhotoItemBean> list = baseBean.getData().getList();
                    // The captured requestId, not the grid's size, decides between replacing and
                    // appending; a later page is added below what is already shown.
                    if ("0".equals(requestId)) {
                        adapter.setNewData(list);
                    } else {
                        adapter.addData(list);
                    }
                } else {
                    Toast.makeText(VestMinePhotoActivity.this, baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object error) {
                // Ending the load here too lets the user pull up again after a failed request.
                refreshLayout.finishLoadMore();
            }
        }, "post", map, "api/User.Album/lists");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        }
    }
}

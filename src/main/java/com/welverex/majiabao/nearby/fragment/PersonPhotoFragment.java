/*
 * setUid must be called before initData, which sets up a three-column grid of MyPhotosAdapter
 * tiles and loads the album once through api/User.Album/lists. There is no paging: the single
 * request asks for 100 rows from id "0", and a reply with code "0" replaces the grid.
 */
package com.welverex.majiabao.nearby.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.common.sns.bean.MyPhotoItemBean;
import com.common.sns.callback.ResponseCallback;
import com.common.sns.http.HttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rensano.kb.bean.BaseListBean;
import com.welverex.majiabao.base.BaseFragment;
import com.welverex.majiabao.mine.adapter.MyPhotosAdapter;
import com.welverex.majiabao.nearby.R;

import java.util.HashMap;

/**
 * The album tab of VestPersonDataActivity: the photos of the user given to setUid, three a row.
 */
public class PersonPhotoFragment extends BaseFragment {
    /**
     * Sent as to_uid; it is still null if setUid was not called before initData.
     */
    private String uid;
    private RecyclerView rcy_photo;
    private MyPhotosAdapter photoAdapter;

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    protected View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_person_list, null);
        rcy_photo = view.findViewById(R.id.rcy_person_list);
        return view;
    }

    @Override
    protected void initData() {
        // The album screen uses the same adapter; only the column count differs, three here
        // against five there.
        photoAdapter = new MyPhotosAdapter();
        rcy_photo.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // The page's scroll view does the scrolling.
        rcy_photo.setNestedScrollingEnabled(false);
        // Binding before the request means the reply's setNewData draws straight into the list.
        photoAdapter.bindToRecyclerView(rcy_photo);
        getPhotoList();
    }

    private void getPhotoList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("_request_id", "0");
        map.put("_rows", "100");
        map.put("to_uid", uid);
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                BaseListBean<MyPhotoItemBean> bean = new Gson().fromJson((String) data,
                        new TypeToken<BaseListBean<MyPhotoItemBean>>() {
                        }.getType());
                if ("0".equals(bean.getCode())) {
                    // Other codes and failures leave the grid as it was.
                    photoAdapter.setNewData(bean.getData().getList());
                }
            }

            @Override
            public void onFail(Object data) {
            }
        }, "post", map, "api/User.Album/lists");
    }
}

/*
 * Shows eight fixed city images in a two-column grid. Tapping one stores its position and posts it
 * to api/Third.Qingtian/random. The reply is only checked for an error code, whose message is
 * shown as a toast; a code of "0" leads to nothing further here. The back image closes the screen.
 */
package com.welverex.majiabao.home.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.sns.bean.BaseBean;
import com.common.sns.callback.ResponseCallback;
import com.common.sns.http.HttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseActivity;
import com.welverex.majiabao.common.bean.UserInfoBean;
import com.welverex.majiabao.home.adapter.MeetAdapter;
import com.welverex.majiabao.utils.DpPxConversion;
import com.welverex.majiabao.utils.GridSpacingItemDecoration;
import com.welverex.majiabao.view.BaseDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeetActivity extends BaseActivity implements View.OnClickListener {

    ImageView img_back;//返回
    TextView tv_title;//标题

    private RecyclerView rcy_nearby;
    private MeetAdapter meetAdapter;
    /**
     * Drawable resource ids in display order. An item's index in this list is the position sent to
     * the server.
     */
    private List<Integer> list = new ArrayList<>();

    /**
     * Position of the last tapped image, kept as a string for the request map. It starts at "0"
     * and is read by initParams when the request is built.
     */
    private String strPosition = "0";

    private BaseDialog dialog;

    @Override
    public int initContentView() {
        return R.layout.activity_release_invitation;
    }

    @Override
    public void initView() {
        super.initView();
        img_back = (ImageView) findViewById(R.id.img_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        rcy_nearby = (RecyclerView) findViewById(R.id.rcy_nearby);
    }

    @Override
    public void initData() {
        super.initData();
        img_back.setOnClickListener(this);
        dialog = new BaseDialog(this);
        list.add(R.mipmap.icon_home_city_1);
        list.add(R.mipmap.icon_home_city_2);
        list.add(R.mipmap.icon_home_city_3);
        list.add(R.mipmap.icon_home_city_4);
        list.add(R.mipmap.icon_home_city_5);
        list.add(R.mipmap.icon_home_city_6);
        list.add(R.mipmap.icon_home_city_7);
        list.add(R.mipmap.icon_home_city_8);

        meetAdapter = new MeetAdapter();
        meetAdapter.bindToRecyclerView(rcy_nearby);
        // The adapter takes the list reference it is given, so the eight ids must already be added
        // before this call.
        meetAdapter.setNewData(list);
        rcy_nearby.setLayoutManager(new GridLayoutManager(this, 2));
        rcy_nearby.setAdapter(meetAdapter);
        // Two columns with 10 dp spacing converted to pixels. The true argument also puts spacing
        // on the outer edges.
        rcy_nearby.addItemDecoration(new GridSpacingItemDecoration(2, DpPxConversion.getInstance().dp2px(getApplicationContext(), 10.0F), true));

        meetAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Must be stored before getUserInfo, because initParams reads the field rather
                // than taking a parameter.
                strPosition = String.valueOf(position);
                getUserInfo();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.img_back) {
            finish();
        }
    }

    /**
     * Posts the tapped position. A non-"0" code shows the server's msg; a "0" code and transport
     * failures produce no visible result.
     */
    private void getUserInfo() {
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<UserInfoBean>>() {
                }.getType();
                // Assumes the body arrives as a String; any other type would fail the cast.
                BaseBean<UserInfoBean> infoBeanBaseBean = gson.fromJson((String) object, type);
                if (!"0".equals(infoBeanBaseBean.getCode())) {
                    Toast.makeText(MeetActivity.this, infoBeanBaseBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object object) {

            }
        }, "post", initParams(), "api/Third.Qingtian/random");
    }

    private HashMap<String, String> initParams() {
        HashMap<String, String> info = new HashMap<>();
        info.put("position", strPosition);
        return info;
    }
}

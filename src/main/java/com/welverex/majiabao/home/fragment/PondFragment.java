/*
 * Shows nearby users in two lists fed by the same list endpoint. One is a two-column grid filtered
 * by a category chosen from four tabs; the other is a horizontal strip that always asks for
 * category "5". The field cate holds the grid's category: tab clicks set it and reload, and
 * onResume reloads with it, so the chosen tab holds when the screen is shown again. Tapping a user
 * in either list opens the person screen with that user's uid. Replies are parsed with Gson; code
 * "0" replaces the adapter's data and other codes appear as a toast.
 */
package com.welverex.majiabao.home.fragment;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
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
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseFragment;
import com.rensano.kb.bean.BaseListBean;
import com.welverex.majiabao.home.adapter.MeetTwoAdapter;
import com.welverex.majiabao.home.adapter.NearbyAllAdapter;
import com.welverex.majiabao.home.bean.NearbyBean;
import com.welverex.majiabao.mine.activity.PersonDataActivity;
import com.welverex.majiabao.utils.DpPxConversion;
import com.welverex.majiabao.utils.GridSpacingItemDecoration;
import com.welverex.majiabao.view.BaseDialog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class PondFragment extends BaseFragment implements View.OnClickListener {
     RecyclerView rcy_nearby;
    private NearbyAllAdapter nearbyAllAdapter;
    private View view;
    RecyclerView rcy_nearby_one;
    private MeetTwoAdapter meetTwoAdapter;
    private BaseDialog dialog;
    private TextView tv_type_one, tv_type_two, tv_type_three, tv_type_four;
    /**
     * Starts at "1" to match the first tab; getoneList sends it as it stands.
     */
    private String  cate="1";

    @Override
    protected View initView() {
        view = View.inflate(getActivity(), R.layout.fragment_pond_mj, null);
        rcy_nearby = view.findViewById(R.id.rcy_nearby);
        tv_type_one = view.findViewById(R.id.tv_type_one);
        tv_type_two = view.findViewById(R.id.tv_type_two);
        tv_type_three = view.findViewById(R.id.tv_type_three);
        rcy_nearby_one = view.findViewById(R.id.rcy_nearby_one);
        tv_type_four = view.findViewById(R.id.tv_type_four);
        return view;
    }

    @Override
    protected void initData() {
        tv_type_one.setOnClickListener(this);
        tv_type_two.setOnClickListener(this);
        tv_type_three.setOnClickListener(this);
        tv_type_four.setOnClickListener(this);
        dialog = new BaseDialog(getActivity());
        // Declares that adapter changes do not alter the RecyclerView's own size, so updates need
        // not re-measure it.
        rcy_nearby.setHasFixedSize(true);
        nearbyAllAdapter = new NearbyAllAdapter();
        nearbyAllAdapter.bindToRecyclerView(rcy_nearby);
        rcy_nearby.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // Span count 2 matches the grid's two columns; the 10 dp gap is converted to pixels for
        // the current display.
        rcy_nearby.addItemDecoration(new GridSpacingItemDecoration(2, DpPxConversion.getInstance().dp2px(getActivity(), 10f), false));
        rcy_nearby.setAdapter(nearbyAllAdapter);
        nearbyAllAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the user from the adapter's current data at the tapped position, so it
                // reflects the latest load.
                NearbyBean user = (NearbyBean) adapter.getData().get(position);
                Intent intent = new Intent(getActivity(), PersonDataActivity.class);
                intent.putExtra("user_uid", user.getUid());
                startActivity(intent);
            }
        });

        meetTwoAdapter = new MeetTwoAdapter();
        meetTwoAdapter.bindToRecyclerView(rcy_nearby_one);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Horizontal orientation turns the second list into a side-scrolling strip.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcy_nearby_one.setLayoutManager(linearLayoutManager);
        rcy_nearby_one.setAdapter(meetTwoAdapter);
        meetTwoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                NearbyBean user = (NearbyBean) adapter.getData().get(position);
                Intent intent = new Intent(getActivity(), PersonDataActivity.class);
                intent.putExtra("user_uid", user.getUid());
                startActivity(intent);
            }
        });
        // Both requests run at once and may finish in either order; each writes only to its own
        // adapter.
        getoneList();
        getAllList();
    }

    private void getoneList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("_request_id", "0");
        map.put("_rows", "100");
        map.put("cate",cate );
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                if (null != object && getContext() != null) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseListBean<NearbyBean>>() {
                    }.getType();
                    BaseListBean<NearbyBean> model = gson.fromJson((String) object, type);
                    if ("0".equals(model.getCode())) {
                        List<NearbyBean> rowEntities = model.getData().getList();
                        // The grid is replaced rather than appended, so a tab switch shows only
                        // the new category's users.
                        nearbyAllAdapter.setNewData(rowEntities);
                    } else {
                        Toast.makeText(getContext(), model.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onFail(Object object) {

            }
        }, "post", map, "api/Home.Citywide/lists");
    }

    private void getAllList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("_request_id", "0");
        map.put("_rows", "100");
        // The strip's category is fixed and never follows the tabs.
        map.put("cate", "5");
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                if (null != object && getContext() != null) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseListBean<NearbyBean>>() {
                    }.getType();
                    BaseListBean<NearbyBean> model = gson.fromJson((String) object, type);
                    if ("0".equals(model.getCode())) {
                        List<NearbyBean> rowEntities = model.getData().getList();
                        meetTwoAdapter.setNewData(rowEntities);
                    } else {
                        Toast.makeText(getContext(), model.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFail(Object object) {

            }
        }, "post", map, "api/Home.Citywide/lists");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the grid with the current cate each time the fragment resumes; the strip is
        // loaded only from initData.
        getoneList();
    }

    @Override
    public void onClick(View v) {
        // Each tab gives itself the highlight colour and the other three grey, sets cate to its
        // number and reloads. The checks are separate ifs, but a view has one id, so only one
        // branch runs per click.
        if (v.getId() == R.id.tv_type_one) {
            tv_type_one.setTextColor(getResources().getColor(R.color.color_FB7AA0));
            tv_type_two.setTextColor(getResources().getColor(R.color.mj_color_c999999));
            tv_type_three.setTextColor(getResources().getColor(R.color.mj_color_c999999));
            tv_type_four.setTextColor(getResources().getColor(R.color.mj_color_c999999));
            cate="1";
            getoneList();
        }
        if (v.getId() == R.id.tv_type_two) {
            tv_type_one.setTextColor(getResources().getColor(R.color.mj_color_c999999));
            tv_type_two.setTextColor(getResources().getColor(R.color.color_FB7AA0));
            tv_type_three.setTextColor(getResources().getColor(R.color.mj_color_c999999));
            tv_type_four.setTextColor(getResources().getColor(R.color.mj_color_c999999));
            cate="2";
            getoneList();
        }
        if (v.getId() == R.id.tv_type_three) {
            tv_type_one.setTextColor(getResources().getColor(R.color.mj_color_c999999));
            tv_type_two.setTextColor(getResources().getColor(R.color.mj_color_c999999));
            tv_type_three.setTextColor(getResources().getColor(R.color.color_FB7AA0));
            tv_type_four.setTextColor(getResources().getColor(R.color.mj_color_c999999));
            cate="3";
            getoneList();
        }
        if (v.getId() == R.id.tv_type_four) {
            tv_type_one.setTextColor(getResources().getColor(R.color.mj_color_c999999));
            tv_type_two.setTextColor(getResources().getColor(R.color.mj_color_c999999));
            tv_type_three.setTextColor(getResources().getColor(R.color.mj_color_c999999));
            tv_type_four.setTextColor(getResources().getColor(R.color.color_FB7AA0));
            cate="4";
            getoneList();
        }
    }
}

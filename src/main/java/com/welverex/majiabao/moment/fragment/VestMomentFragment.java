/*
 * Shows the vest-account moment feed with a four-icon category filter, pull-to-refresh and paged
 * loading. refresh, loadMore, onResume and the EventBus handlers all set isRefresh and then call
 * getListMoments. That method sends either the first page or the saved _request_id cursor, plus a
 * category filter. On success it replaces or appends the rows and keeps the last row's _request_id
 * as the next cursor. Row child clicks cover delete or complaint, a comment popup, like toggling
 * and opening another user's profile. The fragment is registered on EventBus in onCreate and
 * unregistered in onDestroy.
 */
package com.welverex.majiabao.moment.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.common.sns.callback.ResponseCallback;
import com.common.sns.http.HttpClient;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.google.gson.reflect.TypeToken;
import com.common.sns.utils.SharedPrefUtils;

import com.lxj.xpopup.XPopup;
import com.welverex.majiabao.mine.activity.ComplainActivity;
import com.common.sns.bean.BaseBean;
import com.welverex.majiabao.base.BaseFragment;
import com.welverex.majiabao.common.bean.CountBean;
import com.welverex.majiabao.common.bean.MomentsListBean;
import com.welverex.majiabao.utils.DpPxConversion;
import com.welverex.majiabao.utils.GridSpacingItemDecoration;
import com.welverex.majiabao.pop.CustomEditTextBottomPopup;
import com.welverex.majiabao.view.BaseDialog;
import com.welverex.majiabao.moment.R;
import com.welverex.majiabao.moment.activity.VestEditActivity;
import com.welverex.majiabao.moment.activity.VestMomentsInfoActivity;
import com.welverex.majiabao.moment.adapter.MomentTypeAdapter;
import com.welverex.majiabao.moment.adapter.MomentsAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 马甲 -动况
 */
public class VestMomentFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private TextView tv_add_moment;
    private BaseDialog dialog;
    /**
     * Set when the comment popup opens, and read later by setUpdateItem when the new comment
     * arrives over EventBus.
     */
    private int mCommentPosition;
    SmartRefreshLayout refreshLayout;
    RecyclerView momentsRv;
    RecyclerView rcy_moment_type;
    /**
     * True means the next response starts from cursor "0" and replaces the list; false means it
     * continues from _request_id and appends.
     */
    private boolean isRefresh;
    private List<MomentsListBean.ListBean> list;
    /**
     * Paging cursor, taken from the last row of each successful response and sent as _request_id
     * when loading more.
     */
    private String _request_id = "0";
    private String _rows = "20";
    private MomentsAdapter momentsAdapter;
    /**
     * Tells finishRefresh which indicator to stop: 1 for pull-to-refresh and 2 for load-more. At
     * 0, the value before any gesture, it stops neither.
     */
    int refreshType = 0;
    private MomentTypeAdapter typeAdapter;
    // "0" 表示全部，请求时发送 "1,2,3"
    private String cate_id = "0";

    @Override
    protected View initView() {
        view = View.inflate(getActivity(), R.layout.fragment_moment_vest, null);
        tv_add_moment = view.findViewById(R.id.tv_add_moment);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        momentsRv = view.findViewById(R.id.moments_rv);
        rcy_moment_type = view.findViewById(R.id.rcy_moment_type);
        return view;
    }

    @Override
    protected void initData() {
        dialog = new BaseDialog(getActivity());
        tv_add_moment.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }
        });

        // Selected-state icons in category order; index i here and in unselectedList is the same
        // tab.
        List<Integer> list = new ArrayList<>();
        list.add(R.mipmap.icon_moment_type_all_vest);
        list.add(R.mipmap.icon_moment_type_mood_vest);
        list.add(R.mipmap.icon_moment_type_love_vest);
        list.add(R.mipmap.icon_moment_type_new_vest);

        List<Integer> unselectedList = new ArrayList<>();
        unselectedList.add(R.mipmap.icon_moment_type_un_all_vest);
        unselectedList.add(R.mipmap.icon_moment_type_un_mood_vest);
        unselectedList.add(R.mipmap.icon_moment_type_un_love_vest);
        unselectedList.add(R.mipmap.icon_moment_type_un_new_vest);


        typeAdapter = new MomentTypeAdapter();
        typeAdapter.setNewData(list);
        typeAdapter.setUnselectedList(unselectedList);
        typeAdapter.bindToRecyclerView(rcy_moment_type);
        rcy_moment_type.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        rcy_moment_type.addItemDecoration(new GridSpacingItemDecoration(4, DpPxConversion.getInstance().dp2px(getActivity(), 4), false));
        rcy_moment_type.setAdapter(typeAdapter);

        typeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                typeAdapter.setIndex(position);
                // The tab position becomes the category filter. Position 0 stores "0", which
                // getListMoments turns into "1,2,3", while tapping the third icon, position 2,
                // sends cate_id "2".
                cate_id = String.valueOf(position);
                refresh();
            }
        });

        momentsAdapter = new MomentsAdapter();
        // The list starts with no rows; the first filled response from getListMoments supplies the
        // data.
        momentsAdapter.setNewData(null);
        momentsAdapter.bindToRecyclerView(momentsRv);
        momentsRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        momentsRv.setAdapter(momentsAdapter);

        momentsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MomentsListBean.ListBean item = (MomentsListBean.ListBean) adapter.getData().get(position);
                Intent intent = new Intent(getActivity(), VestMomentsInfoActivity.class);
                intent.putExtra("momentData", item);
                startActivity(intent);
            }
        });

        momentsAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                MomentsListBean.ListBean listBean = (MomentsListBean.ListBean) adapter.getData().get(position);
                int id = view.getId();
                // The three-dot button on a row opens a bottom dialog with one action chosen by
                // who wrote the moment.
                if (id == R.id.img_report) {
                    // The logged-in uid is compared with the author uid. Own moments offer delete;
                    // other moments offer a complaint.
                    if (TextUtils.equals(SharedPrefUtils.getInstance().getString("user_uid", ""), listBean.getUid())) {
                        dialog.showBottomDialog("删除", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                delMomonts(listBean.getId());
                                dialog.dismissDialog();
                            }
                        });
                    } else {
                        dialog.showBottomDialog("举报", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getContext(), ComplainActivity.class);
                                intent.putExtra("toUid", listBean.getUid());
                                startActivity(intent);
                                dialog.dismissDialog();
                            }
                        });
                    }
                } else if (id == R.id.tv_comments) {
                    // Opens a bottom text-input popup for this moment; the posted comment comes
                    // back through setUpdateItem.
                    new XPopup.Builder(getActivity())
                            .b(true)
                            .a(false)
                            .asCustom(new CustomEditTextBottomPopup(getActivity(), listBean))
                            .show();
                    // Remembers the row so the later CommentBean event updates the right item.
                    mCommentPosition = position;
                } else if (id == R.id.tv_love) {
                    // The current state picks the request: "0" sends a like, and anything else
                    // cancels it. The position captured here is where the returned count is
                    // written.
                    if (listBean.getIs_love().equals("0")) {
                        setLoveChange(listBean.getId(), position);
                    } else {
                        setUnLoveChange(listBean.getId(), position);
                    }
                } else if (id == R.id.iv_head) {
                    // Tapping your own avatar does nothing. Other users' profiles open through a
                    // class-name ComponentName and get the author's uid.
                    if (!TextUtils.equals(SharedPrefUtils.getInstance().getString("user_uid", ""), listBean.getUid())) {
                        ComponentName componentName = new ComponentName(getActivity(), "com.welverex.majiabao.nearby.activity.VestPersonDataActivity");
                        Intent intent = new Intent();
                        intent.setComponent(componentName);
                        intent.putExtra("user_uid", listBean.getUid());
                        startActivity(intent);
                    }
                }
            }
        });
        // Makes the first load, from onResume, start at page one.
        isRefresh = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen reloads the first page and replaces whatever was shown.
        isRefresh = true;
        getListMoments();
    }

    //上拉加载
    private void loadMore() {
        // Keeps _request_id as it is, so the request continues after the last row already loaded.
        isRefresh = false;
        refreshType = 2;
        getListMoments();
    }

    //下拉刷新
    private void refresh() {
        refreshType = 1;
        // Resets the cursor and sets the replace flag, so stale pages from another category are
        // dropped.
        _request_id = "0";
        isRefresh = true;
        getListMoments();
    }

    private void finishRefresh() {
        if (1 == refreshType) {
            // The pull-to-refresh indicator is closed after a delay of 1000 ms.
            refreshLayout.finishRefresh(1000);
        } else if (2 == refreshType) {
            refreshLayout.finishLoadMore();
        }
    }

    private void delMomonts(String id) {
        HashMap map = new HashMap();
        map.put("moments_id", id);
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                // A reply after the screen was left finds no context to show it in.
                if (getContext() == null) {
                    return;
                }
                BaseBean baseBean = new Gson().fromJson(response.toString(), BaseBean.class);
                // A code of "0" means success, and the first page is then reloaded so the deleted
                // row disappears; any other code shows the server's message.
                if ("0".equals(baseBean.getCode())) {
                    Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                    isRefresh = true;
                    getListMoments();
                } else {
                    Toast.makeText(getContext(), baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object response) {

            }
        }, "post", map, "api/Third.Moments/delMoments");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_add_moment) {
            startActivity(new Intent(getActivity(), VestEditActivity.class));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setRequestList(String message) {
        // Only the exact string event_list_comments triggers a reload; any other String event is
        // ignored.
        if (!TextUtils.isEmpty(message)) {
            if (message.equals("event_list_comments")) {
                isRefresh = true;
                getListMoments();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setUpdateItem(MomentsListBean.ListBean.CommentBean commentBean) {
        if (commentBean != null) {
            // Both updates use the position saved when the popup opened, so the comment and the
            // incremented count go to that row.
            momentsAdapter.setUpdateItemComment(mCommentPosition, commentBean);
            momentsAdapter.setUpdateItemCommentNum(momentsAdapter, mCommentPosition);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check keeps a second onCreate on the same instance from registering it twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (momentsAdapter != null)
            momentsAdapter.setClearMap();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 动态列表请求
     */
    private void getListMoments() {
        HashMap map = new HashMap();
        // A first-page request always sends "0", whatever cursor is left from earlier paging.
        if (isRefresh) {
            map.put("_request_id", "0");
        } else {
            map.put("_request_id", _request_id);
        }
        map.put("_rows", _rows);
        // "0" stands for all categories, so the request lists the three categories together.
        if (TextUtils.equals(cate_id, "0")) {
            map.put("cate_id", "1,2,3");
        } else {
            map.put("cate_id", cate_id);
        }
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onFail(Object response) {
                finishRefresh();
            }

            @Override
            public void onSuccess(Object response) {
                // Either result stops the indicator, so a failed load does not leave the spinner
                // running.
                finishRefresh();
                Gson jsonParser = new Gson();
                Type type = new TypeToken<BaseBean<MomentsListBean>>() {
                }.getType();
                BaseBean<MomentsListBean> baseBean = jsonParser.fromJson((String) response, type);
                if (baseBean.getCode().equals("0")) {
                    list = baseBean.getData().getList();
                    // The server list replaces the rows on a refresh and is appended when loading
                    // more.
                    if (isRefresh) {
                        momentsAdapter.setNewData(list);
                    } else {
                        momentsAdapter.addData(list);
                    }
                    if (list != null) {
                        if (list.size() > 0) {
                            // Only the last index assigns, so the cursor becomes the final row's
                            // id. With 20 rows it comes from row 19, and an empty or null list
                            // leaves the old cursor in place.
                            for (int i = 0; i < list.size(); i++) {
                                if (i == (list.size() - 1)) {
                                    _request_id = list.get(i).get_request_id();
                                }
                            }
                        }
                    }
                }
            }
        }, "post", map, "api/Third.Moments/listMoments");
    }

    /**
     * 取消点赞
     */
    private void setUnLoveChange(String momments_id, int position) {
        HashMap map = new HashMap();
        map.put("moments_id", momments_id);
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onFail(Object response) {
                finishRefresh();
            }

            @Override
            public void onSuccess(Object response) {
                finishRefresh();
                Gson jsonParser = new Gson();
                Type type = new TypeToken<BaseBean<CountBean>>() {
                }.getType();
                BaseBean<CountBean> baseBean = jsonParser.fromJson((String) response, type);
                if (baseBean.getCode().equals("0")) {
                    // On success the row is marked not liked and shows the count returned by the
                    // server, not a locally decremented one.
                    momentsAdapter.setIsLoveChange(momentsAdapter, position, "0", baseBean.getData().getLove_count());
                }
            }
        }, "post", map, "api/Third.Moments/cancellove");
    }

    /**
     * 点赞
     */
    private void setLoveChange(String momments_id, int position) {
        HashMap map = new HashMap();
        map.put("moments_id", momments_id);
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onFail(Object response) {
                finishRefresh();
            }

            @Override
            public void onSuccess(Object response) {
                finishRefresh();
                Gson jsonParser = new Gson();
                Type type = new TypeToken<BaseBean<CountBean>>() {
                }.getType();
                BaseBean<CountBean> baseBean = jsonParser.fromJson((String) response, type);
                if (baseBean.getCode().equals("0")) {
                    // On success the row is marked liked ("1") and takes the server's like count.
                    momentsAdapter.setIsLoveChange(momentsAdapter, position, "1", baseBean.getData().getLove_count());
                }
            }
        }, "post", map, "api/Third.Moments/love");
    }
}

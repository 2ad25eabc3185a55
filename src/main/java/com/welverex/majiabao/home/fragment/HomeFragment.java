/*
 * Shows a paged feed of moments in a RecyclerView under two tabs, fetched from listMoments with
 * cate_id set to the selected tab. A pull, load-more, resume, tab switch, delete or
 * "event_list_comments" event all go through getListMoments. Before each call, the caller sets
 * isRefresh, which decides whether the request sends "0" or the stored _request_id cursor, and
 * whether the reply replaces or appends adapter data. refreshType records which indicator
 * finishRefresh must close when any request returns. Like, unlike and comment results update
 * single rows in the adapter by position instead of refetching.
 */
package com.welverex.majiabao.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.sns.http.HttpClient;
import com.common.sns.callback.ResponseCallback;
import com.common.sns.utils.SharedPrefUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lxj.xpopup.XPopup;
import com.welverex.majiabao.R;
import com.common.sns.bean.BaseBean;
import com.welverex.majiabao.base.BaseFragment;
import com.welverex.majiabao.mine.activity.ComplainActivity;
import com.welverex.majiabao.mine.activity.PersonDataActivity;
import com.welverex.majiabao.home.activity.MeetHomeActivity;
import com.welverex.majiabao.moment.adapter.MomentsAdapter;
import com.welverex.majiabao.common.bean.CountBean;
import com.welverex.majiabao.common.bean.MomentsListBean;
import com.welverex.majiabao.pop.CustomEditTextBottomPopup;
import com.welverex.majiabao.view.BaseDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private ImageView img_add;
    /**
     * Paging cursor. After each non-empty successful fetch it holds the _request_id of the last
     * item received, and loadMore sends it to get the following page.
     */
    private String _request_id = "0";
    /**
     * Page size sent with every list request, as a string because the request map holds only
     * strings.
     */
    private String _rows = "20";
    SmartRefreshLayout refreshLayout;
    RecyclerView momentsRv;
    private List<MomentsListBean.ListBean> list;
    private MomentsAdapter momentsAdapter;
    /**
     * Starts at 0, then becomes 1 after a pull or 2 after a load-more, and is never reset.
     * finishRefresh therefore closes whichever indicator was used last, also when resume, tab or
     * like requests return.
     */
    int refreshType = 0;
    /**
     * True makes the next request ask for "0" and replace the list; false sends the cursor and
     * appends. The success callback reads it when the reply arrives, not when the request was
     * sent.
     */
    private boolean isRefresh;
    /**
     * Set when a comment popup opens. setUpdateItem reads it when a CommentBean event arrives, so
     * the comment lands on the row whose popup was opened last.
     */
    private int mCommentPosition;   //操作位置
    /**
     * Selected tab sent as cate_id: "1" for the first label, "2" for the second. It is also passed
     * to MeetHomeActivity as data_type.
     */
    private String cate = "1";
    private TextView tv_moment_label_one,tv_moment_label_two;
    private ImageView img_moment_type_one,img_moment_type_two;
    @Override
    protected View initView() {
        view = View.inflate(getActivity(), R.layout.fragment_home, null);
        img_add=view.findViewById(R.id.img_add);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        momentsRv = (RecyclerView) view.findViewById(R.id.moments_rv);
        tv_moment_label_one =view.findViewById(R.id.tv_moment_label_one);
        tv_moment_label_two=view.findViewById(R.id.tv_moment_label_two);
        img_moment_type_one=view.findViewById(R.id.img_moment_type_one);
        img_moment_type_two=view.findViewById(R.id.img_moment_type_two);
        return view;
    }

    @Override
    protected void initData() {
        tv_moment_label_one.setOnClickListener(this);
        tv_moment_label_two.setOnClickListener(this);
        // Created before any row listener is set, since the report and delete actions call
        // showBottomDialog on it.
        dialog = new BaseDialog(getActivity());
        img_add.setOnClickListener(this);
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

        momentsAdapter = new MomentsAdapter();
        momentsAdapter.setNewData(null);
        momentsAdapter.bindToRecyclerView(momentsRv);
        momentsRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        momentsRv.setAdapter(momentsAdapter);
        //item 中的子控件点击事件
        momentsAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the adapter's data at click time. The report handlers capture
                // listBean itself, while the comment and like branches keep position for later row
                // updates.
                MomentsListBean.ListBean listBean = (MomentsListBean.ListBean) adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.img_report: {
                        // Compares the uid stored under "user_uid" (empty if none) with the post's
                        // uid. The author gets an action that deletes the post; anyone else gets
                        // one that opens ComplainActivity with the author's uid as toUid.
                        if (TextUtils.equals(SharedPrefUtils.getInstance().getString("user_uid",""), listBean.getUid())) {
                            dialog.showBottomDialog("删除", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    delMomonts(listBean.getId());
                                    dialog.dismissDialog();
                                }
                            });
                        } else {
                            dialog.showBottomDialog("举报", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getContext(), ComplainActivity.class);
                                    intent.putExtra("toUid", listBean.getUid());
                                    startActivity(intent);
                                    dialog.dismissDialog();
                                }
                            });
                        }
                    }
                    break;
                    case R.id.tv_comments: { //单独处理评论
                        new XPopup.Builder(getActivity())
                                .b(true)
                                .a(false)
                                .asCustom(new CustomEditTextBottomPopup(getActivity(),listBean))
                                .show();
                        // Records which row the popup belongs to, for when its comment comes back
                        // as an event.
                        mCommentPosition = position;
                    }
                    break;
                    case R.id.tv_love: {
                        // is_love "0" means not yet liked, so the tap sends a like; any other
                        // value sends a cancel.
                        if (listBean.getIs_love().equals("0")) {
                            setLoveChange(listBean.getId(), position);
                        } else {
                            setUnLoveChange(listBean.getId(), position);
                        }
                    }
                    break;
                    case R.id.iv_head:{
                        // Only another user's avatar opens PersonDataActivity; tapping your own
                        // does nothing.
                        if (!TextUtils.equals( SharedPrefUtils.getInstance().getString("user_uid",""),listBean.getUid())){
                            Intent intent = new Intent(getActivity(), PersonDataActivity.class);
                            intent.putExtra("user_uid", listBean.getUid());
                            startActivity(intent);
                        }
                        break;
                    }
                }
            }
        });
        // Loads the first page of the current cate once the adapter and listeners are in place.
        isRefresh = true;
        getListMoments();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Refetches the first page of the current cate on every resume.
        isRefresh = true;
        getListMoments();
    }

    /**
     * Keeps _request_id so the reply continues after the last item received. refreshType 2 makes
     * finishRefresh close the load-more footer.
     */
    private void loadMore(){
        isRefresh = false;
        refreshType = 2;
        getListMoments();
    }

    /**
     * Pull-to-refresh resets the cursor and sets isRefresh so the reply replaces the list.
     * refreshType 1 selects finishRefresh(1000).
     */
    private void refresh(){
        refreshType = 1;
        _request_id = "0";
        isRefresh = true;
        getListMoments();
    }
    /**
     * For 1, closes the refresh header after a 1000 ms delay; for 2, closes the load-more footer;
     * while still 0, does nothing.
     */
    private void finishRefresh(){
        if (1 == refreshType) {
            refreshLayout.finishRefresh(1000);
        } else if (2 == refreshType) {
            refreshLayout.finishLoadMore();
        }
    }
    /**
     * Posts moments_id to delMoments. On code "0" it toasts and refetches the first page so the
     * post disappears; otherwise it toasts the server's msg. Failures are ignored.
     */
    private void delMomonts(String id) {
        Map<String, String> map = new HashMap();
        map.put("moments_id", id);
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                // A reply after the screen was left finds no context to show it in.
                if (getContext() == null) {
                    return;
                }
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson(object.toString(), BaseBean.class);
                if ("0".equals(baseBean.getCode())) {
                    Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                    isRefresh = true;
                    getListMoments();
                } else {
                    Toast.makeText(getContext(), baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object object) {

            }

        }, "post", map, "api/Third.Moments/delMoments");
    }

    @Override
    public void onClick(View v) {
        // The add button opens MeetHomeActivity with the selected tab's cate as data_type.
        if(v.getId()==R.id.img_add){
            Intent intent = new Intent(getActivity(), MeetHomeActivity.class);
            intent.putExtra("data_type", cate);
            startActivity(intent);
        }else if(v.getId() == R.id.tv_moment_label_one) {
            img_moment_type_one.setVisibility(View.VISIBLE);
            img_moment_type_two.setVisibility(View.GONE);
            tv_moment_label_one.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tv_moment_label_two.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv_moment_label_two.setTextColor(getResources().getColor(R.color.mj_color_c999999));
            tv_moment_label_one.setTextColor(getResources().getColor(R.color.color_c333333));
            // Selecting a tab swaps the highlight, sets cate, and refetches its first page.
            cate = "1";
            isRefresh = true;
            getListMoments();
        }else if(v.getId() == R.id.tv_moment_label_two){
            img_moment_type_one.setVisibility(View.GONE);
            img_moment_type_two.setVisibility(View.VISIBLE);
            tv_moment_label_one.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv_moment_label_two.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tv_moment_label_two.setTextColor(getResources().getColor(R.color.color_c333333));
            tv_moment_label_one.setTextColor(getResources().getColor(R.color.mj_color_c999999));
            cate = "2";
            isRefresh = true;
            getListMoments();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setRequestList(String message) {
        // Only the exact string "event_list_comments" triggers a first-page refetch; any other
        // String posted on the bus is ignored here.
        if (!TextUtils.isEmpty(message) && message.equals("event_list_comments")) {
            isRefresh = true;
            getListMoments();
        }
    }

    /**
     * 更新评论状态
     *
     * @param commentBean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setUpdateItem(MomentsListBean.ListBean.CommentBean commentBean) {
        // Null events are skipped. Otherwise the comment and its count are updated in place at
        // mCommentPosition, with no network call.
        if (commentBean != null) {
            momentsAdapter.setUpdateItemComment(mCommentPosition, commentBean);
            momentsAdapter.setUpdateItemCommentNum(momentsAdapter, mCommentPosition);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册订阅者
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销订阅者
        EventBus.getDefault().unregister(this);
        if (null != momentsAdapter) {
            momentsAdapter.setClearMap();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    private BaseDialog dialog;
    private void getListMoments() {
        Map<String, String> map = new HashMap<>();
        // A refresh always sends "0" whatever the stored cursor holds, so tab switches start at
        // the top without resetting _request_id.
        if (isRefresh) {
            map.put("_request_id", "0");
        } else {
            map.put("_request_id", _request_id);
        }
        map.put("_rows", _rows);
        map.put("cate_id", cate);
        HttpClient.getInstance().request(new ResponseCallback() {

            @Override
            public void onFail(Object object) {
                finishRefresh();
            }

            @Override
            public void onSuccess(Object object) {
                // The indicator is closed before parsing, so it stops even when the code is not
                // "0".
                finishRefresh();
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<MomentsListBean>>() {}.getType();
                // The TypeToken keeps the generic MomentsListBean type for Gson. The reply object
                // is cast to String before parsing.
                BaseBean<MomentsListBean> baseBean = gson.fromJson((String) object, type);
                if (baseBean.getCode().equals("0")) {
                    list = baseBean.getData().getList();
                    // If another request changed isRefresh while this one was pending, this reply
                    // follows the new value.
                    if (isRefresh) {
                        momentsAdapter.setNewData(list);
                    } else {
                        momentsAdapter.addData( list);
                    }

                    // The loop only acts on the last index, so the cursor becomes the last item's
                    // _request_id; for a 20-item page that is item 19's. A null or empty list
                    // leaves the cursor unchanged.
                    if (null != list && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            if (i == list.size() - 1) {
                                _request_id = list.get(i).get_request_id();
                            }
                        }
                    }
                }
            }
        }, "post", map, "api/Third.Moments/listMoments");
    }
    /**
     * 取消点赞
     *
     * @param id       动态id
     * @param position
     */
    private void setUnLoveChange(String id, int position) {
        // Posts to cancellove. On code "0" the row at position is marked not liked ("0") and shows
        // the love_count returned by the server. The refresh indicator is also closed through
        // finishRefresh.
        Map<String, String> map = new HashMap<>();
        map.put("moments_id", id);
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onFail(Object object) {
                finishRefresh();
            }

            @Override
            public void onSuccess(Object object) {
                finishRefresh();
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<CountBean>>() {}.getType();
                BaseBean<CountBean> baseBean = gson.fromJson((String) object, type);
                if (baseBean.getCode().equals("0")) {
                    momentsAdapter.setIsLoveChange(momentsAdapter, position, "0", baseBean.getData().getLove_count());
                }
            }
        }, "post", map, "api/Third.Moments/cancellove");
    }

    /**
     * 点赞
     *
     * @param id
     */
    private void setLoveChange(String id, int position) {
        // Posts to love. On code "0" the row at position is marked liked ("1") and shows the
        // server's love_count, with no list refetch.
        Map<String, String> map = new HashMap<>();
        map.put("moments_id", id);
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onFail(Object object) {
                finishRefresh();
            }

            @Override
            public void onSuccess(Object object) {
                finishRefresh();
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<CountBean>>() {}.getType();
                BaseBean<CountBean> baseBean = gson.fromJson((String) object, type);
                if (baseBean.getCode().equals("0")) {
                    momentsAdapter.setIsLoveChange(momentsAdapter, position, "1", baseBean.getData().getLove_count());
                }
            }
        }, "post", map, "api/Third.Moments/love");
    }
}

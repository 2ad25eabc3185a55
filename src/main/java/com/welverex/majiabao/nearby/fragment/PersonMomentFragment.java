/*
 * setUid must be called before initData, which wires the row buttons and loads the moments in a
 * single request. Like taps call loveChange. Comment taps open the shared popup and remember the
 * row. Report taps go through a bottom dialog to ComplainActivity. The popup's stored comment
 * comes back when the host activity calls setUpdateItem, which writes into the remembered row.
 */
package com.welverex.majiabao.nearby.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.sns.bean.BaseBean;
import com.common.sns.callback.ResponseCallback;
import com.common.sns.http.HttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lxj.xpopup.XPopup;
import com.welverex.majiabao.base.BaseFragment;
import com.welverex.majiabao.common.bean.CountBean;
import com.welverex.majiabao.common.bean.MomentsListBean;
import com.welverex.majiabao.mine.activity.ComplainActivity;
import com.welverex.majiabao.moment.adapter.MomentsPersonAdapter;
import com.welverex.majiabao.nearby.R;
import com.welverex.majiabao.pop.CustomEditTextBottomPopup;
import com.welverex.majiabao.view.BaseDialog;

import java.util.HashMap;

/**
 * The moments tab of VestPersonDataActivity: the moments of the user given to setUid, with like,
 * report and comment. The activity hands each new comment on through setUpdateItem.
 */
public class PersonMomentFragment extends BaseFragment {
    /**
     * Sent as to_uid; it stays null until setUid is called.
     */
    private String uid;
    private RecyclerView rcy_moment;
    private MomentsPersonAdapter momentsAdapter;
    private BaseDialog dialog;
    /** Row whose comment popup was opened last; setUpdateItem puts the comment there. */
    private int mCommentPosition;

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    protected View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_person_list, null);
        rcy_moment = view.findViewById(R.id.rcy_person_list);
        return view;
    }

    @Override
    protected void initData() {
        dialog = new BaseDialog(getActivity());
        momentsAdapter = new MomentsPersonAdapter();
        rcy_moment.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The page's scroll view does the scrolling.
        rcy_moment.setNestedScrollingEnabled(false);
        momentsAdapter.bindToRecyclerView(rcy_moment);
        momentsAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The item is final because the report listener below reads its uid after this
                // method has returned.
                final MomentsListBean.ListBean item = (MomentsListBean.ListBean) adapter.getData().get(position);
                int id = view.getId();
                if (id == R.id.tv_love) {
                    // The tapped position is passed on so the reply can update that same row.
                    loveChange(item, position);
                } else if (id == R.id.tv_comments) {
                    new XPopup.Builder(getActivity())
                            .b(true)
                            .a(false)
                            .asCustom(new CustomEditTextBottomPopup(getActivity(), item))
                            .show();
                    // Stored after the popup opens. A later comment tap on another row overwrites
                    // it, so setUpdateItem writes to whichever row was opened last.
                    mCommentPosition = position;
                } else if (id == R.id.img_report) {
                    // The report choice opens ComplainActivity with the author's uid under "toUid"
                    // and then closes the dialog.
                    dialog.showBottomDialog("举报", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), ComplainActivity.class);
                            intent.putExtra("toUid", item.getUid());
                            startActivity(intent);
                            dialog.dismissDialog();
                        }
                    });
                }
            }
        });
        // Loads once per initData; nothing here refreshes the list later.
        getListMoments();
    }

    /** Adds the comment to the row of the last opened popup and counts it. */
    public void setUpdateItem(MomentsListBean.ListBean.CommentBean commentBean) {
        if (commentBean != null) {
            momentsAdapter.setUpdateItemComment(mCommentPosition, commentBean);
            momentsAdapter.setUpdateItemCommentNum(momentsAdapter, mCommentPosition);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is null when initData never ran, so the check avoids a crash on early
        // teardown.
        if (momentsAdapter != null) {
            momentsAdapter.setClearMap();
        }
    }

    private void getListMoments() {
        HashMap<String, String> map = new HashMap<>();
        map.put("_request_id", "0");
        // A single request from id "0" asks for 100 rows; there is no paging.
        map.put("_rows", "100");
        map.put("to_uid", uid);
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                BaseBean<MomentsListBean> bean = new Gson().fromJson((String) data,
                        new TypeToken<BaseBean<MomentsListBean>>() {
                        }.getType());
                // Only code "0" fills the list; other codes leave it as it was.
                if ("0".equals(bean.getCode())) {
                    momentsAdapter.setNewData(bean.getData().getList());
                }
            }

            @Override
            public void onFail(Object data) {
            }
        }, "post", map, "api/Third.Moments/listMoments");
    }

    /** Likes the moment, or takes the like back when it is liked; the row shows the server's count. */
    private void loveChange(MomentsListBean.ListBean item, final int position) {
        // The request flips the current state: is_love "0" sends a like with isLove "1", and any
        // other value, such as "1", cancels with isLove "0".
        final String isLove = "0".equals(item.getIs_love()) ? "1" : "0";
        HashMap<String, String> map = new HashMap<>();
        map.put("moments_id", item.getId());
        // The endpoint is chosen from isLove: love when it is "1", cancellove otherwise.
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                BaseBean<CountBean> bean = new Gson().fromJson((String) data,
                        new TypeToken<BaseBean<CountBean>>() {
                        }.getType());
                if ("0".equals(bean.getCode())) {
                    // The position is the one captured at the tap, and the adapter gets the flag
                    // just sent together with the reply's love_count.
                    momentsAdapter.setIsLoveChange(momentsAdapter, position, isLove, bean.getData().getLove_count());
                }
            }

            @Override
            public void onFail(Object data) {
            }
        }, "post", map, "1".equals(isLove) ? "api/Third.Moments/love" : "api/Third.Moments/cancellove");
    }
}

/*
 * Binds one person's moment list: each row shows the poster's details, a like button and a comment
 * count, plus an image grid and a comment list whose adapters are created fresh on every bind.
 * Comment adapters are kept by layout position in a shared map, so setUpdateItemComment can append
 * a comment to a visible row. setIsLoveChange, setUpdateItemCommentNum and setUpdateItemFollow
 * change a row's data and call notifyItemChanged, which reruns convert for it. Tapping any image
 * opens the photo viewer at that index.
 */
package com.welverex.majiabao.moment.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.sns.utils.SharedPrefUtils;

import com.welverex.majiabao.common.activity.VestPhotoSquareActivity;
import com.welverex.majiabao.common.bean.MomentsListBean;
import com.welverex.majiabao.utils.DpPxConversion;
import com.welverex.majiabao.utils.GridSpacingItemDecoration;
import com.welverex.majiabao.moment.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MomentsPersonAdapter extends BaseQuickAdapter<MomentsListBean.ListBean, BaseViewHolder> {
    /**
     * Maps each row's layout position at bind time to its comment adapter, a rebind replacing the
     * entry; after setClearMap it is null and convert throws NullPointerException.
     */
    private  HashMap<Integer,CommentExmineAdapter> commentAdapters=new LinkedHashMap<>();
    public MomentsPersonAdapter() {
        super(R.layout.moments_person_list_item);
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    protected void convert(BaseViewHolder helper, MomentsListBean.ListBean item) {
        //个人主页list适配器
        helper.setText(R.id.tv_content,item.getContent());
         helper.setText(R.id.tv_time,item.getCreate_at());
         helper.setText(R.id.tv_name,item.getNickname());
        // Only the exact string "1" selects the male icon and the 525AE9 age colour; any other
        // value, null included, gets the female icon and the FF217A colour.
        if (TextUtils.equals(item.getSex(), "1")){
            helper.setImageResource(R.id.img_sex,R.mipmap.icon_sex_man);
            helper.setTextColor(R.id.tv_age,mContext.getResources().getColor(R.color.color_525AE9));
        }else {
            helper.setImageResource(R.id.img_sex,R.mipmap.icon_sex_woman);
            helper.setTextColor(R.id.tv_age,mContext.getResources().getColor(R.color.color_FF217A));
        }
        // Taps on registered views reach the item child click listener, told apart by view id.
        helper.addOnClickListener(R.id.tv_love);
        TextView tvLove = (TextView)helper.getView(R.id.tv_love);

        helper.addOnClickListener(R.id.img_report);
        //评论
        helper.setText(R.id.tv_comments,"评论"+item.getComment_num());
        helper.addOnClickListener(R.id.tv_comments);
        Glide.with(mContext).load(item.getAvatar()).into((ImageView)helper.getView(R.id.iv_head));
        // The owner, matched by the uid stored under "user_uid", sees a delete icon and others a
        // report icon; both taps arrive with the same img_report id.
        if (TextUtils.equals(SharedPrefUtils.getInstance().getString("user_uid",""), item.getUid())){
            helper.setImageResource(R.id.img_report,R.mipmap.icon_delete);
        }else {
            helper.setImageResource(R.id.img_report,R.mipmap.icon_moment_report_vest);
        }

        // A null is_love throws here; "0" shows the un-liked icon and any other value the liked
        // one, with 2px padding and the same text in both.
        if (item.getIs_love().equals("0")){
            Drawable drawableLove = mContext.getResources().getDrawable(R.mipmap.icon_moment_un_love_vest);
            tvLove.setCompoundDrawablesWithIntrinsicBounds(drawableLove, null, null, null);
            tvLove.setCompoundDrawablePadding(2);
            tvLove.setText("喜欢"+item.getLove_count());
        }else {
            Drawable drawableLove = mContext.getResources().getDrawable(R.mipmap.icon_moment_love_vest);
            tvLove.setCompoundDrawablesWithIntrinsicBounds(drawableLove, null, null, null);
            tvLove.setCompoundDrawablePadding(2);
            tvLove.setText("喜欢"+item.getLove_count());
        }

        // Both nested lists are rebuilt from the item's data on every bind.
        setImageRecycerList(helper,item);
        setMommentRecyclerList(helper,item);

    }
    @SuppressLint("LongLogTag")
    private void setMommentRecyclerList(BaseViewHolder holder, MomentsListBean.ListBean item) {
        // setUpdateItemComment must be given this same layout position to reach the adapter
        // created below.
        int layoutPosition = holder.getLayoutPosition();
        RecyclerView rvCommentlist = (RecyclerView) holder.getView(R.id.comments_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        rvCommentlist.setLayoutManager(layoutManager);
        CommentExmineAdapter commentExmineAdapter = new CommentExmineAdapter();
        commentAdapters.put(layoutPosition,commentExmineAdapter);
        rvCommentlist.setAdapter(commentExmineAdapter);
        commentExmineAdapter.setNewData(item.getComment());
        commentExmineAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseAdapter, View itemView, int position) {
            }
        });
    }

    /**
     * 向指定位置的评论列表添加评论
     */
    @SuppressLint("LongLogTag")
    public void setUpdateItemComment(int position, MomentsListBean.ListBean.CommentBean commentBean) {
        // The Integer key unboxes, so the position is compared by value; with no adapter bound at
        // that position nothing is appended, and the comment count is not updated here.
        for (Map.Entry<Integer, CommentExmineAdapter> entry : commentAdapters.entrySet()) {
            if (entry.getKey() == position){
                entry.getValue().addData(commentBean);
            }
          }
    }
    /**
     * 设置图片数据展示
     */
    private void setImageRecycerList(BaseViewHolder holder, MomentsListBean.ListBean item) {
        RecyclerView imageRecycleView = (RecyclerView) holder.getView(R.id.image_rv);
       MomentTAGAdapter mPhotoAdapter= new MomentTAGAdapter();
       imageRecycleView.setLayoutManager(new GridLayoutManager(mContext,3));
       mPhotoAdapter.bindToRecyclerView(imageRecycleView);
       // An earlier decoration is removed first so a recycled row does not stack the 6dp spacing.
       if (imageRecycleView.getItemDecorationCount() > 0) {
           imageRecycleView.removeItemDecorationAt(0);
       }
       int horizontalSpace = DpPxConversion.getInstance().dp2px(mContext, 6f);
       imageRecycleView.addItemDecoration(new GridSpacingItemDecoration(3, horizontalSpace, false));
       imageRecycleView.setAdapter(mPhotoAdapter);
        mPhotoAdapter.setNewData(item.getImgs());

        mPhotoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseAdapter, View itemView, int position) {
                // Unlike the feed, every tap opens the photo viewer with no video check.
                browserPhoto(position, item.getImgs());
            }
        });
    }
    private void browserPhoto(int position, List<String> imgs) {
        Intent intent = new Intent(mContext, VestPhotoSquareActivity.class);
        // The URLs are copied into a new ArrayList and sent with the tapped index, e.g. position 1
        // for the second image.
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < imgs.size(); i++) {
            urls.add(imgs.get(i));
        }
        intent.putParcelableArrayListExtra("photo_urls", (ArrayList) urls);
        intent.putExtra("position", position);
        mContext.startActivity(intent);
    }
    /**
     * Leaves the map null, so this must only run once the list no longer binds rows or takes new
     * comments.
     */
    public void setClearMap() {
        commentAdapters.clear();
        commentAdapters=null;
    }

    /**
     * Data is written into the given adapter while the change notice goes to this one, so the row
     * redraws correctly only when they are the same adapter.
     */
    public void setIsLoveChange(MomentsPersonAdapter momentsAdapter, int position, String isLove, String loveCount) {
        momentsAdapter.getData().get(position).setIs_love(isLove);
        momentsAdapter.getData().get(position).setLove_count(loveCount);
        notifyItemChanged(position);

    }

    public void setUpdateItemCommentNum(MomentsPersonAdapter momentsAdapter, int position) {
        // Parses the count and adds one, so "4" becomes "5"; a null or non-numeric value throws
        // NumberFormatException.
        int i = Integer.parseInt(momentsAdapter.getData().get(position).getComment_num()) + 1;
        momentsAdapter.getData().get(position).setComment_num(""+i);
        notifyItemChanged(position);
    }
    public void setUpdateItemFollow(MomentsPersonAdapter followAdapter, String isFllow, int position) {
        followAdapter.getData().get(position).setIs_attention(isFllow);
        notifyItemChanged(position);
    }
}

/*
 * Binds the moment feed: each row shows the poster's avatar, name, text, time, sex and age, a
 * category label, a like button and a comment count, plus an image grid and a comment list whose
 * adapters are built fresh on every bind. Each comment adapter is recorded by layout position in a
 * shared map, so setUpdateItemComment can append a comment to a row's visible list without a
 * rebind. setIsLoveChange, setUpdateItemCommentNum and setUpdateItemFollow change a row's data and
 * call notifyItemChanged, which reruns convert for that row. Image taps open a photo viewer or
 * start a video player.
 */
package com.welverex.majiabao.moment.adapter;

import android.annotation.SuppressLint;
import android.content.ComponentName;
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

import com.common.sns.bean.MyVideoItemBean;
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

public class MomentsAdapter extends BaseQuickAdapter<MomentsListBean.ListBean, BaseViewHolder> {
    /**
     * Maps each row's layout position at bind time to the comment adapter made for it; rebinding a
     * position replaces its entry. setClearMap nulls it, so convert and setUpdateItemComment throw
     * NullPointerException afterwards.
     */
    private  HashMap<Integer,CommentExmineAdapter> commentAdapters=new LinkedHashMap<>();
    public MomentsAdapter() {
        super(R.layout.caise_moments_list_item);
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    protected void convert(BaseViewHolder helper, MomentsListBean.ListBean item) {
        //圈子list适配器
        Glide.with(mContext).load(item.getAvatar()).into((ImageView)helper.getView(R.id.iv_head));
        helper.setText(R.id.tv_name,item.getNickname());
        helper.setText(R.id.tv_content,item.getContent());
        helper.setText(R.id.tv_time,item.getCreate_at());
        // Taps on views registered this way reach the adapter's item child click listener, which
        // tells them apart by view id.
        helper.addOnClickListener(R.id.tv_love);
        TextView tvLove = (TextView)helper.getView(R.id.tv_love);
        helper.addOnClickListener(R.id.iv_head);
        // Compares the uid stored under "user_uid" with the poster's uid: the owner sees a delete
        // icon and anyone else a report icon, yet both taps arrive with the same img_report id.
        if (TextUtils.equals(SharedPrefUtils.getInstance().getString("user_uid",""), item.getUid())){
            helper.setImageResource(R.id.img_report,R.mipmap.icon_delete);
        }else {
            helper.setImageResource(R.id.img_report,R.mipmap.icon_moment_report_vest);
        }
        helper.addOnClickListener(R.id.img_report);

        if (TextUtils.equals(item.getSex(), "1")){
            helper.setImageResource(R.id.img_sex,R.mipmap.icon_sex_man);
            helper.setTextColor(R.id.tv_age,mContext.getResources().getColor(R.color.color_525AE9));
        }else {
            helper.setImageResource(R.id.img_sex,R.mipmap.icon_sex_woman);
            helper.setTextColor(R.id.tv_age,mContext.getResources().getColor(R.color.color_FF217A));
        }
        helper.setText(R.id.tv_age,item.getAge()+"岁");
        //评论
        helper.setText(R.id.tv_comments,"评论"+item.getComment_num());
        helper.addOnClickListener(R.id.tv_comments);


        // cate_id "1", "2" and "3" map to three fixed labels; any other value, null included,
        // shows the fallback label.
        if (TextUtils.equals(item.getCate_id(), "1")){
            helper.setText(R.id.tv_moment_label,"#真诚");
        }else if (TextUtils.equals(item.getCate_id(), "2")){
            helper.setText(R.id.tv_moment_label,"#浪漫");
        }else if (TextUtils.equals(item.getCate_id(), "3")){
            helper.setText(R.id.tv_moment_label,"#寻欢");
        }else {
            helper.setText(R.id.tv_moment_label,"#其他");
        }

        // equals is called on the value itself, so a null is_love throws; "0" shows the un-liked
        // icon and any other value the liked one, with the same text and 18px padding in both.
        if (item.getIs_love().equals("0")){
            Drawable drawableLove = mContext.getResources().getDrawable(R.mipmap.icon_moment_un_love_vest);
            tvLove.setCompoundDrawablesWithIntrinsicBounds(drawableLove, null, null, null);
            tvLove.setCompoundDrawablePadding(18);
            tvLove.setText("喜欢"+item.getLove_count());
        }else {
            Drawable drawableLove = mContext.getResources().getDrawable(R.mipmap.icon_moment_love_vest);
            tvLove.setCompoundDrawablesWithIntrinsicBounds(drawableLove, null, null, null);
            tvLove.setCompoundDrawablePadding(18);
            tvLove.setText("喜欢"+item.getLove_count());
        }

        // Both nested lists get new adapters on every bind, so a row scrolled back into view
        // rebuilds them from the item's data.
        setImageRecycerList(helper,item);
        setMommentRecyclerList(helper,item);


    }
    @SuppressLint("LongLogTag")
    private void setMommentRecyclerList(BaseViewHolder holder, MomentsListBean.ListBean item) {
        // setUpdateItemComment finds this adapter only when given the same layout position read
        // here.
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
    private void playVideo(String url) {
        // Targets the player activity by a class name string; it receives a one-element list
        // holding the URL under "urls" and start index 0.
        ComponentName cn = new ComponentName(mContext, "com.rensano.kb.activity.VideoPlayActivity");
        Intent intent = new Intent();
        intent.setComponent(cn);
        ArrayList<MyVideoItemBean> list = new ArrayList<>();
        MyVideoItemBean myVideoItemBean = new MyVideoItemBean();
        myVideoItemBean.setVideoUrl(url);
        list.add(myVideoItemBean);
        intent.putExtra("urls", list);
        intent.putExtra("position", 0);
        mContext.startActivity(intent);
    }
    /**
     * 向指定位置的评论列表添加评论
     */
    @SuppressLint("LongLogTag")
    public void setUpdateItemComment(int position, MomentsListBean.ListBean.CommentBean commentBean) {
        // Appends to the adapter whose key equals position; the Integer key unboxes, so values are
        // compared. If no row was bound at that position nothing is added, and the comment count
        // is left unchanged.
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
        ImageAdapter mPhotoAdapter= new ImageAdapter();
        imageRecycleView.setLayoutManager(new GridLayoutManager(mContext,3));
        mPhotoAdapter.bindToRecyclerView(imageRecycleView);
        // An earlier decoration is removed before one is added, so rebinding a recycled row does
        // not stack the 6dp column spacing.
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
                // When the video URL is null or empty the tap opens the photo viewer at the tapped
                // index; otherwise it plays the video, whichever image was tapped.
                if (TextUtils.isEmpty(item.getVideo_url())){
                    browserPhoto(position,item.getImgs());
                }else {
                    playVideo(item.getVideo_url());
                }
            }
        });
    }
    private void browserPhoto(int position, List<String> imgs) {
        // The URLs are copied into a new ArrayList and sent with the tapped index; tapping the
        // second of three images sends position 1.
        Intent intent = new Intent(mContext, VestPhotoSquareActivity.class);
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < imgs.size(); i++) {
            urls.add(imgs.get(i));
        }
        intent.putParcelableArrayListExtra("photo_urls", (ArrayList) urls);
        intent.putExtra("position", position);
        mContext.startActivity(intent);
    }


    public void setClearMap() {
        commentAdapters.clear();
        commentAdapters=null;
    }

    /**
     * Data is written into the given adapter but the change notice goes to this one, so the row
     * redraws with the new like state and count only when they are the same adapter.
     */
    public void setIsLoveChange(MomentsAdapter momentsAdapter, int position, String isLove, String loveCount) {
        momentsAdapter.getData().get(position).setIs_love(isLove);
        momentsAdapter.getData().get(position).setLove_count(loveCount);
        notifyItemChanged(position);

    }

    public void setUpdateItemCommentNum(MomentsAdapter momentsAdapter, int position) {
        // Parses the stored count and adds one, so "4" becomes "5"; a null or non-numeric count
        // throws NumberFormatException.
        int i = Integer.parseInt(momentsAdapter.getData().get(position).getComment_num()) + 1;
        momentsAdapter.getData().get(position).setComment_num(""+i);
        notifyItemChanged(position);
    }

    public void setUpdateItemFollow(MomentsAdapter followAdapter, String isFllow, int position) {
        followAdapter.getData().get(position).setIs_attention(isFllow);
        notifyItemChanged(position);
    }
}

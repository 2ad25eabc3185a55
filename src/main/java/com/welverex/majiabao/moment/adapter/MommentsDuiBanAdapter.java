/*
 * Binds each moment into a card of a two-column feed, sized from the screen width, showing the
 * author's avatar and name, the text, the first image, the like state and the comment count.
 * Callers change state through setIsLoveChange and setUpdateItemCommentNum. Each one rewrites
 * fields of the bound item and then redraws just that row with notifyItemChanged, so convert picks
 * up the new values. setType controls whether avatar taps are reported for rows bound after the
 * call. commentAdapters links row positions to comment adapters, and setUpdateItemComment appends
 * to them.
 */
package com.welverex.majiabao.moment.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.welverex.majiabao.common.bean.MomentsListBean;
import com.welverex.majiabao.utils.DpPxConversion;
import com.welverex.majiabao.utils.SystemUtils;
import com.welverex.majiabao.moment.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MommentsDuiBanAdapter extends BaseQuickAdapter<MomentsListBean.ListBean, BaseViewHolder> {

    /**
     * Keyed by row position, so setUpdateItemComment only reaches an entry whose key equals the
     * position it is given.
     */
    private HashMap<Integer, CommentExmineAdapter> commentAdapters = new LinkedHashMap<>();
    private boolean isUser = false;
    /**
     * At 0, the default, avatar taps raise child-click events; any other value leaves them off for
     * rows bound later.
     */
    private int mType = 0;

    public MommentsDuiBanAdapter() {
        super(R.layout.item_moments_duiban);
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    protected void convert(BaseViewHolder helper, MomentsListBean.ListBean item) {
        RelativeLayout relativeLayout = (RelativeLayout) helper.getView(R.id.rl_content);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
        // The card is half of the screen dimension at index 0, after 30dp is taken off. At 1080 px
        // and a density of 3, this gives (1080 - 90) / 2 = 495 px wide, and integer maths gives
        // 495 * 3 / 2 = 742 px tall.
        layoutParams.width = (SystemUtils.getDeviceWh(mContext)[0] - DpPxConversion.getInstance().dp2px(mContext, 30f)) / 2;
        layoutParams.height = layoutParams.width * 3 / 2;
        relativeLayout.setLayoutParams(layoutParams);

        Glide.with(mContext)
                .load(item.getAvatar())
                .into(((ImageView) helper.getView(R.id.iv_head)));
        helper.setText(R.id.tv_name, item.getNickname());
        helper.setText(R.id.tv_content, item.getContent());
        TextView textView = (TextView) helper.getView(R.id.tv_love);
        helper.addOnClickListener(R.id.tv_love);
        if (mType == 0) {
            helper.addOnClickListener(R.id.iv_head);
        }
        // A positive count shows as the number, for example "5". An empty count, "0" or a negative
        // count shows the 评论 label instead.
        if (!TextUtils.isEmpty(item.getComment_num())) {
            if (Integer.parseInt(item.getComment_num()) > 0) {
                helper.setText(R.id.tv_comments, item.getComment_num());
            } else {
                helper.setText(R.id.tv_comments, "评论");
            }
        } else {
            helper.setText(R.id.tv_comments, "评论");
        }
        ImageView love = (ImageView) helper.getView(R.id.imgV_love);
        // Only "0" counts as not liked, and any other value shows the filled icon. Both branches
        // write the count, so a recycled cell never keeps an old number.
        if (item.getIs_love().equals("0")) {
            love.setImageResource(R.mipmap.icon_moment_un_love_vest);
            textView.setText(item.getLove_count());
        } else {
            love.setImageResource(R.mipmap.icon_moment_love_vest);
            textView.setText(item.getLove_count());
        }

        // Only the first image is loaded. An empty list clears img_head, which a recycled cell
        // may still show another moment's image in.
        if (item.getImgs().size() > 0) {
            Glide.with(mContext)
                    .load(item.getImgs().get(0))
                    .into(((ImageView) helper.getView(R.id.img_head)));
        } else {
            Glide.with(mContext).clear((ImageView) helper.getView(R.id.img_head));
        }

    }

    public void setUser(boolean user) {
        isUser = user;
    }

    public void setType(int type) {
        mType = type;
    }

    @SuppressLint("LongLogTag")
    public void setUpdateItemComment(int position, MomentsListBean.ListBean.CommentBean commentBean) {
        // The Integer key is unboxed before the == comparison, so keys are matched by value.
        for (Map.Entry<Integer, CommentExmineAdapter> entry : commentAdapters.entrySet()) {
            if (entry.getKey() == position) {
                entry.getValue().addData(commentBean);
            }
        }
    }

    public void setClearMap() {
        commentAdapters.clear();
        commentAdapters = null;
    }



    /**
     * The fields are written through momentsAdapter's data, while the redraw goes through this
     * adapter, so position must point at the same item in both.
     */
    public void setIsLoveChange(MommentsDuiBanAdapter momentsAdapter, int position, String is_love, String love_count) {
        momentsAdapter.getData().get(position).setIs_love(is_love);
        momentsAdapter.getData().get(position).setLove_count(love_count);
        notifyItemChanged(position);
    }

    public void setUpdateItemCommentNum(MommentsDuiBanAdapter momentsAdapter, int position) {
        // Increments the stored string count, for example "4" becomes "5", and then rebinds the
        // row so the new number shows.
        int i = Integer.parseInt(momentsAdapter.getData().get(position).getComment_num()) + 1;
        momentsAdapter.getData().get(position).setComment_num(i + "");
        notifyItemChanged(position);
    }

}

/*
 * Fills one item_pond_msg row from each ChatMsgBean; BaseQuickAdapter calls convert every time a
 * row is bound, using the layout id passed to super.
 */
package com.welverex.majiabao.home.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.majiabao.R;
import com.welverex.majiabao.home.bean.ChatMsgBean;

/**
 * A row of chat: the sender's avatar and nickname, the message and its time.
 */
public class PondPhotoAdapter extends BaseQuickAdapter<ChatMsgBean, BaseViewHolder> {
    public PondPhotoAdapter() {
        super(R.layout.item_pond_msg);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChatMsgBean item) {
        // Every view is set on each call because rows are recycled, and Glide drops any image load
        // still pending from the row's earlier item.
        Glide.with(mContext).load(item.getAvatar()).into((ImageView) helper.getView(R.id.img_head));
        helper.setText(R.id.tv_nickname, item.getNickname());
        helper.setText(R.id.tv_message, item.getMessage());
        helper.setText(R.id.tv_time, item.getCreate_at());
    }
}

/*
 * Fills one comment row per CommentBean: the commenter's nickname with a trailing colon, then the
 * comment text, in the comment item layout.
 */
package com.welverex.majiabao.moment.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.BaseQuickAdapter;

import com.welverex.majiabao.common.bean.MomentsListBean;
import com.welverex.majiabao.moment.R;

public class CommentExmineAdapter extends BaseQuickAdapter<MomentsListBean.ListBean.CommentBean, BaseViewHolder> {


    public CommentExmineAdapter() {
        super(R.layout.caise_comment_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, MomentsListBean.ListBean.CommentBean item) {
       // String concatenation means a null nickname renders as "null:".
       helper.setText(R.id.tv_name,item.getNickname()+":");
       helper.setText(R.id.tv_content,item.getContent());
    }
}

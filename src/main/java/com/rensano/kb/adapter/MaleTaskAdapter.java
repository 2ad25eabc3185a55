package com.rensano.kb.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rensano.kb.R;
import com.rensano.kb.bean.TaskV4Bean;

/**
 * A task list of the male task screen: title, description, the points it gives and a go button
 * (blue "去完成" for status "0", "领取" for "1", grey "已领取" after) whose taps reach the item
 * child listener.
 */
public class MaleTaskAdapter extends BaseQuickAdapter<TaskV4Bean, BaseViewHolder> {
    public MaleTaskAdapter() {
        super(R.layout.item_task);
    }

    @Override
    protected void convert(BaseViewHolder helper, TaskV4Bean item) {
        helper.setText(R.id.tv_title, item.getTitle())
                .setText(R.id.tv_desc, item.getDesc())
                .setText(R.id.tv_reward, mContext.getString(R.string.task_reward_integral, item.getReward()));
        if ("0".equals(item.getStatus())) {
            helper.setText(R.id.tv_go, mContext.getString(R.string.task_go)).setBackgroundRes(R.id.tv_go, goBackground());
        } else if ("1".equals(item.getStatus())) {
            helper.setText(R.id.tv_go, mContext.getString(R.string.task_claim)).setBackgroundRes(R.id.tv_go, R.drawable.bg_task_claim);
        } else {
            helper.setText(R.id.tv_go, mContext.getString(R.string.task_claimed)).setBackgroundRes(R.id.tv_go, R.drawable.bg_task_done);
        }
        helper.addOnClickListener(R.id.tv_go);
    }

    /** The go button's look while the task is still to do. */
    protected int goBackground() {
        return R.drawable.bg_task_go_male;
    }
}

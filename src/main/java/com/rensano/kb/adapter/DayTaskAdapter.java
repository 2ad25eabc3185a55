package com.rensano.kb.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rensano.kb.R;
import com.rensano.kb.bean.TaskCenterV3Bean;

/**
 * The daily tasks of the task centre: title, description, the experience it gives and a go
 * button ("去完成" while status is "0", else "已完成") whose taps reach the item child listener.
 */
public class DayTaskAdapter extends BaseQuickAdapter<TaskCenterV3Bean.ListBean, BaseViewHolder> {
    public DayTaskAdapter() {
        super(R.layout.item_task);
    }

    @Override
    protected void convert(BaseViewHolder helper, TaskCenterV3Bean.ListBean item) {
        boolean todo = "0".equals(item.getStatus());
        helper.setText(R.id.tv_title, item.getTitle())
                .setText(R.id.tv_desc, item.getDesc())
                .setText(R.id.tv_reward, mContext.getString(R.string.task_reward_exp, item.getReward()))
                .setText(R.id.tv_go, mContext.getString(todo ? R.string.task_go : R.string.task_done))
                .setBackgroundRes(R.id.tv_go, todo ? R.drawable.bg_task_go : R.drawable.bg_task_done);
        helper.addOnClickListener(R.id.tv_go);
    }
}

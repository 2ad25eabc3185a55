package com.rensano.kb.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rensano.kb.R;
import com.rensano.kb.bean.TaskCenterV3Bean;

/**
 * The welfare tasks (cate 2) of the task centre: title, description, the experience it gives and
 * whether it is done. They have no go button.
 */
public class FlTaskAdapter extends BaseQuickAdapter<TaskCenterV3Bean.ListBean, BaseViewHolder> {
    public FlTaskAdapter() {
        super(R.layout.item_task_fl);
    }

    @Override
    protected void convert(BaseViewHolder helper, TaskCenterV3Bean.ListBean item) {
        boolean todo = "0".equals(item.getStatus());
        helper.setText(R.id.tv_title, item.getTitle())
                .setText(R.id.tv_desc, item.getDesc())
                .setText(R.id.tv_reward, mContext.getString(R.string.task_reward_exp, item.getReward()))
                .setText(R.id.tv_state, mContext.getString(todo ? R.string.task_undone : R.string.task_done))
                .setTextColor(R.id.tv_state, mContext.getResources().getColor(todo ? R.color.mj_color_c999999 : R.color.color_4CAF50));
    }
}

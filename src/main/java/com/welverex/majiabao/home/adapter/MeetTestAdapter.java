/*
 * Shows NearbyBean items as item_meet_test rows and highlights the row whose layout position
 * equals index; setIndex moves the highlight.
 */
package com.welverex.majiabao.home.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.majiabao.R;
import com.welverex.majiabao.home.bean.NearbyBean;

public class MeetTestAdapter extends BaseQuickAdapter<NearbyBean, BaseViewHolder> {
    /**
     * Highlighted position, 0 by default, so the first row starts selected.
     */
    private int index = 0;
    public MeetTestAdapter() {
        super(R.layout.item_meet_test);
    }

    @Override
    protected void convert( BaseViewHolder helper, NearbyBean item) {
        helper.getView(R.id.view_content).setTag(item.getUid());
        if(index==helper.getLayoutPosition()){
            helper.setBackgroundRes(R.id.view_content, R.drawable.bg_meet_dialog_select);
        }else{
            helper.setBackgroundRes(R.id.view_content, R.drawable.bg_meet_dialog_unselect);
        }

    }
    /**
     * notifyDataSetChanged rebinds every row, so the old highlight clears and the new one appears.
     */
    public void setIndex(int position){
        index=position;
        notifyDataSetChanged();
    }
}

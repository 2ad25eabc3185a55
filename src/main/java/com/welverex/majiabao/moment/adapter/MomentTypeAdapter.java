package com.welverex.majiabao.moment.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.BaseQuickAdapter;

import com.welverex.majiabao.moment.R;

import java.util.List;

/**
 * Items are drawable ids. The row at index shows its own drawable; every other row shows
 * unselectedList's drawable at the same position.
 */
public class MomentTypeAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    private  int index=0;
    private  List<Integer> unselectedList;
    public MomentTypeAdapter() {
        super(R.layout.item_yingzheng_vest);
    }
    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        ImageView tvContent = (ImageView) helper.getView(R.id.tv_content);
        if(index == helper.getLayoutPosition()){
            tvContent.setImageResource(item);
        }else{
            // unselectedList must be at least as long as the data, or get() throws. If it is null or
            // empty, unselected rows keep the recycled view's image.
            if (unselectedList != null && unselectedList.size() > 0) {
                tvContent.setImageResource(unselectedList.get(helper.getLayoutPosition()));
            }
        }
    }
    public void setIndex(int index) {
        this.index = index;
        notifyDataSetChanged();
    }
    /**
     * This does not refresh the list. Set it before setIndex or setNewData so the next bind sees
     * it.
     */
    public void setUnselectedList(List<Integer> unselectedList) {
        this.unselectedList = unselectedList;
    }
}

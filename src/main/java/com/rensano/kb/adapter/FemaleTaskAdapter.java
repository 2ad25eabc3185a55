package com.rensano.kb.adapter;

import com.rensano.kb.R;

/**
 * A task list of the female task screen: title, description, the points it gives and a go button
 * (pink "去完成" for status "0", "领取" for "1", grey "已领取" after) whose taps reach the item
 * child listener.
 */
public class FemaleTaskAdapter extends MaleTaskAdapter {
    @Override
    protected int goBackground() {
        return R.drawable.bg_task_go;
    }
}

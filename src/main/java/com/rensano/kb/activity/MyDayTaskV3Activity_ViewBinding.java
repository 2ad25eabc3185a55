/*
 * Binds the activity's view fields for ButterKnife. The constructor looks up each id under source,
 * checks the view's type and assigns the matching field. unbind clears those fields and accepts
 * only one call.
 */
package com.rensano.kb.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensano.kb.R;
import com.common.sns.view.MediumBoldTextView;

public class MyDayTaskV3Activity_ViewBinding implements Unbinder {
    /**
     * Held so that unbind knows which activity to clear. It is nulled on the first unbind.
     */
    private MyDayTaskV3Activity target;

    @UiThread
    public MyDayTaskV3Activity_ViewBinding(MyDayTaskV3Activity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException, quoting the field description, when
        // the id is missing or the view is not of the given class. Fields assigned before the
        // failing lookup keep their views.
        target.imgBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'imgBack'", ImageView.class);
        target.recyclerViewNew = Utils.findRequiredViewAsType(source, R.id.recyclerView_new, "field 'recyclerViewNew'", RecyclerView.class);
        target.recyclerViewDay = Utils.findRequiredViewAsType(source, R.id.recyclerView_day, "field 'recyclerViewDay'", RecyclerView.class);
        target.recyclerViewFl = Utils.findRequiredViewAsType(source, R.id.recyclerView_day_fl, "field 'recyclerViewFl'", RecyclerView.class);
        target.progress_level = Utils.findRequiredViewAsType(source, R.id.progress_level, "field 'progress_level'", ProgressBar.class);
        target.tv_level_hint = Utils.findRequiredViewAsType(source, R.id.tv_level_hint, "field 'tv_level_hint'", MediumBoldTextView.class);
        target.iv_mine_level = Utils.findRequiredViewAsType(source, R.id.iv_mine_level, "field 'iv_mine_level'", ImageView.class);
        target.tv_level = Utils.findRequiredViewAsType(source, R.id.tv_level, "field 'tv_level'", TextView.class);
        target.iv_mine_next_level = Utils.findRequiredViewAsType(source, R.id.iv_mine_next_level, "field 'iv_mine_next_level'", ImageView.class);
        target.tv_exp = Utils.findRequiredViewAsType(source, R.id.tv_exp, "field 'tv_exp'", TextView.class);
        target.rl_progress = Utils.findRequiredViewAsType(source, R.id.rl_progress, "field 'rl_progress'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MyDayTaskV3Activity target = this.target;
        // A second unbind throws, because the first one already nulled target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // This is cleared before the fields, so the guard above also trips on any later call.
        this.target = null;

        // After unbind, the activity's view fields are null, so nothing in the activity may use
        // them from then on.
        target.imgBack = null;
        target.recyclerViewNew = null;
        target.recyclerViewDay = null;
        target.recyclerViewFl = null;
        target.progress_level = null;
        target.tv_level_hint = null;
        target.iv_mine_level = null;
        target.tv_level = null;
        target.iv_mine_next_level = null;
        target.tv_exp = null;
        target.rl_progress = null;
    }
}

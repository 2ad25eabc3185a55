/*
 * Binds the activity's view fields to views found by id under the given root, and clears them
 * again on unbind. The constructor looks up each of the ten fields, requiring every id to be
 * present with the stated type. unbind may run only once, because a second call throws.
 */
package com.rensano.kb.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.common.sns.view.MediumBoldTextView;
import com.rensano.kb.R;
import com.welverex.majiabao.view.NoAutoSlideScrollView;

public class MyDayTaskV4Activity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value afterwards marks the bindings as cleared.
   */
  private MyDayTaskV4Activity target;

  @UiThread
  public MyDayTaskV4Activity_ViewBinding(MyDayTaskV4Activity target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the layout lacks the id or the view has
    // another type.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.tvTitleName = Utils.findRequiredViewAsType(source, R.id.tv_title_name, "field 'tvTitleName'", MediumBoldTextView.class);
    target.tvSigninNums = Utils.findRequiredViewAsType(source, R.id.tv_signin_nums, "field 'tvSigninNums'", MediumBoldTextView.class);
    target.tvSignin = Utils.findRequiredViewAsType(source, R.id.tv_signin, "field 'tvSignin'", TextView.class);
    target.llSigninTop = Utils.findRequiredViewAsType(source, R.id.ll_signin_top, "field 'llSigninTop'", LinearLayout.class);
    target.rcySignin = Utils.findRequiredViewAsType(source, R.id.rcy_signin, "field 'rcySignin'", RecyclerView.class);
    target.rllySignin = Utils.findRequiredViewAsType(source, R.id.rlly_signin, "field 'rllySignin'", RelativeLayout.class);
    target.recyclerViewNew = Utils.findRequiredViewAsType(source, R.id.recyclerView_new, "field 'recyclerViewNew'", RecyclerView.class);
    target.recyclerViewDay = Utils.findRequiredViewAsType(source, R.id.recyclerView_day, "field 'recyclerViewDay'", RecyclerView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", NoAutoSlideScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyDayTaskV4Activity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a repeated unbind hits the check above.
    this.target = null;

    // Nulling each field drops the activity's references to the views of the released layout.
    target.ivBack = null;
    target.tvTitleName = null;
    target.tvSigninNums = null;
    target.tvSignin = null;
    target.llSigninTop = null;
    target.rcySignin = null;
    target.rllySignin = null;
    target.recyclerViewNew = null;
    target.recyclerViewDay = null;
    target.scrollView = null;
  }
}

/*
 * Binds RuleGameDialog's views. It finds the close icon and the two text views inside the dialog
 * window's decor view and stores them in the dialog's fields. It routes clicks on the close icon
 * to onViewClicked. unbind clears the fields and the click listener, and it throws if called a
 * second time.
 */
package com.welverex.sns.game.data.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welverex.sns.R;

public class RuleGameDialog_ViewBinding implements Unbinder {
  private RuleGameDialog target;

  /**
   * Kept so unbind can detach the click listener from the close icon.
   */
  private View view2131232410;

  @UiThread
  public RuleGameDialog_ViewBinding(RuleGameDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RuleGameDialog_ViewBinding(final RuleGameDialog target, View source) {
    this.target = target;

    View view;
    // The close view is looked up once and used for both the tvClose field and the click handler.
    view = Utils.findRequiredView(source, R.id.tv_close, "field 'tvClose' and method 'onViewClicked'");
    target.tvClose = Utils.castView(view, R.id.tv_close, "field 'tvClose'", ImageView.class);
    view2131232410 = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so dismiss is not triggered twice by
    // one tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.tvGameHints = Utils.findRequiredViewAsType(source, R.id.tv_game_hints, "field 'tvGameHints'", TextView.class);
    target.tvGameRule = Utils.findRequiredViewAsType(source, R.id.tv_game_rule, "field 'tvGameRule'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RuleGameDialog target = this.target;
    // Guards against a second unbind; target is cleared to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvClose = null;
    target.tvGameHints = null;
    target.tvGameRule = null;

    view2131232410.setOnClickListener(null);
    view2131232410 = null;
  }
}

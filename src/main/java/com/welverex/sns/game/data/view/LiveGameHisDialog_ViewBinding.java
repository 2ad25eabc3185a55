/*
 * Binds LiveGameHisDialog's views. It finds the close button and the list inside the dialog
 * window's decor view and stores them in the dialog's fields. It routes clicks on the close button
 * to onCancle. unbind clears those fields and detaches the click listener, and it can run only
 * once.
 */
package com.welverex.sns.game.data.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welverex.sns.R;

public class LiveGameHisDialog_ViewBinding implements Unbinder {
  private LiveGameHisDialog target;

  /**
   * Kept so unbind can remove the click listener from the close button.
   */
  private View view2131231430;

  @UiThread
  public LiveGameHisDialog_ViewBinding(LiveGameHisDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LiveGameHisDialog_ViewBinding(final LiveGameHisDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from the layout; the description text names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.live_game_history_close, "field 'liveGameHistoryClose' and method 'onCancle'");
    target.liveGameHistoryClose = Utils.castView(view, R.id.live_game_history_close, "field 'liveGameHistoryClose'", ImageView.class);
    view2131231430 = view;
    // DebouncingOnClickListener drops repeated clicks that arrive in quick succession, so onCancle
    // is not fired twice by one tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancle();
      }
    });
    target.liveGameHistoryContent = Utils.findRequiredViewAsType(source, R.id.live_game_history_content, "field 'liveGameHistoryContent'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveGameHisDialog target = this.target;
    // A second call to unbind throws, because target is set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.liveGameHistoryClose = null;
    target.liveGameHistoryContent = null;

    view2131231430.setOnClickListener(null);
    view2131231430 = null;
  }
}

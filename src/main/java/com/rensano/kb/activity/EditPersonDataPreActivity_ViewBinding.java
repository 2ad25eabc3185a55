/*
 * Connects each view field of EditPersonDataPreActivity to the view with the matching id inside a
 * source view, and clears those fields again on unbind. The constructor does all lookups at once,
 * and unbind may run only once per binding.
 */
package com.rensano.kb.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensano.kb.R;
import com.welverex.majiabao.view.CircleImageView;

public class EditPersonDataPreActivity_ViewBinding implements Unbinder {
  private EditPersonDataPreActivity target;

  @UiThread
  public EditPersonDataPreActivity_ViewBinding(EditPersonDataPreActivity target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing or the view has a different type. The quoted field
    // name is used in that error message.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.tvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickname'", TextView.class);
    target.tvBirthday = Utils.findRequiredViewAsType(source, R.id.tv_birthday, "field 'tvBirthday'", TextView.class);
    target.tvHobby = Utils.findRequiredViewAsType(source, R.id.tv_hobby, "field 'tvHobby'", TextView.class);
    target.tvOk = Utils.findRequiredViewAsType(source, R.id.tv_ok, "field 'tvOk'", TextView.class);
    target.imgVAvator = Utils.findRequiredViewAsType(source, R.id.imgV_avator, "field 'imgVAvator'", CircleImageView.class);
    target.imgVSexMan = Utils.findRequiredViewAsType(source, R.id.imgV_sex_man, "field 'imgVSexMan'", ImageView.class);
    target.imgVSexWomen = Utils.findRequiredViewAsType(source, R.id.imgV_sex_women, "field 'imgVSexWomen'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditPersonDataPreActivity target = this.target;
    // The target is cleared before the fields are nulled, so a second unbind call is detected and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views after unbinding.
    target.ivBack = null;
    target.tvNickname = null;
    target.tvBirthday = null;
    target.tvHobby = null;
    target.tvOk = null;
    target.imgVAvator = null;
    target.imgVSexMan = null;
    target.imgVSexWomen = null;
  }
}

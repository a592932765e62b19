/*
 * Implements ButterKnife's Unbinder for NewUserFragment. The constructor finds seven views by id
 * in the inflated layout: the enter, register, support, privacy and terms text views, the
 * subscribe button and the free-trial message. It assigns each of them to the matching fragment
 * field. A lookup throws when a view is missing or has another type. unbind sets all seven fields
 * to null and can be called only once.
 */
package com.elnetro.osmitalia.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnetro.osmitalia.R;

public class NewUserFragment_ViewBinding implements Unbinder {
  private NewUserFragment target;

  public NewUserFragment_ViewBinding(NewUserFragment target, View source) {
    this.target = target;

    // The quoted field name is included in the exception that is thrown when this id is missing or
    // is not a TextView.
    target.mTvEnter = Utils.findRequiredViewAsType(source, R.id.tv_account_enter, "field 'mTvEnter'", TextView.class);
    target.mTvRegister = Utils.findRequiredViewAsType(source, R.id.tv_account_register, "field 'mTvRegister'", TextView.class);
    target.mTvSupport = Utils.findRequiredViewAsType(source, R.id.tv_account_support, "field 'mTvSupport'", TextView.class);
    target.mTvPrivacy = Utils.findRequiredViewAsType(source, R.id.tv_account_privacy, "field 'mTvPrivacy'", TextView.class);
    target.mTvTermsConditions = Utils.findRequiredViewAsType(source, R.id.tv_account_terms_conditions, "field 'mTvTermsConditions'", TextView.class);
    target.mBtnSubscribe = Utils.findRequiredViewAsType(source, R.id.btn_account_new_user_subscribe, "field 'mBtnSubscribe'", Button.class);
    target.mTvFreeTrialMsg = Utils.findRequiredViewAsType(source, R.id.tv_account_new_user_free_trial_msg, "field 'mTvFreeTrialMsg'", TextView.class);
  }

  @Override
  public void unbind() {
    NewUserFragment target = this.target;
    // target is cleared on the first call, so a second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvEnter = null;
    target.mTvRegister = null;
    target.mTvSupport = null;
    target.mTvPrivacy = null;
    target.mTvTermsConditions = null;
    target.mBtnSubscribe = null;
    target.mTvFreeTrialMsg = null;
  }
}

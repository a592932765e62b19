/*
 * Binds SubscriptionTypeFragment's recycler view and its two step buttons: the constructor looks
 * each id up in the inflated layout and assigns the field, and unbind clears them.
 * Utils.findRequiredViewAsType fails when an id is missing or has another type, and unbind throws
 * IllegalStateException if called a second time.
 */
package com.elnetro.osmitalia.fragments;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnetro.osmitalia.R;

public class SubscriptionTypeFragment_ViewBinding implements Unbinder {
  private SubscriptionTypeFragment target;

  public SubscriptionTypeFragment_ViewBinding(SubscriptionTypeFragment target, View source) {
    this.target = target;

    target.mRVSubscription = Utils.findRequiredViewAsType(source, R.id.rv_subscription_type, "field 'mRVSubscription'", RecyclerView.class);
    target.mBtnSaveSubNextStep = Utils.findRequiredViewAsType(source, R.id.btn_save_sub_next_step, "field 'mBtnSaveSubNextStep'", Button.class);
    target.mBtnSaveSubPreviousStep = Utils.findRequiredViewAsType(source, R.id.btn_save_sub_previous_step, "field 'mBtnSaveSubPreviousStep'", Button.class);
  }

  @Override
  public void unbind() {
    SubscriptionTypeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRVSubscription = null;
    target.mBtnSaveSubNextStep = null;
    target.mBtnSaveSubPreviousStep = null;
  }
}

/*
 * Copies the six views of the order summary layout into OverviewOrderFragment's fields and sets
 * them back to null on unbind; ButterKnife.bind creates it with the inflated view.
 */
package com.elnetro.osmitalia.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnetro.osmitalia.R;

public class OverviewOrderFragment_ViewBinding implements Unbinder {
  private OverviewOrderFragment target;

  /**
   * Each lookup throws, naming the field, if the id is missing or the view has another class;
   * mPrivacyPolicy must be a CheckBox because the fragment reads isChecked.
   */
  public OverviewOrderFragment_ViewBinding(OverviewOrderFragment target, View source) {
    this.target = target;

    target.mTextAmount = Utils.findRequiredViewAsType(source, R.id.text_overview_order_amount, "field 'mTextAmount'", TextView.class);
    target.mTextSubPeriod = Utils.findRequiredViewAsType(source, R.id.text_overview_order_period, "field 'mTextSubPeriod'", TextView.class);
    target.mTextPaymentMethod = Utils.findRequiredViewAsType(source, R.id.text_overview_order_payment_method, "field 'mTextPaymentMethod'", TextView.class);
    target.mBtnSaveOrder = Utils.findRequiredViewAsType(source, R.id.btn_overview_order_save_next, "field 'mBtnSaveOrder'", Button.class);
    target.mBtnGoBack = Utils.findRequiredViewAsType(source, R.id.btn_save_overview_order_previous_step, "field 'mBtnGoBack'", Button.class);
    target.mPrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.check_privacy_policy, "field 'mPrivacyPolicy'", CheckBox.class);
  }

  @Override
  public void unbind() {
    OverviewOrderFragment target = this.target;
    // Nulling target first means a second unbind call throws rather than clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextAmount = null;
    target.mTextSubPeriod = null;
    target.mTextPaymentMethod = null;
    target.mBtnSaveOrder = null;
    target.mBtnGoBack = null;
    target.mPrivacyPolicy = null;
  }
}

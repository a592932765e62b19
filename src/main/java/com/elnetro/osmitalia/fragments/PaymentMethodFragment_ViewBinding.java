/*
 * Binds PaymentMethodFragment's list and two buttons from the inflated view by ID and type,
 * failing with an error that names the field if one is missing or of another type. unbind clears
 * those fields again and may be called only once.
 */
package com.elnetro.osmitalia.fragments;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnetro.osmitalia.R;

public class PaymentMethodFragment_ViewBinding implements Unbinder {
  private PaymentMethodFragment target;

  @UiThread
  public PaymentMethodFragment_ViewBinding(PaymentMethodFragment target, View source) {
    this.target = target;

    target.mRVPaymentModel = Utils.findRequiredViewAsType(source, R.id.rv_payment_method, "field 'mRVPaymentModel'", RecyclerView.class);
    target.mBtnSave = Utils.findRequiredViewAsType(source, R.id.btn_save_payment_method_next_step, "field 'mBtnSave'", Button.class);
    target.mBtnGoBack = Utils.findRequiredViewAsType(source, R.id.btn_save_pay_method_previous_step, "field 'mBtnGoBack'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentMethodFragment target = this.target;
    // A second unbind call fails here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRVPaymentModel = null;
    target.mBtnSave = null;
    target.mBtnGoBack = null;
  }
}

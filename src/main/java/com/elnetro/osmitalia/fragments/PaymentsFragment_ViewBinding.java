/*
 * Binds PaymentsFragment's three text views, subscribe button and refresh layout from the inflated
 * view by ID and type. A missing view, or one of another type, fails with an error naming the
 * field. unbind nulls the same five fields and releases the target, and a second call throws
 * IllegalStateException because the target is already gone.
 */
package com.elnetro.osmitalia.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnetro.osmitalia.R;

public class PaymentsFragment_ViewBinding implements Unbinder {
  private PaymentsFragment target;

  @UiThread
  public PaymentsFragment_ViewBinding(PaymentsFragment target, View source) {
    this.target = target;

    target.mTextSubType = Utils.findRequiredViewAsType(source, R.id.tv_payments_sub_type, "field 'mTextSubType'", TextView.class);
    target.mTextPaymentType = Utils.findRequiredViewAsType(source, R.id.tv_payments_payment_type, "field 'mTextPaymentType'", TextView.class);
    target.mTextExpirationDate = Utils.findRequiredViewAsType(source, R.id.tv_payments_expiration_date, "field 'mTextExpirationDate'", TextView.class);
    target.mBtnSubscribe = Utils.findRequiredViewAsType(source, R.id.btn_payment_renew, "field 'mBtnSubscribe'", Button.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_payments, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentsFragment target = this.target;
    // A null target marks the bindings as released, and that is what a repeated call detects.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextSubType = null;
    target.mTextPaymentType = null;
    target.mTextExpirationDate = null;
    target.mBtnSubscribe = null;
    target.mRefreshLayout = null;
  }
}

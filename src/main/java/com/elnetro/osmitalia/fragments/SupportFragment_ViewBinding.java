/*
 * Binds SupportFragment's form views: name, email, phone and request each have a text field and
 * the TextInputLayout that shows its error, plus the send button and the back row. The constructor
 * finds each id in the inflated layout and assigns it to the fragment field of the same role.
 * unbind sets the same fields back to null so the fragment no longer refers to the old view tree.
 */
package com.elnetro.osmitalia.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnetro.osmitalia.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class SupportFragment_ViewBinding implements Unbinder {
  private SupportFragment target;

  public SupportFragment_ViewBinding(SupportFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails at bind time, naming the field in its message, if an id is
    // absent or its view is of another class.
    target.mEtFullName = Utils.findRequiredViewAsType(source, R.id.et_account_support_full_name, "field 'mEtFullName'", TextInputEditText.class);
    target.mTxtFullName = Utils.findRequiredViewAsType(source, R.id.text_input_layout_support_full_name, "field 'mTxtFullName'", TextInputLayout.class);
    target.mEtEmail = Utils.findRequiredViewAsType(source, R.id.et_account_user_support_email, "field 'mEtEmail'", TextInputEditText.class);
    target.mTxtEmail = Utils.findRequiredViewAsType(source, R.id.text_input_layout_support_email, "field 'mTxtEmail'", TextInputLayout.class);
    target.mEtPhone = Utils.findRequiredViewAsType(source, R.id.et_account_user_support_phone, "field 'mEtPhone'", TextInputEditText.class);
    target.mTxtPhone = Utils.findRequiredViewAsType(source, R.id.text_input_layout_support_phone, "field 'mTxtPhone'", TextInputLayout.class);
    target.mEtRequest = Utils.findRequiredViewAsType(source, R.id.et_account_user_support_request, "field 'mEtRequest'", TextInputEditText.class);
    target.mTxtRequest = Utils.findRequiredViewAsType(source, R.id.text_input_layout_support_request, "field 'mTxtRequest'", TextInputLayout.class);
    target.mBtnSendRequest = Utils.findRequiredViewAsType(source, R.id.btn_account_support_send_request, "field 'mBtnSendRequest'", Button.class);
    target.mRelativeGoBack = Utils.findRequiredViewAsType(source, R.id.layout_go_back_support, "field 'mRelativeGoBack'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SupportFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are cleared, which makes the double-unbind
    // check above work.
    this.target = null;

    target.mEtFullName = null;
    target.mTxtFullName = null;
    target.mEtEmail = null;
    target.mTxtEmail = null;
    target.mEtPhone = null;
    target.mTxtPhone = null;
    target.mEtRequest = null;
    target.mTxtRequest = null;
    target.mBtnSendRequest = null;
    target.mRelativeGoBack = null;
  }
}

/*
 * Connects LoginFragment's seven annotated fields to the inflated layout. The constructor looks up
 * each view by id, checks its type and assigns the matching field, and a missing or mistyped view
 * fails with the quoted field name. unbind sets those fields back to null and drops the fragment
 * reference, so a second call throws IllegalStateException.
 */
package com.elnetro.osmitalia.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnetro.osmitalia.R;
import com.google.android.material.textfield.TextInputEditText;

public class LoginFragment_ViewBinding implements Unbinder {
  private LoginFragment target;

  @UiThread
  public LoginFragment_ViewBinding(LoginFragment target, View source) {
    this.target = target;

    // Each class given here must match the field's declared type: EditText for the email field and
    // TextInputEditText for the password field.
    target.forgot_pass = Utils.findRequiredViewAsType(source, R.id.et_account_pass_forgot, "field 'forgot_pass'", TextView.class);
    target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btn_account_login, "field 'btnLogin'", Button.class);
    target.editTextPassword = Utils.findRequiredViewAsType(source, R.id.et_account_user_password, "field 'editTextPassword'", TextInputEditText.class);
    target.editTextUsername = Utils.findRequiredViewAsType(source, R.id.et_account_user_email, "field 'editTextUsername'", EditText.class);
    target.mTvSupport = Utils.findRequiredViewAsType(source, R.id.tv_account_support, "field 'mTvSupport'", TextView.class);
    target.mTvPrivacy = Utils.findRequiredViewAsType(source, R.id.tv_account_privacy, "field 'mTvPrivacy'", TextView.class);
    target.mTvTermsConditions = Utils.findRequiredViewAsType(source, R.id.tv_account_terms_conditions, "field 'mTvTermsConditions'", TextView.class);
  }

  @Override
  public void unbind() {
    LoginFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before nulling the fields is what makes unbind usable only once.
    this.target = null;

    target.forgot_pass = null;
    target.btnLogin = null;
    target.editTextPassword = null;
    target.editTextUsername = null;
    target.mTvSupport = null;
    target.mTvPrivacy = null;
    target.mTvTermsConditions = null;
  }
}

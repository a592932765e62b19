/*
 * Binds the eight views of the access-data edit layout to fields of an EditAccessDataFragment and
 * later releases them. The constructor looks up each view by resource id in the given root and
 * stores it, cast to its declared type, in the matching fragment field. unbind nulls the same
 * fields and drops the fragment reference, so each binding can be unbound only once.
 */
package com.elnetro.osmitalia.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnetro.osmitalia.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class EditAccessDataFragment_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind; null marks a binding that was already cleared.
   */
  private EditAccessDataFragment target;

  /**
   * Each lookup is required: findRequiredViewAsType fails at once if the id is absent under source
   * or the view has another type, and names the field in its message.
   */
  @UiThread
  public EditAccessDataFragment_ViewBinding(EditAccessDataFragment target, View source) {
    this.target = target;

    target.mTxtEmail = Utils.findRequiredViewAsType(source, R.id.text_input_layout_email_edit, "field 'mTxtEmail'", TextInputLayout.class);
    target.mTxtPassword = Utils.findRequiredViewAsType(source, R.id.text_input_layout_new_password, "field 'mTxtPassword'", TextInputLayout.class);
    target.mTxtConfermaPassword = Utils.findRequiredViewAsType(source, R.id.text_input_layout_conf_new_password, "field 'mTxtConfermaPassword'", TextInputLayout.class);
    target.mEtEmail = Utils.findRequiredViewAsType(source, R.id.et_account_user_email_edit, "field 'mEtEmail'", TextInputEditText.class);
    target.mEtPass = Utils.findRequiredViewAsType(source, R.id.et_account_user_new_password, "field 'mEtPass'", TextInputEditText.class);
    target.mEtConfPass = Utils.findRequiredViewAsType(source, R.id.et_account_user_confirm_new_password, "field 'mEtConfPass'", TextInputEditText.class);
    target.mBtnSaveChanges = Utils.findRequiredViewAsType(source, R.id.btn_account_edit_access_data, "field 'mBtnSaveChanges'", Button.class);
    target.mRelativeGoBack = Utils.findRequiredViewAsType(source, R.id.layout_go_back_edit_access_data, "field 'mRelativeGoBack'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The reference is copied to a local so the field can be nulled first; a second call then sees
    // null and throws.
    EditAccessDataFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTxtEmail = null;
    target.mTxtPassword = null;
    target.mTxtConfermaPassword = null;
    target.mEtEmail = null;
    target.mEtPass = null;
    target.mEtConfPass = null;
    target.mBtnSaveChanges = null;
    target.mRelativeGoBack = null;
  }
}

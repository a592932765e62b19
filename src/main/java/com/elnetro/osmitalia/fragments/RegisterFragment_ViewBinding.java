/*
 * Wires the registration screen's views into a RegisterFragment and later releases them. The
 * constructor looks up each view by resource id inside the given root view and assigns it straight
 * to a field of the fragment, so those fields must stay non-private and the layout must contain
 * every id. unbind reverses this once: it clears the stored target first, then nulls each field so
 * the fragment no longer holds the destroyed view tree.
 */
package com.elnetro.osmitalia.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.graphics.CustomTextInputLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import de.hdodenhof.circleimageview.CircleImageView;

public class RegisterFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. It becomes null after unbind, which is how a repeated unbind is
   * detected.
   */
  private RegisterFragment target;

  /**
   * source is the root view to search. Lookups run in order, and the first missing id stops
   * construction with an exception, leaving the fields assigned before it already set.
   */
  public RegisterFragment_ViewBinding(RegisterFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an IllegalStateException naming the quoted field when the id
    // is absent or the view is not of the given class. A layout change therefore fails here rather
    // than showing up later as a null field.
    target.mImageAddProfileImg = Utils.findRequiredViewAsType(source, R.id.image_account_user_add_profile, "field 'mImageAddProfileImg'", CircleImageView.class);
    target.mLinearRoot = Utils.findRequiredViewAsType(source, R.id.linear_root_registration, "field 'mLinearRoot'", LinearLayout.class);
    target.mEtEmail = Utils.findRequiredViewAsType(source, R.id.et_account_user_email, "field 'mEtEmail'", TextInputEditText.class);
    target.mEtPass = Utils.findRequiredViewAsType(source, R.id.et_account_user_password, "field 'mEtPass'", TextInputEditText.class);
    target.mEtConfPass = Utils.findRequiredViewAsType(source, R.id.et_account_user_confirm_password, "field 'mEtConfPass'", TextInputEditText.class);
    target.mEtName = Utils.findRequiredViewAsType(source, R.id.et_account_user_name, "field 'mEtName'", TextInputEditText.class);
    target.mEtSurname = Utils.findRequiredViewAsType(source, R.id.et_account_user_surname, "field 'mEtSurname'", TextInputEditText.class);
    target.mEtTelephone = Utils.findRequiredViewAsType(source, R.id.et_account_user_telephone, "field 'mEtTelephone'", TextInputEditText.class);
    target.mEtCompany = Utils.findRequiredViewAsType(source, R.id.et_account_user_company, "field 'mEtCompany'", TextInputEditText.class);
    target.mEtCompanyRole = Utils.findRequiredViewAsType(source, R.id.et_account_user_company_role, "field 'mEtCompanyRole'", TextInputEditText.class);
    target.mBtnRegister = Utils.findRequiredViewAsType(source, R.id.btn_account_register, "field 'mBtnRegister'", Button.class);
    target.mTxtCompany = Utils.findRequiredViewAsType(source, R.id.text_input_layout_company, "field 'mTxtCompany'", TextInputLayout.class);
    target.mTxtCompanyRole = Utils.findRequiredViewAsType(source, R.id.text_input_layout_company_role, "field 'mTxtCompanyRole'", TextInputLayout.class);
    target.mTxtEmail = Utils.findRequiredViewAsType(source, R.id.text_input_layout_email, "field 'mTxtEmail'", TextInputLayout.class);
    target.mTxtPassword = Utils.findRequiredViewAsType(source, R.id.text_input_layout_password, "field 'mTxtPassword'", TextInputLayout.class);
    target.mTxtConfermaPassword = Utils.findRequiredViewAsType(source, R.id.text_input_layout_conf_password, "field 'mTxtConfermaPassword'", TextInputLayout.class);
    target.mTxtName = Utils.findRequiredViewAsType(source, R.id.text_input_layout_name, "field 'mTxtName'", TextInputLayout.class);
    // Unlike the other input wrappers, the surname one is checked against CustomTextInputLayout,
    // so the layout must use that class for this id.
    target.mTxtSurname = Utils.findRequiredViewAsType(source, R.id.text_input_layout_surname, "field 'mTxtSurname'", CustomTextInputLayout.class);
    target.mTxtTelephone = Utils.findRequiredViewAsType(source, R.id.text_input_layout_telephone, "field 'mTxtTelephone'", TextInputLayout.class);
    target.mPrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.check_privacy_policy_register, "field 'mPrivacyPolicy'", CheckBox.class);
    // The three consent checkboxes below are found only by their numbered ids, check_3_1 to
    // check_3_3.
    target.adempimenti = Utils.findRequiredViewAsType(source, R.id.check_3_1, "field 'adempimenti'", CheckBox.class);
    target.log = Utils.findRequiredViewAsType(source, R.id.check_3_2, "field 'log'", CheckBox.class);
    target.comunicazioni = Utils.findRequiredViewAsType(source, R.id.check_3_3, "field 'comunicazioni'", CheckBox.class);
  }

  @Override
  public void unbind() {
    RegisterFragment target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so this binding cannot unbind the fragment again
    // even if a later step fails.
    this.target = null;

    // Nulling every field drops the fragment's references to the view hierarchy, so code running
    // after unbind must not touch these fields.
    target.mImageAddProfileImg = null;
    target.mLinearRoot = null;
    target.mEtEmail = null;
    target.mEtPass = null;
    target.mEtConfPass = null;
    target.mEtName = null;
    target.mEtSurname = null;
    target.mEtTelephone = null;
    target.mEtCompany = null;
    target.mEtCompanyRole = null;
    target.mBtnRegister = null;
    target.mTxtCompany = null;
    target.mTxtCompanyRole = null;
    target.mTxtEmail = null;
    target.mTxtPassword = null;
    target.mTxtConfermaPassword = null;
    target.mTxtName = null;
    target.mTxtSurname = null;
    target.mTxtTelephone = null;
    target.mPrivacyPolicy = null;
    target.adempimenti = null;
    target.log = null;
    target.comunicazioni = null;
  }
}

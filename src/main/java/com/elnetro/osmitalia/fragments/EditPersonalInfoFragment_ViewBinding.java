/*
 * Connects EditPersonalInfoFragment to its layout by copying fifteen views from a root view into
 * the fragment's fields, and undoes that on unbind. The constructor has to run on an inflated
 * layout, since every view is looked up by resource id under source. unbind nulls each field it
 * set and the stored fragment reference, so the fragment holds no views afterwards. A binding can
 * be unbound only once.
 */
package com.elnetro.osmitalia.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.graphics.CustomTextInputLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import de.hdodenhof.circleimageview.CircleImageView;

public class EditPersonalInfoFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks a binding that was already cleared.
   */
  private EditPersonalInfoFragment target;

  /**
   * Any id missing under source, or a view of another class, makes findRequiredViewAsType fail at
   * once and name the field from the description, instead of leaving a null field.
   */
  @UiThread
  public EditPersonalInfoFragment_ViewBinding(EditPersonalInfoFragment target, View source) {
    this.target = target;

    target.mImageAddProfileImg = Utils.findRequiredViewAsType(source, R.id.image_account_user_add_profile_edit, "field 'mImageAddProfileImg'", CircleImageView.class);
    target.mEtName = Utils.findRequiredViewAsType(source, R.id.et_account_user_name_edit, "field 'mEtName'", TextInputEditText.class);
    target.mEtSurname = Utils.findRequiredViewAsType(source, R.id.et_account_user_surname_edit, "field 'mEtSurname'", TextInputEditText.class);
    target.mEtTelephone = Utils.findRequiredViewAsType(source, R.id.et_account_user_telephone_edit, "field 'mEtTelephone'", TextInputEditText.class);
    target.mEtCompany = Utils.findRequiredViewAsType(source, R.id.et_account_user_company_edit, "field 'mEtCompany'", TextInputEditText.class);
    target.mEtCompanyRole = Utils.findRequiredViewAsType(source, R.id.et_account_user_company_role_edit, "field 'mEtCompanyRole'", TextInputEditText.class);
    target.mBtnConfirmEdit = Utils.findRequiredViewAsType(source, R.id.btn_account_edit_info, "field 'mBtnConfirmEdit'", Button.class);
    target.mTxtName = Utils.findRequiredViewAsType(source, R.id.text_input_layout_name_edit, "field 'mTxtName'", TextInputLayout.class);
    // The surname layout is cast to CustomTextInputLayout, so the layout must declare that class
    // for this id.
    target.mTxtSurname = Utils.findRequiredViewAsType(source, R.id.text_input_layout_surname_edit, "field 'mTxtSurname'", CustomTextInputLayout.class);
    target.mTxtTelephone = Utils.findRequiredViewAsType(source, R.id.text_input_layout_telephone_edit, "field 'mTxtTelephone'", TextInputLayout.class);
    target.mRelativeGoBack = Utils.findRequiredViewAsType(source, R.id.layout_go_back_edit_personal_data, "field 'mRelativeGoBack'", RelativeLayout.class);
    // The four consent checkboxes are filled here; the fragment adds listeners and text spans to
    // them only after this constructor has run.
    target.mPrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.check_privacy_policy, "field 'mPrivacyPolicy'", CheckBox.class);
    target.adempimenti = Utils.findRequiredViewAsType(source, R.id.check_3_1, "field 'adempimenti'", CheckBox.class);
    target.log = Utils.findRequiredViewAsType(source, R.id.check_3_2, "field 'log'", CheckBox.class);
    target.comunicazioni = Utils.findRequiredViewAsType(source, R.id.check_3_3, "field 'comunicazioni'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditPersonalInfoFragment target = this.target;
    // A null target means unbind already ran, so throwing keeps a second call from passing
    // unnoticed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageAddProfileImg = null;
    target.mEtName = null;
    target.mEtSurname = null;
    target.mEtTelephone = null;
    target.mEtCompany = null;
    target.mEtCompanyRole = null;
    target.mBtnConfirmEdit = null;
    target.mTxtName = null;
    target.mTxtSurname = null;
    target.mTxtTelephone = null;
    target.mRelativeGoBack = null;
    target.mPrivacyPolicy = null;
    target.adempimenti = null;
    target.log = null;
    target.comunicazioni = null;
  }
}

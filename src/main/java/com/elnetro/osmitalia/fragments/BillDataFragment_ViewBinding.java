/*
 * Binds the billing form of BillDataFragment: edit texts and their input layouts for a private
 * person, for a company and for fields both share, plus a nation spinner, a private-or-company
 * radio group, the three layouts that group the fields and a save button. The constructor looks up
 * each view by ID and assigns it to the fragment's field. unbind nulls every one of them and can
 * run only once.
 */
package com.elnetro.osmitalia.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.graphics.CustomTextInputLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class BillDataFragment_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind; null afterwards marks the bindings as cleared.
   */
  private BillDataFragment target;

  /**
   * Every lookup is required: if any ID is missing from the layout or names a view of another
   * class, construction stops with an exception naming the field, so the layout and these field
   * types must change together.
   */
  public BillDataFragment_ViewBinding(BillDataFragment target, View source) {
    this.target = target;

    // Private-person inputs: name, surname and CF edit texts, followed by their input layouts.
    target.mEtPrivateName = Utils.findRequiredViewAsType(source, R.id.et_account_bill_private_name, "field 'mEtPrivateName'", TextInputEditText.class);
    target.mEtPrivateSurname = Utils.findRequiredViewAsType(source, R.id.et_account_bill_private_surname, "field 'mEtPrivateSurname'", TextInputEditText.class);
    target.mEtPrivateCF = Utils.findRequiredViewAsType(source, R.id.et_account_bill_private_CF, "field 'mEtPrivateCF'", TextInputEditText.class);
    target.mTxtPrivateName = Utils.findRequiredViewAsType(source, R.id.txt_layout_account_bill_private_name, "field 'mTxtPrivateName'", TextInputLayout.class);
    // The surname layout is a CustomTextInputLayout while the name and CF layouts are plain
    // TextInputLayouts; the fragment's field must accept the class given here.
    target.mTxtPrivateSurname = Utils.findRequiredViewAsType(source, R.id.txt_layout_account_bill_private_surname, "field 'mTxtPrivateSurname'", CustomTextInputLayout.class);
    target.mTxtPrivateCF = Utils.findRequiredViewAsType(source, R.id.txt_layout_account_bill_private_CF, "field 'mTxtPrivateCF'", TextInputLayout.class);
    // Company inputs: name, CF and IVA, with the CF layout again a CustomTextInputLayout.
    target.mEtCompanyName = Utils.findRequiredViewAsType(source, R.id.et_account_bill_company_name, "field 'mEtCompanyName'", TextInputEditText.class);
    target.mEtCompanyCF = Utils.findRequiredViewAsType(source, R.id.et_account_bill_company_CF, "field 'mEtCompanyCF'", TextInputEditText.class);
    target.mEtCompanyIva = Utils.findRequiredViewAsType(source, R.id.et_account_bill_company_piva, "field 'mEtCompanyIva'", TextInputEditText.class);
    target.mTxtCompanyName = Utils.findRequiredViewAsType(source, R.id.txt_layout_account_bill_company_name, "field 'mTxtCompanyName'", TextInputLayout.class);
    target.mTxtCompanyCF = Utils.findRequiredViewAsType(source, R.id.txt_layout_account_bill_company_CF, "field 'mTxtCompanyCF'", CustomTextInputLayout.class);
    target.mTxtCompanyIva = Utils.findRequiredViewAsType(source, R.id.txt_layout_account_bill_company_piva, "field 'mTxtCompanyIva'", TextInputLayout.class);
    // Fields used in both modes: phone, address, city, cap, province, nation, receiver code, pec
    // and num.
    target.mEtCommonTelephone = Utils.findRequiredViewAsType(source, R.id.et_account_bill_phone, "field 'mEtCommonTelephone'", TextInputEditText.class);
    target.mEtCommonAddress = Utils.findRequiredViewAsType(source, R.id.et_account_bill_address, "field 'mEtCommonAddress'", TextInputEditText.class);
    target.mEtCommonCity = Utils.findRequiredViewAsType(source, R.id.et_account_bill_city, "field 'mEtCommonCity'", TextInputEditText.class);
    target.mEtCommonCap = Utils.findRequiredViewAsType(source, R.id.et_account_bill_cap, "field 'mEtCommonCap'", TextInputEditText.class);
    target.mEtCommonProvince = Utils.findRequiredViewAsType(source, R.id.et_account_bill_province, "field 'mEtCommonProvince'", TextInputEditText.class);
    // Nation is picked from a Spinner rather than typed, so it has no edit text.
    target.mSpinnerCommonNation = Utils.findRequiredViewAsType(source, R.id.et_account_bill_nation, "field 'mSpinnerCommonNation'", Spinner.class);
    target.mEtCommonReceiverCode = Utils.findRequiredViewAsType(source, R.id.et_account_bill_receiver_code, "field 'mEtCommonReceiverCode'", TextInputEditText.class);
    target.mEtCommonPec = Utils.findRequiredViewAsType(source, R.id.et_account_bill_pec, "field 'mEtCommonPec'", TextInputEditText.class);
    target.mEtCommonNum = Utils.findRequiredViewAsType(source, R.id.et_account_bill_num, "field 'mEtCommonNum'", TextInputEditText.class);
    target.mTxtCommonPhone = Utils.findRequiredViewAsType(source, R.id.txt_layout_account_bill_phone, "field 'mTxtCommonPhone'", TextInputLayout.class);
    target.mTxtCommonAddress = Utils.findRequiredViewAsType(source, R.id.txt_layout_account_bill_address, "field 'mTxtCommonAddress'", TextInputLayout.class);
    target.mTxtCommonCity = Utils.findRequiredViewAsType(source, R.id.txt_layout_account_bill_city, "field 'mTxtCommonCity'", TextInputLayout.class);
    target.mTxtCommonCap = Utils.findRequiredViewAsType(source, R.id.txt_layout_account_bill_cap, "field 'mTxtCommonCap'", TextInputLayout.class);
    target.mTxtCommonProvince = Utils.findRequiredViewAsType(source, R.id.txt_layout_account_bill_province, "field 'mTxtCommonProvince'", TextInputLayout.class);
    // The nation label is a plain TextView, not an input layout, pairing with the spinner above.
    target.mTxtCommonNation = Utils.findRequiredViewAsType(source, R.id.txt_layout_account_bill_nation, "field 'mTxtCommonNation'", TextView.class);
    target.mTxtCommonReceiverCode = Utils.findRequiredViewAsType(source, R.id.txt_layout_account_bill_receiver_code, "field 'mTxtCommonReceiverCode'", TextInputLayout.class);
    target.mTxtCommonPec = Utils.findRequiredViewAsType(source, R.id.txt_layout_account_bill_pec, "field 'mTxtCommonPec'", TextInputLayout.class);
    target.mTxtCommonNum = Utils.findRequiredViewAsType(source, R.id.txt_layout_account_bill_num, "field 'mTxtCommonNum'", TextInputLayout.class);
    // Radio group for choosing private or company mode.
    target.mRadioGroupPrivateOrCompany = Utils.findRequiredViewAsType(source, R.id.radio_group_private_company, "field 'mRadioGroupPrivateOrCompany'", RadioGroup.class);
    // Containers for the company, private and common field groups, each bound as one view so a
    // whole group can be handled at once.
    target.mLinearCompanyFields = Utils.findRequiredViewAsType(source, R.id.layout_company_fields, "field 'mLinearCompanyFields'", LinearLayout.class);
    target.mLinearPrivateFields = Utils.findRequiredViewAsType(source, R.id.layout_private_fields, "field 'mLinearPrivateFields'", LinearLayout.class);
    target.mLinearCommonFields = Utils.findRequiredViewAsType(source, R.id.layout_common_fields, "field 'mLinearCommonFields'", LinearLayout.class);
    // Save button for the form.
    target.mBtnSaveBill = Utils.findRequiredViewAsType(source, R.id.btn_account_save_bill, "field 'mBtnSaveBill'", Button.class);
  }

  /**
   * Clears every field set in the constructor, in the same order, so the fragment no longer holds
   * the views.
   */
  @Override
  public void unbind() {
    BillDataFragment target = this.target;
    // Calling unbind a second time throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropped first; the local copy is used to clear the fields below.
    this.target = null;

    // Private group.
    target.mEtPrivateName = null;
    target.mEtPrivateSurname = null;
    target.mEtPrivateCF = null;
    target.mTxtPrivateName = null;
    target.mTxtPrivateSurname = null;
    target.mTxtPrivateCF = null;
    // Company group.
    target.mEtCompanyName = null;
    target.mEtCompanyCF = null;
    target.mEtCompanyIva = null;
    target.mTxtCompanyName = null;
    target.mTxtCompanyCF = null;
    target.mTxtCompanyIva = null;
    // Common group, including the spinner.
    target.mEtCommonTelephone = null;
    target.mEtCommonAddress = null;
    target.mEtCommonCity = null;
    target.mEtCommonCap = null;
    target.mEtCommonProvince = null;
    target.mSpinnerCommonNation = null;
    target.mEtCommonReceiverCode = null;
    target.mEtCommonPec = null;
    target.mEtCommonNum = null;
    target.mTxtCommonPhone = null;
    target.mTxtCommonAddress = null;
    target.mTxtCommonCity = null;
    target.mTxtCommonCap = null;
    target.mTxtCommonProvince = null;
    target.mTxtCommonNation = null;
    target.mTxtCommonReceiverCode = null;
    target.mTxtCommonPec = null;
    target.mTxtCommonNum = null;
    // Radio group, the three group containers and the save button.
    target.mRadioGroupPrivateOrCompany = null;
    target.mLinearCompanyFields = null;
    target.mLinearPrivateFields = null;
    target.mLinearCommonFields = null;
    target.mBtnSaveBill = null;
  }
}

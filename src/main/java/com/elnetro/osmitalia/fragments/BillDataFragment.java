/*
 * Runs the billing-data step of the checkout flow: it collects private-person or company billing
 * details and stores them on the host CheckoutActivity's paymentDataModel. When the view is built
 * and the model has no user type yet, getBillData fetches the saved bill data and the nation list,
 * fills the fields and selects a nation in the spinner. The save button runs validateUserForm,
 * which copies every field into the model and flags errors. If nothing fails, createBillData posts
 * the model, and on success the activity moves to the subscription-type step. The host must be a
 * CheckoutActivity, because mContext is cast to it throughout.
 */
package com.elnetro.osmitalia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.CheckoutActivity;
import com.elnetro.osmitalia.graphics.CustomTextInputLayout;
import com.elnetro.osmitalia.models.CountryModel;
import com.elnetro.osmitalia.models.User;
import com.elnetro.osmitalia.net.VolleyCallback;
import com.elnetro.osmitalia.utils.Preferences;
import com.elnetro.osmitalia.utils.Util;
import com.elnetro.osmitalia.utils.VolleyRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillDataFragment extends Fragment {

    /**
     * Set in onAttach and cast to CheckoutActivity or AppCompatActivity in every callback, so it
     * must be set before onCreateView runs.
     */
    private Context mContext;

    /**
     * Stays -1 until a radio button is checked, and then validateUserForm checks only the common
     * fields.
     */
    private int userChoice = -1; //0 private 1 company

    @BindView(R.id.radio_group_private_company)
    protected RadioGroup mRadioGroupPrivateOrCompany;

    @BindView(R.id.txt_layout_account_bill_private_name)
    protected TextInputLayout mTxtPrivateName;

    @BindView(R.id.txt_layout_account_bill_private_surname)
    protected CustomTextInputLayout mTxtPrivateSurname;

    @BindView(R.id.txt_layout_account_bill_private_CF)
    protected TextInputLayout mTxtPrivateCF;

    @BindView(R.id.txt_layout_account_bill_company_name)
    protected TextInputLayout mTxtCompanyName;

    @BindView(R.id.txt_layout_account_bill_company_piva)
    protected TextInputLayout mTxtCompanyIva;

    @BindView(R.id.txt_layout_account_bill_company_CF)
    protected CustomTextInputLayout mTxtCompanyCF; // CF impresa

    @BindView(R.id.txt_layout_account_bill_phone)
    protected TextInputLayout mTxtCommonPhone;

    @BindView(R.id.txt_layout_account_bill_address)
    protected TextInputLayout mTxtCommonAddress;

    @BindView(R.id.txt_layout_account_bill_city)
    protected TextInputLayout mTxtCommonCity;

    @BindView(R.id.txt_layout_account_bill_num)
    protected TextInputLayout mTxtCommonNum;

    @BindView(R.id.txt_layout_account_bill_cap)
    protected TextInputLayout mTxtCommonCap;

    @BindView(R.id.txt_layout_account_bill_province)
    protected TextInputLayout mTxtCommonProvince;

    @BindView(R.id.txt_layout_account_bill_nation)
    protected TextView mTxtCommonNation;

    @BindView(R.id.txt_layout_account_bill_receiver_code)
    protected TextInputLayout mTxtCommonReceiverCode; // Codice destinatario solo se aziende

    @BindView(R.id.txt_layout_account_bill_pec)
    protected TextInputLayout mTxtCommonPec; // PEC solo se aziende

//Linear layouts//////////////////////////////////////////////////
    @BindView(R.id.layout_private_fields)
    protected LinearLayout mLinearPrivateFields;

    @BindView(R.id.layout_company_fields)
    protected LinearLayout mLinearCompanyFields;

    @BindView(R.id.layout_common_fields)
    protected LinearLayout mLinearCommonFields;

//Edit texts//////////////////////////////////////////////////////
    @BindView(R.id.et_account_bill_private_name)
    protected TextInputEditText mEtPrivateName;

    @BindView(R.id.et_account_bill_private_surname)
    protected TextInputEditText mEtPrivateSurname;

    @BindView(R.id.et_account_bill_private_CF)
    protected TextInputEditText mEtPrivateCF;

    @BindView(R.id.et_account_bill_company_name)
    protected TextInputEditText mEtCompanyName;

    @BindView(R.id.et_account_bill_company_piva)
    protected TextInputEditText mEtCompanyIva;

    @BindView(R.id.et_account_bill_company_CF)
    protected TextInputEditText mEtCompanyCF; // CF impresa

    @BindView(R.id.et_account_bill_phone)
    protected TextInputEditText mEtCommonTelephone;

    @BindView(R.id.et_account_bill_address)
    protected TextInputEditText mEtCommonAddress;

    @BindView(R.id.et_account_bill_city)
    protected TextInputEditText mEtCommonCity;

    @BindView(R.id.et_account_bill_num)
    protected TextInputEditText mEtCommonNum;

    @BindView(R.id.et_account_bill_cap)
    protected TextInputEditText mEtCommonCap;

    @BindView(R.id.et_account_bill_province)
    protected TextInputEditText mEtCommonProvince;

    @BindView(R.id.et_account_bill_nation)
    protected Spinner mSpinnerCommonNation;

    @BindView(R.id.et_account_bill_receiver_code)
    protected TextInputEditText mEtCommonReceiverCode; // Codice destinatario solo se aziende

    @BindView(R.id.et_account_bill_pec)
    protected TextInputEditText mEtCommonPec; // PEC solo se aziende

    /**
     * The same list instance backs countryAdapter, so getBillData can append nations to it and
     * call notifyDataSetChanged without building a new adapter. The spinner position of each entry
     * is its index in this list.
     */
    private ArrayList<CountryModel> mCountryModelItemList = new ArrayList<>();
    /**
     * Updated by the spinner listener. validateUserForm derives the nation id from the spinner
     * position, not from this field.
     */
    private CountryModel countrySelected;

    private ArrayAdapter<CountryModel> countryAdapter;

    @BindView(R.id.btn_account_save_bill)
    public Button mBtnSaveBill;

    /**
     * Attaches an empty Bundle, so the fragment carries no arguments and reads all its state from
     * the host activity.
     */
    public static BillDataFragment newInstance() {
        BillDataFragment fragment = new BillDataFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bill_data, container, false);
        // Binds every @BindView field to the inflated layout. No listener or field access below
        // may run before this call.
        ButterKnife.bind(this, view);

        // Fires both on user taps and on the programmatic check() in getBillData, so a prefilled
        // customer type also switches the visible section. Showing the common fields here means
        // they appear only once a type has been chosen.
        mRadioGroupPrivateOrCompany.setOnCheckedChangeListener((radioGroup, i) -> {
            mLinearCommonFields.setVisibility(View.VISIBLE);
            switch (mRadioGroupPrivateOrCompany.getCheckedRadioButtonId()){
                case R.id.radio_private:
                    userChoice = 0;
                    mLinearPrivateFields.setVisibility(View.VISIBLE);
                    mLinearCompanyFields.setVisibility(View.GONE);

                    // PEC and receiver code belong to the common layout but are shown only for
                    // companies. Hiding them does not clear their text, and validateUserForm still
                    // copies that text into the model.
                    mTxtCommonPec.setVisibility(View.GONE);
                    mTxtCommonReceiverCode.setVisibility(View.GONE);

                    break;
                case R.id.radio_company:
                    userChoice = 1;
                    mLinearCompanyFields.setVisibility(View.VISIBLE);
                    mLinearPrivateFields.setVisibility(View.GONE);

                    mTxtCommonPec.setVisibility(View.VISIBLE);
                    mTxtCommonReceiverCode.setVisibility(View.VISIBLE);
                    break;
            }
        });

        // The connectivity check comes first. Offline, the button is never disabled and only a
        // snackbar is shown.
        mBtnSaveBill.setOnClickListener(view1 -> {
            boolean online = OSMItaliaApplication.isOnline(mContext);
            if (online) {
                // Disabled before validation so repeated taps cannot start a second request. It is
                // enabled again when the error dialog is dismissed, or by the posted runnables
                // once createBillData gets a failure.
                mBtnSaveBill.setEnabled(false);
                // validateUserForm returns true when at least one field failed. The dialog is
                // shown only in that case, and the request runs only when every check passes.
                if (validateUserForm()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setCancelable(true);
                    builder.setMessage(R.string.form_validation_msg);
                    builder.setOnDismissListener(dialogInterface -> mBtnSaveBill.setEnabled(true));
                    builder.show();

                } else {
                    createBillData();
                }
            } else {
                // Guards against the fragment being detached when the click arrives. The snackbar
                // is anchored on the activity's master layout rather than on this fragment's view.
                if (isAdded() && getActivity() != null) {
                    Snackbar.make(((CheckoutActivity) mContext).mMasterCheckoutLinear,
                            R.string.noInternet,
                            Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        // Rows are rendered with the custom item layout and the open list with the platform
        // dropdown layout. The list may still be empty here and is filled later by getBillData.
        countryAdapter = new ArrayAdapter<>(mContext, R.layout.nation_dropdown_list_item, mCountryModelItemList);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerCommonNation.setAdapter(countryAdapter);
        mSpinnerCommonNation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                countrySelected = (CountryModel) mSpinnerCommonNation.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Fetches saved data only when the model has no user type. Once validateUserForm has set a
        // type, for example when this step is shown again, the fields are not reloaded from the
        // server.
        if (Util.isEmpty(((CheckoutActivity)mContext).paymentDataModel.getUser_type()))
            getBillData();

        return view;
    }

    //User form validation
    private boolean validateUserForm() {
        // Counts failed checks. Every check runs even after a failure, so each invalid field shows
        // its own error at once.
        int errore = 0;

        // Each branch first writes trimmed text into the model and then validates the model's
        // values, not the edit texts. The model therefore holds the latest input even when
        // validation fails.
        if (userChoice == 0){
            ((CheckoutActivity)mContext).paymentDataModel.setUser_type(getString(R.string.customer_private));

            if (mEtPrivateName.getText() != null)
                ((CheckoutActivity)mContext).paymentDataModel.setName(mEtPrivateName.getText().toString().trim());

            if (mEtPrivateSurname.getText() != null)
            ((CheckoutActivity)mContext).paymentDataModel.setSurname(mEtPrivateSurname.getText().toString().trim());

            if (mEtPrivateCF.getText() != null)
                ((CheckoutActivity)mContext).paymentDataModel.setCF(mEtPrivateCF.getText().toString().trim());

            // The error is set on the TextInputLayout wrapper. Setting it to null clears an error
            // left by an earlier attempt.
            if (((CheckoutActivity)mContext).paymentDataModel.getName().length() == 0) {
                mTxtPrivateName.setError(getString(R.string.this_field_obb));
                errore++;
            } else {
                mTxtPrivateName.setError(null);
            }

            if (((CheckoutActivity)mContext).paymentDataModel.getSurname().length() == 0) {
                mTxtPrivateSurname.setError(getString(R.string.this_field_obb));
                errore++;
            } else {
                mTxtPrivateSurname.setError(null);
            }

            // Empty and short values get different messages. For example, a 10-character CF fails
            // with wrong_CF, while 11 or more characters pass, since only the length is checked.
            if (((CheckoutActivity)mContext).paymentDataModel.getCF().length() == 0) {
                mTxtPrivateCF.setError(getString(R.string.this_field_obb));
                errore++;
            } else if (((CheckoutActivity)mContext).paymentDataModel.getCF().length() < 11 ){
                mTxtPrivateCF.setError(getString(R.string.wrong_CF));
                errore++;
            } else {
                mTxtPrivateCF.setError(null);
            }

        } else if (userChoice == 1){
            ((CheckoutActivity)mContext).paymentDataModel.setUser_type(getString(R.string.customer_company));

            if (mEtCompanyName.getText() != null)
                ((CheckoutActivity)mContext).paymentDataModel.setBussiness_name(mEtCompanyName.getText().toString().trim());

            if (mEtCompanyIva.getText() != null)
                ((CheckoutActivity)mContext).paymentDataModel.setPiva(mEtCompanyIva.getText().toString().trim());

            // The company CF is stored in the same model field as the private CF but is not
            // validated. Business name and piva are the only required company fields, and piva
            // also needs at least 11 characters.
            if (mEtCompanyCF.getText() != null) {
                ((CheckoutActivity) mContext).paymentDataModel.setCF(mEtCompanyCF.getText().toString().trim());
            }

            if (((CheckoutActivity)mContext).paymentDataModel.getBussiness_name().length() == 0) {
                mTxtCompanyName.setError(getString(R.string.this_field_obb));
                errore++;
            } else {
                mTxtCompanyName.setError(null);
            }

            if (((CheckoutActivity)mContext).paymentDataModel.getPiva().length() == 0) {
                mTxtCompanyIva.setError(getString(R.string.this_field_obb));
                errore++;
            } else if (((CheckoutActivity)mContext).paymentDataModel.getPiva().length() < 11 ){
                mTxtCompanyIva.setError(getString(R.string.wrong_piva));
                errore++;
            } else {
                mTxtCompanyIva.setError(null);
            }
        }

        if (mEtCommonTelephone.getText() != null)
            ((CheckoutActivity)mContext).paymentDataModel.setPhone(mEtCommonTelephone.getText().toString().trim());

        if (mEtCommonAddress.getText() != null)
            ((CheckoutActivity)mContext).paymentDataModel.setAddress(mEtCommonAddress.getText().toString().trim());

        if (mEtCommonCity.getText() != null)
            ((CheckoutActivity)mContext).paymentDataModel.setCity(mEtCommonCity.getText().toString().trim());

        if (mEtCommonCap.getText() != null)
            ((CheckoutActivity)mContext).paymentDataModel.setCap(mEtCommonCap.getText().toString().trim());

        if (mEtCommonProvince.getText() != null)
            ((CheckoutActivity)mContext).paymentDataModel.setProvince(mEtCommonProvince.getText().toString().trim());

        ((CheckoutActivity)mContext).paymentDataModel.setNation_id(mSpinnerCommonNation.getSelectedItemPosition()+1); // Perco' lista comincia da 0

        // Receiver code and PEC are copied for both customer types, even when their fields are
        // hidden for private customers.
        if (mEtCommonReceiverCode.getText() != null)
            ((CheckoutActivity)mContext).paymentDataModel.setReceiver_code(mEtCommonReceiverCode.getText().toString().trim());

        if (mEtCommonPec.getText() != null)
            ((CheckoutActivity)mContext).paymentDataModel.setPec(mEtCommonPec.getText().toString().trim());

        if (mEtCommonNum.getText() != null)
            ((CheckoutActivity)mContext).paymentDataModel.setNum(mEtCommonNum.getText().toString().trim());

        if (((CheckoutActivity)mContext).paymentDataModel.getAddress().length() == 0) {
            mTxtCommonAddress.setError(getString(R.string.this_field_obb));
            errore++;
        } else
            mTxtCommonAddress.setError(null);

        if (((CheckoutActivity)mContext).paymentDataModel.getNum().length() == 0) {
            mTxtCommonNum.setError(getString(R.string.this_field_obb));
            errore++;
        } else
            mTxtCommonNum.setError(null);

        if (((CheckoutActivity)mContext).paymentDataModel.getCity().length() == 0) {
            mTxtCommonCity.setError(getString(R.string.this_field_obb));
            errore++;
        } else
            mTxtCommonCity.setError(null);

        // The CAP must have at least 5 characters. "0012" fails with cap_too_short, while "00120"
        // passes.
        if (((CheckoutActivity)mContext).paymentDataModel.getCap().length() == 0) {
            mTxtCommonCap.setError(getString(R.string.this_field_obb));
            errore++;
        } else if (((CheckoutActivity)mContext).paymentDataModel.getCap().length() < 5 ) {
            mTxtCommonCap.setError(getString(R.string.cap_too_short));
            errore++;
        } else
            mTxtCommonCap.setError(null);

        if (((CheckoutActivity)mContext).paymentDataModel.getProvince().length() == 0) {
            mTxtCommonProvince.setError(getString(R.string.this_field_obb));
            errore++;
        } else
            mTxtCommonProvince.setError(null);

        // An empty phone gets the required-field error. One to eight characters get wrong_number,
        // so "12345678" fails and "123456789" passes.
        if (((CheckoutActivity)mContext).paymentDataModel.getPhone().length() == 0) {
            mTxtCommonPhone.setError(getString(R.string.this_field_obb));
            errore++;
        } else if (((CheckoutActivity)mContext).paymentDataModel.getPhone().length() > 0
                && ((CheckoutActivity)mContext).paymentDataModel.getPhone().length() < 9) {
            mTxtCommonPhone.setError(getString(R.string.wrong_number));
            errore++;
        } else
            mTxtCommonPhone.setError(null);

        // True means the form has errors, which is the reverse of what the click handler's branch
        // might suggest at first sight.
        return errore > 0;

    }

    /**
     * Sends the filled paymentDataModel to the server. The "wait" label and the disabled button
     * stay in place until a failure path restores them. On success the fragment is replaced, so
     * they are never reset.
     */
    private void createBillData() {
        mBtnSaveBill.setText(R.string.wait);

        AppCompatActivity activity = (AppCompatActivity) mContext;
        Util.hideSoftKeyboard(activity);
        VolleyRequest.createBillData(mContext, ((CheckoutActivity)mContext).paymentDataModel, new VolleyCallback() {
            @Override
            public void onSuccessResponse(JSONObject response) {

                // The response can arrive after the fragment has left its activity. Skipping the
                // whole body then avoids getString calls and view updates on a detached fragment.
                if (isAdded()){

                    try {
                        if (response.has("success")){
                            boolean success = response.getBoolean("success");
                            if (success) {

                                // A company's billing form has no personal name fields. The
                                // model's name and surname are therefore taken from the user JSON
                                // stored in Preferences, parsed with Gson into a User.
                                if (mRadioGroupPrivateOrCompany.getCheckedRadioButtonId() == R.id.radio_company) {
                                    User userData = new Gson().fromJson(Preferences.getUserData(mContext), User.class);
                                    ((CheckoutActivity)mContext).paymentDataModel.setName(userData.getName());
                                    ((CheckoutActivity)mContext).paymentDataModel.setSurname(userData.getSurname());
                                }

                                ((CheckoutActivity)mContext).paymentDataModel.setEmail(Preferences.getUserEmail(mContext));

                                ((CheckoutActivity)mContext).isFirstStepDone = true;
                                // Go to the subscription type step
                                ((CheckoutActivity)mContext).attachFragment(
                                        new SubscriptionTypeFragment(),
                                        CheckoutActivity.STEP2,
                                        null);
                            } else {
                                // The server answered with success false. The snackbar reports it,
                                // and the button is reset through a posted runnable so the user
                                // can retry.
                                Snackbar.make(((CheckoutActivity)mContext).mMasterCheckoutLinear,
                                        R.string.general_error,
                                        Snackbar.LENGTH_LONG).show();

                                // post queues the reset on the button's UI thread message queue,
                                // so it runs after the current callback returns.
                                mBtnSaveBill.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mBtnSaveBill.setText(R.string.forward);
                                        mBtnSaveBill.setEnabled(true);
                                    }
                                });
                            }
                        } else {
                            // A response without a "success" key is treated as a silent failure:
                            // the button is reset and no message is shown.
                            mBtnSaveBill.post(() -> {
                                mBtnSaveBill.setText(R.string.forward);
                                mBtnSaveBill.setEnabled(true);
                            });
                        }
                    } catch (JSONException e) {
                        // A malformed success value or other parse error shows the generic error
                        // snackbar.
                        e.printStackTrace();
                        Snackbar.make(((CheckoutActivity)mContext).mMasterCheckoutLinear,
                                R.string.general_error,
                                Snackbar.LENGTH_LONG).show();
                    }

                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {

                // Network or server errors from the request show the same generic snackbar and
                // re-enable the button for another try.
                if (isAdded()){
                    Snackbar.make(((CheckoutActivity)mContext).mMasterCheckoutLinear,
                            R.string.general_error,
                            Snackbar.LENGTH_LONG).show();

                    mBtnSaveBill.post(() -> {
                        mBtnSaveBill.setText(R.string.forward);
                        mBtnSaveBill.setEnabled(true);
                    });
                }

            }
        });
    }

    /**
     * Hides the activity's parent layout behind its progress container while the saved bill data
     * and nation list load. The same response fills both the form fields and the spinner's country
     * list.
     */
    private void getBillData() {
        ((CheckoutActivity)mContext).mParentLayout.setVisibility(View.GONE);
        ((CheckoutActivity)mContext).mContainerProgress.setVisibility(View.VISIBLE);

        mBtnSaveBill.setText(R.string.wait);

        AppCompatActivity activity = (AppCompatActivity) mContext;
        Util.hideSoftKeyboard(activity);
        VolleyRequest.getBillData(mContext, new VolleyCallback() {
            @Override
            public void onSuccessResponse(JSONObject response) {

                if (isAdded()){

                    try {
                        if (response.has("success")){
                            boolean success = response.getBoolean("success");
                            if (success) {
                                // Each key is optional, so only the fields present in bill_data
                                // are overwritten and the rest keep their current text.
                                JSONObject billData = response.getJSONObject("bill_data");

                                if (billData.has("name")) {
                                    mEtPrivateName.setText(billData.getString("name"));
                                }
                                if (billData.has("surname")) {
                                    mEtPrivateSurname.setText(billData.getString("surname"));
                                }
                                if (billData.has("business_name")) {
                                    mEtCompanyName.setText(billData.getString("business_name"));
                                }
                                if (billData.has("address")) {
                                    mEtCommonAddress.setText(billData.getString("address"));
                                }
                                if (billData.has("cap")) {
                                    mEtCommonCap.setText(billData.getString("cap"));
                                }
                                if (billData.has("prov")) {
                                    mEtCommonProvince.setText(billData.getString("prov"));
                                }
                                if (billData.has("phone")) {
                                    mEtCommonTelephone.setText(billData.getString("phone"));
                                }
                                if (billData.has("city")) {
                                    mEtCommonCity.setText(billData.getString("city"));
                                }
                                if (billData.has("num")) {
                                    mEtCommonNum.setText(billData.getString("num"));
                                }
                                // The server sends one "cf" value, which prefills both the private
                                // and the company CF fields, whichever customer type is shown.
                                if (billData.has("cf")) {
                                    mEtPrivateCF.setText(billData.getString("cf"));
                                    mEtCompanyCF.setText(billData.getString("cf"));
                                }
                                // Holds a spinner position, not a nation id. It stays 0 unless
                                // countryidfk or the IT rule below changes it.
                                int defaultCountry = 0;
                                if (billData.has("countryidfk")) {
                                    // The server's ids start at 1, so countryidfk 5 becomes
                                    // spinner position 4, the reverse of the plus one applied in
                                    // validateUserForm.
                                    defaultCountry = billData.getInt("countryidfk") - 1; // Arrivano da 1
                                }
                                if (billData.has("piva")) {
                                    mEtCompanyIva.setText(billData.getString("piva"));
                                }
                                if (billData.has("pec")) {
                                    mEtCommonPec.setText(billData.getString("pec"));
                                }
                                if (billData.has("recipient_code")) {
                                    mEtCommonReceiverCode.setText(billData.getString("recipient_code"));
                                }
                                // Checking a radio button fires the group listener, which sets
                                // userChoice and shows the matching field sections. A type
                                // matching neither string leaves the group unchecked.
                                if (billData.has("type")) {
                                    if (billData.getString("type").equals(getString(R.string.customer_company))) {
                                        mRadioGroupPrivateOrCompany.check(R.id.radio_company);
                                    } else if (billData.getString("type").equals(getString(R.string.customer_private))) {
                                        mRadioGroupPrivateOrCompany.check(R.id.radio_private);
                                    }
                                }

                                // Nations are appended in response order. The index mapping above
                                // holds only if the list is ordered by id starting at 1.
                                if (response.has("nations")) {
                                    JSONArray countryModels = response.getJSONArray("nations");

                                    for (int i = 0; i < countryModels.length(); ++i) {
                                        JSONObject countryModel = countryModels.getJSONObject(i);

                                        int countryId = countryModel.getInt("id");
                                        String nicename = countryModel.getString("nicename");
                                        int phonecode = countryModel.getInt("phonecode");
                                        int is_europe = countryModel.getInt("is_europe");
                                        int vat = countryModel.getInt("vat");
                                        String iso = countryModel.getString("iso");

                                        // iso is read only for the Italy check and is not stored
                                        // in the CountryModel.
                                        mCountryModelItemList.add(new CountryModel(nicename, phonecode, vat, countryId, is_europe));

                                        // Chooses Italy while defaultCountry is still 0. For
                                        // example, an IT entry with id 107 sets position 106.
                                        if (iso.equals("IT") && defaultCountry == 0) // Non provenivo da localita' di default
                                            defaultCountry = countryId -1;

                                    }

                                    // Refreshes the spinner with the appended nations. It must
                                    // come before setSelection, otherwise the position may not
                                    // exist in the adapter yet.
                                    countryAdapter.notifyDataSetChanged();

                                    mSpinnerCommonNation.setSelection(defaultCountry);

                                }

                            } else {
                                Snackbar.make(((CheckoutActivity)mContext).mMasterCheckoutLinear,
                                        R.string.general_error,
                                        Snackbar.LENGTH_LONG).show();
                            }

                            ((CheckoutActivity)mContext).mParentLayout.setVisibility(View.VISIBLE);
                            ((CheckoutActivity)mContext).mContainerProgress.setVisibility(View.GONE);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Snackbar.make(((CheckoutActivity)mContext).mMasterCheckoutLinear,
                                R.string.general_error,
                                Snackbar.LENGTH_LONG).show();
                    }

                    // Runs for every response handled while attached, so the button is usable
                    // again after loading whatever the outcome.
                    mBtnSaveBill.post(() -> {
                        mBtnSaveBill.setText(R.string.forward);
                        mBtnSaveBill.setEnabled(true);
                    });

                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {

                // On a request error the button is restored and the parent layout is shown again,
                // so the form stays usable even though nothing was prefilled.
                if (isAdded()){
                    Snackbar.make(((CheckoutActivity)mContext).mMasterCheckoutLinear,
                            R.string.general_error,
                            Snackbar.LENGTH_LONG).show();

                    mBtnSaveBill.post(() -> {
                        mBtnSaveBill.setText(R.string.forward);
                        mBtnSaveBill.setEnabled(true);
                    });

                    ((CheckoutActivity)mContext).mParentLayout.setVisibility(View.VISIBLE);
                    ((CheckoutActivity)mContext).mContainerProgress.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Keeps the host context for the casts used throughout. It is set before onCreateView in the
     * fragment lifecycle.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

}

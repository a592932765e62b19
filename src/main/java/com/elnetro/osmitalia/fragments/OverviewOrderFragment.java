/*
 * Shows the final checkout step: a summary of the chosen subscription and payment method, a
 * privacy checkbox whose linked words open the privacy PDF, and a pay button. Once the box is
 * ticked and the device is online, pay starts PaymentActivity for the card or PayPal flow.
 * onActivityResult then stores the transaction id, and sendSaveOrder posts the order. All shared
 * state lives in the host's paymentDataModel and views, so the host must be a CheckoutActivity.
 * Back navigation and the step headers are off while paying and return on cancel, refusal or
 * error.
 */
package com.elnetro.osmitalia.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.CheckoutActivity;
import com.elnetro.osmitalia.activities.PDFViewerActivity;
import com.elnetro.osmitalia.activities.PaymentActivity;
import com.elnetro.osmitalia.net.VolleyCallback;
import com.elnetro.osmitalia.utils.Constants;
import com.elnetro.osmitalia.utils.VolleyRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.stripe.android.Stripe;

import org.json.JSONException;
import org.json.JSONObject;

public class OverviewOrderFragment extends Fragment {

    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 991;
    /**
     * Request code for both payment flows; onActivityResult reacts only to this code.
     */
    public static final int PAYMENT_REQUEST = 700;

    private PaymentsClient mPaymentsClient;
    /**
     * Set in onAttach, which the framework calls before onCreate, so onCreate can already read the
     * package name through it.
     */
    private Context mContext;

    private Gson gson;
    private String returnUrl;
    private String clientSecret;
    private String paymentIntentID;
    private Stripe stripe;
    private String privacyLink = "https://app.example/web/termini-privacy/3/privacy.pdf";

    // BIND VIEW FIELD

    @BindView(R.id.btn_overview_order_save_next)
    protected Button mBtnSaveOrder;

    @BindView(R.id.btn_save_overview_order_previous_step)
    protected Button mBtnGoBack;

    @BindView(R.id.text_overview_order_amount)
    protected TextView mTextAmount;

    @BindView(R.id.text_overview_order_payment_method)
    protected TextView mTextPaymentMethod;

    @BindView(R.id.text_overview_order_period)
    protected TextView mTextSubPeriod;

    @BindView(R.id.check_privacy_policy)
    protected CheckBox mPrivacyPolicy;

    public OverviewOrderFragment() {
        // Required empty public constructor
    }

    public static OverviewOrderFragment newInstance(String param1, String param2) {
        OverviewOrderFragment fragment = new OverviewOrderFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /// STRIPE API SECTION
        returnUrl = mContext.getApplicationContext().getPackageName() + "://post-authentication-return-url";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_overview_order, container, false);
        ButterKnife.bind(this, view);


        // Gson turns the host's paymentDataModel into JSON for the paymentData extra of the card
        // flow.
        gson = new Gson();

        // The summary is read from the host's paymentDataModel, so earlier checkout steps must
        // have filled it before this view is created.
        mTextAmount.setText(((CheckoutActivity) mContext).paymentDataModel.getSubscription_type());
        mTextSubPeriod.setText(((CheckoutActivity) mContext).paymentDataModel.getSubscription_name());
        mTextPaymentMethod.setText(((CheckoutActivity) mContext).paymentDataModel.getPayment_name());
        mBtnSaveOrder.setVisibility(View.VISIBLE);

        // The pay button's action is chosen by the exact payment name. "Carta di credito" starts
        // the card flow at once, and "Paypal" first asks for confirmation in showMessage.
        if (((CheckoutActivity) mContext).paymentDataModel.getPayment_name().equals("Carta di credito")) {
            mBtnSaveOrder.setOnClickListener(view1 -> {
                // Both checks run on each click: the privacy box must be ticked first, then the
                // device must be online; each failure only shows a snackbar.
                if(mPrivacyPolicy.isChecked()) {
                    if (OSMItaliaApplication.isOnline(mContext)) {
                        Intent intent = new Intent(mContext, PaymentActivity.class);
                        // The whole model goes along as JSON and the price also goes on its own.
                        // The fragment itself starts the activity, so the result comes back to
                        // this onActivityResult.
                        String paymentData = gson.toJson(((CheckoutActivity) mContext).paymentDataModel);
                        intent.putExtra("fragmentToLoad", "CreditCard");
                        intent.putExtra("paymentData",paymentData);
                        intent.putExtra("price", ((CheckoutActivity) mContext).paymentDataModel.getPrice());
                        startActivityForResult(intent, PAYMENT_REQUEST);
                        ((CheckoutActivity) mContext).mImageBackArrow.setVisibility(View.GONE);
                        // The back arrow, back button and step headers stay off until
                        // onActivityResult reports a cancel, or the order request ends in a
                        // refusal or error.
                        mBtnGoBack.setVisibility(View.INVISIBLE);
                        disableClicksInArea(false);
                    } else {
                        if (isAdded() && getActivity() != null) {
                            Snackbar.make(((CheckoutActivity) mContext).mMasterCheckoutLinear, R.string.noInternet, Snackbar.LENGTH_SHORT).show();
                        }
                    }
                } else{
                    Snackbar.make(((CheckoutActivity) mContext).mMasterCheckoutLinear, R.string.accept_privacy_first, Snackbar.LENGTH_SHORT).show();
                }

            });
        } else if(((CheckoutActivity) mContext).paymentDataModel.getPayment_name().equals("Paypal")) {
            mBtnSaveOrder.setOnClickListener(view1 -> {
                if(mPrivacyPolicy.isChecked()) {
                    if (OSMItaliaApplication.isOnline(mContext)) {
                        showMessage();
                    }
                    else {
                        if (isAdded() && getActivity() != null) {
                            Snackbar.make(((CheckoutActivity) mContext).mMasterCheckoutLinear, R.string.noInternet, Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }
                else{
                    Snackbar.make(((CheckoutActivity) mContext).mMasterCheckoutLinear, R.string.accept_privacy_first, Snackbar.LENGTH_SHORT).show();
                }

            });

        }


        // Going back replaces this step with the payment method step, STEP3, through the host.
        mBtnGoBack.setOnClickListener(view1 -> {
            ((CheckoutActivity) mContext).attachFragment(new PaymentMethodFragment(), CheckoutActivity.STEP3, null);
        });


        // The clickable part runs from the first capital P to the last lowercase y, both included.
        // For a message such as "Accept the Privacy Policy", firstChar is 11 and lastChar 24, so
        // the span covers 11 to 25. The resource must contain both letters in that order, or
        // setSpan gets a bad range.
        String privacyMessage = getString(R.string.accept_privacy_policy);
        int firstChar = privacyMessage.indexOf("P");
        int lastChar = privacyMessage.lastIndexOf("y");

        // LinkMovementMethod lets the ClickableSpan receive taps, and setting the text as
        // SPANNABLE lets getText be cast to Spannable.
        mPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        mPrivacyPolicy.setText(privacyMessage, TextView.BufferType.SPANNABLE);
        Spannable spans = (Spannable)mPrivacyPolicy.getText();
        ClickableSpan privacyClick = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // The PDF opens only when the device is online and both storage permissions are
                // granted. Otherwise a snackbar either offers the host's permission request or
                // reports no connection.
                if(OSMItaliaApplication.isOnline(mContext)) {
                    if ((ContextCompat.checkSelfPermission(mContext,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                            && (ContextCompat.checkSelfPermission(mContext,
                            Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                        openPDF(privacyLink);
                    }
                    else {
                        Snackbar.make(((CheckoutActivity)mContext).mMasterCheckoutLinear, R.string.noStoragePermission,
                                Snackbar.LENGTH_LONG).setAction("CONSENTI",
                                view1 -> ((CheckoutActivity)mContext).requestPermission()).show();
                    }
                }
                else{
                    Snackbar.make(((CheckoutActivity)mContext).mMasterCheckoutLinear,
                            getString(R.string.noInternet), Snackbar.LENGTH_LONG).show();
                }

            }
        };

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the link.
        spans.setSpan(privacyClick, firstChar, lastChar+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.mContext = context;
    }

    /**
     * Passes the URL to PDFViewerActivity under the urlpdf extra.
     */
    private void openPDF(String url) {
        Intent i = new Intent(mContext, PDFViewerActivity.class);
        i.putExtra("urlpdf", url);
        startActivity(i);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only PAYMENT_REQUEST is handled, and within it only RESULT_OK and RESULT_CANCELED; any
        // other result code leaves the screen as it is.
        switch (requestCode) {
            case PAYMENT_REQUEST:
                switch (resultCode) {
                    // The transactionID extra is stored as the model's payment nonce before
                    // sendSaveOrder sends the model. The button is disabled with a wait label so
                    // the order cannot be sent twice.
                    case Activity.RESULT_OK:
                        ((CheckoutActivity) mContext).paymentDataModel.setPaymentNonce(data.getStringExtra("transactionID"));
                        mBtnSaveOrder.setText(R.string.wait);
                        mBtnSaveOrder.setEnabled(false);
                        sendSaveOrder();
                        break;
                    // A cancelled payment gives back the back arrow, the back button and the step
                    // headers; the pay button was never disabled, so it stays usable.
                    case Activity.RESULT_CANCELED:
                        ((CheckoutActivity) mContext).mImageBackArrow.setVisibility(View.VISIBLE);
                        mBtnGoBack.setVisibility(View.VISIBLE);
                        disableClicksInArea(true);
                        break;
                }
                break;
        }
    }

    /**
     * Asks for confirmation before the PayPal flow. Only the positive button starts
     * PaymentActivity, sending the price but not the serialized model, and it locks navigation as
     * the card flow does. The negative button just closes the dialog.
     */
    public void showMessage(){
        AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            Intent intent = new Intent(mContext, PaymentActivity.class);
            intent.putExtra("fragmentToLoad", "Paypal");
            intent.putExtra("price", ((CheckoutActivity) mContext).paymentDataModel.getPrice());
            startActivityForResult(intent, PAYMENT_REQUEST);
            ((CheckoutActivity) mContext).mImageBackArrow.setVisibility(View.GONE);
            mBtnGoBack.setVisibility(View.INVISIBLE);
            disableClicksInArea(false);
        });

        builder.setNegativeButton(Html.fromHtml(getString(R.string.course_goBack)), (dialog, which) -> {
        });
        builder.setMessage(getString(R.string.paypal_url));
        builder.show();
    }

    /**
     * Whatever the name says, true enables and false disables the host's four step headers.
     */
    public void disableClicksInArea(boolean value) {
        ((CheckoutActivity) mContext).mRelativeFirstStep.setEnabled(value);
        ((CheckoutActivity) mContext).mRelativeSecondStep.setEnabled(value);
        ((CheckoutActivity) mContext).mRelativeThirdStep.setEnabled(value);
        ((CheckoutActivity) mContext).mRelativeFourthStep.setEnabled(value);
    }

    /**
     * Hides the host's form behind its progress view and sends the model. The response either
     * moves on to PurchaseCompleteFragment or restores the pay button and navigation.
     */
    private void sendSaveOrder() {

        ((CheckoutActivity) mContext).mContainerProgress.setVisibility(View.VISIBLE);
        ((CheckoutActivity) mContext).mParentLayout.setVisibility(View.GONE);

        // request to send order to the server
        VolleyRequest.sendOrder(mContext, ((CheckoutActivity) mContext).paymentDataModel, new VolleyCallback() {
            @Override
            public void onSuccessResponse(JSONObject result) {
                // Views are touched only when the fragment is added and has an activity, since the
                // response can arrive after it leaves.
                if (isAdded()) {
                    if (getActivity() != null) {
                        try {
                            if (result.has("success")) {
                                if (result.getBoolean("success")) {

                                    ((CheckoutActivity) mContext).mRelativeCheckoutStepArea.setVisibility(View.GONE);

                                    ((CheckoutActivity) mContext).mImageBackArrow.setVisibility(View.GONE);
                                    // On success, the step area, back arrow and back button stay
                                    // hidden. The step container then switches to
                                    // PurchaseCompleteFragment through commitAllowingStateLoss,
                                    // which does not throw if the host has already saved its
                                    // state.
                                    mBtnGoBack.setVisibility(View.INVISIBLE);
                                    ((CheckoutActivity) mContext).fragmentManager.beginTransaction().replace(R.id.checkout_step_fragment_container, new PurchaseCompleteFragment()).commitAllowingStateLoss();
                                    // Set only after the server confirms the order.
                                    Constants.userJustBoughtApp = true;
                                } else {
                                    // When the server refuses the order, the result is shown and
                                    // the pay button, the step headers and back navigation are
                                    // restored.
                                    Toast.makeText(mContext, "Errore" + result, Toast.LENGTH_SHORT).show();
                                    mBtnSaveOrder.setText(R.string.pay_now);
                                    mBtnSaveOrder.setEnabled(true);
                                    disableClicksInArea(true);
                                    ((CheckoutActivity) mContext).mImageBackArrow.setVisibility(View.VISIBLE);
                                    mBtnGoBack.setVisibility(View.VISIBLE);
                                }

                                ((CheckoutActivity) mContext).mContainerProgress.setVisibility(View.GONE);
                                ((CheckoutActivity) mContext).mParentLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Connection error, show toast error message
                if (isAdded()) {
                    if (getActivity() != null) {
                        // After a network error, the form, the pay button and back navigation
                        // are given back, as after a refusal.
                        Toast.makeText(mContext, R.string.general_error, Toast.LENGTH_LONG).show();
                        mBtnSaveOrder.setText(R.string.pay_now);
                        mBtnSaveOrder.setEnabled(true);
                        disableClicksInArea(true);
                        ((CheckoutActivity) mContext).mContainerProgress.setVisibility(View.GONE);
                        ((CheckoutActivity) mContext).mParentLayout.setVisibility(View.VISIBLE);
                        ((CheckoutActivity) mContext).mImageBackArrow.setVisibility(View.VISIBLE);
                        mBtnGoBack.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

}

/*
 * Runs a one-time PayPal payment through the Braintree SDK for a price passed in the arguments,
 * inside PaymentActivity, since the handlers cast the context to it. On view creation it shows a
 * progress state, flags the activity as loading, hides its back menu, then creates a
 * BraintreeFragment for the host activity, registers itself as listener and sends the request. A
 * created nonce goes back to the caller as the transactionID extra with RESULT_OK, and the
 * activity finishes. A cancel restores the layout and navigates back.
 */
package com.elnetro.osmitalia.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.PaymentActivity;
import com.google.android.material.snackbar.Snackbar;
import com.paypal.android.sdk.onetouch.core.PayPalLineItem;

import java.util.ArrayList;

public class PaypalFragment extends Fragment implements PaymentMethodNonceCreatedListener, BraintreeCancelListener {

    private static final String TAG = "PaypalFragment";

    /**
     * Amount to charge; stays 0.0 when no arguments were set.
     */
    private double price;

    //FRAGMENT
    private LinearLayout containerParent;
    private RelativeLayout containerProgress;
    private RelativeLayout parentLayout;

    //CONTEXT
    Context context;

    //BRAINTREE
    private BraintreeFragment braintreeFragment;
    private String authorization = "BRAINTREE_TOKENIZATION_KEY_PLACEHOLDER";

    public PaypalFragment() {
        // Required empty public constructor
    }

    public static PaypalFragment newInstance(double price) {
        PaypalFragment fragment = new PaypalFragment();
        Bundle bundle = new Bundle();
        bundle.putDouble("price", price);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            price = getArguments().getDouble("price");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View mRootView = inflater.inflate(R.layout.fragment_paypal, container, false);
        containerParent = mRootView.findViewById(R.id.container_parent);
        containerProgress = mRootView.findViewById(R.id.container_progress);
        parentLayout = mRootView.findViewById(R.id.parent_layout);
        // The loading flag and the hidden back menu are reverted only in onCancel; a successful
        // nonce finishes the activity instead.
        parentLayout.setVisibility(View.GONE);
        containerProgress.setVisibility(View.VISIBLE);
        ((PaymentActivity) context).isStillLoading = true;
        ((PaymentActivity) context).menuBack.setVisibility(View.GONE);

        initBraintree();
        return mRootView;
    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        // The nonce is passed back as the transaction id, and only while the fragment is still
        // attached.
        String nonce = paymentMethodNonce.getNonce();
        Intent connectIntent = new Intent();
        connectIntent.putExtra("transactionID", nonce);
        if (getActivity() != null){
            getActivity().setResult(Activity.RESULT_OK, connectIntent);
            getActivity().finish();
        }
    }

    @Override
    public void onCancel(int requestCode) {
        // Posted to the view's queue so the UI work runs on the main thread.
        containerParent.post(() -> {
            Toast.makeText(context, R.string.payment_canceled, Toast.LENGTH_LONG).show();
            parentLayout.setVisibility(View.VISIBLE);
            containerProgress.setVisibility(View.GONE);
            ((PaymentActivity) context).isStillLoading = false;
            ((PaymentActivity) context).onBackPressed();
        });
    }

    private void initBraintree(){
        try {
            // The host must be an AppCompatActivity. This fragment registers as listener before
            // the request starts, so it receives both the nonce and the cancel callbacks.
            braintreeFragment = BraintreeFragment.newInstance((AppCompatActivity) context, authorization);
            braintreeFragment.addListener(this);

            //START PAYPAL
            startPaypalCheckout();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            // Posting defers the snackbar until the view, which is still being created, is
            // attached.
            containerParent.post(() -> {
                Snackbar.make(containerParent, R.string.general_error, Snackbar.LENGTH_LONG).show();
            });
        }
    }


    private void startPaypalCheckout(){
        final ArrayList<PayPalLineItem> items = new ArrayList<>();
        // One debit line with quantity 1 whose amount equals the total. String.valueOf gives
        // "9.99" for 9.99 and "10.0" for 10, and the same text is the request amount.
        items.add(new PayPalLineItem("debit", "iOSM Italia - Abbonamento ", "1", String.valueOf(price) ));

        final PayPalRequest request = new PayPalRequest(String.valueOf(price))
                .currencyCode("EUR")
                .intent("sale")
                .displayName("iOSM ITALIA")
                .userAction("commit")
                .lineItems(items);

        PayPal.requestOneTimePayment(braintreeFragment, request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the BraintreeFragment, which was created for the activity rather
        // than for this fragment, from calling back into this destroyed fragment.
        if (braintreeFragment != null){
            braintreeFragment.removeListener(this);
        }
    }
}

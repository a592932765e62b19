/*
 * Collects the payment of the order in one of two modes, chosen by "fragmentToLoad". One mode
 * hosts PaypalFragment. The other shows the card layout, where the pay button runs payWithCard.
 * payWithCard checks the card, asks the backend for a client secret and starts Stripe's
 * confirmation. Stripe reports back through onActivityResult, which finishes on success. Every
 * failure goes through paymentFailed, which clears the loading state before leaving so that
 * onBackPressed does not refuse.
 */
package com.elnetro.osmitalia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.fragments.PaypalFragment;
import com.elnetro.osmitalia.models.PaymentDataModel;
import com.elnetro.osmitalia.net.VolleyCallback;
import com.elnetro.osmitalia.utils.VolleyRequest;
import com.google.gson.Gson;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.model.StripeIntent;
import com.stripe.android.view.CardInputWidget;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the payment of the order: "fragmentToLoad" = "Paypal" hosts PaypalFragment, "CreditCard"
 * reads the card with Stripe's widget, gets the PaymentIntent's client secret from get-stripe-code
 * and confirms it with Stripe. Ends with RESULT_OK and "transactionID" only when Stripe or PayPal
 * report the payment; otherwise with RESULT_CANCELED.
 */
public class PaymentActivity extends AppCompatActivity {

    private static final String STRIPE_PUBLISHABLE_KEY = "STRIPE_PUBLISHABLE_KEY_PLACEHOLDER";

    /**
     * While true, onBackPressed does nothing. setLoading keeps it in step with the back button,
     * the pay button and the spinner.
     */
    public boolean isStillLoading = false;
    public View menuBack;

    private Stripe stripe;
    private PaymentDataModel paymentDataModel;
    private CardInputWidget cardInputWidget;
    private Button payButton;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        menuBack = findViewById(R.id.payment_menu_back);
        menuBack.setOnClickListener(v -> onBackPressed());
        // Any other value, including a missing extra, takes the card route.
        if ("Paypal".equals(getIntent().getStringExtra("fragmentToLoad"))) {
            // Skipped on recreation, because the fragment manager restores the PaypalFragment
            // already there. The price defaults to 0 when the extra is absent.
            if (savedInstanceState == null)
                getSupportFragmentManager().beginTransaction().replace(R.id.payment_fragment_container,
                        PaypalFragment.newInstance(getIntent().getDoubleExtra("price", 0))).commit();
        } else {
            findViewById(R.id.payment_card_layout).setVisibility(View.VISIBLE);
            cardInputWidget = findViewById(R.id.payment_card_input);
            payButton = findViewById(R.id.payment_pay_button);
            progressBar = findViewById(R.id.payment_progress);
            // The order data arrives as JSON and is later handed as is to getStripeCode.
            paymentDataModel = new Gson().fromJson(getIntent().getStringExtra("paymentData"), PaymentDataModel.class);
            stripe = new Stripe(getApplicationContext(), STRIPE_PUBLISHABLE_KEY);
            payButton.setOnClickListener(v -> payWithCard());
        }
    }

    private void payWithCard() {
        // The widget gives null when the card fields are incomplete or invalid, so no request is
        // made then.
        PaymentMethodCreateParams card = cardInputWidget.getPaymentMethodCreateParams();
        if (card == null) {
            Toast.makeText(this, R.string.card_invalid, Toast.LENGTH_LONG).show();
            return;
        }
        // Loading starts before the request, so further taps and back presses are blocked until
        // Stripe or the backend answers.
        setLoading(true);
        VolleyRequest.getStripeCode(this, paymentDataModel, new VolleyCallback() {
            @Override
            public void onSuccessResponse(JSONObject result) {
                try {
                    if (result.getBoolean("success")) {
                        // Stripe returns to the app through this url after an authentication step
                        // on the card.
                        String returnUrl = getPackageName() + "://post-authentication-return-url";
                        // confirmPayment launches Stripe's flow from this activity; its outcome
                        // arrives in onActivityResult, not here.
                        stripe.confirmPayment(PaymentActivity.this, ConfirmPaymentIntentParams
                                .createWithPaymentMethodCreateParams(card, result.getString("clientSecret"), returnUrl));
                    } else paymentFailed(R.string.general_error);
                } catch (JSONException e) {
                    // A missing "success" or "clientSecret" key also ends here.
                    paymentFailed(R.string.general_error);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                paymentFailed(R.string.general_error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // stripe is only created in card mode, so in PayPal mode results are ignored here.
        if (stripe == null) return;
        stripe.onPaymentResult(requestCode, data, new ApiResultCallback<PaymentIntentResult>() {
            @Override
            public void onSuccess(PaymentIntentResult result) {
                // Any status other than Succeeded, e.g. one that still needs a payment method
                // after a declined card, is treated as canceled.
                if (result.getIntent().getStatus() == StripeIntent.Status.Succeeded) {
                    Intent paid = new Intent();
                    // The PaymentIntent id is what the caller receives as the transaction id.
                    paid.putExtra("transactionID", result.getIntent().getId());
                    setResult(RESULT_OK, paid);
                    finish();
                } else paymentFailed(R.string.payment_canceled);
            }

            @Override
            public void onError(Exception e) {
                paymentFailed(R.string.payment_canceled);
            }
        });
    }

    private void paymentFailed(int message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        // Loading must be cleared first; otherwise onBackPressed would refuse and the activity
        // would stay open.
        setLoading(false);
        onBackPressed();
    }

    private void setLoading(boolean loading) {
        isStillLoading = loading;
        // Only reached in card mode, where payButton and progressBar are bound. Hiding the back
        // button mirrors the refusal in onBackPressed.
        menuBack.setVisibility(loading ? View.GONE : View.VISIBLE);
        payButton.setEnabled(!loading);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Leaving is refused while a payment is under way.
     */
    @Override
    public void onBackPressed() {
        if (!isStillLoading) {
            // Every exit by back, in either mode, reports cancellation.
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }
}

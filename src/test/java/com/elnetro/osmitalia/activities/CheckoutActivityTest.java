package com.elnetro.osmitalia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elnetro.osmitalia.AppRun;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.fragments.AccountFragment;
import com.elnetro.osmitalia.fragments.BillDataFragment;
import com.elnetro.osmitalia.fragments.OverviewOrderFragment;
import com.elnetro.osmitalia.fragments.PurchaseCompleteFragment;
import com.elnetro.osmitalia.stub.State;
import com.elnetro.osmitalia.stub.WebService;
import com.google.android.material.textfield.TextInputLayout;
import com.stripe.android.view.CardInputWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CheckoutActivityTest {

    /**
     * Covers a card payment that fails at Stripe: no order is saved, but the bill data entered at
     * the first step is kept and prefilled next time.
     */
    @Test
    public void cardPaymentEndsUnpaidAndTheBillDataComesBackOnTheNextCheckout() throws Exception {
        // The email embeds the new user id, so each test's user is distinct even with a repeated
        // name.
        State.User user = AppRun.newUser("Carla");
        MainActivity main = paymentsPage(user);
        CheckoutActivity checkout = toOverview(main, "RSSCRL80A01H501U", 1);
        assertEquals("Persona Fisica", user.billData.get("type"));
        assertEquals("179.0 € / Anno", text(checkout, R.id.text_overview_order_amount));
        Intent pay = pay(checkout);

        // Stripe's servers cannot be reached: its relay activity hands back the failure
        PaymentActivity payment = (PaymentActivity) AppRun.start(pay);
        // A well-formed card is entered so the widget accepts it and the pay button goes on to
        // Stripe.
        CardInputWidget card = payment.findViewById(R.id.payment_card_input);
        card.setCardNumber("4242424242424242");
        card.setExpiryDate(12, 2040);
        card.setCvcCode("123");
        click(payment, R.id.payment_pay_button);
        // Waits up to 45 s for PaymentActivity to start Stripe's relay activity;
        // getNextStartedActivity then takes that intent.
        AppRun.waitUntil(() -> shadowOf(payment).peekNextStartedActivity() != null, 45000);
        Intent relay = shadowOf(payment).getNextStartedActivity();
        Activity stripe = AppRun.start(relay);
        // Robolectric does not pass results between activities, so the relay's result is delivered
        // to the payment activity by hand.
        shadowOf(payment).receiveResult(relay, shadowOf(stripe).getResultCode(), shadowOf(stripe).getResultIntent());
        AppRun.waitUntil(payment::isFinishing, 45000);
        assertEquals("Pagamento annullato", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());

        // The checkout gets the cancellation the same way. The steps that pay locked must be
        // usable again afterwards.
        shadowOf(checkout).receiveResult(pay, Activity.RESULT_CANCELED, null);
        AppRun.settle();
        assertEquals(View.VISIBLE, checkout.mImageBackArrow.getVisibility());
        assertTrue(checkout.mRelativeFirstStep.isEnabled());
        assertNull(orderOf(user));

        // A second checkout from the same main screen must show the data saved by the first one.
        CheckoutActivity again = checkout(main);
        assertTrue(((Checkable) again.findViewById(R.id.radio_private)).isChecked());
        assertEquals("RSSCRL80A01H501U", text(again, R.id.et_account_bill_private_CF));
        assertEquals("Via Roma", text(again, R.id.et_account_bill_address));
    }

    /**
     * Covers a successful payment: the test fakes PaymentActivity's OK result with a transaction
     * id, and the app then sends the order.
     */
    @Test
    public void aPaymentMadeToSucceedByTheTestSendsTheOrderAndThePaymentsPageShowsThePass() throws Exception {
        State.User user = AppRun.newUser("Dario");
        MainActivity main = paymentsPage(user);
        // A new user without a pass sees an ended trial before paying.
        assertEquals("Prova gratuita terminata", text(main, R.id.tv_payments_sub_type));
        CheckoutActivity checkout = toOverview(main, "DRAVRD80A01H501U", 0);
        Intent pay = pay(checkout);

        shadowOf(checkout).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("transactionID", "pi_test"));
        AppRun.waitUntil(() -> orderOf(user) != null, 30000);
        AppRun.settle();
        Map<String, Object> order = orderOf(user);
        // The pass at position 0 is expected to be passid 1 at 19.9.
        assertEquals(1, ((Number) order.get("passidfk")).intValue());
        assertEquals(19.9, ((Number) order.get("price")).doubleValue(), 0.001);
        assertEquals("pi_test", order.get("transactionid"));
        assertTrue(step(checkout) instanceof PurchaseCompleteFragment);
        click(checkout, R.id.btn_close);
        assertTrue(checkout.isFinishing());

        AppRun.givePass(user);
        // the main screen comes back: the account reloads the user's pass and the app goes to its first tab
        ((AccountFragment) main.sectionPagerAdapter.getItem(3)).onResume();
        // later also runs the clock, so delayed posts such as the switch to the first tab take
        // place.
        AppRun.later();
        assertEquals(0, main.viewPager.getCurrentItem());
        assertEquals("Standard - Mensile", text(main, R.id.tv_payments_sub_type));
        assertEquals("Carta di credito", text(main, R.id.tv_payments_payment_type));
    }

    /**
     * Covers an order that fails after paying: save-order answers with HTML instead of JSON, no
     * order is stored, and the checkout unlocks its steps and offers payment again.
     */
    @Test
    public void anOrderThatFailsAfterPayingGivesThePayButtonAndTheStepsBack() throws Exception {
        State.User user = AppRun.newUser("Ornella");
        CheckoutActivity checkout = toOverview(paymentsPage(user), "RNLLRN80A01H501U", 0);
        Intent pay = pay(checkout);
        // Set before the OK result is delivered, so the order request that follows meets this HTML
        // body.
        WebService.nextAnswer.put("save-order", "<html><body>Errore del server</body></html>");
        shadowOf(checkout).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("transactionID", "pi_rete"));
        // The first step becoming enabled again is the sign that the failure was handled.
        AppRun.waitUntil(() -> checkout.mRelativeFirstStep.isEnabled(), 30000);
        assertEquals(checkout.getString(R.string.pay_now), text(checkout, R.id.btn_overview_order_save_next));
        assertTrue(checkout.findViewById(R.id.btn_overview_order_save_next).isEnabled());
        assertNull(orderOf(user));
    }

    /**
     * Covers rejected input: bill data with a bad VAT number or fiscal code is neither accepted
     * nor sent, and an unticked privacy box blocks payment.
     */
    @Test
    public void wrongBillDataAndAnUntickedPrivacyBoxGoNoFurther() throws Exception {
        State.User user = AppRun.newUser("Franco");
        MainActivity main = paymentsPage(user);
        CheckoutActivity checkout = checkout(main);
        click(checkout, R.id.radio_company);
        // Ten digits, one short of the eleven an Italian Partita IVA has.
        fill(checkout, R.id.et_account_bill_company_name, "Acme Srl", R.id.et_account_bill_company_piva, "0123456789");
        assertRefused(checkout, user, R.id.txt_layout_account_bill_company_piva, "Partita IVA non valida");

        click(checkout, R.id.radio_private);
        // Eight characters, where a codice fiscale has sixteen.
        fill(checkout, R.id.et_account_bill_private_name, "Franco", R.id.et_account_bill_private_surname, "Bianchi",
                R.id.et_account_bill_private_CF, "BNCFRN80");
        assertRefused(checkout, user, R.id.txt_layout_account_bill_private_CF, "Codice fiscale non valido");

        // A new checkout with valid data. pay is not called here, so the privacy box stays
        // unticked.
        checkout = toOverview(main, "BNCFRN80A01H501U", 0);
        click(checkout, R.id.btn_overview_order_save_next);
        // The warning is searched for as visible text anywhere in the window.
        assertNotNull(AppRun.viewWithText(checkout.getWindow().getDecorView(), "Accetta prima la Privacy Policy"));
        assertTrue(checkout.mRelativeFirstStep.isEnabled());
    }

    private static void assertRefused(CheckoutActivity checkout, State.User user, int layout, String error) {
        fill(checkout, R.id.et_account_bill_phone, "3331234567", R.id.et_account_bill_address, "Via Roma",
                R.id.et_account_bill_num, "10", R.id.et_account_bill_city, "Milano", R.id.et_account_bill_cap, "20100",
                R.id.et_account_bill_province, "MI");
        click(checkout, R.id.btn_account_save_bill);
        // getLatestDialog returns the last dialog shown by any activity, which here is the
        // validation warning.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Controlla i campi evidenziati.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
        assertEquals(error, String.valueOf(((TextInputLayout) checkout.findViewById(layout)).getError()));
        assertTrue(step(checkout) instanceof BillDataFragment);
        assertTrue(user.billData.isEmpty());
    }

    /**
     * Logs in, then shows page 1 of the account's inner pager, which holds the payments views.
     */
    private static MainActivity paymentsPage(State.User user) throws Exception {
        MainActivity main = AppRun.launch();
        AppRun.logIn(main, user.email, "Password1");
        ((ViewPager) main.findViewById(R.id.viewPager_account)).setCurrentItem(1);
        AppRun.settle();
        return main;
    }

    /**
     * The renew click may start more than one activity. Started intents are taken in order until
     * the checkout appears, and the test fails if none does.
     */
    private static CheckoutActivity checkout(MainActivity main) throws Exception {
        main.findViewById(R.id.btn_payment_renew).performClick();
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (started.getComponent().getClassName().equals(CheckoutActivity.class.getName())) {
                return (CheckoutActivity) AppRun.start(started);
            }
        }
        throw new AssertionError("the Payments page opened no checkout");
    }

    /** The steps up to the overview: private bill data, the pass at this position, the card. */
    private static CheckoutActivity toOverview(MainActivity main, String cf, int pass) throws Exception {
        CheckoutActivity checkout = checkout(main);
        // Choosing private first matters: the first test expects the saved type "Persona Fisica".
        click(checkout, R.id.radio_private);
        fill(checkout, R.id.et_account_bill_private_name, "Carla", R.id.et_account_bill_private_surname, "Rossi",
                R.id.et_account_bill_private_CF, cf, R.id.et_account_bill_phone, "3331234567",
                R.id.et_account_bill_address, "Via Roma", R.id.et_account_bill_num, "10",
                R.id.et_account_bill_city, "Milano", R.id.et_account_bill_cap, "20100", R.id.et_account_bill_province, "MI");
        click(checkout, R.id.btn_account_save_bill);
        // The list position picks the pass, 0 or 1 depending on the test.
        item(checkout, R.id.rv_subscription_type, pass);
        click(checkout, R.id.btn_save_sub_next_step);
        item(checkout, R.id.rv_payment_method, 0);
        click(checkout, R.id.btn_save_payment_method_next_step);
        // Reaching the overview fragment proves that each earlier step accepted its input.
        assertTrue(step(checkout) instanceof OverviewOrderFragment);
        return checkout;
    }

    /**
     * Ticks privacy and presses pay, then returns the PaymentActivity intent without starting it,
     * so each test chooses how the payment ends. The first step must be locked while paying.
     */
    private static Intent pay(CheckoutActivity checkout) {
        click(checkout, R.id.check_privacy_policy);
        click(checkout, R.id.btn_overview_order_save_next);
        Intent pay = shadowOf(checkout).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertFalse(checkout.mRelativeFirstStep.isEnabled());
        return pay;
    }

    /**
     * Reads the orders under the state's lock, as AppRun.newUser does. Returns the user's first
     * order, or null.
     */
    private static Map<String, Object> orderOf(State.User user) {
        synchronized (WebService.state()) {
            return WebService.state().orders.stream()
                    .filter(o -> ((Number) o.get("useridfk")).intValue() == user.userid).findFirst().orElse(null);
        }
    }

    private static Fragment step(CheckoutActivity checkout) {
        // The fragment now in the step container shows which checkout step is on screen.
        return checkout.fragmentManager.findFragmentById(R.id.checkout_step_fragment_container);
    }

    /** Types texts into fields: id, text, id, text, ... */
    private static void fill(Activity a, Object... idsAndTexts) {
        // Arguments come in id/text pairs; an odd count makes the last id throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((TextView) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Settling after the click lets the resulting fragment changes and requests finish before the
     * next lookup.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppRun.settle();
    }

    /**
     * The item must already be laid out; otherwise findViewHolderForAdapterPosition returns null
     * and the click throws.
     */
    private static void item(Activity a, int list, int position) {
        ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(position).itemView.performClick();
        AppRun.settle();
    }
}

/*
 * Covers the account tab of MainActivity: registration confirmed through a mailed link, failed and
 * abandoned logins, password recovery, profile and password edits, support requests, pass checks
 * and form validation. Tests move the pager to the account page with account, fill fields by id
 * with type and tap with click. They then wait on the stub WebService state, on the user id stored
 * in Preferences, or on the texts of the latest dialog. WebService.nextAnswer plants a reply for a
 * named call, and here it plants HTML error pages and refusals. Users from AppRun.newUser log in
 * here with "Password1".
 */
package com.elnetro.osmitalia.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elnetro.osmitalia.AppRun;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.activities.PDFViewerActivity;
import com.elnetro.osmitalia.stub.State;
import com.elnetro.osmitalia.stub.WebService;
import com.elnetro.osmitalia.utils.Preferences;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {

    @Test
    public void registerConfirmThenLogInShowsTheAccountPage() throws Exception {
        MainActivity main = account(AppRun.launch());
        // The first start also opens the tutorial. Taking that intent now makes the next started
        // intent the PDF viewer opened from the privacy link.
        shadowOf(main).getNextStartedActivity();
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(main, R.id.tv_account_privacy);
        assertEquals(PDFViewerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // nanoTime keeps the address unique on each run, so registration does not meet an address
        // that is already taken.
        String email = "giulia" + System.nanoTime() + "@example.it";
        click(main, R.id.tv_account_register);
        fillRegistration(main, email, "Segreta2");
        ((CheckBox) main.findViewById(R.id.check_privacy_policy_register)).setChecked(true);
        click(main, R.id.btn_account_register);
        // Waits up to 10 seconds for the completion dialog, which is recognised by its close
        // button.
        assertTrue(AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_complete_close) != null, 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_complete_close).performClick();
        AppRun.settle();

        // A login before confirmation must bring the not-active dialog. The mail count is taken
        // before its negative button is tapped, and that tap must send one more mail.
        enter(main, email, "Segreta2");
        assertTrue(AppRun.waitUntil(() -> dialogTexts().contains(main.getString(R.string.user_not_active)), 30000));
        int mails = WebService.state().mails.size();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(AppRun.waitUntil(() -> WebService.state().mails.size() > mails, 30000));
        // Takes the first https link in the new mail's text and requests it. The stream is closed
        // at once because only the request matters: the login that follows must then succeed.
        Matcher link = Pattern.compile("https://\\S+").matcher(String.valueOf(WebService.state().mails.get(mails).get("text")));
        assertTrue(link.find());
        new URL(link.group()).openStream().close();

        // The login form still holds the email and password typed by enter, so this tap reuses
        // them.
        click(main, R.id.btn_account_login);
        assertTrue(AppRun.waitUntil(() -> Preferences.getUserID(main) != 0, 30000));
        assertEquals("Giulia", text(account(main), R.id.tv_account_user_name));
    }

    @Test
    public void wrongPasswordShowsIncorrectDataAndForgotPasswordSendsANewOne() throws Exception {
        State.User user = AppRun.newUser("Marco");
        MainActivity main = AppRun.launch();
        // A wrong password must show the incorrect-data dialog and leave the stored user id at 0.
        enter(main, user.email, "Sbagliata9");
        assertTrue(AppRun.waitUntil(() -> dialogTexts().contains(main.getString(R.string.incorrect_data)), 30000));
        assertEquals(0, Preferences.getUserID(main));

        // The email goes into the first EditText of the recovery dialog. After the positive
        // button, the sent message must show and the stub user's password must no longer be
        // "Password1".
        click(main, R.id.et_account_pass_forgot);
        AlertDialog forgot = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(forgot.getWindow().getDecorView()).setText(user.email);
        forgot.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitUntil(() -> dialogTexts().contains(main.getString(R.string.recover_email_sent)), 30000));
        assertFalse("Password1".equals(user.passwd));
    }

    @Test
    public void aLoginThatFailsAfterItsScreenWasLeftIsDropped() throws Exception {
        MainActivity main = account(AppRun.launch());
        click(main, R.id.tv_account_enter);
        type(main, R.id.et_account_user_email, "via@example.it");
        type(main, R.id.et_account_user_password, "Password1");
        // The login call gets an HTML page, and the back image is tapped right after sending, so
        // the screen is left before the reply is handled. The wait ends once the stub has used the
        // planted answer. After that the entry link must show again and no user id may be stored.
        WebService.nextAnswer.put("login", "<html><body>Servizio non disponibile</body></html>");
        main.findViewById(R.id.btn_account_login).performClick();
        main.mSearchBackImg.performClick();
        assertTrue(AppRun.waitUntil(() -> !WebService.nextAnswer.containsKey("login"), 30000));
        AppRun.settle();
        assertTrue(main.findViewById(R.id.tv_account_enter).isShown());
        assertEquals(0, Preferences.getUserID(main));
    }

    @Test
    public void editPhoneIsSavedOnTheWebService() throws Exception {
        State.User user = AppRun.newUser("Sara");
        MainActivity main = loggedIn(user);
        click(main, R.id.ll_account_personal_data_edit);
        // The edit counts as saved once the stub user's phone holds the new number and the success
        // message appears.
        type(main, R.id.et_account_user_telephone_edit, "3339876543");
        click(main, R.id.btn_account_edit_info);
        assertTrue(AppRun.waitUntil(() -> "3339876543".equals(user.phone), 30000));
        assertTrue(AppRun.comesToShow(main.getWindow().getDecorView(), main.getString(R.string.changes_successfull)));
    }

    @Test
    public void anErrorPageOnRegisteringOrEditingGivesTheButtonBack() throws Exception {
        MainActivity guest = account(AppRun.launch());
        click(guest, R.id.tv_account_register);
        fillRegistration(guest, "pagina" + System.nanoTime() + "@example.it", "Segreta2");
        ((CheckBox) guest.findViewById(R.id.check_privacy_policy_register)).setChecked(true);
        // After an HTML page answers the registration, the button must get its "register" text
        // back and be enabled again.
        WebService.nextAnswer.put("register-user", "<html><body>Servizio non disponibile</body></html>");
        click(guest, R.id.btn_account_register);
        assertTrue(AppRun.waitUntil(() -> guest.getString(R.string.register).equals(text(guest, R.id.btn_account_register))
                && guest.findViewById(R.id.btn_account_register).isEnabled(), 10000));

        State.User user = AppRun.newUser("Pagina");
        MainActivity main = loggedIn(user);
        click(main, R.id.ll_account_personal_data_edit);
        type(main, R.id.et_account_user_telephone_edit, "3330000000");
        // After an HTML page answers the profile edit, the button must read "save changes" again
        // and the stub user must keep its first phone number.
        WebService.nextAnswer.put("edit-profile", "<html><body>Servizio non disponibile</body></html>");
        click(main, R.id.btn_account_edit_info);
        assertTrue(AppRun.waitUntil(() -> main.getString(R.string.save_changes).equals(text(main, R.id.btn_account_edit_info)), 30000));
        assertEquals("3331234567", user.phone);
    }

    @Test
    public void newPasswordThenLogOutAndLogInWithIt() throws Exception {
        State.User user = AppRun.newUser("Luca");
        MainActivity main = loggedIn(user);
        click(main, R.id.ll_account_access_data_edit);
        type(main, R.id.et_account_user_new_password, "Nuova1234");
        type(main, R.id.et_account_user_confirm_new_password, "Nuova1234");
        click(main, R.id.btn_account_edit_access_data);
        // Waits for the stub to hold the new password, leaves the edit screen, logs out, and
        // expects the stored id to be back to the user's after logging in with the new password.
        assertTrue(AppRun.waitUntil(() -> "Nuova1234".equals(user.passwd), 30000));
        click(main, R.id.layout_go_back_edit_access_data);

        assertTrue(AppRun.logOut(main));
        assertEquals(0, Preferences.getUserID(main));

        AppRun.logIn(main, user.email, "Nuova1234");
        assertEquals(user.userid, Preferences.getUserID(main));
    }

    @Test
    public void supportRequestReachesTheWebService() throws Exception {
        State.User user = AppRun.newUser("Anna");
        MainActivity main = loggedIn(user);
        click(main, R.id.tv_account_support);
        // The support form must come filled with the user's email. The request counts as delivered
        // once the stub holds a record with that email and the typed message.
        assertEquals(user.email, text(main, R.id.et_account_user_support_email));
        type(main, R.id.et_account_user_support_request, "Il video non parte");
        click(main, R.id.btn_account_support_send_request);
        assertTrue(AppRun.waitUntil(() -> supportFrom(user.email) != null, 30000));
        assertEquals("Il video non parte", supportFrom(user.email).get("message"));
    }

    @Test
    public void onlyAUserWithAPassIsAllowed() throws Exception {
        State.User user = AppRun.newUser("Elena");
        MainActivity main = loggedIn(user);
        // Without a pass the user is not allowed, and the trial-ended dialog and the premium-gone
        // text show. After givePass, a fresh launch must report the user as allowed with the
        // active-subscription text.
        assertFalse(Preferences.isUserAllowed(main));
        assertTrue(dialogTexts().contains(main.getString(R.string.free_trial_ended)));
        assertEquals(main.getString(R.string.premium_gone), text(main, R.id.tv_subscribe_text));

        AppRun.givePass(user);
        main = account(AppRun.launch());
        assertTrue(Preferences.isUserAllowed(main));
        assertEquals(main.getString(R.string.active_subscription), text(main, R.id.tv_subscribe_text));
    }

    @Test
    public void registrationFormShowsItsMessages() throws Exception {
        MainActivity main = account(AppRun.launch());
        click(main, R.id.tv_account_register);
        // An empty email and a confirmation that differs from "Segreta2" are sent on purpose. The
        // first tap, with privacy unchecked, must give only the accept-privacy message. With the
        // box checked, the required-field and mismatch errors must show, and an address without
        // "@" must then be rejected as invalid.
        fillRegistration(main, "", "Segreta3");
        click(main, R.id.btn_account_register);
        assertTrue(AppRun.comesToShow(main.getWindow().getDecorView(), main.getString(R.string.accept_privacy_first)));

        ((CheckBox) main.findViewById(R.id.check_privacy_policy_register)).setChecked(true);
        click(main, R.id.btn_account_register);
        assertEquals(main.getString(R.string.this_field_obb), error(main, R.id.text_input_layout_email));
        assertEquals(main.getString(R.string.password_dont_match), error(main, R.id.text_input_layout_conf_password));
        ShadowDialog.getLatestDialog().dismiss();

        type(main, R.id.et_account_user_email, "paolo.example.it");
        click(main, R.id.btn_account_register);
        assertEquals(main.getString(R.string.email_invalid), error(main, R.id.text_input_layout_email));
    }

    /**
     * Moves the pager to its fourth page and returns the same activity, so calls can be chained.
     */
    private static MainActivity account(MainActivity main) {
        main.viewPager.setCurrentItem(3);
        AppRun.settle();
        return main;
    }

    /**
     * Logs in with the stub user's own current password and opens the account page.
     */
    private static MainActivity loggedIn(State.User user) throws Exception {
        MainActivity main = AppRun.launch();
        AppRun.logIn(main, user.email, user.passwd);
        return account(main);
    }

    /** The login form filled and sent, without waiting for a user to be stored. */
    private static void enter(MainActivity main, String email, String password) {
        click(account(main), R.id.tv_account_enter);
        type(main, R.id.et_account_user_email, email);
        type(main, R.id.et_account_user_password, password);
        click(main, R.id.btn_account_login);
    }

    /**
     * The password is always "Segreta2", so passing any other confirm value gives the mismatch
     * error.
     */
    private static void fillRegistration(MainActivity main, String email, String confirm) {
        type(main, R.id.et_account_user_name, "Giulia");
        type(main, R.id.et_account_user_surname, "Prova");
        type(main, R.id.et_account_user_email, email);
        type(main, R.id.et_account_user_telephone, "3331234567");
        type(main, R.id.et_account_user_password, "Segreta2");
        type(main, R.id.et_account_user_confirm_password, confirm);
    }

    /**
     * Reads the support list while holding the state object's lock and returns the first record
     * with this email, or null.
     */
    private static Map<String, Object> supportFrom(String email) {
        synchronized (WebService.state()) {
            return WebService.state().support.stream().filter(r -> email.equals(r.get("email"))).findFirst().orElse(null);
        }
    }

    /**
     * Returns an empty list when no dialog was shown or the latest one is closed, so the waits
     * keep polling instead of reading a dismissed dialog.
     */
    private static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? List.of() : AppRun.texts(dialog.getWindow().getDecorView());
    }

    /**
     * Depth first, with children searched before the view itself. Returns the first EditText
     * found, or null.
     */
    private static EditText editText(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return view instanceof EditText ? (EditText) view : null;
    }

    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        AppRun.settle();
    }

    private static void type(MainActivity main, int id, String text) {
        ((TextView) main.findViewById(id)).setText(text);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * String.valueOf turns a missing error into "null", so the equality check fails instead of
     * throwing.
     */
    private static String error(MainActivity main, int id) {
        return String.valueOf(((TextInputLayout) main.findViewById(id)).getError());
    }
}

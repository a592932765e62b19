/*
 * Signs a user in from the account screen. It checks the email and password fields and sends them,
 * with the current day, through VolleyRequest. On success it builds a User from the JSON reply,
 * stores it in Preferences and updates the hosting MainActivity. The same screen also offers a
 * password-recovery dialog, a resend-confirmation flow for accounts the server reports as not
 * active, a support page, and two PDF documents that open only when storage permissions are
 * granted. The Context captured in onAttach is shared by every method and is cast to MainActivity
 * throughout, so the fragment depends on that activity as its host.
 */
package com.elnetro.osmitalia.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.activities.PDFViewerActivity;
import com.elnetro.osmitalia.graphics.FontHelper;
import com.elnetro.osmitalia.models.User;
import com.elnetro.osmitalia.net.VolleyCallback;
import com.elnetro.osmitalia.utils.Constants;
import com.elnetro.osmitalia.utils.DatabaseHelper;
import com.elnetro.osmitalia.utils.LogHelper;
import com.elnetro.osmitalia.utils.Preferences;
import com.elnetro.osmitalia.utils.Util;
import com.elnetro.osmitalia.utils.VolleyRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment {

    /**
     * Set in onAttach and used by every handler. Snackbars, the bottom sheet and the user id are
     * all reached by casting it to MainActivity, so any other host activity fails with a
     * ClassCastException.
     */
    Context context;
    /**
     * Filled by ButterKnife.bind in onCreateView, so these views are null before that call and
     * again after the binding is released.
     */
    @BindView(R.id.btn_account_login)
    protected Button btnLogin;
    @BindView(R.id.et_account_user_password)
    protected TextInputEditText editTextPassword; //password
    @BindView(R.id.et_account_user_email)
    protected EditText editTextUsername; //email

    @BindView(R.id.et_account_pass_forgot)
    protected TextView forgot_pass;
    @BindView(R.id.tv_account_support)
    public TextView mTvSupport;
    @BindView(R.id.tv_account_privacy)
    public TextView mTvPrivacy;
    @BindView(R.id.tv_account_terms_conditions)
    public TextView mTvTermsConditions;
    private FontHelper fontHelper;
    /**
     * Trimmed input captured by submitCredentials and read later by loginRequest, which therefore
     * has to run after it.
     */
    private String username, password;
    private final String privacyLink = "https://portal.example/web/termini-privacy/3/privacy.pdf";
    private final String termsLink = "https://portal.example/web/termini-privacy/2/terminiecondizioni.pdf";
    /**
     * Keeps the last forgot-password dialog so that opening a new one can first dismiss any copy
     * still on screen.
     */
    private AlertDialog dialog;

    private TextInputEditText edtEmail;
    private TextInputLayout emailTextInputLayout;
    private static final int REQUEST_CODE = 222;

    /**
     * Database singleton fetched in onCreateView. After a successful login it supplies that user's
     * offline videos and courses.
     */
    private DatabaseHelper myDb;
    /**
     * A field rather than a local, so it keeps its value between logins. A reply without
     * remaining_days reuses the previous value (0 before any login) when choosing the subscription
     * branch.
     */
    private int remaining_days_int = 0;

    /**
     * Attaches an empty argument bundle; nothing in the fragment reads arguments.
     */
    public static LoginFragment newInstance() {
        LoginFragment f = new LoginFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Using context here works because onAttach, which sets it, runs before onCreate.
        fontHelper = new FontHelper(context);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // Must come before the listeners below, since the bound fields are still null until this
        // call.
        ButterKnife.bind(this, view);

        myDb = DatabaseHelper.getInstance(context);
        forgot_pass = view.findViewById(R.id.et_account_pass_forgot);
        // Lets link spans inside this text react to taps; the click listener set further down
        // opens the recovery dialog.
        forgot_pass.setMovementMethod(LinkMovementMethod.getInstance());
        setCustomFont();
        btnLogin.setOnClickListener(view1 -> {
            // Connectivity is checked before any request is made. Offline taps only show a short
            // snackbar anchored to the activity's view pager.
            if (OSMItaliaApplication.isOnline(context)) {
                submitCredentials();
            } else {
                Snackbar.make(((MainActivity) context).viewPager, R.string.noInternet, Snackbar.LENGTH_SHORT).show();
            }
        });
        mTvSupport.setOnClickListener(view12 -> {
            // Support opens only when the parent is a UserDataFragmentContainer. It replaces this
            // fragment in that container and goes on the back stack, so Back returns to login.
            // commitAllowingStateLoss lets the change happen even after state has been saved.
            Fragment fragment = getParentFragment();
            if (fragment instanceof UserDataFragmentContainer) {
                ((UserDataFragmentContainer) fragment).fragmentManager.beginTransaction().replace(R.id.account_user_fragment_container, new SupportFragment()).addToBackStack(null).commitAllowingStateLoss();
            }
        });
        forgot_pass.setOnClickListener(view13 -> {
            if (OSMItaliaApplication.isOnline(context)) {
                showForgotPassword();
            } else {
                Snackbar.make(((MainActivity) context).viewPager, R.string.noInternet, Snackbar.LENGTH_SHORT).show();
            }
        });
        mTvPrivacy.setOnClickListener(view1 -> {
            // Both read and write storage permission must be granted. Otherwise the snackbar's
            // action asks MainActivity to request them, and the user must tap the link again
            // afterwards, because nothing here reopens the PDF once permission is given.
            if ((ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)) {
                openPDF(privacyLink);
            } else {
                Snackbar.make(((MainActivity) context).bossLayout, R.string.noStoragePermission, Snackbar.LENGTH_LONG).setAction("CONSENTI", view14 -> {
                    ((MainActivity) context).requestPermission();
                }).show();
            }
        });
        // Same permission gate as the privacy link, opening the terms document instead.
        mTvTermsConditions.setOnClickListener(view13 -> {
            if ((ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)) {
                openPDF(termsLink);
            } else {
                Snackbar.make(((MainActivity) context).bossLayout, R.string.noStoragePermission, Snackbar.LENGTH_LONG).setAction("CONSENTI", view14 -> {
                    ((MainActivity) context).requestPermission();
                }).show();
            }
        });
        return view;
    }


    /**
     * Login
     */

    public void submitCredentials() {
        username = editTextUsername.getText().toString().trim();
        // getText on a TextInputEditText may return null; requireNonNull turns that into an
        // exception instead of an empty password.
        password = Objects.requireNonNull(editTextPassword.getText()).toString().trim();
        // Counts failed checks. An empty password and an invalid email each add one, so the count
        // can reach 2, but any count above 0 shows the same incorrect-data dialog without saying
        // which field failed.
        int err = 0;
        if (password.length() == 0) {
            err++;
        }
            if (!Util.isEmailValid(username)){
                err++;
            }
        if (err > 0) {
            showErrorMessage(getString(R.string.incorrect_data));
        } else {
            // Today's date in the device's default locale, as a four-digit year, then two-digit
            // month and day, separated by hyphens, is sent with the credentials.
            String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().getTime());
            loginRequest(date);
        }
    }

    /**
     * Shown when the server reports the account as not active. The neutral button only closes the
     * dialog, the negative one resends the confirmation mail, and the positive one opens the
     * support page the same way the support link does.
     */
    private void showUserNotActive(String message, String title){
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
        // Not cancelable, so the user has to choose one of the three buttons.
        mBuilder.setCancelable(false);
        mBuilder.setTitle(title);
        mBuilder.setNeutralButton(Html.fromHtml(getString(R.string.course_goBack)), (dialogInterface, i) -> {

        });
        mBuilder.setNegativeButton(getString(R.string.insert), (dialogInterface, i) -> {
            resendEmail();
        });
        mBuilder.setPositiveButton(getString(R.string.support), (dialogInterface, i) -> {
            Fragment fragment = getParentFragment();
            if (fragment instanceof UserDataFragmentContainer) {
                ((UserDataFragmentContainer) fragment).fragmentManager.beginTransaction().replace(R.id.account_user_fragment_container, new SupportFragment()).addToBackStack(null).commitAllowingStateLoss();
            }
        });
        mBuilder.setMessage(message);
        mBuilder.show();
    }

    /**
     * Single dialog for validation errors, server messages and the recovery confirmation alike.
     * Its only button simply dismisses it.
     */
    private void showErrorMessage(String message) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
        mBuilder.setCancelable(false);
        mBuilder.setPositiveButton(Html.fromHtml(getString(R.string.close_html)), (dialogInterface, i) -> {

        });
        mBuilder.setMessage(message);
        mBuilder.show();
    }

    private void resendEmail(){
        // Reads the email field again at call time, so an edit made after the login attempt
        // changes the address the confirmation is sent to.
        VolleyRequest.resendConfirmationMail(context, editTextUsername.getText().toString().trim(), new VolleyCallback() {
            @Override
            public void onSuccessResponse(JSONObject result) {
                // Skips all UI work if the fragment was detached while the request was in flight.
                if (LoginFragment.this.isAdded() && LoginFragment.this.getActivity() != null) {
                    try {
                        // Only a true success flag gives feedback. A false or missing flag, or a
                        // JSON error, shows nothing to the user.
                        if (result.has("success") && result.getBoolean("success")){
                            Snackbar.make(((MainActivity) context).viewPager, getString(R.string.email_resent), Snackbar.LENGTH_LONG).show();
                        }
                    }catch (JSONException error){
                        error.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError result) {
                if (LoginFragment.this.isAdded() && LoginFragment.this.getActivity() != null) {
                    Snackbar.make(((MainActivity) context).viewPager, R.string.general_error, Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void loginRequest(String date) {
        // The button label serves as the busy indicator; every failure path below sets it back to
        // the enter text.
        btnLogin.setText(R.string.wait);
        VolleyRequest.performLogin(context, username, password, date, new VolleyCallback() {
            @Override
            public void onSuccessResponse(JSONObject result) {
                try {
                    if (result.has("success")) {
                        if (result.getBoolean("success")) {
                            // A missing required key such as userid, name or photo throws
                            // JSONException and falls through to the catch below, which shows the
                            // general error.
                            final JSONObject data = result.getJSONObject("data");
                            int userid = data.getInt("userid");
                            String name = data.getString("name");
                            String photo = data.getString("photo");
                            String surname = data.getString("surname");
                            String email = data.getString("email");
                            String passwd = data.getString("passwd");
                            String creationDate = data.getString("creation_date");
                            String expiredDate = data.getString("expired_date");
                            int status = data.getInt("status");
                            int business = data.getInt("business");
                            int free_trial_used = data.getInt("free_trial");
                            // These optional flags default to 0 when the key is absent.
                            int show_webinar = 0;
                            if (data.has("show_webinar")) {
                                show_webinar = data.getInt("show_webinar");
                            }
                            int privacy = 0;
                            if (data.has("privacy")) {
                                privacy = data.getInt("privacy");
                            }
                            int adempimenti = 0;
                            if (data.has("adempimenti")) {
                                adempimenti = data.getInt("adempimenti");
                            }
                            int log = 0;
                            if (data.has("log")) {
                                log = data.getInt("log");
                            }
                            int comunicazioni = 0;
                            if (data.has("comunicazioni")) {
                                comunicazioni = data.getInt("comunicazioni");
                            }
                            // Defaults to -1 when absent or empty; a string such as "39" is parsed
                            // to 39.
                            int prefix=-1;
                            if ((data.has("prefix")) && !Util.isEmpty(data.getString("prefix"))) {
                                prefix = Integer.parseInt(data.getString("prefix"));
                            }
                            // Optional text fields stay empty strings when the key is missing or
                            // holds an empty value.
                            String company_role="";
                            if ((data.has("company_role")) && !Util.isEmpty(data.getString("company_role"))) {
                                company_role = data.getString("company_role");
                            }
                            String company="";
                            if ((data.has("company")) && !Util.isEmpty(data.getString("company"))) {
                                company = data.getString("company");
                            }
                            String phone="";
                            if ((data.has("phone")) && !Util.isEmpty(data.getString("phone"))) {
                                phone = data.getString("phone");
                            }
                            String today = null;
                            try {
                                today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().getTime());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String enrollmentExpiredDate = "1970-1-1";

                            User user = new User(userid, photo, status, business, name, surname, email, passwd, company, phone, creationDate, prefix, 0, company_role, expiredDate, enrollmentExpiredDate, show_webinar, privacy, adempimenti, log, comunicazioni);

                            if (data.has("remaining_days_string")) {
                                user.setSubscriptionRemainingDaysMessage(data.getString("remaining_days_string"));
                            }

                            if (data.has("remaining_days")) {
                                remaining_days_int = data.getInt("remaining_days");
                                user.setRemainingDays(remaining_days_int);
                            }

                            // A negative remaining-days count locks the account. For example, -3
                            // marks the trial as used, disallows the user and forces business to
                            // 0.
                            if (remaining_days_int < 0) {
                                user.setFreeTrialUsed(true);
                                user.setAllowUser(false);
                                user.setUsingFreeTrial(false);
                                user.setBusiness(0);
                            } else {
                                // With days left, free_trial 1 means the user is on the trial, and
                                // the server's business value is kept. For example, free_trial 0
                                // with 10 days allows the user, marks the trial as used and forces
                                // business to 1.
                                if (free_trial_used == 1) {
                                    user.setFreeTrialUsed(false);
                                    user.setAllowUser(true);
                                    user.setUsingFreeTrial(true);
                                } else {
                                    user.setFreeTrialUsed(true);
                                    user.setAllowUser(true);
                                    user.setUsingFreeTrial(false);
                                    user.setBusiness(1);
                                }
                            }

                            // Stores the user and logs the whole reply before the activity is
                            // reset and the UI switches over.
                            Preferences.setUserData(context, user);
                            LogHelper.setCurrentLog(context, result);
                            Snackbar.make(((MainActivity) context).viewPager, context.getString(R.string.login_successfull), Snackbar.LENGTH_LONG).show();

                            // setHideable(true) has to come first, because BottomSheetBehavior
                            // only accepts STATE_HIDDEN on a hideable sheet. A sheet that is
                            // already hidden or in any other state is left alone.
                            if (((MainActivity) context).mBottomSheetBehaviour.getState() == BottomSheetBehavior.STATE_EXPANDED || ((MainActivity) context).mBottomSheetBehaviour.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                                ((MainActivity) context).mBottomSheetBehaviour.setHideable(true);
                                ((MainActivity) context).mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_HIDDEN);
                            }

                            ((MainActivity) context).resetAllConstants();

                            ((AppCompatActivity) context).runOnUiThread(() -> {
                                // On the UI thread, this reveals the extra account tabs when the
                                // grandparent fragment is an AccountFragment. It then publishes
                                // the new user id on MainActivity, returns the pager to its first
                                // page, checks notifications, and finally loads this user's
                                // offline lists keyed by the id as a string.
                                final Fragment fragment = getParentFragment();
                                if (fragment != null && fragment.getParentFragment() instanceof AccountFragment) {
                                    ((AccountFragment) fragment.getParentFragment()).showMoreTabs();
                                }

                                ((MainActivity) context).userIDString = String.valueOf(userid);
                                ((MainActivity) context).userID = userid;
                                ((MainActivity) context).viewPager.setCurrentItem(0);
                                ((MainActivity) context).checkNotifications();

                                Constants.offlineVideoList = myDb.getAllOfflineVideos(String.valueOf(userid));
                                Constants.offlineCourseList = myDb.getAllOfflineCourses(String.valueOf(userid));
                            });
                        }
                        else if (isAdded()) {
                            // A rejected login shows the server's message. One exact fixed message
                            // instead opens the not-active dialog, with that message as its title
                            // and a local string as its body.
                            final String message =result.getString("message");
                            if(!Util.isEmpty(message) && message.equals("Utente non attivo")){
                                showUserNotActive(getString(R.string.user_not_active), message);
                            } else {
                                showErrorMessage(message);
                            }

                            btnLogin.setText(R.string.enter);
                        }
                    } else if (isAdded()) {
                        showErrorMessage(getString(R.string.general_error));
                        btnLogin.setText(R.string.enter);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (isAdded()) {
                        showErrorMessage(getString(R.string.general_error));
                        btnLogin.setText(R.string.enter);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError result) {
                // getString needs the fragment still on its screen
                if (LoginFragment.this.isAdded() && LoginFragment.this.getActivity() != null) {
                    // A 401 status means the credentials were refused. Any other status, or no
                    // network response at all such as a timeout, gives the general error.
                    if (result.networkResponse != null && result.networkResponse.statusCode==401){
                        showErrorMessage(getString(R.string.incorrect_data));
                    } else {
                        showErrorMessage(getString(R.string.general_error));
                    }
                    btnLogin.setText(R.string.enter);
                }
            }
        });

    }

    private void setCustomFont() {
        btnLogin.setTypeface(fontHelper.getMediumFont());
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        context = c;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) context).mSearchBackImg.setVisibility(View.VISIBLE);
        // Dims the links and the login button while offline and restores them when online. Each
        // switch happens only from the exact opposite alpha, so resuming again in the same state
        // leaves the views unchanged.
        if (OSMItaliaApplication.isOnline(context)){
            if(mTvPrivacy.getAlpha() == 0.15f) {
                mTvPrivacy.setAlpha(1f);
                mTvSupport.setAlpha(1f);
                mTvTermsConditions.setAlpha(1f);
                btnLogin.setAlpha(1f);
            }
        } else {
            if (mTvPrivacy.getAlpha() == 1f) {
                mTvPrivacy.setAlpha(0.15f);
                mTvSupport.setAlpha(0.15f);
                mTvTermsConditions.setAlpha(0.15f);
                btnLogin.setAlpha(0.35f);
            }
        }
    }

    private void showForgotPassword() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
        mBuilder.setTitle(getString(R.string.forgot_password));
        mBuilder.setMessage(getString(R.string.insert_email));

        // The outlined Material style is passed as the default style resource, so the field is
        // built in code. The FrameLayout wrapper below supplies layout params that actually apply
        // the margins.
        emailTextInputLayout = new TextInputLayout(context, null, com.google.android.material.R.style.Widget_MaterialComponents_TextInputLayout_OutlinedBox);
        emailTextInputLayout.setHint("Email");
        emailTextInputLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);
        emailTextInputLayout.setBoxCornerRadii(5, 5, 5, 5);
        edtEmail = new TextInputEditText(emailTextInputLayout.getContext());
        edtEmail.setSingleLine();
        edtEmail.setPadding(Util.dpToPx(10), Util.dpToPx(10), Util.dpToPx(10), Util.dpToPx(10));
        emailTextInputLayout.addView(edtEmail);
        FrameLayout container = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(Util.dpToPx(10), Util.dpToPx(5), Util.dpToPx(10), Util.dpToPx(5));
        emailTextInputLayout.setLayoutParams(params);
        container.addView(emailTextInputLayout);
        mBuilder.setView(container);

        mBuilder.setPositiveButton(getString(R.string.insert), (dialog1, which) -> {

        });
        mBuilder.setNegativeButton(Html.fromHtml(getString(R.string.course_goBack)), (dialog12, which) -> {
        });
        // Dismissing any earlier dialog before the reference is overwritten keeps two recovery
        // dialogs from stacking up.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialog = mBuilder.create();

        // Copies the window's current attributes, then widens the dialog to the full width and
        // applies the custom animation. The dialog is only shown when a window exists.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        if (dialog.getWindow() != null) {
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.windowAnimations = R.style.DialogAnimation;


            dialog.getWindow().setAttributes(layoutParams);

            dialog.show();
        }
        // The positive button's listener is replaced after show, because getButton returns the
        // button only once the dialog is shown, and the builder's listener would close the dialog
        // on every tap. Now it closes only after validation passes and the recovery request has
        // been sent.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (validateRecoverEmail() == 0) {
                sendEmail();
                dialog.dismiss();
            }
        });
    }


    /**
     * Validate recover password email
     */
    private int validateRecoverEmail() {
        // Returns 0 when the address is usable, or 1 after putting an error on the layout: a
        // required-field message for empty input, an invalid-email message otherwise.
        int err = 0;
        String strEmail = edtEmail.getText().toString().trim();
        if (strEmail.length() == 0) {
            emailTextInputLayout.setError(getString(R.string.this_field_obb));
            err++;
        } else if (!Util.isEmailValid(edtEmail.getText().toString().trim())) {
            emailTextInputLayout.setError(getString(R.string.email_invalid));
            err++;
        } else {
            // Clears an error left from an earlier failed attempt once the input is valid.
            emailTextInputLayout.setError(null);
        }

        return err;
    }

    private void sendEmail() {
        // Uses the trimmed address from the recovery dialog, not the login email field.
        VolleyRequest.recoverPassword(context, edtEmail.getText().toString().trim(), new VolleyCallback() {

            @Override
            public void onSuccessResponse(JSONObject result) {
                if (LoginFragment.this.isAdded() && LoginFragment.this.getActivity() != null) {
                    try {
                        // A true flag shows the recovery-sent text and a false one shows the
                        // server's message. A missing flag shows nothing.
                        if (result.has("success")) {
                            if (result.getBoolean("success")) {
                                showErrorMessage(getString(R.string.recover_email_sent));
                            } else {
                                final String message =result.getString("message");
                                showErrorMessage(message);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError result) {
                if (LoginFragment.this.isAdded() && LoginFragment.this.getActivity() != null) {
                    // Errors here appear as toasts rather than dialogs: a 401 as incorrect data,
                    // anything else as the general error.
                    if (result.networkResponse != null && result.networkResponse.statusCode==401){
                        Toast.makeText(context, R.string.incorrect_data, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, R.string.general_error, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    private void openPDF(String urlpdf) {
        // PDFViewerActivity receives the document address in the urlpdf extra.
        Intent mIntent = new Intent(context, PDFViewerActivity.class);
        mIntent.putExtra("urlpdf", urlpdf);
        startActivity(mIntent);
    }
}

/*
 * Shows the signed-in user's account data inside a nested account pager and lets the user edit it,
 * open the privacy or terms PDFs, reach support, subscribe and log out. When online, getUserDetail
 * fetches the profile through VolleyRequest, works out the trial or subscription state and the
 * status text, saves the resulting User to Preferences and hands it to setUserData, which fills
 * the views. When offline, setUserData gets the last saved User, parsed from Preferences with
 * Gson. The static flag Constants.accountUpdateOffline links finished requests to onResume, so a
 * completed fetch is not repeated and cached data is reloaded once after going offline. Most
 * actions reach MainActivity by casting the attached context, so the fragment must be hosted by
 * that activity.
 */
package com.elnetro.osmitalia.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.activities.PDFViewerActivity;
import com.elnetro.osmitalia.models.User;
import com.elnetro.osmitalia.net.VolleyCallback;
import com.elnetro.osmitalia.utils.Constants;
import com.elnetro.osmitalia.utils.Preferences;
import com.elnetro.osmitalia.utils.Util;
import com.elnetro.osmitalia.utils.VolleyRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expected to sit two levels below an AccountFragment: its parent is a UserDataFragmentContainer,
 * and that container's parent is the AccountFragment whose views are swapped during requests.
 */
public class UserMyDataFragment extends Fragment {

    /**
     * All bound view fields are filled by ButterKnife.bind in onCreateView and stay null before
     * it; the public ones can also be reached from other classes.
     */
    @BindView(R.id.swipe_refresh_account)
    public SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.ll_account_personal_data_edit)
    protected LinearLayout mLinearPersonalDataEdit;
    @BindView(R.id.ll_account_access_data_edit)
    protected LinearLayout mLinearAccessDataEdit;
    @BindView(R.id.image_account_user_profile)
    protected CircleImageView mImageUserProfile;
    @BindView(R.id.tv_account_user_name)
    protected TextView mTvNome;
    @BindView(R.id.tv_account_user_surname)
    protected TextView mTvSurname;
    @BindView(R.id.btn_account_user_subscribe)
    public Button mBtnSubscribe;
    @BindView(R.id.tv_subscribe_text)
    protected TextView mTvSubscribe;
    @BindView(R.id.relative_red_banner_user_data)
    public RelativeLayout mRelativeRedBanner;
    @BindView(R.id.tv_account_user_email)
    protected TextView mTvEmail;
    @BindView(R.id.tv_account_user_password)
    protected TextView mTvPassword;
    @BindView(R.id.tv_account_user_prefix)
    protected TextView mTvPrefix;
    @BindView(R.id.tv_account_user_telephone)
    protected TextView mTvPhone;
    @BindView(R.id.tv_account_user_company)
    protected TextView mTvCompany;
    @BindView(R.id.tv_account_user_company_role)
    protected TextView mTvCompanyRole;
    @BindView(R.id.tv_account_support)
    public TextView mTvSupport;
    @BindView(R.id.tv_account_privacy)
    public TextView mTvPrivacy;
    @BindView(R.id.tv_account_terms_conditions)
    public TextView mTvTermsConditions;
    @BindView(R.id.tv_account_user_disconnect)
    protected TextView mTvUserDisconnect;


    /**
     * Shared by showMessageLogout and showFreeTrialExpired; each dismisses the one still showing
     * before replacing it, so at most one of these dialogs is tracked and visible.
     */
    private AlertDialog dialog;
    /**
     * Set in onAttach and cleared in onDetach; every MainActivity cast below goes through it, so
     * it is only usable while the fragment is attached.
     */
    private Context context;
    private Gson gson = new Gson();
    /**
     * Guards showFreeTrialExpired so repeated setUserData calls do not open the dialog again; only
     * that dialog's two buttons reset it.
     */
    private boolean messageShowing = false;
    /**
     * Grandparent fragment whose content and progress views are swapped while a request runs;
     * stays null when there is no parent fragment.
     */
    private AccountFragment rootFragment = null;
    /**
     * Kept between fetches: if a response has no remaining_days, the value from the previous
     * response (0 at first) drives the subscription branch.
     */
    private int remaining_days_int = 0;
    /**
     * Passed unchanged to PDFViewerActivity by openPDF, as is termsLink.
     */
    private String privacyLink = "https://docs.example/web/termini-privacy/3/privacy.pdf";
    private String termsLink = "https://docs.example/web/termini-privacy/2/terminiecondizioni.pdf";


    /**
     * The arguments bundle is empty and the fragment reads no arguments from it.
     */
    public static UserMyDataFragment newInstance() {
        UserMyDataFragment fragment = new UserMyDataFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The direct parent is the container; its own parent is cast to AccountFragment, so a
        // grandparent of another type throws ClassCastException here.
        if (getParentFragment() != null) {
            rootFragment = (AccountFragment) getParentFragment().getParentFragment();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View view = inflater.inflate(R.layout.fragment_user_my_data, container, false);
        // Binding must happen before any listener is attached, since the view fields are null
        // until then.
        ButterKnife.bind(this, view);

        // The initial load and the subscribe listener are set up only for a non-negative stored
        // user id; the edit, support, document, logout and refresh listeners below are attached
        // regardless.
        if (Preferences.getUserID(context) >= 0) {

            // Online, the data is fetched fresh, and that fetch also saves it; offline, the saved
            // JSON copy is shown.
            if (OSMItaliaApplication.isOnline(context)) {
                getUserDetail();
            } else {
                setUserData(gson.fromJson(Preferences.getUserData(context), User.class));
            }

            // Hands subscribing over to the payments page: if the activity's current page is an
            // AccountFragment, its inner pager moves to index 1 and the fragment there, cast to
            // PaymentsFragment, gets a simulated click on its own subscribe button. Nothing
            // happens when the current page is something else.
            mBtnSubscribe.setOnClickListener(v -> {
                Fragment parentFragment = ((MainActivity) context).sectionPagerAdapter.getItem(((MainActivity) context).viewPager.getCurrentItem());
                if (parentFragment instanceof AccountFragment) {
                    AccountFragment accountFragment = (AccountFragment) parentFragment;
                    accountFragment.mViewPager.setCurrentItem(1);
                    PaymentsFragment paymentsFragment = (PaymentsFragment) accountFragment.sectionPagerAdapterAccount.getItem(accountFragment.mViewPager.getCurrentItem());
                    paymentsFragment.mBtnSubscribe.performClick();
                }
            });
        }

        // Logout needs the network, so offline it only shows a snackbar anchored on the activity's
        // view pager.
        mTvUserDisconnect.setOnClickListener(v -> {
            if (OSMItaliaApplication.isOnline(context)) {
                showMessageLogout();
            } else {
                Snackbar.make(((MainActivity) context).viewPager, getString(R.string.noInternet), Snackbar.LENGTH_LONG).show();
            }
        });

        // Edit screens replace this fragment inside the container's own fragment manager and are
        // put on the back stack, so Back returns here. commitAllowingStateLoss lets the commit run
        // even after state was saved. Nothing opens if the parent is not a
        // UserDataFragmentContainer.
        mLinearPersonalDataEdit.setOnClickListener(v -> {
            if (OSMItaliaApplication.isOnline(context)) {
                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof UserDataFragmentContainer) {
                    ((UserDataFragmentContainer) parentFragment).fragmentManager.beginTransaction()
                            .replace(R.id.account_user_fragment_container, new EditPersonalInfoFragment()).addToBackStack(null).commitAllowingStateLoss();
                }
            } else {
                Snackbar.make(((MainActivity) context).viewPager, getString(R.string.noInternet), Snackbar.LENGTH_LONG).show();
            }
        });

        mLinearAccessDataEdit.setOnClickListener(v -> {
            if (OSMItaliaApplication.isOnline(context)) {
                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof UserDataFragmentContainer) {
                    ((UserDataFragmentContainer) parentFragment).fragmentManager.beginTransaction()
                            .replace(R.id.account_user_fragment_container, new EditAccessDataFragment()).addToBackStack(null).commitAllowingStateLoss();
                }
            } else {
                Snackbar.make(((MainActivity) context).viewPager, getString(R.string.noInternet), Snackbar.LENGTH_LONG).show();
            }
        });

        mTvSupport.setOnClickListener(v -> {
            if (OSMItaliaApplication.isOnline(context)) {
                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof UserDataFragmentContainer) {
                    ((UserDataFragmentContainer) parentFragment).fragmentManager.beginTransaction()
                            .replace(R.id.account_user_fragment_container, new SupportFragment()).addToBackStack(null).commitAllowingStateLoss();
                }
            } else {
                Snackbar.make(((MainActivity) context).viewPager, getString(R.string.noInternet), Snackbar.LENGTH_LONG).show();
            }
        });

        mTvPrivacy.setOnClickListener(v -> {
            if (OSMItaliaApplication.isOnline(context)) {
                // Both read and write storage permissions must already be granted before the PDF
                // opens; the terms entry below applies the same check.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    openPDF(privacyLink);
                } else {
                    // The permission snackbar anchors on bossLayout, unlike the offline snackbars
                    // that use viewPager, and its action asks MainActivity to request the
                    // permission.
                    Snackbar.make(((MainActivity) context).bossLayout, R.string.noStoragePermission, Snackbar.LENGTH_LONG)
                            .setAction("CONSENTI", v1 -> ((MainActivity) context).requestPermission()).show();
                }
            } else {
                Snackbar.make(((MainActivity) context).viewPager, getString(R.string.noInternet), Snackbar.LENGTH_LONG).show();
            }
        });
        mTvTermsConditions.setOnClickListener(v -> {
            if (OSMItaliaApplication.isOnline(context)) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    openPDF(termsLink);
                } else {
                    Snackbar.make(((MainActivity) context).bossLayout, R.string.noStoragePermission, Snackbar.LENGTH_LONG)
                            .setAction("CONSENTI", v1 -> ((MainActivity) context).requestPermission()).show();
                }
            } else {
                Snackbar.make(((MainActivity) context).viewPager, getString(R.string.noInternet), Snackbar.LENGTH_LONG).show();
            }
        });

        // On pull-to-refresh while online, getUserDetail stops the spinner from its callbacks once
        // a response is handled. Offline, the cached data is shown and the spinner is stopped here
        // right away.
        mRefreshLayout.setOnRefreshListener(() -> {
            if (OSMItaliaApplication.isOnline(context)) {
                getUserDetail();
            } else {
                setUserData(gson.fromJson(Preferences.getUserData(context), User.class));
                mRefreshLayout.setRefreshing(false);
            }
        });


        return view;
    }

    /**
     * The URL travels under the extra key "urlpdf", which PDFViewerActivity must read with the
     * same key.
     */
    private void openPDF(String pdfLink) {
        Intent intent = new Intent(context, PDFViewerActivity.class);
        intent.putExtra("urlpdf", pdfLink);
        startActivity(intent);
    }


    /**
     * Builds a yes/no confirmation where only yes calls logout; no just closes the dialog.
     */
    private void showMessageLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.warning));
        builder.setMessage(getString(R.string.sure_logout));
        builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
            logout();
        });
        builder.setNegativeButton(getString(R.string.no), (dialog, which) -> {
        });
        // Dismissing before overwriting the field keeps an older dialog from staying on screen
        // with no reference left to it.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        this.dialog = builder.create();

        // The window attributes are copied, widened to full width with wrapped height and given
        // the DialogAnimation style, then applied back. create() comes first so the dialog's
        // window exists.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(this.dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.windowAnimations = R.style.DialogAnimation;
        this.dialog.getWindow().setAttributes(lp);

        this.dialog.show();
    }

    /**
     * Renders a User into the bound views and switches between the online and offline look.
     * userData must be non-null; it comes either from getUserDetail or from Gson parsing of the
     * saved JSON.
     */
    private void setUserData(User userData) {
        mTvEmail.setText(userData.getEmail());
        mTvNome.setText(userData.getName());
        mTvSurname.setText(userData.getSurname());
        // The prefix label is hidden together with an empty phone: a phone of "" leaves an empty
        // text and no prefix, while any non-empty phone shows both.
        if (Util.isEmpty(userData.getPhone())) {
            mTvPrefix.setVisibility(View.GONE);
            mTvPhone.setText("");
        } else {
            mTvPrefix.setVisibility(View.VISIBLE);
            mTvPhone.setText(userData.getPhone());
        }
        mTvCompany.setText(userData.getCompany());
        mTvCompanyRole.setText(userData.getCompany_role());

        // Offline, or without a photo URL, the placeholder drawable is used; otherwise Picasso
        // loads the URL into the circle image asynchronously.
        if (Util.isEmpty(userData.getPhoto()) || !OSMItaliaApplication.isOnline(context)) {
            mImageUserProfile.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_person_placeholder));
        } else if (!Util.isEmpty(userData.getPhoto())) {
            Picasso.get().load(userData.getPhoto()).into(mImageUserProfile);
        }

        // A user that Preferences reports as not allowed gets the trial-expired dialog once.
        // messageShowing stays true until one of its buttons is pressed, so later refreshes do not
        // reopen it.
        if (!Preferences.isUserAllowed(context) && !messageShowing) {
            messageShowing = true;
            showFreeTrialExpired();
        }

        // The access-data row's visibility marks which mode the screen is in, so the views are
        // toggled only when the mode actually changes. Offline mode hides editing, logout and the
        // red banner and fades the support and document links to 15% opacity. Those links stay
        // clickable, and their listeners show the no-internet snackbar.
        if (!OSMItaliaApplication.isOnline(context)) {
            if (mLinearAccessDataEdit.getVisibility() == View.VISIBLE) {
                mLinearPersonalDataEdit.setVisibility(View.GONE);
                mLinearAccessDataEdit.setVisibility(View.GONE);
                mTvUserDisconnect.setVisibility(View.GONE);
                mTvPrivacy.setAlpha(0.15f);
                mTvSupport.setAlpha(0.15f);
                mTvTermsConditions.setAlpha(0.15f);
                mRelativeRedBanner.setVisibility(View.GONE);
            }
        } else {
            if (mLinearAccessDataEdit.getVisibility() == View.GONE) {
                mLinearPersonalDataEdit.setVisibility(View.VISIBLE);
                mLinearAccessDataEdit.setVisibility(View.VISIBLE);
                mTvUserDisconnect.setVisibility(View.VISIBLE);
                mTvPrivacy.setAlpha(1f);
                mTvSupport.setAlpha(1f);
                mTvTermsConditions.setAlpha(1f);
                mRelativeRedBanner.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Requests the user's details and, on a successful response, works out the subscription state
     * again, saves it and redraws. While the request runs, the grandparent's content is hidden
     * behind its progress view. A response carrying a "success" key, and the error path, both
     * restore it.
     */
    private void getUserDetail() {
        if (rootFragment != null) {
            rootFragment.mParentLayout.setVisibility(View.GONE);
            rootFragment.mContainerProgress.setVisibility(View.VISIBLE);
        }
        VolleyRequest.getUserDetail(context, new VolleyCallback() {
            @Override
            public void onSuccessResponse(JSONObject result) {
                // The response may arrive after the fragment is gone; this check keeps getString,
                // the views and the context cast from being used while detached.
                if (isAdded() && getActivity() != null) {

                    try {
                        if (result.has("success")) {
                            // A false success skips all parsing but still restores the layout and
                            // stops the spinner below.
                            if (result.getBoolean("success")) {
                                JSONObject jsonUserData = result.getJSONObject("user");

                                // Required fields use get* and throw JSONException if absent,
                                // which ends the whole update in the catch below. Optional fields
                                // further down default to 0, -1 or "" when missing.
                                int userid_get = jsonUserData.getInt("userid");
                                String name_get = jsonUserData.getString("name");
                                String photo_get = jsonUserData.getString("photo");
                                String surname_get = jsonUserData.getString("surname");
                                String email_get = jsonUserData.getString("email");
                                String password_get = jsonUserData.getString("passwd");
                                String user_creation_get = jsonUserData.getString("creation_date");
                                String user_expiration_get = jsonUserData.getString("expired_date");
                                int status_get = jsonUserData.getInt("status");
                                int business_get = jsonUserData.getInt("business");
                                int free_trial_get = jsonUserData.getInt("free_trial");
                                int show_final_banner = 0;
                                if (jsonUserData.has("show_webinar")) {
                                    show_final_banner = jsonUserData.getInt("show_webinar");
                                }

                                int user_accepted_privacy = 0;
                                if (jsonUserData.has("privacy")) {
                                    user_accepted_privacy = jsonUserData.getInt("privacy");
                                }

                                int user_accepted_adempimenti = 0;
                                if (jsonUserData.has("adempimenti")) {
                                    user_accepted_adempimenti = jsonUserData.getInt("adempimenti");
                                }

                                int user_allow_log = 0;
                                if (jsonUserData.has("log")) {
                                    user_allow_log = jsonUserData.getInt("log");
                                }

                                int user_allow_notifications = 0;
                                if (jsonUserData.has("comunicazioni")) {
                                    user_allow_notifications = jsonUserData.getInt("comunicazioni");
                                }

                                // -1 means no prefix when the key is absent or its value is empty;
                                // otherwise the string is parsed, so "12" becomes the int 12.
                                int prefix_get = -1;
                                if (jsonUserData.has("prefix")) {
                                    String prefix = jsonUserData.getString("prefix");
                                    if (!Util.isEmpty(prefix)) {
                                        prefix_get = Integer.parseInt(prefix);
                                    }
                                }

                                // company_role, company and phone keep "" for a missing key or an
                                // empty value, so User always receives non-null strings for them.
                                String company_role_get = "";
                                if (jsonUserData.has("company_role")) {
                                    String role_company = jsonUserData.getString("company_role");
                                    if (!Util.isEmpty(role_company)) {
                                        company_role_get = role_company;
                                    }
                                }

                                String company_get = "";
                                if (jsonUserData.has("company")) {
                                    String company = jsonUserData.getString("company");
                                    if (!Util.isEmpty(company)) {
                                        company_get = company;
                                    }
                                }

                                String phone_get = "";
                                if (jsonUserData.has("phone")) {
                                    String phone = jsonUserData.getString("phone");
                                    if (!Util.isEmpty(phone)) {
                                        phone_get = phone;
                                    }
                                }


                                // Today's date, formatted as yyyy-MM-dd in the default locale, is
                                // stored in the User; if formatting throws, the preset string is
                                // kept.
                                Date c = Calendar.getInstance().getTime();
                                SimpleDateFormat df;
                                String formattedDate = "1970-1-1";
                                try {
                                    df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                    formattedDate = df.format(c);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                User newUserData = new User(userid_get, photo_get, status_get, business_get, name_get, surname_get, email_get, password_get, company_get, phone_get, user_creation_get, prefix_get, 0, company_role_get, user_expiration_get, formattedDate, show_final_banner, user_accepted_privacy, user_accepted_adempimenti, user_allow_log, user_allow_notifications);
                                // setRealFreeTrial records the server's free_trial flag, which the
                                // constructor does not take.
                                newUserData.setRealFreeTrial(free_trial_get);
                                newUserData.setPrivacy(user_accepted_privacy);
                                newUserData.setAdempimenti(user_accepted_adempimenti);
                                newUserData.setLog(user_allow_log);
                                newUserData.setComunicazioni(user_allow_notifications);

                                // The server's remaining-days message is stored here, but it is
                                // overwritten below with the text chosen for mTvSubscribe.
                                if (jsonUserData.has("remaining_days_string")) {
                                    newUserData.setSubscriptionRemainingDaysMessage(jsonUserData.getString("remaining_days_string"));
                                }
                                // remaining_days is read from the top-level result, not from the
                                // nested user object.
                                if (result.has("remaining_days")) {
                                    remaining_days_int = result.getInt("remaining_days");
                                    newUserData.setRemainingDays(remaining_days_int);
                                }

                                // Main pager page index 2 is treated as the courses tab; while it
                                // is current, the subscribe button's visibility is left untouched.
                                boolean isCorsiFragment = (((MainActivity) context).viewPager.getCurrentItem() == 2);

                                // The days count is also written to the static
                                // Constants.premiumDaysLeft, including negative values.
                                Constants.premiumDaysLeft = remaining_days_int;
                                // Free Trial - Premium
                                if (remaining_days_int < 0) {

                                    // Negative days mean access has run out: the user is marked
                                    // not allowed and non-business, and the wording depends on the
                                    // trial flag. For example, -2 with free_trial 1 gives the
                                    // subscribe label and the trial-gone text; with free_trial 0
                                    // it gives renew and the premium-gone text.
                                    newUserData.setFreeTrialUsed(true);
                                    newUserData.setAllowUser(false);
                                    newUserData.setUsingFreeTrial(false);
                                    newUserData.setBusiness(0);

                                    if (free_trial_get == 1) {
                                        mBtnSubscribe.setText(R.string.subscribe);
                                        mTvSubscribe.setText(getString(R.string.trial_gone));
                                    } else {
                                        mBtnSubscribe.setText(R.string.renew);
                                        mTvSubscribe.setText(getString(R.string.premium_gone));
                                    }

                                } else {
                                    // Active trial: the user is allowed and marked as using the
                                    // trial. The text counts down from 3 days: 0 and 1 use the
                                    // today and tomorrow texts, 2 or 3 fill the days_left_trial
                                    // format, and 7 falls through to active_trial_no_username.
                                    if (free_trial_get == 1) {

                                        newUserData.setFreeTrialUsed(false);
                                        newUserData.setAllowUser(true);
                                        newUserData.setUsingFreeTrial(true);

                                        mBtnSubscribe.setText(R.string.subscribe);

                                        if (remaining_days_int == 0) {
                                            mTvSubscribe.setText(getString(R.string.expiration_today_trial));
                                        } else if (remaining_days_int == 1) {
                                            mTvSubscribe.setText(getString(R.string.expiration_tomorrow_trial));
                                        } else if (remaining_days_int == 2) {
                                            mTvSubscribe.setText(getString(R.string.days_left_trial, remaining_days_int));
                                        } else if (remaining_days_int == 3) {
                                            mTvSubscribe.setText(getString(R.string.days_left_trial, remaining_days_int));
                                        } else {
                                            mTvSubscribe.setText(getString(R.string.active_trial_no_username));
                                        }

                                    } else {
                                        // Active paid plan: business is set to 1 and the button
                                        // reads renew. Under 5 days the button should show: 3
                                        // gives the days_left format with 3, 0 and 1 use the today
                                        // and tomorrow texts, while 5 or more show
                                        // active_subscription and hide the button.
                                        newUserData.setFreeTrialUsed(true);
                                        newUserData.setAllowUser(true);
                                        newUserData.setUsingFreeTrial(false);
                                        newUserData.setBusiness(1);
                                        mBtnSubscribe.setText(R.string.renew);

                                        boolean showSubscribeButton = false;
                                        if (remaining_days_int == 0) {
                                            showSubscribeButton = true;
                                            mTvSubscribe.setText(getString(R.string.expiration_today));
                                        } else if (remaining_days_int == 1) {
                                            showSubscribeButton = true;
                                            mTvSubscribe.setText(getString(R.string.expiration_tomorrow));
                                        } else if (remaining_days_int >= 5) {
                                            mTvSubscribe.setText(getString(R.string.active_subscription));
                                        } else {
                                            showSubscribeButton = true;
                                            mTvSubscribe.setText(getString(R.string.days_left, remaining_days_int));
                                        }

                                        // Only outside the courses tab; on that tab the button
                                        // keeps whatever visibility it already had.
                                        if (!isCorsiFragment) {
                                            if (showSubscribeButton) {
                                                mBtnSubscribe.setVisibility(View.VISIBLE);
                                            } else {
                                                mBtnSubscribe.setVisibility(View.GONE);
                                            }
                                        }

                                    }
                                }
                                // The stored message is whatever text the branches above put into
                                // mTvSubscribe, so Preferences holds the same wording the screen
                                // shows.
                                newUserData.setSubscriptionRemainingDaysMessage(mTvSubscribe.getText().toString());
                                // Saved first and then rendered; the offline paths in this class
                                // read back this same saved copy.
                                Preferences.setUserData(context, newUserData);
                                setUserData(newUserData);

                                // sliderView holds the activity's detail panel. When it shows a
                                // course or goal detail and the user is no longer allowed, the
                                // bottom sheet is made hideable and hidden after a one-second
                                // delay.
                                Fragment infoCorsoFragment = ((MainActivity) context).supportFragmentManager.findFragmentById(R.id.sliderView);
                                boolean isDetailFragment = (infoCorsoFragment instanceof CourseDetailFragment ||
                                        infoCorsoFragment instanceof GoalDetailFragment);


                                if (!newUserData.isAllowUser() && isDetailFragment) {
                                    new Handler().postDelayed(() -> {
                                        // The delayed task may run after the fragment is detached,
                                        // so it checks getActivity again instead of relying on
                                        // context, which onDetach sets to null.
                                        if (getActivity() != null) {
                                            if (((MainActivity) getActivity()).mBottomSheetBehaviour != null) {
                                                ((MainActivity) getActivity()).mBottomSheetBehaviour.setHideable(true);
                                                ((MainActivity) getActivity()).mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_HIDDEN);
                                            }
                                        }
                                    }, 1000);
                                }

                                ((MainActivity) context).manageTabs();

                                if (mLinearAccessDataEdit.getVisibility() == View.GONE) {
                                    mLinearPersonalDataEdit.setVisibility(View.VISIBLE);
                                    mLinearAccessDataEdit.setVisibility(View.VISIBLE);
                                    mTvUserDisconnect.setVisibility(View.VISIBLE);
                                }
                                // Marks the account as loaded, so onResume skips another fetch
                                // while online and, once offline, reloads the cache a single time.
                                Constants.accountUpdateOffline = true;
                            }
                            // Runs for any response carrying a "success" key, whether its value is
                            // true or false.
                            if (rootFragment != null) {
                                rootFragment.mParentLayout.setVisibility(View.VISIBLE);
                                rootFragment.mContainerProgress.setVisibility(View.GONE);
                            }
                            mRefreshLayout.setRefreshing(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors show a generic snackbar and restore the layout; the flag is set only when
                // a grandparent fragment exists.
                if (isAdded() && getActivity() != null) {
                    Snackbar.make(((MainActivity) context).viewPager, R.string.general_error, Snackbar.LENGTH_SHORT).show();
                    if (rootFragment != null) {
                        rootFragment.mParentLayout.setVisibility(View.VISIBLE);
                        rootFragment.mContainerProgress.setVisibility(View.GONE);
                        Constants.accountUpdateOffline = true;
                    }
                    mRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Context is captured here because onAttach runs before onCreate and onCreateView, and both
     * already use it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        // Once context is cleared, any code here that runs later must first check isAdded or
        // getActivity, as the request callbacks do.
        super.onDetach();
        this.context = null;
    }

    /**
     * Each resume hides the activity's search back image. Online, a fetch happens only while the
     * flag is false. Offline, the cache is reloaded only if the flag is true, and the flag is then
     * cleared, so consecutive offline resumes render once.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) context).mSearchBackImg.setVisibility(View.GONE);
        if (OSMItaliaApplication.isOnline(context)) {
            if (!Constants.accountUpdateOffline) {
                getUserDetail();
            }
        } else if (Constants.accountUpdateOffline) {
            setUserData(gson.fromJson(Preferences.getUserData(context), User.class));
            Constants.accountUpdateOffline = false;
        }
    }

    /**
     * A prompt that cannot be cancelled, shown when the user is no longer allowed; both buttons
     * clear messageShowing so a later setUserData can show it again.
     */
    private void showFreeTrialExpired() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.free_trial_ended));

        builder.setPositiveButton(getString(R.string.payments), (dialog, which) -> {
            // Moves the main pager to page 3 and collapses an expanded bottom sheet. Then, if that
            // page is an AccountFragment, it opens the payments page and clicks its subscribe
            // button, as the subscribe button listener does.
            messageShowing = false;
            ((MainActivity) context).viewPager.setCurrentItem(3);
            Fragment parentFragment = ((MainActivity) context).sectionPagerAdapter.getItem(((MainActivity) context).viewPager.getCurrentItem());

            if (((MainActivity) context).mBottomSheetBehaviour.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                ((MainActivity) context).mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }

            if (parentFragment instanceof AccountFragment) {
                AccountFragment accountFragment = (AccountFragment) parentFragment;
                accountFragment.mViewPager.setCurrentItem(1);
                PaymentsFragment paymentsFragment = (PaymentsFragment) accountFragment.sectionPagerAdapterAccount.getItem(accountFragment.mViewPager.getCurrentItem());
                paymentsFragment.mBtnSubscribe.performClick();
            }
        });

        // The negative label comes from a string resource parsed as HTML, so it can carry markup.
        builder.setNegativeButton(Html.fromHtml(getString(R.string.close_html)), (dialog, which) -> {
            messageShowing = false;
        });

        // With cancelling by Back or an outside tap disabled, messageShowing can only be reset
        // through the two buttons.
        builder.setCancelable(false);
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        this.dialog = builder.create();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(this.dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.windowAnimations = R.style.DialogAnimation;
        this.dialog.getWindow().setAttributes(lp);

        this.dialog.show();
    }

    /**
     * Public way to reload the data: online it fetches, offline it renders the cache. Unlike
     * pull-to-refresh, it never touches the refresh spinner.
     */
    public void refreshUser() {
        if (OSMItaliaApplication.isOnline(context)) {
            getUserDetail();
        } else {
            setUserData(gson.fromJson(Preferences.getUserData(context), User.class));
        }
    }

    /**
     * Asks the server to end the session, hiding the grandparent's content behind its progress
     * view until a response arrives.
     */
    private void logout() {
        if (rootFragment != null) {
            rootFragment.mParentLayout.setVisibility(View.GONE);
            rootFragment.mContainerProgress.setVisibility(View.VISIBLE);
        }
        VolleyRequest.logout(context, new VolleyCallback() {
            @Override
            public void onSuccessResponse(JSONObject result) {
                if (isAdded() && getActivity() != null) {
                    try {
                        // The local reset below runs for any response with a "success" key,
                        // whether its value is true or false.
                        if (result.has("success")) {
                            boolean success = result.getBoolean("success");
                            // A User built from zeros, empty strings and fixed literals replaces
                            // the saved user data further down.
                            User newUserData = new User(0, 0, 0, 0, 0, "", "", "", "", "", "", "", "", "", "", "", null, false, false, false, "2012-12-12", "1970-2-1", 0);
                            // A bottom sheet that is expanded or collapsed is made hideable and
                            // hidden. Then the activity resets its constants, tabs, user id fields
                            // and notification state.
                            if (((MainActivity) context).mBottomSheetBehaviour.getState() == BottomSheetBehavior.STATE_EXPANDED ||
                                    ((MainActivity) context).mBottomSheetBehaviour.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                                ((MainActivity) context).mBottomSheetBehaviour.setHideable(true);
                                ((MainActivity) context).mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_HIDDEN);
                            }
                            ((MainActivity) context).resetAllConstants();
                            ((MainActivity) context).manageTabs();
                            ((MainActivity) context).userIDString = "0";
                            ((MainActivity) context).userID = 0;
                            ((MainActivity) context).checkNotifications();

                            Preferences.setUserData(context, newUserData);
                            // The account area switches to NewUserFragment without a back-stack
                            // entry, so Back cannot return to the logged-out user's data, and the
                            // parent AccountFragment is asked to show one tab.
                            Fragment parentFragment = getParentFragment();
                            if (parentFragment instanceof UserDataFragmentContainer) {
                                Snackbar.make(((MainActivity) context).viewPager, getString(R.string.logout_successfull), Snackbar.LENGTH_LONG).show();
                                Fragment parentFragment2 = parentFragment.getParentFragment();
                                if (parentFragment2 instanceof AccountFragment) {
                                    ((AccountFragment) parentFragment2).showOneTab();
                                }
                                ((UserDataFragmentContainer) parentFragment).fragmentManager.beginTransaction()
                                        .replace(R.id.account_user_fragment_container, new NewUserFragment()).commitAllowingStateLoss();
                            }
                        }

                        if (rootFragment != null) {
                            rootFragment.mParentLayout.setVisibility(View.VISIBLE);
                            rootFragment.mContainerProgress.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors only restore the layout; the local user data stays as it was and no
                // message is shown.
                if (isAdded() && getActivity() != null) {
                    if (rootFragment != null) {
                        rootFragment.mParentLayout.setVisibility(View.VISIBLE);
                        rootFragment.mContainerProgress.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


}

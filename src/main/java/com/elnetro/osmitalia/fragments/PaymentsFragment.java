/*
 * Shows the signed-in user's current pass inside an AccountFragment: its type, payment method and
 * formatted expiration date, plus a button that leads into checkout. Data loads when the view is
 * created, on swipe-to-refresh and through refreshPaymentData. Each of these takes the network
 * path when online and the cached path otherwise. The network path asks the server through
 * VolleyRequest and stores the raw JSON in DatabaseHelper under USERPASSES and the user id, which
 * is the row the offline path reads back and renders with the same rules. While loading, the
 * parent's content is hidden behind its progress view, and the host must be MainActivity because
 * the handlers cast the context to it.
 */
package com.elnetro.osmitalia.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.CheckoutActivity;
import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.net.VolleyCallback;
import com.elnetro.osmitalia.utils.DatabaseHelper;
import com.elnetro.osmitalia.utils.Preferences;
import com.elnetro.osmitalia.utils.VolleyRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentsFragment extends Fragment {

    //CONTEXT
    private Context mContext;

    //DIALOG
    private AlertDialog dialog;

    //FRAGMENT
    private AccountFragment rootFragment = null;

    //SQLite
    private DatabaseHelper myDb;
    /**
     * User id as text, used as the cache key both when storing and when reading USERPASSES.
     */
    private String userIDString;

    @BindView(R.id.swipe_refresh_payments)
    protected SwipeRefreshLayout mRefreshLayout;

    @BindView(R.id.tv_payments_sub_type)
    protected TextView mTextSubType;

    @BindView(R.id.tv_payments_payment_type)
    protected TextView mTextPaymentType;

    @BindView(R.id.tv_payments_expiration_date)
    protected TextView mTextExpirationDate;

    @BindView(R.id.btn_payment_renew)
    public Button mBtnSubscribe;


    public PaymentsFragment() {
    }

    public static PaymentsFragment newInstance(){
        PaymentsFragment fragment = new PaymentsFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is already set here because onAttach runs before onCreate.
        myDb = DatabaseHelper.getInstance(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_payments, container, false);
        ButterKnife.bind(this, mRootView);
        // The parent must be an AccountFragment; with no parent this is null.
        rootFragment = (AccountFragment) getParentFragment();

        // Computed before the first load below because both paths need it as the cache key.
        userIDString = String.valueOf(Preferences.getUserID(mContext));
        if (OSMItaliaApplication.isOnline(mContext)){
            getUserPasses();
        } else {
            getUserPassesOffline();
        }

        mBtnSubscribe.setOnClickListener(view -> {
            if (OSMItaliaApplication.isOnline(mContext)){
                // A visible bottom sheet in MainActivity means the user is asked to confirm
                // closing it before checkout starts. When the sheet is hidden, checkout opens at
                // once.
                if (((MainActivity) mContext).mBottomSheetBehaviour.getState() != BottomSheetBehavior.STATE_HIDDEN){
                    showMessageClose();
                } else {
                    startActivity(new Intent(mContext, CheckoutActivity.class));
                }
            } else {
                // Offline taps only show a snackbar on the activity's view pager.
                Snackbar.make(((MainActivity) mContext).viewPager, getString(R.string.noInternet), Snackbar.LENGTH_LONG).show();
            }
        });

        // Each pull repeats the online/offline choice. Both paths stop the spinner after handling
        // a response that has a success key.
        mRefreshLayout.setOnRefreshListener(() -> {
            if (OSMItaliaApplication.isOnline(mContext)){
                getUserPasses();
            } else {
                getUserPassesOffline();
            }
        });

        return mRootView;
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }


    private void showMessageClose() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.warning));
        builder.setMessage(getString(R.string.closing_current_lesson));
        // The sheet is made hideable first so it can move to the hidden state, and then checkout
        // is started.
        builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
            ((MainActivity) mContext).mBottomSheetBehaviour.setHideable(true);
            ((MainActivity) mContext).mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_HIDDEN);
            startActivity(new Intent(mContext, CheckoutActivity.class));
        });
        // The negative button does nothing beyond the dialog's own dismissal.
        builder.setNegativeButton(getString(R.string.no), (dialog, which) -> {

        });
        // A dialog still showing from an earlier tap is dismissed before the field is replaced, so
        // this method leaves at most one such dialog on screen.
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        dialog = builder.create();

        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        // Starts from the window's current attributes, so only width, height and animation change.
        param.copyFrom(dialog.getWindow().getAttributes());

        param.width = ViewGroup.LayoutParams.MATCH_PARENT;
        param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        param.windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setAttributes(param);
        dialog.show();
    }


    private void getUserPasses(){
        // Hides the parent's content behind its progress view while the request runs.
        if (rootFragment != null){
            rootFragment.mParentLayout.setVisibility(View.GONE);
            rootFragment.mContainerProgress.setVisibility(View.VISIBLE);
        }
        VolleyRequest.getUserPasses(mContext, new VolleyCallback() {
            @Override
            public void onSuccessResponse(JSONObject result) {
                // The callback may arrive after the fragment was detached; nothing is touched
                // then.
                if(isAdded() && getActivity()!=null) {
                    try {
                        if (result.has("success")) {
                            if (result.getBoolean("success")){
                                JSONArray array = result.getJSONArray("passes");
                                // Stored expiration dates use year-month-day and are shown as
                                // day/month/year. With no stored date, the field is set to an
                                // empty string.
                                DateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ITALIAN);
                                DateFormat outputDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);
                                String expirationDate = Preferences.getExpirationDate(mContext);
                                String formattedExpirationDate = "";
                                if (expirationDate != null)
                                    formattedExpirationDate = outputDateFormat.format(inputDateFormat.parse(expirationDate));

                                // Only the first pass in the array is displayed. An empty array
                                // means no paid pass, and the labels then depend on whether the
                                // user is still on the free trial.
                                if (array.length() != 0){
                                    JSONObject object = array.getJSONObject(0);
                                    mTextSubType.setText(object.getString("passidfk"));
                                    mTextPaymentType.setText(object.getString("payment_method"));
                                    mTextExpirationDate.setText(formattedExpirationDate);
                                } else {
                                    if (Preferences.isUserUsingFreeTrial(mContext)) {
                                        mTextSubType.setText(getString(R.string.free_trial));
                                        mTextPaymentType.setText(getString(R.string.free_trial));
                                        mTextExpirationDate.setText(formattedExpirationDate);
                                    } else {
                                        mTextSubType.setText(getString(R.string.free_trial_end));
                                        mTextPaymentType.setText(getString(R.string.free_trial_end));
                                        mTextExpirationDate.setText(formattedExpirationDate);
                                    }
                                }
                            }
                            // This runs even when success is false. The cached copy is the whole
                            // JSON, success flag included, so the offline path later takes the
                            // same branch. Caching happens only when a parent fragment exists.
                            if (rootFragment != null){
                                rootFragment.mParentLayout.setVisibility(View.VISIBLE);
                                rootFragment.mContainerProgress.setVisibility(View.GONE);
                                // The row is keyed by USERPASSES and the user id, with the current
                                // Date as text for its timestamp.
                                myDb.insertOfflineJsons("USERPASSES", result.toString(), new Date().toString(), userIDString);
                            }
                            mRefreshLayout.setRefreshing(false);
                        }
                    } catch (JSONException | ParseException e) {
                        // Errors in the JSON or in parsing the stored date are only logged, and
                        // the views keep what they showed before.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure a generic error is shown and the loading state is undone, so the
                // previous values stay on screen.
                if(isAdded() && getActivity()!=null) {
                    Snackbar.make(((MainActivity) mContext).viewPager, R.string.general_error, Snackbar.LENGTH_SHORT).show();
                    if (rootFragment != null){
                        rootFragment.mParentLayout.setVisibility(View.VISIBLE);
                        rootFragment.mContainerProgress.setVisibility(View.GONE);
                    }
                    mRefreshLayout.setRefreshing(false);
                }
            }
        });
    }


    /**
     * Applies the same display rules as getUserPasses to the last server response cached for this
     * user.
     */
    private void getUserPassesOffline(){
        if (rootFragment != null){
            rootFragment.mParentLayout.setVisibility(View.GONE);
            rootFragment.mContainerProgress.setVisibility(View.VISIBLE);
        }
        try {
            if(isAdded() && getActivity()!=null) {
                // Looks up the row the online path stored for this user id; without one, nothing
                // is rendered.
                if (myDb.getJsonFromId("USERPASSES", userIDString) != null){
                    // Fetched a second time to read its JSON text.
                    JSONObject result = new JSONObject(myDb.getJsonFromId("USERPASSES", userIDString).getJsonString());
                    if (result.has("success")) {
                        if (result.getBoolean("success")){
                            JSONArray array = result.getJSONArray("passes");
                            DateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ITALIAN);
                            DateFormat outputDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);
                            String expirationDate = Preferences.getExpirationDate(mContext);
                            String formattedExpirationDate = "";
                            if (expirationDate != null)
                                formattedExpirationDate = outputDateFormat.format(inputDateFormat.parse(expirationDate));

                            if (array.length() != 0){
                                JSONObject object = array.getJSONObject(0);
                                mTextSubType.setText(object.getString("passidfk"));
                                mTextPaymentType.setText(object.getString("payment_method"));
                                mTextExpirationDate.setText(formattedExpirationDate);
                            } else {
                                if (Preferences.isUserUsingFreeTrial(mContext)) {
                                    mTextSubType.setText(getString(R.string.free_trial));
                                    mTextPaymentType.setText(getString(R.string.free_trial));
                                    mTextExpirationDate.setText(formattedExpirationDate);
                                } else {
                                    mTextSubType.setText(getString(R.string.free_trial_end));
                                    mTextPaymentType.setText(getString(R.string.free_trial_end));
                                    mTextExpirationDate.setText(formattedExpirationDate);
                                }
                            }
                        }
                        // Unlike the online path, nothing is written back to the cache here.
                        if (rootFragment != null){
                            rootFragment.mParentLayout.setVisibility(View.VISIBLE);
                            rootFragment.mContainerProgress.setVisibility(View.GONE);
                        }
                        mRefreshLayout.setRefreshing(false);
                    }
                }
            }
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
    }


    /**
     * Lets other screens reload the data with the same online/offline choice.
     */
    public void refreshPaymentData(){
        if (OSMItaliaApplication.isOnline(mContext)){
            getUserPasses();
        } else {
            getUserPassesOffline();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (OSMItaliaApplication.isOnline(mContext)){
            // Alpha is the online/offline cue: full opacity when online, 0.35 when offline. Each
            // branch changes it only from the other state's exact value, so any other alpha set
            // elsewhere is left alone. The button stays clickable offline, where a tap shows a
            // snackbar.
            if (mBtnSubscribe.getAlpha() == 0.35F){
                mBtnSubscribe.setAlpha(1.0F);
            }
        } else {
            if (mBtnSubscribe.getAlpha() == 1.0F){
                mBtnSubscribe.setAlpha(0.35F);
            }
        }

        ((MainActivity)mContext).mSearchBackImg.setVisibility(View.GONE);
    }
}

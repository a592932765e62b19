/*
 * Shows the stored email and checks the form on save. The changed user is then sent through
 * VolleyRequest.editPersonalInfo. validateForm rebuilds the user field on each save, and
 * editAccessData sends exactly that object, so validateForm must run first. On success only the
 * email is written back to the stored user, and both password fields are emptied. mContext lives
 * from onAttach to onDetach and is cast to MainActivity for snackbars and the search back icon.
 */
package com.elnetro.osmitalia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.models.User;
import com.elnetro.osmitalia.net.VolleyCallback;
import com.elnetro.osmitalia.utils.Preferences;
import com.elnetro.osmitalia.utils.Util;
import com.elnetro.osmitalia.utils.VolleyRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the email and the password of the stored user through edit-profile. The other profile
 * fields are sent unchanged; the password only when a new one is typed.
 */
public class EditAccessDataFragment extends Fragment {
    /**
     * Every use casts it to MainActivity or AppCompatActivity; it is null after onDetach.
     */
    private Context mContext;
    @BindView(R.id.text_input_layout_email_edit)
    protected TextInputLayout mTxtEmail;
    @BindView(R.id.text_input_layout_new_password)
    protected TextInputLayout mTxtPassword;
    @BindView(R.id.text_input_layout_conf_new_password)
    protected TextInputLayout mTxtConfermaPassword;
    @BindView(R.id.et_account_user_email_edit)
    protected TextInputEditText mEtEmail;
    @BindView(R.id.et_account_user_new_password)
    protected TextInputEditText mEtPass;
    @BindView(R.id.et_account_user_confirm_new_password)
    protected TextInputEditText mEtConfPass;
    @BindView(R.id.btn_account_edit_access_data)
    protected Button mBtnSaveChanges;
    @BindView(R.id.layout_go_back_edit_access_data)
    protected RelativeLayout mRelativeGoBack;
    private Gson gson = new Gson();
    private User user;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_access_data, container, false);
        ButterKnife.bind(this, view);
        // Only the email is filled in; the password fields start empty.
        mEtEmail.setText(gson.fromJson(Preferences.getUserData(mContext), User.class).getEmail());

        mBtnSaveChanges.setOnClickListener(v -> {
            // Offline, the form is not checked at all.
            if (!OSMItaliaApplication.isOnline(mContext)) {
                Snackbar.make(((MainActivity) mContext).viewPager, R.string.noInternet, Snackbar.LENGTH_SHORT).show();
            } else if (validateForm()) {
                editAccessData();
            }
        });

        mRelativeGoBack.setOnClickListener(v -> {
            // The back row only acts inside UserDataFragmentContainer, whose child back stack
            // holds this page; anywhere else a tap does nothing.
            Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof UserDataFragmentContainer) {
                ((UserDataFragmentContainer) parentFragment).fragmentManager.popBackStack();
            }
        });
        return view;
    }

    /**
     * Builds the request user from the stored one, so the other profile fields go out unchanged.
     * Returns true when the form is valid.
     */
    private boolean validateForm() {
        // A new copy on every save, so nothing from an earlier failed attempt is carried over.
        user = gson.fromJson(Preferences.getUserData(mContext), User.class);
        String email = mEtEmail.getText() != null ? mEtEmail.getText().toString().trim() : "";
        String pass = mEtPass.getText() != null ? mEtPass.getText().toString().trim() : "";
        String confPass = mEtConfPass.getText() != null ? mEtConfPass.getText().toString().trim() : "";
        user.setEmail(email);
        // Set even when empty. With both password fields blank they match, so a change of email
        // alone passes.
        user.setPassword(pass);
        boolean valid = true;
        // "" shows the required error and "abc" shows the invalid error; only a valid address
        // clears the error.
        if (email.length() == 0) {
            mTxtEmail.setError(getString(R.string.this_field_obb));
            valid = false;
        } else if (!Util.isEmailValid(email)) {
            mTxtEmail.setError(getString(R.string.email_invalid));
            valid = false;
        } else mTxtEmail.setError(null);
        // Only the match is checked, with no length rule. Both checks always run, so both errors
        // can show at once.
        if (!pass.equals(confPass)) {
            mTxtConfermaPassword.setError(getString(R.string.password_dont_match));
            valid = false;
        } else mTxtConfermaPassword.setError(null);
        return valid;
    }

    /**
     * OkHttp calls back on its own thread, so the result is handled on the button's thread.
     */
    private void editAccessData() {
        // Disabled until a callback restores it, which blocks a second request.
        mBtnSaveChanges.setEnabled(false);
        mBtnSaveChanges.setText(R.string.wait);
        Util.hideSoftKeyboard((AppCompatActivity) mContext);
        VolleyRequest.editPersonalInfo(mContext, user, new VolleyCallback() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                mBtnSaveChanges.post(() -> {
                    // The fragment may have left while the request ran; mContext is then null.
                    if (!isAdded()) return;
                    try {
                        if (response.getBoolean("success")) {
                            // Re-read rather than reusing user, so storage only gets the new email
                            // and never the typed password.
                            User stored = gson.fromJson(Preferences.getUserData(mContext), User.class);
                            stored.setEmail(user.getEmail());
                            Preferences.setUserData(mContext, stored);
                            mEtPass.setText("");
                            mEtConfPass.setText("");
                            Snackbar.make(((MainActivity) mContext).viewPager, R.string.changes_successfull, Snackbar.LENGTH_LONG).show();
                        } else {
                            Snackbar.make(((MainActivity) mContext).viewPager, R.string.general_error, Snackbar.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Snackbar.make(((MainActivity) mContext).viewPager, R.string.general_error, Snackbar.LENGTH_LONG).show();
                    }
                    // Runs after both the try and the catch, so the button comes back whatever the
                    // answer.
                    mBtnSaveChanges.setText(R.string.save_changes);
                    mBtnSaveChanges.setEnabled(true);
                });
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                mBtnSaveChanges.post(() -> {
                    if (!isAdded()) return;
                    Snackbar.make(((MainActivity) mContext).viewPager, R.string.general_error, Snackbar.LENGTH_LONG).show();
                    mBtnSaveChanges.setText(R.string.save_changes);
                    mBtnSaveChanges.setEnabled(true);
                });
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public void onResume() {
        // The search back icon is hidden each time this page comes into view.
        super.onResume();
        ((MainActivity) mContext).mSearchBackImg.setVisibility(View.GONE);
    }
}

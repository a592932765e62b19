/*
 * Support request form shown inside UserDataFragmentContainer. When a user is stored, the fields
 * are prefilled from the saved profile; on send they are validated and then posted through
 * VolleyRequest.sendSupport. The send button is disabled when a send starts. It is enabled again
 * when the validation dialog is dismissed or the server answers, so a second tap cannot start
 * another request while one is pending. Results appear as Snackbars anchored on MainActivity's
 * viewPager, and the back row pops the parent container's child back stack, so the host must be a
 * MainActivity.
 */
package com.elnetro.osmitalia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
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

public class SupportFragment extends Fragment {
    @BindView(R.id.et_account_support_full_name)
    protected TextInputEditText mEtFullName;
    @BindView(R.id.text_input_layout_support_full_name)
    protected TextInputLayout mTxtFullName;
    @BindView(R.id.et_account_user_support_email)
    protected TextInputEditText mEtEmail;
    @BindView(R.id.text_input_layout_support_email)
    protected TextInputLayout mTxtEmail;
    @BindView(R.id.et_account_user_support_phone)
    protected TextInputEditText mEtPhone;
    @BindView(R.id.text_input_layout_support_phone)
    protected TextInputLayout mTxtPhone;
    @BindView(R.id.et_account_user_support_request)
    protected TextInputEditText mEtRequest;
    @BindView(R.id.text_input_layout_support_request)
    protected TextInputLayout mTxtRequest;
    @BindView(R.id.btn_account_support_send_request)
    protected Button mBtnSendRequest;
    @BindView(R.id.layout_go_back_support)
    protected RelativeLayout mRelativeGoBack;
    private Context mContext;
    /**
     * Holds the saved profile after onCreateView, then validateUserForm replaces it with a new
     * User built from the form, and that instance is what gets sent.
     */
    private User user;
    private Handler handler = new Handler();
    public static SupportFragment newInstance() {
        SupportFragment fragment = new SupportFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_support, container, false);
        ButterKnife.bind(this, rootView);
        // A stored user id of 0 leaves the fields empty; any other id loads the saved JSON profile
        // through Gson.
        if(Preferences.getUserID(mContext) != 0){
            user = new Gson().fromJson(Preferences.getUserData(mContext), User.class);

            mEtEmail.setText(user.getEmail());
            // The full-name string resource is filled with the surname first, then the name.
            mEtFullName.setText(getString(R.string.full_name,user.getSurname(), user.getName()));
            mEtPhone.setText(user.getPhone());
        }

        mBtnSendRequest.setOnClickListener(v -> {
           if(OSMItaliaApplication.isOnline(mContext)){
               // Disabled before validation so repeated taps send nothing twice; the dialog's
               // dismiss listener or the response callbacks turn it back on.
               mBtnSendRequest.setEnabled(false);
               // validateUserForm returns true when at least one field failed, so this branch is
               // the error path.
               if(validateUserForm()){
                   AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                   builder.setCancelable(true);
                   builder.setMessage(R.string.form_validation_msg);
                   builder.setOnDismissListener(d -> mBtnSendRequest.setEnabled(true));
                   builder.show();
               }else {
                   sendSupportRequest(mEtRequest.getText().toString().trim());
               }
           }else {
               Snackbar.make(((MainActivity) mContext).viewPager, getString(R.string.noInternet), Snackbar.LENGTH_LONG).show();
           }
        });

        // Going back only works when this fragment sits inside a UserDataFragmentContainer; under
        // any other parent the tap does nothing.
        mRelativeGoBack.setOnClickListener(v -> {
            Fragment parent = getParentFragment();
            if (parent instanceof UserDataFragmentContainer){
                ((UserDataFragmentContainer) parent).fragmentManager.popBackStack();
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    /**
     * Checks all four fields without stopping at the first failure, so every bad field shows its
     * message at once, and returns true when the count is above zero. The trimmed full-name field
     * goes into the name of the fresh User.
     */
    private boolean validateUserForm(){
        int errorCount = 0;
        user = new User();
        user.setName(mEtFullName.getText().toString().trim());
        user.setPhone(mEtPhone.getText().toString().trim());
        user.setEmail(mEtEmail.getText().toString().trim());

        if(user.getName().length() == 0){
            mTxtFullName.setError(getString(R.string.this_field_obb));
            errorCount++;
        }else {
            mTxtFullName.setError(null);
        }

        if(user.getEmail().length() == 0){
            mTxtEmail.setError(getString(R.string.this_field_obb));
            errorCount++;
        }else {
            // The email format check is left to Util.isEmailValid; an empty email gets the
            // required-field message instead.
            if(Util.isEmailValid(user.getEmail())){
                mTxtEmail.setError(null);
            }else {
                mTxtEmail.setError(getString(R.string.email_invalid));
                errorCount++;
            }
        }

        if(user.getPhone().length() == 0){
            mTxtPhone.setError(getString(R.string.this_field_obb));
            errorCount++;
        }else {
            // Only length is checked: "12345678" (8 characters) is rejected as a wrong number,
            // "123456789" passes.
            if(user.getPhone().length() > 0 && user.getPhone().length() < 9){
                mTxtPhone.setError(getString(R.string.wrong_number));
                errorCount++;
            }else{
                mTxtPhone.setError(null);
            }
        }

        // The request text is not put on the User; sendSupportRequest receives it as a separate
        // argument.
        if(mEtRequest.getText().toString().trim().length() == 0){
            mTxtRequest.setError(getString(R.string.this_field_obb));
            errorCount++;
        }else {
            mTxtRequest.setError(null);
        }

        return errorCount > 0;
    }

    private void sendSupportRequest(String msg){
        // The button shows the wait label and the keyboard is hidden while the request is pending.
        mBtnSendRequest.setText(R.string.wait);
        Util.hideSoftKeyboard(((AppCompatActivity) mContext));
        VolleyRequest.sendSupport(mContext, user, msg, new VolleyCallback() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                // Callbacks that arrive after the fragment left its activity change nothing, and
                // the button state is left as it is.
                if(isAdded()) {
                    try {
                        // A reply without a success key shows no message but still restores the
                        // button below.
                        if(response.has("success")){
                            if(response.getBoolean("success")){
                                    Snackbar.make(((MainActivity) mContext).viewPager, R.string.support_request_sent, Snackbar.LENGTH_LONG).show();
                                    mEtRequest.setText("");
                            }else{
                                    Snackbar.make(((MainActivity) mContext).viewPager, R.string.general_error, Snackbar.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Snackbar.make(((MainActivity) mContext).viewPager, R.string.general_error, Snackbar.LENGTH_LONG).show();
                    }
                    // Posting to the button queues the label and enabled reset on its UI message
                    // queue after the Snackbar.
                    mBtnSendRequest.post(() -> {
                        mBtnSendRequest.setText(R.string.send_request);
                        mBtnSendRequest.setEnabled(true);
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if(isAdded()) {
                    Snackbar.make(((MainActivity) mContext).viewPager, R.string.general_error, Snackbar.LENGTH_LONG).show();
                    mBtnSendRequest.post(() -> {
                        mBtnSendRequest.setText(R.string.send_request);
                        mBtnSendRequest.setEnabled(true);
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) mContext).mSearchBackImg.setVisibility(View.VISIBLE);
        // Dims the send button to 0.35 when offline and restores full opacity when online; the
        // equality checks leave any other alpha alone. The button stays clickable, since the click
        // handler checks connectivity itself.
        if (!OSMItaliaApplication.isOnline(mContext)){
            if (mBtnSendRequest.getAlpha() == 1f){
                mBtnSendRequest.setAlpha(0.35f);
            }
        }else {
            if (mBtnSendRequest.getAlpha() == 0.35f){
                mBtnSendRequest.setAlpha(1f);
            }
        }
    }
}

/*
 * Account screen for a user who is not signed in. It offers enter and register links, support,
 * privacy and terms links, a subscribe button, and a free-trial message loaded from the server.
 * Navigation replaces the contents of account_user_fragment_container and adds the change to the
 * back stack. Support, privacy and terms check that the device is online, and the two PDFs also
 * need both storage permissions. onResume dims those three links and shows a fixed message when
 * offline, and it asks the server for the message when online. The context is stored in onAttach
 * and cast to MainActivity for snackbars and the search image.
 */
package com.elnetro.osmitalia.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.activities.PDFViewerActivity;
import com.elnetro.osmitalia.net.VolleyCallback;
import com.elnetro.osmitalia.utils.VolleyRequest;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONException;
import org.json.JSONObject;

public class NewUserFragment extends Fragment {
    @BindView(R.id.tv_account_enter) protected TextView mTvEnter;
    @BindView(R.id.tv_account_register) protected TextView mTvRegister;
    @BindView(R.id.tv_account_support) public TextView mTvSupport;
    @BindView(R.id.tv_account_privacy) public TextView mTvPrivacy;
    @BindView(R.id.tv_account_terms_conditions) public TextView mTvTermsConditions;
    @BindView(R.id.btn_account_new_user_subscribe) public Button mBtnSubscribe;
    @BindView(R.id.tv_account_new_user_free_trial_msg) public TextView mTvFreeTrialMsg;

    private Context context;

    /**
     * PDF address that openPDF hands to PDFViewerActivity when the privacy link is tapped.
     */
    private String privacyLink = "https://docs.example/web/termini-privacy/3/privacy.pdf";
    private String termsLink = "https://docs.example/web/termini-privacy/2/terminiecondizioni.pdf";

    public NewUserFragment() {}

    /**
     * Puts an empty bundle into the arguments; this fragment reads no arguments.
     */
    public static NewUserFragment newInstance() {
        NewUserFragment fragment = new NewUserFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_new_user, container, false);
        ButterKnife.bind(this, view);

        // Opens LoginFragment through the parent UserDataFragmentContainer's fragmentManager. With
        // any other parent, the tap is ignored. commitAllowingStateLoss lets the commit go through
        // even after the state was saved, but the change can then be lost on restore.
        mTvEnter.setOnClickListener(v -> {
            Fragment fragment = getParentFragment();
            if (fragment instanceof UserDataFragmentContainer) {
                ((UserDataFragmentContainer) fragment).fragmentManager.beginTransaction()
                .replace(R.id.account_user_fragment_container, new LoginFragment())
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            }
        });

        mTvRegister.setOnClickListener(v -> {
            Fragment fragment = getParentFragment();
            if (fragment instanceof UserDataFragmentContainer) {
                ((UserDataFragmentContainer) fragment).fragmentManager.beginTransaction()
                        .replace(R.id.account_user_fragment_container, new RegisterFragment())
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            }
        });

        // Navigation to support is allowed only when online; offline, a snackbar is shown instead.
        mTvSupport.setOnClickListener(v -> {
            if (OSMItaliaApplication.isOnline(context)) {
                Fragment fragment = getParentFragment();
                if (fragment instanceof UserDataFragmentContainer) {
                    ((UserDataFragmentContainer) fragment).fragmentManager.beginTransaction()
                    .replace(R.id.account_user_fragment_container, new SupportFragment())
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
            } else {
                // The snackbar is anchored to MainActivity's viewPager, so the context must be a
                // MainActivity.
                Snackbar.make(((MainActivity) context).viewPager, getString(R.string.noInternet), Snackbar.LENGTH_LONG).show();
            }
        });

        //open privacy
        mTvPrivacy.setOnClickListener(v -> {
            if (OSMItaliaApplication.isOnline(context)) {
                // Both write and read storage permission must be granted before the PDF viewer
                // opens.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    openPDF(privacyLink);
                } else {
                    // The CONSENTI action asks MainActivity to request permission; the PDF does
                    // not open by itself afterwards, so the user must tap the link again.
                    Snackbar.make(((MainActivity) context).bossLayout, R.string.noStoragePermission, Snackbar.LENGTH_LONG)
                            .setAction("CONSENTI", actionView -> ((MainActivity) context).requestPermission()).show();
                }
            } else {
                Snackbar.make(((MainActivity) context).viewPager, getString(R.string.noInternet), Snackbar.LENGTH_LONG).show();
            }
        });

        //open terms
        mTvTermsConditions.setOnClickListener(v -> {
            if (OSMItaliaApplication.isOnline(context)) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    openPDF(termsLink);
                } else {
                    Snackbar.make(((MainActivity) context).bossLayout, R.string.noStoragePermission, Snackbar.LENGTH_LONG)
                            .setAction("CONSENTI", actionView -> ((MainActivity) context).requestPermission()).show();
                }
            } else {
                Snackbar.make(((MainActivity) context).viewPager, getString(R.string.noInternet), Snackbar.LENGTH_LONG).show();
            }
        });

        mBtnSubscribe.setText(R.string.startNow);
        // Uses getParentFragmentManager, the manager that holds this fragment, rather than the
        // parent's fragmentManager field that the text links use.
        mBtnSubscribe.setOnClickListener(v -> {
            //open signup
            getParentFragmentManager().beginTransaction()
                    .replace(R.id.account_user_fragment_container, new RegisterFragment())
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        });

        return view;
    }

    private void openPDF(String pdfLink) {
        Intent intent = new Intent(context, PDFViewerActivity.class);
        // The address travels to PDFViewerActivity under the extra key "urlpdf".
        intent.putExtra("urlpdf", pdfLink);
        startActivity(intent);
    }

    @Override public void onAttach (Context context)
    {
        super.onAttach (context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();

        //hide search img
        ((MainActivity) context).mSearchBackImg.setVisibility(View.GONE);

        if (!OSMItaliaApplication.isOnline(context)) {
            // Alpha moves only between 1.0f and 0.15f, so it changes here only when the links are
            // still fully opaque.
            if (mTvPrivacy.getAlpha() == 1.0f) {
                mTvPrivacy.setAlpha(0.15f);
                mTvSupport.setAlpha(0.15f);
                mTvTermsConditions.setAlpha(0.15f);
            }
            // Offline, the server message is replaced by a fixed text saying that no Internet
            // connection was found.
            mTvFreeTrialMsg.setText("Nessuna connessione a Internet trovata");
        } else {
            //get message from server
            getMessage();

            // Back online, links dimmed earlier go back to full opacity.
            if (mTvPrivacy.getAlpha() == 0.15f) {
                mTvPrivacy.setAlpha(1.0f);
                mTvSupport.setAlpha(1.0f);
                mTvTermsConditions.setAlpha(1.0f);
            }
        }
    }

    //getting message from server
    public void getMessage() {
        // The request is asynchronous, so the callbacks may arrive after the fragment has left its
        // activity.
        VolleyRequest.getMessage(context, new VolleyCallback() {
            @Override
            public void onSuccessResponse(JSONObject result) {
                // Checks that the fragment is still attached before it touches its views or the
                // context.
                if (isAdded() && getActivity() != null) {
                    try {
                        // The text changes only when "success" is present and true; otherwise the
                        // previous text stays.
                        if (result.has("success") && result.getBoolean ("success"))
                        {
                            String messageFreeTrial = result.getString("message");
                            // Html.fromHtml renders any markup in the server message as styled
                            // text.
                            mTvFreeTrialMsg.setText(Html.fromHtml(messageFreeTrial));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override public void onErrorResponse (VolleyError error) {
                if (isAdded() && getActivity() != null) {
                    // Any network or server error shows a short general-error snackbar, but only
                    // while the fragment is attached.
                    Snackbar.make(((MainActivity) context).viewPager, R.string.general_error, Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }
}

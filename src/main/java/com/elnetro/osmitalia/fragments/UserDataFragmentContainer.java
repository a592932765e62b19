/*
 * Hosts the account area as a child-fragment container. onCreate takes the child FragmentManager,
 * and onCreateView fills account_user_fragment_container with NewUserFragment when the stored user
 * id is 0 and with UserMyDataFragment otherwise. Child screens use the public fragmentManager to
 * pop their own entries, and showLeaveMessage asks the user to stay or leave before popping one.
 */
package com.elnetro.osmitalia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.utils.Preferences;

public class UserDataFragmentContainer extends Fragment {
    /**
     * Set in onCreate, so it is null until then; child fragments reach it through
     * getParentFragment.
     */
    public FragmentManager fragmentManager;
    private Context context;
    private AlertDialog dialog;

    public static UserDataFragmentContainer newInstance() {
        UserDataFragmentContainer fragment = new UserDataFragmentContainer();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getChildFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_user_data_fragment_container, container, false);

        if(Preferences.getUserID(context)==0) {
            // Runs on every onCreateView, replacing whatever child was shown;
            // commitAllowingStateLoss avoids an exception when state is already saved, at the cost
            // of the change possibly being lost.
            fragmentManager.beginTransaction().replace(R.id.account_user_fragment_container, new NewUserFragment()).commitAllowingStateLoss();
        }else {
            fragmentManager.beginTransaction().replace(R.id.account_user_fragment_container, new UserMyDataFragment()).commitAllowingStateLoss();
        }

        return rootView;
    }

    /**
     * Builds the dialog on the UI thread, so it may be called from a background callback. Leaving
     * hides MainActivity's search back image and pops one child entry; staying only closes the
     * dialog. A dialog still showing from an earlier call is dismissed first, so only one is on
     * screen.
     */
    public void showLeaveMessage(){
        ((AppCompatActivity)context).runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setPositiveButton(getString(R.string.stay), (dialogInterface, i) -> {
            });
            builder.setNegativeButton(Html.fromHtml(getString(R.string.leave)),
                    (dialogInterface, i)
                            -> {
                ((MainActivity)context).mSearchBackImg.setVisibility(View.GONE);
                fragmentManager.popBackStack();
            });
            if (dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
            builder.setTitle(getString(R.string.warning));
            builder.setMessage(getString(R.string.leave_message));
            dialog = builder.create();
            dialog.show();
        });

    }


    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Called when the fragment is no longer attached to its context.  This is called
     * after {@link #onDestroy()}.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // context is cleared on detach, so showLeaveMessage must not be called after this.
        this.context = null;
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}

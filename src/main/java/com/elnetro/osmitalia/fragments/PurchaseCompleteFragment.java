/*
 * Shows the end screen of a purchase flow, whose close button finishes the hosting activity. The
 * host Context is kept from onAttach and cast to CheckoutActivity on click, and each view creation
 * clears the shared Constants.deadLineNear flag.
 */
package com.elnetro.osmitalia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.CheckoutActivity;
import com.elnetro.osmitalia.utils.Constants;

public class PurchaseCompleteFragment extends Fragment {

    @BindView(R.id.btn_close)
    protected Button mBtnClose;
    private Context mContext;

    /**
     * Both parameters are ignored, so the fragment always gets an empty arguments bundle.
     */
    public static PurchaseCompleteFragment newInstance(String param1, String param2) {
        PurchaseCompleteFragment fragment = new PurchaseCompleteFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public PurchaseCompleteFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_purchase_complete, container, false);
        ButterKnife.bind(this, v);
        // The cast assumes CheckoutActivity hosts this fragment, and finishing it closes the whole
        // checkout activity, not only this fragment.
        mBtnClose.setOnClickListener(view -> {
            ((CheckoutActivity) mContext).finish();
        });
        // Runs on every view creation, including recreation, so the shared flag reads false from
        // the moment this screen is built.
        Constants.deadLineNear = false;
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }
}

/*
 * Presents the payment-method step of checkout inside CheckoutActivity, which must host this
 * fragment because every handler casts the attached context to it. onCreate fills a list with a
 * single card entry, and onCreateView binds the views and shows that list in a horizontal
 * RecyclerView. A tap on an entry reaches onPaymentClick through the adapter listener. That
 * callback marks the chosen entry, writes its name and a method code into the activity's shared
 * paymentDataModel, and unlocks the next button. The next button then opens the order overview as
 * step 4, and the back button returns to the subscription step.
 */
package com.elnetro.osmitalia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.CheckoutActivity;
import com.elnetro.osmitalia.adapters.PaymentMethodAdapter;
import com.elnetro.osmitalia.models.PaymentMethodModel;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class PaymentMethodFragment extends Fragment implements PaymentMethodAdapter.OnPaymentMethodClickListener {

    //CONTEXT
    private Context mContext;

    /**
     * Entries shown by the adapter; onPaymentClick flips their selected flags by index.
     */
    private ArrayList<PaymentMethodModel> mPaymentMethodModelArrayList = new ArrayList<>();
    private PaymentMethodAdapter mPaymentMethodAdapter;

    @BindView(R.id.rv_payment_method)
    protected RecyclerView mRVPaymentModel;

    @BindView(R.id.btn_save_payment_method_next_step)
    public Button mBtnSave;

    @BindView(R.id.btn_save_pay_method_previous_step)
    protected Button mBtnGoBack;

    public PaymentMethodFragment() {

    }

    public static PaymentMethodFragment newInstance(String param1, String param2) {
        PaymentMethodFragment fragment = new PaymentMethodFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs once per instance, so the list holds one entry, at position 0.
        mPaymentMethodModelArrayList.add(new PaymentMethodModel("Carta di credito", R.drawable.stripe_logo, null));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View mRootView = inflater.inflate(R.layout.fragment_payment_method, container, false);
        ButterKnife.bind(this, mRootView);
        mBtnSave.setOnClickListener(view -> {
            // Moving forward needs a connection. The step flag is set here as well as in
            // onPaymentClick, so it is also set when the user comes back with a name already
            // stored and taps next without choosing again.
            if (OSMItaliaApplication.isOnline(mContext)){
                ((CheckoutActivity)mContext).isThirdStepDone = true;
                ((CheckoutActivity) mContext).attachFragment(new OverviewOrderFragment(), CheckoutActivity.STEP4, null);
            } else {
                // Shows the snackbar only while the fragment is still attached to its activity.
                if (isAdded() && getActivity() != null) {
                    Snackbar.make(((CheckoutActivity) mContext).mMasterCheckoutLinear, R.string.noInternet, Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        mBtnGoBack.setOnClickListener(view -> ((CheckoutActivity)mContext).attachFragment(new SubscriptionTypeFragment(), CheckoutActivity.STEP2, null));

        // The button starts enabled only if a payment name is already stored, as when the user
        // returns to this step after choosing one. Otherwise a tap in the list is needed first.
        if (((CheckoutActivity)mContext).paymentDataModel.getPayment_name() != null){
            enableContinueButton(true);
        } else {
            enableContinueButton(false);
        }
        initList();
        return mRootView;
    }

    private void initList() {
        mPaymentMethodAdapter = new PaymentMethodAdapter(mContext, mPaymentMethodModelArrayList, this);
        // Fixed size lets RecyclerView skip re-measuring itself when items change, and turning off
        // nested scrolling keeps the list out of a parent's scrolling.
        mRVPaymentModel.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mRVPaymentModel.setAdapter(mPaymentMethodAdapter);
        mRVPaymentModel.setHasFixedSize(true);
        mRVPaymentModel.setNestedScrollingEnabled(false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for onCreateView and the click handlers, which all run after attachment.
        mContext = context;
    }

    /**
     * Disabled is shown at half opacity, and enabling restores full opacity.
     */
    public void enableContinueButton(boolean enable){
        if (!enable){
            mBtnSave.setAlpha(0.5F);
            mBtnSave.setEnabled(false);
        } else {
            mBtnSave.setAlpha(1.0F);
            mBtnSave.setEnabled(true);
        }
    }

    @Override
    public void onPaymentClick(int position) {
        // Marks only the entry at position and clears every other flag. With the single entry and
        // position 0, that entry is selected, its name is copied to paymentDataModel and method
        // code 2 is stored.
        for (int i = 0; i < mPaymentMethodModelArrayList.size(); i++){
            if (i == position){
                mPaymentMethodModelArrayList.get(position).setSelected(true);
                ((CheckoutActivity)mContext).paymentDataModel.setPayment_name(mPaymentMethodModelArrayList.get(position).getPayment_name());
                ((CheckoutActivity)mContext).paymentDataModel.setPayment_method(2);

                enableContinueButton(true);
            } else {
                mPaymentMethodModelArrayList.get(i).setSelected(false);
            }
        }

        ((CheckoutActivity)mContext).isThirdStepDone = true;
        // A full redraw, since any number of entries may have changed their selected flag.
        mPaymentMethodAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter before the view is destroyed lets the RecyclerView drop its
        // reference to it, and the fragment's own reference is cleared as well.
        mRVPaymentModel.setAdapter(null);
        mPaymentMethodAdapter = null;
        super.onDestroyView();
    }
}

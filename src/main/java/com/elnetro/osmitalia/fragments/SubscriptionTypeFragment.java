/*
 * Shows the subscription plans of a checkout step as a horizontal list and records the chosen plan
 * on the hosting CheckoutActivity. onCreateView binds the views and wires the adapter to the model
 * list. If that list is still empty, it fetches plans over Volley, and the activity's progress
 * container stands in for its parent layout until the answer arrives. A tap in the adapter calls
 * back onSubscriptionClick, which marks one item selected, copies its price, period and id into
 * the activity's paymentDataModel and enables the next button. The next and previous buttons swap
 * in the neighbouring step fragments through attachFragment, so the host must be a
 * CheckoutActivity.
 */
package com.elnetro.osmitalia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.CheckoutActivity;
import com.elnetro.osmitalia.adapters.SubscriptionTypeAdapter;
import com.elnetro.osmitalia.models.SubscriptionTypeModel;
import com.elnetro.osmitalia.net.VolleyCallback;
import com.elnetro.osmitalia.utils.VolleyRequest;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionTypeFragment extends Fragment implements SubscriptionTypeAdapter.OnSubscriptionClickListener {
    @BindView(R.id.rv_subscription_type)
    protected RecyclerView mRVSubscription;
    @BindView(R.id.btn_save_sub_next_step)
    public Button mBtnSaveSubNextStep;
    @BindView(R.id.btn_save_sub_previous_step)
    protected Button mBtnSaveSubPreviousStep;
    private Context mContext;
    private SubscriptionTypeAdapter mSubscriptionTypeAdapter;
    /**
     * The fragment edits this list in place (clear, add, setSelected) and then calls
     * notifyDataSetChanged on the adapter it was handed to; being a field, its contents outlive a
     * destroyed view as long as this instance lives.
     */
    private ArrayList<SubscriptionTypeModel> mSubscriptionTypeModelArrayList = new ArrayList<>();

    public static SubscriptionTypeFragment newInstance(String param1, String param2) {
        SubscriptionTypeFragment fragment = new SubscriptionTypeFragment();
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
        View view = inflater.inflate( R.layout.fragment_subscription_type, container, false );
        ButterKnife.bind( this, view );

        // Must run before getSubscriptions so the adapter already exists when the network response
        // arrives.
        initList( );

        // Skips the network call when the list still holds plans, for example when this step's
        // view is rebuilt on the same fragment instance.
        if (mSubscriptionTypeModelArrayList.size() == 0) {
            getSubscriptions();
        }


        // A plan chosen earlier stays on the activity's paymentDataModel, so coming back to this
        // step keeps the next button usable; otherwise it stays disabled until a plan is tapped.
        if (((CheckoutActivity) mContext).paymentDataModel.getSubscription_type() != null) {
            enableContinueButton( true );
        } else {
            enableContinueButton( false );
        }

        mBtnSaveSubNextStep.setOnClickListener(view1 -> {
            // Offline, the step is not advanced; the Snackbar is shown only while the fragment is
            // still attached, because it is anchored on the activity's master layout.
            if (OSMItaliaApplication.isOnline( mContext )) {
                ((CheckoutActivity) mContext).isSecondStepDone = true;
                ((CheckoutActivity) mContext).attachFragment( new PaymentMethodFragment(), CheckoutActivity.STEP3, null );

            } else if (isAdded( ) && getActivity( ) != null ) {
                Snackbar.make( ((CheckoutActivity) mContext).mMasterCheckoutLinear, R.string.noInternet, Snackbar.LENGTH_SHORT ).show( );
            }
        } );

        mBtnSaveSubPreviousStep.setOnClickListener(view1 -> {
            ((CheckoutActivity) mContext).attachFragment( new BillDataFragment(), CheckoutActivity.STEP1, null );
        } );

        return view;

    }

    private void initList(){
        mSubscriptionTypeAdapter = new SubscriptionTypeAdapter( mContext, mSubscriptionTypeModelArrayList, this );
        // The plans scroll sideways; the reverse-layout flag is false, so the first plan from the
        // server is leftmost.
        mRVSubscription.setLayoutManager( new LinearLayoutManager( mContext, LinearLayoutManager.HORIZONTAL, false ) );
        mRVSubscription.setAdapter( mSubscriptionTypeAdapter );
        mRVSubscription.setHasFixedSize( true );
        mRVSubscription.setNestedScrollingEnabled( false );
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach( context );
        // onAttach runs before onCreateView, so every later cast of mContext to the activity sees
        // this value.
        mContext = context;
    }

    /**
     * Disabled means half opacity and no clicks; enabled restores full opacity. The button is
     * public so other code can toggle it too.
     */
    public void enableContinueButton(boolean flag) {
        if (!flag) {
            mBtnSaveSubNextStep.setAlpha( 0.5f );
            mBtnSaveSubNextStep.setEnabled( false );
        } else {
            mBtnSaveSubNextStep.setAlpha( 1f );
            mBtnSaveSubNextStep.setEnabled( true );

        }
    }

    @Override
    public void onSubscriptionClick(int subscriptionPosition) {
        int subArraySize = mSubscriptionTypeModelArrayList.size();
        for (int i = 0; i < subArraySize; i++) {
            if (i == subscriptionPosition) {
                mSubscriptionTypeModelArrayList.get( subscriptionPosition ).setSelected( true );

                ((CheckoutActivity) mContext).paymentDataModel.setSubscription_type( mSubscriptionTypeModelArrayList.get( subscriptionPosition ).getSub_price() +" "+ mSubscriptionTypeModelArrayList.get( subscriptionPosition ).getSub_rate() );
                ((CheckoutActivity) mContext).paymentDataModel.setSubscription_name( mSubscriptionTypeModelArrayList.get( subscriptionPosition ).getSub_period() );
                ((CheckoutActivity) mContext).paymentDataModel.setPrice( mSubscriptionTypeModelArrayList.get( subscriptionPosition ).getSub_price() );
                ((CheckoutActivity) mContext).paymentDataModel.setSub_id( mSubscriptionTypeModelArrayList.get( subscriptionPosition ).getId() );

                enableContinueButton( true );

            } else {
                mSubscriptionTypeModelArrayList.get( i ).setSelected( false );
            }
        }
        ((CheckoutActivity) mContext).isSecondStepDone = true;
        // Rebinds every row, since both the old and the new selection change appearance.
        mSubscriptionTypeAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the activity's content behind its progress container, then requests the plan list;
     * both callbacks swap the two back.
     */
    private void getSubscriptions() {
        ((CheckoutActivity) mContext).mParentLayout.setVisibility(View.GONE);
        ((CheckoutActivity) mContext).mContainerProgress.setVisibility(View.VISIBLE);

        VolleyRequest.getPasses(mContext, new VolleyCallback() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                // Drops a late response once the fragment has left its activity, so no views or
                // activity fields are touched then.
                if (isAdded( ) && getActivity() != null) {
                    try {
                        if (response.has( "success" )) {
                            if (response.getBoolean( "success" )) {
                                JSONArray data = response.getJSONArray( "data" );
                                if (mSubscriptionTypeModelArrayList != null) {
                                    // Clearing first keeps a repeated fetch from adding the plans
                                    // twice.
                                    mSubscriptionTypeModelArrayList.clear();
                                }
                                for (int i = 0; i < data.length( ); i++) {
                                    JSONObject obj = data.getJSONObject( i );
                                    int id = obj.getInt( "passid" );
                                    double price = obj.getDouble( "price" );
                                    String name = "";
                                    String rate = "";
                                    String type = "";
                                    // Labels come from the position, not from the payload: the
                                    // first entry gets the monthly name, rate and type, the second
                                    // the yearly ones, and any further entry keeps empty strings.
                                    if (i == 0) {
                                        rate = "€ / Mese";
                                        name = "Standard";
                                        type = "Mensile";
                                    }
                                    if (i == 1) {
                                        rate = "€ / Anno";
                                        type = "Annuale";
                                        name = "Miglior prezzo";
                                    }
                                    mSubscriptionTypeModelArrayList.add( new SubscriptionTypeModel( id, name, price, rate, type ) );
                                }
                                // The adapter is null after onDestroyView, so a response that
                                // arrives while the view is gone only fills the list.
                                if (mSubscriptionTypeAdapter != null) mSubscriptionTypeAdapter.notifyDataSetChanged();
                            }
                            ((CheckoutActivity) mContext).mParentLayout.setVisibility(View.VISIBLE);
                            ((CheckoutActivity) mContext).mContainerProgress.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        // A malformed payload is only logged.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {
                    // On a network error the user sees a generic message and the content layout
                    // comes back, still holding any plans loaded before.
                    Snackbar.make( ((CheckoutActivity) mContext).mMasterCheckoutLinear, R.string.general_error, Snackbar.LENGTH_SHORT ).show();
                    ((CheckoutActivity) mContext).mParentLayout.setVisibility(View.VISIBLE);
                    ((CheckoutActivity) mContext).mContainerProgress.setVisibility(View.GONE);
                }
            }
        } );
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter lets the RecyclerView let go of it, and nulling the field makes a
        // pending response skip the notify call.
        mRVSubscription.setAdapter( null );
        mSubscriptionTypeAdapter = null;
        super.onDestroyView();
    }
}

/*
 * Shows a list of routes fetched for the goal choice held by the parent GoalsFragment, and writes
 * the picked route into the parent's goal model before moving on to GoalTimeFragment. onCreateView
 * binds the views, disables the continue button, attaches the RecyclerView to a shared list and
 * then starts the request; the response refills that same list and notifies the adapter. Each
 * checkbox click records the tapped position and enables continue, and continue reads that
 * position back from the list. While the request runs, the parent's layout is hidden and its
 * progress view shown; the response, an error or destruction of this view restores them.
 */
package com.elnetro.osmitalia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.adapters.CheckboxAdapter;
import com.elnetro.osmitalia.models.CheckboxModel;
import com.elnetro.osmitalia.net.VolleyCallback;
import com.elnetro.osmitalia.utils.Util;
import com.elnetro.osmitalia.utils.VolleyRequest;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the CheckboxAdapter listener, so checkbox taps from the list arrive in onCheckboxClick.
 */
public class GoalCompanyTypeFragment extends Fragment implements CheckboxAdapter.OnCheckboxListener {

    /**
     * Set in onAttach and used for the layout manager, the adapter, the request and several casts
     * to MainActivity, so the host activity must be a MainActivity.
     */
    private Context context;
    @BindView(R.id.RV_company_goal) protected RecyclerView mCompanyGoalTypeRV;
    @BindView(R.id.button_company_goal_type_next) public Button mButtonContinue;
    @BindView(R.id.tvNoResultGoalCompany) public TextView mTvNoResultFound;
    @BindView(R.id.company_goal_linear_layout) public LinearLayout mLinearLayout;
    /**
     * The adapter is handed this same list object, so the response clears and refills it in place
     * instead of building a new one, and a notify call is enough to show the new rows.
     */
    private ArrayList<CheckboxModel> mCheckboxModelArrayList = new ArrayList<>();
    /**
     * A value of -1 means nothing is chosen yet; the continue button stays disabled until a click
     * sets a real position, so the button is never pressed while this is still -1.
     */
    private int positionChosen = -1;
    private CheckboxAdapter mCheckboxAdapter;
    /**
     * Taken from getParentFragment in onCreateView, so this fragment must be nested inside a
     * GoalsFragment or the cast throws.
     */
    private GoalsFragment parentFragment;

    public GoalCompanyTypeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment GoalCompanyTypeFragment.
     */
    public static GoalCompanyTypeFragment newInstance() {
        GoalCompanyTypeFragment fragment = new GoalCompanyTypeFragment();
        // The Bundle is empty and nothing reads it back; all input comes from the parent's goal
        // model.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goal_company_type, container, false);
        ButterKnife.bind(this,view);
        // Starts disabled so continue cannot be pressed before any checkbox has been tapped.
        enableContinueButton(false);

        // inizializza la variabile parentFragment
        parentFragment = (GoalsFragment)getParentFragment();

        // The list must be attached to its adapter before the request starts, so the response has
        // an adapter to notify.
        initList();
        // The parent's goal choice is sent as the route id; parentFragment is used here without a
        // null check, unlike in the click handler.
        getRouteCompanyChoices(parentFragment.createGoalModel.getGoalChoice());

        mButtonContinue.setOnClickListener(view1 -> {
            // Stores the chosen row's id and text in the parent's model, then swaps in
            // GoalTimeFragment through the parent's fragment manager; addToBackStack lets back
            // return here, and commitAllowingStateLoss commits even after state has been saved.
            if(parentFragment != null){
                // salva l'id della route scelta nel modello del goal
                parentFragment.createGoalModel.setCompanyGoalChoice(mCheckboxModelArrayList.get(positionChosen).getChoiceID());

                // salva il nome della route scelta nel modello del goal
                parentFragment.createGoalModel.setGoalTextString(mCheckboxModelArrayList.get(positionChosen).getmCheckboxText());

                // dal fragment del goal aziendale al goal del tempo
                parentFragment.fragmentManager.beginTransaction()
                        .replace(R.id.goal_company_fragment_container, new GoalTimeFragment())
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            }

        });

        return view;
    }

    @Override
    public void onCheckboxClick(int positionChosen) {
        // Only the first click changes the button; later clicks just overwrite the stored
        // position.
        if(!mButtonContinue.isEnabled()){
            enableContinueButton(true);
        }

        this.positionChosen = positionChosen;
    }

    private void initList(){
        // Vertical list with fixed size and nested scrolling turned off, so it scrolls together
        // with its enclosing layout.
        mCompanyGoalTypeRV.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        mCompanyGoalTypeRV.setHasFixedSize(true);
        mCompanyGoalTypeRV.setNestedScrollingEnabled(false);
        mCheckboxAdapter = new CheckboxAdapter(context, mCheckboxModelArrayList, this);
        mCompanyGoalTypeRV.setAdapter(mCheckboxAdapter);
    }



    // prende la lista delle route relative all'id del goal
    private void getRouteCompanyChoices(int routeChoiceID) {

        // nasconde il layout visibile ed abilita la progressbar
        parentFragment.parentLayout.setVisibility(View.GONE);
        // The parent stays hidden behind its progress view until one of the callbacks below
        // restores it.
        parentFragment.goalsContainerProgress.setVisibility(View.VISIBLE);

        // The callbacks arrive asynchronously, possibly after the user has left, which is why each
        // one checks isAdded and the activity first.
        VolleyRequest.getRoutes(context, routeChoiceID, new VolleyCallback() {

            @Override
            public void onSuccessResponse(JSONObject result) {

                // nel caso l'utente abbia cambiato pagina esce
                if(!isAdded() || getActivity() == null)
                    return;

                try {
                    // The visibility restore at the end sits inside this check, so it runs only
                    // when the response has a "success" key, whether true or false.
                    if (result.has("success")){
                        if(result.getBoolean("success")) {
                            // Each element of "routes" must have an int "routeid" and a string
                            // "goal"; a missing key throws JSONException, which skips the rest of
                            // this block.
                            JSONArray jsonArray = result.getJSONArray("routes");
                            int routeId;
                            String goalText;

                            if (mCheckboxModelArrayList!= null) {
                                // Clearing first stops a repeated response from adding the same
                                // routes twice.
                                mCheckboxModelArrayList.clear();
                            }

                            for (int i=0;i<jsonArray.length();i++){

                                JSONObject item = jsonArray.getJSONObject(i);
                                routeId = item.getInt("routeid");
                                goalText = item.getString("goal");

                                // Each row starts unchecked, shows the goal text and carries the
                                // route id that continue later saves.
                                mCheckboxModelArrayList.add(new CheckboxModel(goalText,false, routeId)); //Adding to array list

                            }

                            if(mCheckboxAdapter != null) {
                                mCheckboxAdapter.notifyDataSetChanged();
                            }

                            // se non viene trovata nessuna route mostra un messaggio al suo posto
                            if (mCheckboxModelArrayList.size() == 0){
                                // With no routes, the message replaces the list and the coach area
                                // in MainActivity switches to the no-result texts.
                                mTvNoResultFound.setVisibility(View.VISIBLE);
                                mLinearLayout.setVisibility(View.GONE);

                                ((MainActivity)context).mTvCoachTitle.setText(getString(R.string.ops));
                                ((MainActivity)context).mTvCoach1.setText(getString(R.string.goals_noResultFound));

                            }else{
                                // With one or more routes, the list is shown and the message
                                // hidden.
                                mTvNoResultFound.setVisibility(View.GONE);
                                mLinearLayout.setVisibility(View.VISIBLE);
                            }

                        }

                        // ripristina la visibilità
                        if (parentFragment != null){
                            parentFragment.parentLayout.setVisibility(View.VISIBLE);
                            parentFragment.goalsContainerProgress.setVisibility(View.GONE);
                        }

                    }

                } catch (JSONException e) {
                    // Parse errors are only printed; no message reaches the user.
                    e.printStackTrace();
                }

            }

            @Override
            public void onErrorResponse(VolleyError result) {

                // nel caso l'utente abbia cambiato pagina esce
                if(!isAdded() || getActivity() == null)
                    return;

                // The snackbar is anchored to MainActivity's viewPager.
                Snackbar.make(((MainActivity)context).viewPager, R.string.general_error, Snackbar.LENGTH_SHORT).show();

                // ripristina la visibilità
                parentFragment.parentLayout.setVisibility(View.VISIBLE);
                parentFragment.goalsContainerProgress.setVisibility(View.GONE);

            }
        });
    }



    // controlli dei campi relativi all'abilitazione del bottone next
    public void enableContinueButton(boolean setEnabled) {

        // bottone disabilitato
        if(!setEnabled) {
            // Half alpha gives the disabled button a faded look alongside setEnabled(false).
            mButtonContinue.setAlpha(0.5f);
            mButtonContinue.setEnabled(false);
        }

        // bottone attivato
        else{
            mButtonContinue.setAlpha(1f);
            mButtonContinue.setEnabled(true);
        }

    }



    @Override
    public void onResume() {
        // Runs on every resume, including a return from GoalTimeFragment via back, so the coach
        // area is reset each time.
        super.onResume();

        /* COACH */

        // 1. ABILITA GLI ELEMENTI DEL COACH
        ((MainActivity)context).relativeLayout.setVisibility(View.VISIBLE);
        ((MainActivity)context).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity)context).toolbarCourses.setVisibility(View.GONE);
        ((MainActivity)context).collapse_toolbar.setVisibility(View.VISIBLE);
        ((MainActivity)context).mToolbarBackArow.setVisibility(View.VISIBLE);

        // 2. SETTA IL TESTO NEL COACH
        ((MainActivity)context).mTvCoachTitle.setText(R.string.coach_importance);
        // A goal choice of 0 gives "personale" and any other value gives "aziendale", which is
        // inserted into the goal_company_type string.
        String whichKindOf = parentFragment.createGoalModel.getGoalChoice()==0?"personale" : "aziendale";
        ((MainActivity)context).mTvCoach1.setText(getString(R.string.goal_company_type, whichKindOf));
        ((MainActivity)context).mCoachImg.getLayoutParams().width = Util.dpToPx(135);
        // The image view's width is set to 135dp before Picasso loads the drawable scaled to 135
        // by 170 dp.
        Picasso.get().load(R.drawable.coach_goals).resize(Util.dpToPx(135), Util.dpToPx(170)).into(((MainActivity)context).mCoachImg);
    }



    // distrugge la vista del fragment
    @Override
    public void onDestroyView() {

        // ripristina la visibilità
        parentFragment.parentLayout.setVisibility(View.VISIBLE);
        // Restoring here keeps the parent from being left hidden behind its progress view if this
        // view is destroyed while a request is still running.
        parentFragment.goalsContainerProgress.setVisibility(View.GONE);

        // libera la memoria GOAL
        mCompanyGoalTypeRV.setAdapter(null);
        // Detaching the adapter and dropping it releases the list rows; the success callback
        // checks the adapter for null before notifying.
        mCheckboxAdapter = null;

        super.onDestroyView();

    }
}

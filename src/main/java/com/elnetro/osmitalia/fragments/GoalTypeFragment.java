/*
 * First step of goal creation: lists two checkbox choices, personal and company, records which one
 * the user clicks, and on Continue stores that position in the parent GoalsFragment's
 * createGoalModel, then replaces the shared container with GoalCompanyTypeFragment on the back
 * stack. Continue is enabled only when a choice exists and the device is online; onCheckboxClick
 * and onlineOfflineSwitch both drive enableContinueButton to keep that rule. onResume reruns the
 * online check and sets up MainActivity's toolbar and coach panel. The context saved in onAttach
 * is used by every later step, so this fragment must be hosted by MainActivity inside a
 * GoalsFragment.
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

import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.adapters.CheckboxAdapter;
import com.elnetro.osmitalia.models.CheckboxModel;
import com.elnetro.osmitalia.utils.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GoalTypeFragment extends Fragment implements CheckboxAdapter.OnCheckboxListener {

    private Context context;
    private GoalsFragment parentFragment;
    private CheckboxAdapter mCheckboxAdapter;

    private ArrayList<CheckboxModel> mCheckboxModelArrayList;

    // views
    @BindView(R.id.RV_goal)
    protected RecyclerView mGoalTypeRV;
    @BindView(R.id.button_goal_type_next)
    public Button mButtonContinue;
    /**
     * -1 means no choice yet; otherwise it is the adapter position, 0 for personal and 1 for
     * company, following the order the models are added.
     */
    private int positionChosen = -1;


    public static GoalTypeFragment newInstance() {
        GoalTypeFragment fragment = new GoalTypeFragment();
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

        View view = inflater.inflate(R.layout.fragment_goal_type, container, false);
        ButterKnife.bind(this, view);

        // Starts disabled so Continue cannot be pressed before a choice, which would store -1 as
        // the goal choice.
        enableContinueButton(false);

        mGoalTypeRV.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        mGoalTypeRV.setHasFixedSize(true);
        mGoalTypeRV.setNestedScrollingEnabled(false);

        mCheckboxModelArrayList = new ArrayList<>();
        CheckboxModel personalModel = new CheckboxModel(getString(R.string.goals_personal), false);
        CheckboxModel companyModel = new CheckboxModel(getString(R.string.goals_company), false);
        // The add order fixes the positions the adapter reports: personal is 0, company is 1.
        mCheckboxModelArrayList.add(personalModel);
        mCheckboxModelArrayList.add(companyModel);

        mCheckboxAdapter = new CheckboxAdapter(context, mCheckboxModelArrayList,this);
        mGoalTypeRV.setAdapter(mCheckboxAdapter);

        // the hosting GoalsFragment holds the goal being created and the child fragment manager
        parentFragment = (GoalsFragment) getParentFragment();

        // Does nothing when there is no parent fragment; the parent's child fragment manager is
        // used so the next step shares the same container and back stack that the parent's back
        // arrow pops.
        mButtonContinue.setOnClickListener(v -> {
            if (parentFragment != null) {
                parentFragment.createGoalModel.setGoalChoice(positionChosen);
                parentFragment.fragmentManager.beginTransaction()
                        .replace(R.id.goal_company_fragment_container, new GoalCompanyTypeFragment())
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCheckboxClick(int position) {
        // The position comes from the adapter; any click counts as a choice, and Continue follows
        // the offline rule of onlineOfflineSwitch.
        enableContinueButton(OSMItaliaApplication.isOnline(context));
        // Stored after enabling, but both run on the same click, so by the time Continue can be
        // pressed the position is set.
        this.positionChosen = position;
    }

    /**
     * Disabled is shown as half transparent; both branches always set alpha and enabled together
     * so the look matches the state.
     */
    public void enableContinueButton(boolean isEnabled) {
        if (!isEnabled) {
            mButtonContinue.setAlpha(0.5F);
            mButtonContinue.setEnabled(false);
        } else {
            mButtonContinue.setAlpha(1F);
            mButtonContinue.setEnabled(true);
        }
    }

    public void onlineOfflineSwitch() {
        // Offline always disables; online enables only once a choice exists, and with no choice it
        // leaves the button as it is, which is disabled from onCreateView.
        if (!OSMItaliaApplication.isOnline(context)) {
            enableContinueButton(false);
        } else if (OSMItaliaApplication.isOnline(context) && positionChosen != -1) {
            enableContinueButton(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume because connectivity may have changed while the fragment was
        // in the background.
        onlineOfflineSwitch();

        ((MainActivity)context).relativeLayout.setVisibility(View.VISIBLE);
        ((MainActivity)context).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity)context).toolbarCourses.setVisibility(View.GONE);
        ((MainActivity)context).collapse_toolbar.setVisibility(View.VISIBLE);
        ((MainActivity)context).mToolbarBackArow.setVisibility(View.VISIBLE);

        ((MainActivity)context).mTvCoachTitle.setText(R.string.goal_type);
        ((MainActivity)context).mTvCoach1.setText(R.string.coach_guidance);
        ((MainActivity)context).mCoachImg.getLayoutParams().width = Util.dpToPx(135);
        // The coach image width and the Picasso resize use the same 135 dp width (height 170 dp),
        // converted to pixels by Util.dpToPx.
        Picasso.get().load(R.drawable.coach_goals).resize(Util.dpToPx(135),Util.dpToPx(170)).into(((MainActivity)context).mCoachImg);
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter drops the RecyclerView's link to it; the adapter holds the context
        // and this fragment as its click listener.
        mGoalTypeRV.setAdapter(null);
        mCheckboxAdapter = null;
        super.onDestroyView();
    }
}

/*
 * Shows a single add-goal tile. When it is tapped by a permitted user who is online, the parent
 * GoalsFragment swaps in the goal-type screen; otherwise a snackbar says why. onResume dims the
 * tile under the same two conditions and restyles the host MainActivity's coach area and toolbars
 * for this screen.
 */
package com.elnetro.osmitalia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.utils.Preferences;
import com.elnetro.osmitalia.utils.Util;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

public class AddGoalFragment extends Fragment {

    private Context context;
    @BindView(R.id.linear_add_goal)
    protected LinearLayout mAddGoalLayout;

    public AddGoalFragment() {
        // Required empty public constructor
    }

    /**
     * Both parameters are ignored; the arguments bundle is left empty.
     */
    public static AddGoalFragment newInstance(String param1, String param2) {
        AddGoalFragment fragment = new AddGoalFragment();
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
        View rootView = inflater.inflate(R.layout.fragment_add_goal, container, false);

        ButterKnife.bind(this, rootView);


        mAddGoalLayout.setOnClickListener(view -> {

            // Connectivity is checked first, so offline users see the no-internet message even if
            // they are also not permitted.
            if (OSMItaliaApplication.isOnline(context)) {
                if (Preferences.isUserAllowed(context)) {

                    // Only works when nested in a GoalsFragment; with no parent fragment the tap
                    // does nothing.
                    GoalsFragment goalsFragment = (GoalsFragment) getParentFragment();
                    if (goalsFragment != null) {
                        // The swap happens in the parent's container and is added to the back
                        // stack, so Back returns to this tile.
                        goalsFragment.fragmentManager.beginTransaction().replace(R.id.goal_company_fragment_container, new GoalTypeFragment()).addToBackStack(null).commitAllowingStateLoss();
                    }
                } else {
                    // The snackbar anchors on the activity's pager, which requires the host to be
                    // MainActivity.
                    Snackbar.make(((MainActivity) context).viewPager, R.string.requires_app_buy, Snackbar.LENGTH_SHORT).show();
                }
            } else {
                Snackbar.make(((MainActivity) context).viewPager, R.string.noInternet, Snackbar.LENGTH_SHORT).show();
            }


        });


        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public void onResume() {
        super.onResume();


        // Full opacity only when a tap would succeed, otherwise 0.35 as a disabled look; it is set
        // on resume only, so it does not follow connectivity changes while the screen is visible.
        if (OSMItaliaApplication.isOnline(context) && Preferences.isUserAllowed(context))
            mAddGoalLayout.setAlpha(1);
        else mAddGoalLayout.setAlpha(0.35f);

        ((MainActivity) context).mCoachImg.getLayoutParams().width = Util.dpToPx(105);
        // The coach image is set 105 dp wide on the line above and the picture is resized to 105
        // by 170 dp to match.
        Picasso.get().load(R.drawable.coach3).resize(Util.dpToPx(105), Util.dpToPx(170)).into(((MainActivity) context).mCoachImg);
        ((MainActivity) context).mTvCoachTitle.setText(getString(R.string.welcome_user, Preferences.getUserName(context)));
        ((MainActivity) context).mTvCoach1.setText(R.string.no_goals_coach);
        ((MainActivity) context).mToolbarBackArow.setVisibility(View.GONE);
        ((MainActivity) context).relativeLayout.setVisibility(View.VISIBLE);
        ((MainActivity) context).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) context).toolbarCourses.setVisibility(View.GONE);
    }


}

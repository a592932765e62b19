/*
 * Shows the final summary of a goal being built inside a parent GoalsFragment and submits it. The
 * parent's createGoalModel, filled by earlier steps such as GoalTimeFragment, is read in onResume
 * to fill the text views and the switch. It is checked again when the confirm button is tapped. A
 * tap from an allowed user with a complete model calls saveUserGoal, which posts the goal through
 * VolleyRequest and, on success, opens the new route, records its ID in the Constants lists,
 * clears the parent's step stack and reloads the goals. A user who is not allowed gets a dialog
 * that steers to the account pages instead, and because the host is cast to MainActivity
 * throughout, the fragment works only inside that activity.
 */
package com.elnetro.osmitalia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.net.VolleyCallback;
import com.elnetro.osmitalia.utils.Constants;
import com.elnetro.osmitalia.utils.Preferences;
import com.elnetro.osmitalia.utils.Util;
import com.elnetro.osmitalia.utils.VolleyRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment with the overview of the goal being created
 */

public class GoalOverviewFragment extends Fragment {

    /**
     * The view fields below are filled by ButterKnife.bind in onCreateView and stay null until
     * then.
     */
    @BindView(R.id.textView_goal_overview_deadline)
    protected TextView mTvGoalDeadline;
    @BindView(R.id.textView_goal_overview_time)
    protected TextView mTvGoalTime;
    @BindView(R.id.textView_overview_goal)
    protected TextView mTvGoal;
    @BindView(R.id.switch_goal_reminder_overview)
    protected Switch mGoalReminderSwitch;
    @BindView(R.id.button_goal_confirm)
    protected Button mButtonContinue;
    /**
     * Parent that owns createGoalModel, parentLayout, the progress view and the step
     * fragmentManager; it is set in onCreateView, which runs before onResume and before any click.
     */
    GoalsFragment goalsFragment;

    /**
     * Host context saved in onAttach; the MainActivity casts in this class go through it.
     */
    private Context mContext;

    /**
     * Empty constructor
     */
    public GoalOverviewFragment() {
    }

    /**
     * The arguments bundle is empty, because the fragment takes its data from the parent's model
     * rather than from arguments.
     */
    public static GoalOverviewFragment newInstance() {
        GoalOverviewFragment fragment = new GoalOverviewFragment();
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
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_goal_overview, container, false);
        ButterKnife.bind(this, view);

        // The overview needs no further input, so the confirm button starts enabled.
        enableContinueButton(true);
        // The cast assumes this fragment is a child of GoalsFragment; any other parent throws
        // ClassCastException here.
        goalsFragment = (GoalsFragment) getParentFragment();

        mButtonContinue.setOnClickListener(v -> {
            // The access check comes first, so a user who is not allowed sees the dialog whatever
            // the model holds.
            if (Preferences.isUserAllowed(mContext)) {
                if (goalsFragment.createGoalModel != null) {
                    // The -1 values mark a choice not yet made, and the two texts are set by
                    // GoalTimeFragment's continue button, so this passes only once the steps have
                    // filled the model; otherwise the tap does nothing.
                    if (goalsFragment.createGoalModel.getCompanyGoalChoice() != -1
                            && goalsFragment.createGoalModel.getGoalChoice() != -1
                            && goalsFragment.createGoalModel.getGoalDeadlineText() != null
                            && goalsFragment.createGoalModel.getGoalStudyTimeText() != null) {

                        saveUserGoal();
                    }
                }
            } else {
                showErrorMessage();
            }
        });
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Shows a dialog with a button to redirect the user to its account, to the subscription page.
     */
    public void showErrorMessage() {
        // The dialog is built on mContext, which must be the activity for the dialog to show.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle(getString(R.string.lessons_blockedContent));
        alertDialog.setPositiveButton(getString(R.string.click_here), (dialog, which) -> {
            // Navigation needs the network; when offline, the dialog closes with a generic error
            // Snackbar instead.
            if (OSMItaliaApplication.isOnline(mContext)) {
                // A nonzero user ID leads to account page 1 and a click on its subscribe button;
                // an ID of 0 leads to account page 0 instead.
                if (Preferences.getUserID(mContext) != 0) {
                    ((MainActivity) mContext).viewPager.setCurrentItem(3);
                    // The account tab is reached by moving MainActivity's pager to item 3 and
                    // asking its adapter for the fragment at the current item, which is cast to
                    // AccountFragment.
                    AccountFragment accountFragment = (AccountFragment) ((MainActivity) mContext).sectionPagerAdapter.getItem(((MainActivity) mContext).viewPager.getCurrentItem());
                    accountFragment.mViewPager.setCurrentItem(1);

                    // If the item on account page 1 is not already a PaymentsFragment, a new one
                    // replaces the container content and goes on the back stack, so Back returns
                    // to the previous screen.
                    Fragment fragment = accountFragment.sectionPagerAdapterAccount.getItem(accountFragment.mViewPager.getCurrentItem());
                    if (!(fragment instanceof PaymentsFragment)) {
                        accountFragment.fragmentManager.beginTransaction()
                                .replace(R.id.account_user_fragment_container, fragment = new PaymentsFragment())
                                .addToBackStack(null).commitAllowingStateLoss();
                        // its button is there once the replace has run
                        accountFragment.fragmentManager.executePendingTransactions();
                    }
                    // Clicking mBtnSubscribe starts the subscription as if the user had tapped it.
                    PaymentsFragment paymentsFragment = (PaymentsFragment) fragment;
                    paymentsFragment.mBtnSubscribe.performClick();
                } else {
                    ((MainActivity) mContext).viewPager.setCurrentItem(3);
                    AccountFragment accountFragment = (AccountFragment) ((MainActivity) mContext).sectionPagerAdapter.getItem(((MainActivity) mContext).viewPager.getCurrentItem());
                    accountFragment.mViewPager.setCurrentItem(0);

                    // Page 0 of the account pager holds a UserDataFragmentContainer with its own
                    // fragment manager.
                    UserDataFragmentContainer userDataFragmentContainer = (UserDataFragmentContainer) accountFragment.sectionPagerAdapterAccount.getItem(accountFragment.mViewPager.getCurrentItem());
                    Fragment fragment = userDataFragmentContainer.fragmentManager.findFragmentById(R.id.account_user_fragment_container);
                    // Register, login and support screens sit on top of that container's back
                    // stack, so one pop returns to the screen beneath.
                    if (fragment instanceof RegisterFragment || fragment instanceof LoginFragment || fragment instanceof SupportFragment) {
                        userDataFragmentContainer.fragmentManager.popBackStack();
                    }
                }
            } else {
                Snackbar.make(((MainActivity) mContext).viewPager, R.string.general_error, Snackbar.LENGTH_SHORT).show();
            }
        });
        // Html.fromHtml lets the string resource carry markup; the negative button only dismisses
        // the dialog.
        alertDialog.setNegativeButton(Html.fromHtml(getString(R.string.course_goBack)), (dialog, which) -> {
            //Just close the dialog
        });
        alertDialog.setMessage(getString(R.string.requires_app_buy));
        alertDialog.show();
    }

    @Override
    public void onResume() {
        // Each return to this step resets the shared MainActivity header: the toolbar is shown,
        // the course toolbar is hidden, and the coach text and image are set for the overview.
        super.onResume();
        ((MainActivity) mContext).relativeLayout.setVisibility(View.VISIBLE);
        ((MainActivity) mContext).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) mContext).toolbarCourses.setVisibility(View.GONE);
        ((MainActivity) mContext).collapse_toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) mContext).mToolbarBackArow.setVisibility(View.VISIBLE);

        ((MainActivity) mContext).mTvCoachTitle.setText(R.string.congratulations_goal);
        ((MainActivity) mContext).mTvCoach1.setText(R.string.overview_check_info);
        ((MainActivity) mContext).mCoachImg.getLayoutParams().width = Util.dpToPx(104);
        // The image is resized to 104 by 170 dp, which matches the width set on mCoachImg just
        // above.
        Picasso.get().load(R.drawable.coach_thumbs_up).resize(Util.dpToPx(104), Util.dpToPx(170)).into(((MainActivity) mContext).mCoachImg);

        // The views are refilled from the model on every resume, so changes made in earlier steps
        // show when the user comes back.
        if (goalsFragment != null) {
            mTvGoal.setText(goalsFragment.createGoalModel.getGoalTextString());
            mTvGoalDeadline.setText(goalsFragment.createGoalModel.getGoalDeadlineText());
            mTvGoalTime.setText(goalsFragment.createGoalModel.getGoalStudyTimeText());
            mGoalReminderSwitch.setChecked(goalsFragment.createGoalModel.isGoalReminderSwitch());
        }
    }

    /**
     * Enable or disable the next button depending on the user having chosen the income values or not
     *
     * @param value boolean to set the button's lifecycle
     */
    public void enableContinueButton(boolean value) {
        // The disabled state is shown at half opacity as well as blocking taps.
        if (!value) {
            mButtonContinue.setAlpha(0.5f);
            mButtonContinue.setEnabled(false);
        } else {
            mButtonContinue.setAlpha(1f);
            mButtonContinue.setEnabled(true);
        }
    }

    /**
     * Save the user goal using the API
     */
    private void saveUserGoal() {
        // The form is hidden and a progress view is shown while the request is in flight; the
        // unsuccessful-reply and error paths below reverse this.
        goalsFragment.parentLayout.setVisibility(View.GONE);
        goalsFragment.goalsContainerProgress.setVisibility(View.VISIBLE);
        // The arguments are the company goal choice, the deadline as a dd/MM/yyyy string, the
        // weekly study minutes, the reminder as 1 or 0 read from the switch at tap time rather
        // than from the model, and a fixed 0.
        VolleyRequest.saveGoal(mContext, goalsFragment.createGoalModel.getCompanyGoalChoice(), goalsFragment.createGoalModel.getGoalDeadLineInDate(), goalsFragment.createGoalModel.getGoalStudyTime(), mGoalReminderSwitch.isChecked() ? 1 : 0, 0, new VolleyCallback() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                // The reply arrives asynchronously; if the fragment was detached in the meantime,
                // getString and the views are unusable, so the reply is dropped.
                if (isAdded() && getActivity() != null) {
                    try {
                        if (response.has("success")) {
                            if (response.getBoolean("success")) {
                                Snackbar.make(((MainActivity) mContext).viewPager,
                                        getString(R.string.goals_addGoal,
                                                goalsFragment.createGoalModel.getGoalTextString()),
                                        Snackbar.LENGTH_LONG).show();
                                // routeId stays 0 when the response has no routeid; in that case
                                // no detail screen opens, but 0 is still added to the lists below.
                                int routeId = 0;
                                if (response.has("routeid")) {
                                    routeId = response.getInt("routeid");
                                    startGoal(mContext, routeId);
                                }
                                //Add the goal to the new goals lists
                                if (!Constants.newGoalsList.contains(routeId)) {
                                    Constants.newGoalsList.add(routeId);
                                }
                                if (!Constants.newGoalsListMyCourses.contains(routeId)) {
                                    Constants.newGoalsListMyCourses.add(routeId);
                                }

                                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry in
                                // the parent's step stack.
                                goalsFragment.fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);//Reset the goal company fragments stack
                                // The goal list reloads from the server when online and from the
                                // parent's offline source otherwise.
                                if (OSMItaliaApplication.isOnline(mContext)) {
                                    goalsFragment.getCurrentGoals();
                                } else {
                                    goalsFragment.getCurrentGoalsOffline();
                                }
                            } else {
                                // A success value of false restores the form so the user can try
                                // again.
                                Snackbar.make(((MainActivity) mContext).viewPager, R.string.general_error, Snackbar.LENGTH_SHORT).show();
                                goalsFragment.parentLayout.setVisibility(View.VISIBLE);
                                goalsFragment.goalsContainerProgress.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {
                    // Network or server errors get the same recovery as an unsuccessful reply.
                    Snackbar.make(((MainActivity) mContext).viewPager, R.string.general_error, Snackbar.LENGTH_SHORT).show();
                    goalsFragment.parentLayout.setVisibility(View.VISIBLE);
                    goalsFragment.goalsContainerProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Check preferences and open the route on the main activity view
     *
     * @param context context of the fragment in question
     * @param routeId route ID that has just been created
     */
    private void startGoal(Context context, int routeId) {
        // When online and allowed, the route's GoalDetailFragment replaces the sliderView content
        // and the bottom sheet expands to show it. When online but not allowed, nothing happens,
        // and when offline a no-internet Snackbar appears.
        if (OSMItaliaApplication.isOnline(context)) {
            if (Preferences.isUserAllowed(context)) {
                ((MainActivity) context).supportFragmentManager.beginTransaction().replace(R.id.sliderView, GoalDetailFragment.newInstance(routeId)).commitAllowingStateLoss();
                ((MainActivity) context).mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        } else {
            Snackbar.make(((MainActivity) context).viewPager, R.string.noInternet, Snackbar.LENGTH_SHORT).show();
        }
    }

}

/*
 * Hosts the goals screen: it loads the current user's goals from the server or, offline, from a
 * cached JSON response stored in DatabaseHelper under "GOALS" and the user id, parses the "routes"
 * array into GoalModel objects and shows one child fragment in its container. A non-empty list is
 * passed as Gson JSON to CurrentGoalFragment; an empty one shows AddGoalFragment. Child steps of
 * goal creation reach createGoalModel and fragmentManager through public fields. The static
 * Constants.goalsUpdateOffline flag records whether the last load was online (true) or from cache
 * (false), and onResume uses it, together with a change of MainActivity's userID, to decide
 * whether to reload.
 */
package com.elnetro.osmitalia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.models.CreateGoalModel;
import com.elnetro.osmitalia.models.GoalModel;
import com.elnetro.osmitalia.net.VolleyCallback;
import com.elnetro.osmitalia.utils.Constants;
import com.elnetro.osmitalia.utils.DatabaseHelper;
import com.elnetro.osmitalia.utils.Preferences;
import com.elnetro.osmitalia.utils.VolleyRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoalsFragment extends Fragment {

    private Context context;

    /**
     * Child fragment manager holding the goal screens; child steps such as GoalTypeFragment push
     * onto it and the toolbar back arrow pops it.
     */
    public FragmentManager fragmentManager;
    private DatabaseHelper myDb;

    private String userIDString;

    /**
     * Filled step by step by child fragments during goal creation; GoalTypeFragment writes the
     * chosen goal type here.
     */
    public CreateGoalModel createGoalModel = new CreateGoalModel();
    private ArrayList<GoalModel> mGoalModelArrayList = new ArrayList<>();
    private Gson gson = new Gson();
    /**
     * Created with the fragment, so delayed tasks run on the Looper of the thread that constructs
     * it.
     */
    private Handler handler = new Handler();

    // views
    @BindView(R.id.goalsParentLayout)
    public RelativeLayout parentLayout;
    @BindView(R.id.container_progress)
    public RelativeLayout goalsContainerProgress;

    private boolean firstTime = true;
    /**
     * MainActivity user id the shown goals were loaded for; stays -1 after an offline first load,
     * so the first onResume sees a mismatch whenever userID differs from -1 and loads again.
     */
    private int fragmentUserID = -1;


    public static GoalsFragment newInstance() {
        GoalsFragment fragment = new GoalsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the context from onAttach, which the fragment lifecycle runs before onCreate.
        myDb = DatabaseHelper.getInstance(context);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_goals, container, false);
        ButterKnife.bind(this, view);

        // Captured on each view creation and resume; the offline cache is read and written under
        // this id.
        userIDString = String.valueOf(Preferences.getUserID(context));
        // get child fragment manager on parent fragment
        fragmentManager = getChildFragmentManager();

        // Online, the owner of the loaded goals is recorded; offline it is left unchanged, so
        // onResume can reload once the user is known.
        if (OSMItaliaApplication.isOnline(context)) {
            fragmentUserID = ((MainActivity) context).userID;
            getCurrentGoals();
        } else {
            getCurrentGoalsOffline();
        }

        ((MainActivity)context).mToolbarBackArow.setOnClickListener( v -> {
            // When the shown child is GoalTypeFragment and goals already exist, going back leaves
            // goal creation, so MainActivity's goal-list toolbar is restored; the back stack is
            // popped in every case.
            if (fragmentManager.findFragmentById(R.id.goal_company_fragment_container) instanceof GoalTypeFragment && ((MainActivity)context).areCurrentRoutes) {
                ((MainActivity) context).relativeLayout.setVisibility(View.GONE);
                ((MainActivity) context).toolbar.setVisibility(View.GONE);
                ((MainActivity) context).toolbarCourses.setVisibility(View.VISIBLE);
                ((MainActivity) context).tvToolbarTitle.setText(R.string.your_goals);
                ((MainActivity) context).relativeSearchEditText.setVisibility(View.GONE);
                ((MainActivity) context).relativeAddGoalBtn.setVisibility(View.VISIBLE);
            }
            fragmentManager.popBackStack();
        });

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        // Later uses of context must check isAdded first, as the Volley callbacks do, because
        // context is null after detach.
        super.onDetach();
        context = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isAdded() && getActivity() != null) {
            // the user may have logged in or out since the view was created
            userIDString = String.valueOf(Preferences.getUserID(context));

            boolean doRequest = false;
            // A changed user reloads from the source matching connectivity; doRequest stops the
            // later online branch from firing a second request in this same resume.
            if (fragmentUserID != ((MainActivity) context).userID) {
                if (OSMItaliaApplication.isOnline(context)) {
                    getCurrentGoals();
                    doRequest = true;
                } else {
                    getCurrentGoalsOffline();
                }
                fragmentUserID = ((MainActivity) context).userID;
            }

            if (OSMItaliaApplication.isOnline(context)) {
                if (Preferences.isUserAllowed(context)) {
                    ((MainActivity) context).mButtonAddGoal.setAlpha(1F);
                }
                // Online after a cache load (flag false) fetches fresh data; after an online load
                // (flag true) it does not. Example: offline load sets false, returning online
                // calls getCurrentGoals, which sets true again.
                if (!Constants.goalsUpdateOffline && !doRequest) {
                    getCurrentGoals();
                }
            } else {
                ((MainActivity) context).mButtonAddGoal.setAlpha(0.65F);
                // Offline after an online load reads the cache, which that online load wrote.
                if (Constants.goalsUpdateOffline) {
                    getCurrentGoalsOffline();
                }
            }

            if (OSMItaliaApplication.isOnline(context)) {
                ((MainActivity) context).sendLog("Obiettivi", "Visualizzazione");
            }
        }
    }

    /**
     * Hides the content behind the progress overlay, requests the goals and handles the reply
     * asynchronously in the callback.
     */
    public void getCurrentGoals() {

        parentLayout.setVisibility(View.GONE);
        goalsContainerProgress.setVisibility(View.VISIBLE);

        VolleyRequest.getCurrentGoals(context, new VolleyCallback() {
            @Override
            public void onSuccessResponse(JSONObject result) {

                // The reply can arrive after the fragment was removed; without this check the
                // fragment manager and views would be used while detached.
                if (GoalsFragment.this.isAdded() && getActivity() != null) {
                    try {

                        // Only a response with "success" true rebuilds the list and overwrites the
                        // cache; otherwise the list keeps its previous entries and those are
                        // shown.
                        if (result.has("success") && result.getBoolean("success")) {
                            JSONArray routes = result.getJSONArray("routes");

                            if (mGoalModelArrayList != null) {
                                mGoalModelArrayList.clear();
                            }

                            for (int i = 0; i < routes.length(); i++) {
                                JSONObject jobj = routes.getJSONObject(i);

                                String routeID = jobj.getString("routeid");
                                String goal = jobj.getString("goal");
                                String photo = jobj.getString("photo");
                                String description = jobj.getString("description");
                                String type = jobj.getString("type");
                                String expiration = jobj.getString("expiration");
                                String expirationDate = jobj.getString("expiration_date");
                                int reminder = jobj.getInt("reminder");
                                int weeks = jobj.getInt("weeks");
                                int studyTime = jobj.getInt("study_time");
                                String duration = jobj.getString("duration");
                                String time = jobj.getString("time");
                                int complete = jobj.getInt("complete");
                                boolean reminderBoolean = false;
                                // Only a reminder value of exactly 1 counts as on; 0 or any other
                                // number is off.
                                if (reminder == 1) {
                                    reminderBoolean = true;
                                }

                                mGoalModelArrayList.add(new GoalModel(routeID, goal, photo, description, type, duration, time, expiration, reminderBoolean, complete, studyTime, weeks, expirationDate));
                            }

                            // Stores the whole raw response with a timestamp under "GOALS" for
                            // this user id, which is what getCurrentGoalsOffline parses later.
                            myDb.insertOfflineJsons("GOALS",result.toString(), new Date().toString(), userIDString);
                        }

                        // areCurrentRoutes set here is read by the back arrow handler to decide
                        // whether to restore the goal-list toolbar.
                        if (mGoalModelArrayList.size() > 0) {
                            String allGoalsJson = gson.toJson(mGoalModelArrayList);
                            // Custom animations 0, 0 replace the current child without a
                            // transition.
                            fragmentManager
                                    .beginTransaction()
                                    .setCustomAnimations(0, 0)
                                    .replace(R.id.goal_company_fragment_container, CurrentGoalFragment.newInstance(allGoalsJson))
                                    .commitAllowingStateLoss();

                            ((MainActivity) context).areCurrentRoutes = true;
                        } else {
                            fragmentManager
                                    .beginTransaction()
                                    .replace(R.id.goal_company_fragment_container, new AddGoalFragment())
                                    .commitAllowingStateLoss();

                            ((MainActivity) context).areCurrentRoutes = false;
                        }

                        Constants.goalsUpdateOffline = true;

                        // The overlay is removed 150 ms after the transaction is committed rather
                        // than at once.
                        handler.postDelayed(() -> {
                            parentLayout.setVisibility(View.VISIBLE);
                            goalsContainerProgress.setVisibility(View.GONE);
                        }, 150);

                    } catch (JSONException e) {
                        // A missing or mistyped key in any route ends the handling here, after the
                        // routes read so far were added to the list and before any child fragment
                        // is swapped.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (GoalsFragment.this.isAdded() && getActivity() != null) {
                    // On a network error the previous content is revealed and a short Snackbar is
                    // shown on MainActivity's viewPager; the flag is still set to true, so an
                    // offline resume will read the cache.
                    Snackbar.make(((MainActivity) context).viewPager, R.string.general_error, Snackbar.LENGTH_SHORT).show();
                    parentLayout.setVisibility(View.VISIBLE);
                    goalsContainerProgress.setVisibility(View.GONE);

                    Constants.goalsUpdateOffline = true;
                }
            }
        });
    }

    /**
     * Same parsing and child selection as the online path, but reading the cached response
     * synchronously; it never writes the cache.
     */
    public void getCurrentGoalsOffline() {

        parentLayout.setVisibility(View.GONE);
        goalsContainerProgress.setVisibility(View.VISIBLE);
        try {
            if (isAdded() && getActivity() != null) {

                // No cached response for this user: the content shows as it is.
                if (myDb.getJsonFromId("GOALS", userIDString) == null) {
                    parentLayout.setVisibility(View.VISIBLE);
                    goalsContainerProgress.setVisibility(View.GONE);
                    return;
                }

                JSONObject result = new JSONObject(myDb.getJsonFromId("GOALS", userIDString).getJsonString());

                // A cached response without "success" true leaves the list uncleared, so previous
                // goals, or an empty list leading to AddGoalFragment, are shown.
                if (result.has("success") && result.getBoolean("success")) {
                    JSONArray routes = result.getJSONArray("routes");

                    if (mGoalModelArrayList != null) {
                        mGoalModelArrayList.clear();
                    }

                    for (int i = 0; i < routes.length(); i++) {
                        JSONObject jobj = routes.getJSONObject(i);

                        String routeID = jobj.getString("routeid");
                        String goal = jobj.getString("goal");
                        String photo = jobj.getString("photo");
                        String description = jobj.getString("description");
                        String type = jobj.getString("type");
                        String expiration = jobj.getString("expiration");
                        String expirationDate = jobj.getString("expiration_date");
                        int reminder = jobj.getInt("reminder");
                        int weeks = jobj.getInt("weeks");
                        int studyTime = jobj.getInt("study_time");
                        String duration = jobj.getString("duration");
                        String time = jobj.getString("time");
                        int complete = jobj.getInt("complete");
                        boolean reminderBoolean = false;
                        if (reminder == 1) {
                            reminderBoolean = true;
                        }

                        mGoalModelArrayList.add(new GoalModel(routeID, goal, photo, description, type, duration, time, expiration, reminderBoolean, complete, studyTime, weeks, expirationDate));
                    }
                }

                // Taken again here because this method can run from onCreateView or onResume.
                fragmentManager = getChildFragmentManager();

                if (mGoalModelArrayList.size() > 0) {
                    String allGoalsJson = gson.toJson(mGoalModelArrayList);
                    fragmentManager
                            .beginTransaction()
                            .replace(R.id.goal_company_fragment_container, CurrentGoalFragment.newInstance(allGoalsJson))
                            .commitAllowingStateLoss();

                    ((MainActivity) context).areCurrentRoutes = true;
                } else {
                    fragmentManager
                            .beginTransaction()
                            .replace(R.id.goal_company_fragment_container, new AddGoalFragment())
                            .commitAllowingStateLoss();

                    ((MainActivity) context).areCurrentRoutes = false;
                }

                handler.postDelayed(() -> {
                    parentLayout.setVisibility(View.VISIBLE);
                    goalsContainerProgress.setVisibility(View.GONE);
                }, 150);

                // Marks the shown data as coming from cache, so the next online resume fetches
                // from the server.
                Constants.goalsUpdateOffline = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Shows the user's current goals in a list and handles each goal's actions: opening its detail in
 * the bottom sheet, switching one or all reminders, editing study time and expiration date,
 * deleting it, and downloading or removing its lessons for offline use. The goal list arrives as
 * JSON in the arguments and is the same list object the adapter draws, so every change is an
 * in-place mutation followed by an adapter notify. Reloads go through the parent GoalsFragment,
 * whose online or offline fetch is chosen by connectivity. Bulk download work starts in
 * getAllLessons, which fills downloadGoalList; the Vimeo and test callbacks later index into that
 * list. Shared state in Constants (offlineVideoList, currentlyDownloadingList, stopService,
 * reminderAll) links this screen to the download service and the goal detail fragment.
 */
package com.elnetro.osmitalia.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.adapters.GoalOverviewAdapter;
import com.elnetro.osmitalia.models.GoalDetailItemModel;
import com.elnetro.osmitalia.models.GoalDetailModel;
import com.elnetro.osmitalia.models.GoalModel;
import com.elnetro.osmitalia.net.VolleyCallback;
import com.elnetro.osmitalia.services.DownloadIntentService;
import com.elnetro.osmitalia.utils.Constants;
import com.elnetro.osmitalia.utils.DatabaseHelper;
import com.elnetro.osmitalia.utils.Preferences;
import com.elnetro.osmitalia.utils.Util;
import com.elnetro.osmitalia.utils.VimeoClient;
import com.elnetro.osmitalia.utils.VolleyRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vimeo.networking.Configuration;
import com.vimeo.networking.callbacks.ModelCallback;
import com.vimeo.networking.model.Video;
import com.vimeo.networking.model.VideoFile;
import com.vimeo.networking.model.error.VimeoError;

import java.io.File;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentGoalFragment extends Fragment implements GoalOverviewAdapter.OnRouteClickListener,
        GoalOverviewAdapter.OnDotsClickListener, GoalOverviewAdapter.OnSwitchClickListener {

    public static final int DOWNLOAD_PERMISSION_CODE = 191;
    /**
     * Prefix that turns a bare video id into the API path getVimeoDownload fetches: "/videos/"
     * followed by the id.
     */
    private static final String VIMEO_VIDEO_PATH = "/videos/";
    /**
     * Set in onAttach and cleared in onDetach. Most methods cast it to MainActivity to reach the
     * activity's views, so the host must be that activity.
     */
    private Context context;
    private DatabaseHelper myDb;
    private String userIDString;
    /**
     * Holds the last dialog built by menuClick, showMessageDelete or createEditDialog. Each of
     * them dismisses the one still showing before replacing it, and saveUserGoal dismisses it on
     * success.
     */
    private AlertDialog dialog;
    private GoalsFragment parentFragment;
    /**
     * initList hands this same list object to the adapter, so code mutates it in place and then
     * notifies the adapter. Reassigning it after initList would leave the adapter drawing the old
     * list.
     */
    private ArrayList<GoalModel> mGoalModelArrayList = new ArrayList<>();
    /**
     * Views of the edit dialog are kept as fields because saveUserGoal reads the chosen slider
     * steps and date text after the button is pressed.
     */
    private SeekBar mEditGoalStudyTimeSeekBar;
    private EditText mEditTextEditTime;
    private Gson gson = new Gson();
    /**
     * Courses of the route last loaded by getAllLessons. Download and test callbacks address items
     * by course index and item index into this list, so it must still hold the same route when
     * they answer.
     */
    private ArrayList<GoalDetailModel> downloadGoalList = new ArrayList<>();

    @BindView(R.id.goals_refresh_layout)
    protected SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.switch_goal_reminder_overview)
    protected Switch mSwitchAllReminder;
    @BindView(R.id.current_goals_RV)
    protected RecyclerView mRVcurrentGoals;

    /**
     * Create a new instance of this fragment using the provided parameters.
     *
     * @param goalsJson JSON list of GoalModel
     * @return A new instance of fragment CurrentGoalFragment.
     */
    public static CurrentGoalFragment newInstance(String goalsJson) {
        CurrentGoalFragment fragment = new CurrentGoalFragment();
        Bundle args = new Bundle();
        // The key must match the one onCreate reads back.
        args.putString("arrayList", goalsJson);
        fragment.setArguments(args);
        return fragment;
    }

    private GoalOverviewAdapter mRouteAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already run by now, so context is set.
        myDb = DatabaseHelper.getInstance(context);
        // Without arguments the list stays empty and the screen shows no goals.
        if (getArguments() != null) {
            String goalsJson = getArguments().getString("arrayList");
            // The TypeToken keeps the generic element type, so Gson builds GoalModel objects
            // rather than maps.
            Type type = new TypeToken<List<GoalModel>>() {
            }.getType();
            mGoalModelArrayList = gson.fromJson(goalsJson, type);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_current_goal, container, false);
        ButterKnife.bind(this, view);
        // The parent's getCurrentGoals and getCurrentGoalsOffline do every reload. This fragment
        // must be a child of GoalsFragment, or this cast throws.
        parentFragment = (GoalsFragment) getParentFragment();
        // The user id string is the suffix of every offline key built here.
        userIDString = String.valueOf(Preferences.getUserID(context));
        // initList runs after onCreate has replaced mGoalModelArrayList, so the adapter receives
        // the parsed list.
        initList();
        // Pull-to-refresh asks the parent to reload, choosing its online or offline fetch by
        // current connectivity.
        mRefreshLayout.setOnRefreshListener(() -> {
            if (OSMItaliaApplication.isOnline(context)) {
                parentFragment.getCurrentGoals();
            } else {
                parentFragment.getCurrentGoalsOffline();
            }
        });

        // The alpha reflects connectivity only at view creation. A tap while offline is still
        // caught inside the listener.
        if (OSMItaliaApplication.isOnline(context)) {
            mSwitchAllReminder.setAlpha(1);
        } else {
            mSwitchAllReminder.setAlpha(0.45f);
        }
        mSwitchAllReminder.setOnClickListener(v -> {
            if (OSMItaliaApplication.isOnline(context)) {
                // The shared flag and every model are set at once, before the server answers;
                // changeAllRouteReminder's callbacks change neither. onResume restores the switch
                // from this flag.
                Constants.reminderAll = mSwitchAllReminder.isChecked();
                changeAllRouteReminder(Constants.reminderAll ? 1 : 0);
                int len = mGoalModelArrayList.size();
                for (int i = 0; i < len; i++) {
                    mGoalModelArrayList.get(i).setReminder(Constants.reminderAll);
                }
                mRouteAdapter.notifyDataSetChanged();
            } else {
                Snackbar.make(((MainActivity) context).viewPager, R.string.noInternet, Snackbar.LENGTH_SHORT).show();
            }
        });
        // Configures the shared client that getVimeoDownload reaches through
        // VimeoClient.getInstance(). It runs again on every view creation.
        VimeoClient.initialize(new Configuration.Builder("YOUR_VIMEO_ACCESS_TOKEN").build());
        return view;
    }

    private void initList() {
        mRVcurrentGoals.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        mRVcurrentGoals.setHasFixedSize(true);
        mRVcurrentGoals.setNestedScrollingEnabled(false);
        // The fragment serves as route, dots and switch listener. The adapter calls back with a
        // position into mGoalModelArrayList.
        mRouteAdapter = new GoalOverviewAdapter(context, mGoalModelArrayList, CurrentGoalFragment.this,
                CurrentGoalFragment.this, CurrentGoalFragment.this);
        mRVcurrentGoals.setAdapter(mRouteAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, context is null. Callbacks check isAdded or context before touching it.
        context = null;
    }

    @Override
    public void onRouteClick(int position) {
        // Offline, a goal opens only when its course JSON is cached under "2" + goal id + user id;
        // goal 12 for user 7 gives the key "2127".
        if (OSMItaliaApplication.isOnline(context) ||
                (myDb.getCourseJsonFromId("2" + mGoalModelArrayList.get(position).getId()
                        + userIDString, userIDString) != null)) {
            if (Preferences.isUserAllowed(context)) {
                // The detail fragment is replaced only when another route is asked for or the open
                // detail is not a current goal. Otherwise the bottom sheet just expands over the
                // fragment already there.
                if (!((MainActivity) context).routeID.equals(mGoalModelArrayList.get(position).getId()) ||
                        !Constants.isCurrentGoal) {
                    ((MainActivity) context).supportFragmentManager.beginTransaction()
                            .replace(R.id.sliderView, GoalDetailFragment.newInstance(Integer.parseInt(mGoalModelArrayList.get(position).getId()))).commitAllowingStateLoss();
                }
                ((MainActivity) context).mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                showMessage();
            }
        } else {
            Snackbar.make(((MainActivity) context).viewPager, R.string.noInternet, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the all-reminders switch back in line with the shared flag.
        mSwitchAllReminder.setChecked(Constants.reminderAll);

        // When this flag is set, the list reloads once and the flag is cleared, so the next resume
        // does not reload again. updateGoalProgress clears it too.
        if (Constants.lessonFinishedWhenInGoalCreate) {
            if (OSMItaliaApplication.isOnline(context)) {
                parentFragment.getCurrentGoals();
            } else {
                parentFragment.getCurrentGoalsOffline();
            }
            Constants.lessonFinishedWhenInGoalCreate = false;
        }
        ((MainActivity) context).relativeLayout.setVisibility(View.GONE);
        ((MainActivity) context).toolbar.setVisibility(View.GONE);
        ((MainActivity) context).toolbarCourses.setVisibility(View.VISIBLE);
        ((MainActivity) context).tvToolbarTitle.setText(R.string.your_goals);
        ((MainActivity) context).relativeSearchEditText.setVisibility(View.GONE);
        ((MainActivity) context).relativeAddGoalBtn.setVisibility(View.VISIBLE);
        ((MainActivity) context).collapse_toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Shown when the user may not open goal content. The positive button leads to the account tab.
     * A signed-in user (user id not 0) is taken to payments and has the subscribe button pressed
     * for them. A user with id 0 lands on the user data page, with any register, login or support
     * fragment popped off.
     */
    public void showMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.lessons_blockedContent))
                .setPositiveButton(getString(R.string.click_here), (dialogInterface, i) -> {
                    if (OSMItaliaApplication.isOnline(context)) {
                        if (Preferences.getUserID(context) != 0) {
                            ((MainActivity) context).viewPager.setCurrentItem(3);
                            // The account page is taken from the pager's adapter at the item just
                            // selected and cast to AccountFragment, so tab 3 must be that page.
                            AccountFragment root = (AccountFragment) ((MainActivity) context).sectionPagerAdapter.getItem(((MainActivity) context).viewPager.getCurrentItem());
                            root.mViewPager.setCurrentItem(1);
                            PaymentsFragment paymentsFragment;
                            // A PaymentsFragment is created and pushed only when the inner page is
                            // not one already.
                            if (!(root.sectionPagerAdapterAccount.getItem(root.mViewPager.getCurrentItem()) instanceof PaymentsFragment)) {
                                paymentsFragment = new PaymentsFragment();
                                root.fragmentManager.beginTransaction()
                                        .replace(R.id.account_user_fragment_container, paymentsFragment).addToBackStack(null).commitAllowingStateLoss();
                                // its button is there once the replace has run
                                root.fragmentManager.executePendingTransactions();
                            } else
                                paymentsFragment = (PaymentsFragment) root.sectionPagerAdapterAccount.getItem(root.mViewPager.getCurrentItem());
                            // This runs after the replace has executed, so mBtnSubscribe is bound
                            // by now.
                            paymentsFragment.mBtnSubscribe.performClick();
                        } else {
                            ((MainActivity) context).viewPager.setCurrentItem(3);
                            AccountFragment root = (AccountFragment) ((MainActivity) context).sectionPagerAdapter.getItem(((MainActivity) context).viewPager.getCurrentItem());
                            root.mViewPager.setCurrentItem(0);
                            UserDataFragmentContainer userDataFragmentContainer = (UserDataFragmentContainer) root.sectionPagerAdapterAccount.getItem(root.mViewPager.getCurrentItem());
                            Fragment fragment = userDataFragmentContainer.fragmentManager.findFragmentById(R.id.account_user_fragment_container);
                            // popBackStack leaves a register, login or support screen and returns
                            // to whatever lies beneath it in the container.
                            if (fragment instanceof RegisterFragment || fragment instanceof LoginFragment
                                    || fragment instanceof SupportFragment) {
                                userDataFragmentContainer.fragmentManager.popBackStack();
                            }
                        }
                    } else {
                        Snackbar.make(((MainActivity) context).viewPager, R.string.general_error, Snackbar.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(Html.fromHtml(getString(R.string.course_goBack)), (dialogInterface, i) -> {
                })
                .setMessage(getString(R.string.requires_app_buy));
        builder.show();
    }

    /**
     * Deletes the goal on the server and mirrors the delete locally only when the answer has
     * success true. The local steps remove the list entry and its adapter row, then the cached
     * offline goal under "2" + id + user id. An answer without a "success" key changes nothing.
     */
    private void deleteUserGoal(final int goalID, final int positionClicked) {
        VolleyRequest.deleteGoal(context, goalID, new VolleyCallback() {
            @Override
            public void onSuccessResponse(JSONObject result) {
                // isAdded and getActivity guard against answers that arrive after the fragment has
                // left its activity, when context would be null.
                if (CurrentGoalFragment.this.isAdded())
                    if (getActivity() != null) {
                        try {
                            if (result.has("success")) {
                                boolean success = result.getBoolean("success");
                                if (success) {
                                    // The goal text for the message is read before the entry is
                                    // removed. After removal, positionClicked points at the next
                                    // goal or past the end.
                                    Snackbar.make(((MainActivity) context).viewPager, context.getString(R.string.goals_deleteGoal, mGoalModelArrayList.get(positionClicked).getGoalText()),
                                            Snackbar.LENGTH_LONG).show();
                                    mGoalModelArrayList.remove(positionClicked);
                                    if (mRouteAdapter != null) {
                                        mRouteAdapter.notifyItemRemoved(positionClicked);
                                    }
                                    // This is the same key scheme as onRouteClick, so the goal can
                                    // no longer open offline.
                                    myDb.deleteOfflineGoal("2" + goalID +
                                            userIDString);

                                    // Once the last goal is gone, the parent reloads the whole
                                    // list with its online or offline fetch.
                                    if (mGoalModelArrayList.size() == 0) {
                                        if (OSMItaliaApplication.isOnline(context)) {
                                            parentFragment.getCurrentGoals();
                                        } else {
                                            parentFragment.getCurrentGoalsOffline();
                                        }
                                    }
                                } else {
                                    Snackbar.make(((MainActivity) context).viewPager, R.string.general_error, Snackbar.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
            }

            @Override
            public void onErrorResponse(VolleyError result) {
                if (CurrentGoalFragment.this.isAdded())
                    if (getActivity() != null) {
                        Snackbar.make(((MainActivity) context).viewPager, R.string.general_error, Snackbar.LENGTH_SHORT).show();
                    }
            }
        });
    }

    @Override
    public void onDotsClick(int position) {
        // The action menu needs both a connection and an allowed user.
        if (OSMItaliaApplication.isOnline(context)) {
            if (Preferences.isUserAllowed(context)) {
                menuClick(position);
            } else {
                Snackbar.make(((MainActivity) context).viewPager, R.string.requires_app_buy, Snackbar.LENGTH_SHORT).show();
            }
        } else {
            Snackbar.make(((MainActivity) context).viewPager, R.string.noInternet, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSwitchClick(int position) {
        if (OSMItaliaApplication.isOnline(context)) {
            // Goal ids are stored as strings and must parse as integers here.
            changeRouteReminder(Integer.parseInt(mGoalModelArrayList.get(position).getId()),
                    position);
        } else {
            Snackbar.make(((MainActivity) context).viewPager, R.string.noInternet, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Bottom menu of per-goal actions, chosen by the index of the tapped entry. The fifth entry,
     * go back, has no case and only closes the menu.
     */
    private void menuClick(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(new CharSequence[]{context.getString(R.string.goals_modify),
                        context.getString(R.string.goals_eliminate),
                        context.getString(R.string.download_all_goals),
                        context.getString(R.string.course_removeLessonsDownloaded),
                        Html.fromHtml(getString(R.string.course_goBack))}, (dialog, which) -> {
                    switch (which) {
                        case 0:
                            createEditDialog(position);
                            break;
                        case 1:
                            showMessageDelete(position);
                            break;
                        // Download passes true and removal passes false. In both cases
                        // getAllLessons reloads the route's lessons from the server before acting.
                        case 2:
                            //download all
                            getAllLessons(Integer.parseInt(mGoalModelArrayList.get(position).getId()), true);
                            break;
                        case 3:
                            //remove all downloads
                            getAllLessons(Integer.parseInt(mGoalModelArrayList.get(position).getId()), false);
                            break;
                    }
                });
        // Only one of this fragment's dialogs is kept. One still showing is closed first.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = builder.create();
        // The window exists only after create. Its attributes are copied and changed to a
        // full-width, bottom-aligned sheet with the slide animation, then applied before show.
        // requireNonNull throws if there is no window.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();
    }

    /**
     * If the bottom sheet holds a goal detail, that fragment is asked to redraw after downloads
     * were removed. Any other fragment there is left alone.
     */
    private void refreshRemovedLessonIfGoalOpen() {
        Fragment ff = ((MainActivity) context).supportFragmentManager.findFragmentById(R.id.sliderView);
        if (ff instanceof GoalDetailFragment) {
            GoalDetailFragment goalDetailFragment = (GoalDetailFragment) ff;
            goalDetailFragment.switchOnlineOffline();
        }
    }

    /**
     * Same lookup as above, but the open goal detail is asked to show the in-progress download
     * marks.
     */
    private void refreshCurrentlyDownloadsIfGoalOpen() {
        Fragment ff = ((MainActivity) context).supportFragmentManager.findFragmentById(R.id.sliderView);
        if (ff instanceof GoalDetailFragment) {
            GoalDetailFragment goalDetailFragment = (GoalDetailFragment) ff;
            goalDetailFragment.setAllLessonsDownload();
        }
    }

    /**
     * Reloads the route's courses and lessons, rebuilds downloadGoalList from them, then either
     * starts downloads or removes them. Nothing happens when the answer lacks success or has it
     * false. A JSONException from a missing key is only logged.
     */
    private void getAllLessons(int routeID, boolean activateDownload) {
        if (downloadGoalList != null) {
            downloadGoalList.clear();
        }
        VolleyRequest.getRouteDetail(context, routeID, new VolleyCallback() {
            @Override
            public void onSuccessResponse(JSONObject result) {
                if (CurrentGoalFragment.this.isAdded())
                    if (getActivity() != null) {
                        try {
                            if (result.has("success")) {
                                boolean success = result.getBoolean("success");
                                if (success) {
                                    JSONObject jsonObject = result.getJSONObject("route");
                                    JSONArray goalsArr = jsonObject.getJSONArray("objects");
                                    if (downloadGoalList != null) {
                                        // Cleared again right before filling, so the list holds
                                        // only this response's courses.
                                        downloadGoalList.clear();
                                    }
                                    GoalDetailModel goal;
                                    int len = goalsArr.length();
                                    for (int i = 0; i < len; i++) {
                                        goal = new GoalDetailModel(context);
                                        JSONObject course = goalsArr.getJSONObject(i);
                                        String trainingID = course.getString("trainingid");
                                        String title = course.getString("title");
                                        String duration = course.getString("duration");
                                        int courseComplete = course.getInt("complete");
                                        goal.setGoalID(Integer.parseInt(trainingID));
                                        goal.setGoalTitle(title);
                                        goal.setGoalDuration(duration);
                                        // Positions are 1-based: the first course gets 1.
                                        goal.setGoalPosition(i + 1);
                                        JSONArray lessonsArr = course.getJSONArray("lessons");
                                        boolean isCompleted = false;
                                        // Only a "complete" value of exactly 1 marks the course
                                        // done; any other value leaves it open.
                                        if (courseComplete == 1) {
                                            isCompleted = true;
                                        }
                                        goal.setGoalCompleted(isCompleted);
                                        // The model builds its lesson items from the lessons
                                        // array, given the completion flag, the zero-based course
                                        // index and the route id.
                                        goal.setGoalItems(goal.setGoalInsideItems(lessonsArr, isCompleted, i, routeID));
                                        downloadGoalList.add(goal);
                                    }

                                    // The flag from menuClick decides the action: true starts
                                    // downloads, false removes them and shows the count message,
                                    // since silent is false.
                                    if (activateDownload) {
                                        downloadAllGoals(downloadGoalList);
                                    } else {
                                        cancelAllDownloads(false);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
            }

            @Override
            public void onErrorResponse(VolleyError result) {
                if (CurrentGoalFragment.this.isAdded())
                    if (getActivity() != null) {
                        Snackbar.make(((MainActivity) context).bossLayout, R.string.general_error, Snackbar.LENGTH_SHORT).show();
                    }
            }
        });
    }

    /**
     * Starts a download for each lesson of the given courses that is not yet in offlineVideoList
     * and is not of item type "4". A snackbar then reports how many lessons were queued and offers
     * an undo action.
     */
    public void downloadAllGoals(ArrayList<GoalDetailModel> courseList) {
        // Resets the shared stop flag that removeAllDownloads sets, before new downloads start.
        Constants.stopService = false;
        int j = 0;
        for (int i = 0, len = courseList.size(); i < len; i++) {
            List<GoalDetailItemModel> itemsInsideGroups = courseList.get(i).getGoalItems();
            if (itemsInsideGroups != null && itemsInsideGroups.size() > 0) {
                for (int z = 0, vlen = itemsInsideGroups.size(); z < vlen; z++) {
                    // The offline key is lesson type + id + filename + user id; type 1, id 45,
                    // file "a.mp4" and user 7 give "145a.mp47". A lesson already listed is skipped
                    // and not counted.
                    if (!Constants.offlineVideoList.contains(itemsInsideGroups.get(z).getLesson_type() +
                            itemsInsideGroups.get(z).getId() + itemsInsideGroups.get(z).getFilename() +
                            userIDString)) {
                        if (!itemsInsideGroups.get(z).getItemType().equals("4")) {
                            // Type "2" already carries a direct URL and goes straight to the
                            // download service, with the item as JSON. Type "1" first resolves a
                            // download link through Vimeo. Item type "Test" is fetched and stored
                            // by getTest.
                            if (itemsInsideGroups.get(z).getLesson_type().equals("2")) {
                                String goalDetailItemDownload = gson.toJson(itemsInsideGroups.get(z), GoalDetailItemModel.class);
                                Intent i2 = new Intent(context, DownloadIntentService.class);
                                i2.putExtra("goalDetailItem", goalDetailItemDownload);
                                i2.putExtra("urlDownloadGoal", itemsInsideGroups.get(z).getUrl());
                                ContextCompat.startForegroundService(context, i2);
                            } else if (itemsInsideGroups.get(z).getLesson_type().equals("1")) {
                                getVimeoDownload(itemsInsideGroups.get(z).getUrl(), String.valueOf(i), String.valueOf(z));
                            } else if (itemsInsideGroups.get(z).getItemType().equals("Test")) {
                                getTest(itemsInsideGroups.get(z).getId(), i, z);
                            }
                            // Every item that passes the filters is marked in progress, added to
                            // currentlyDownloadingList and counted, even when no branch above sent
                            // a request. So j counts marked items, not requests.
                            itemsInsideGroups.get(z).setDownloadInProgress(true);
                            itemsInsideGroups.get(z).setDownloadProgressPercent(0);
                            Constants.currentlyDownloadingList.add(Integer.valueOf(itemsInsideGroups.get(z).getId()));
                            j++;
                        }
                    }
                }
            }
        }
        // Lets an open goal detail show the new in-progress marks.
        refreshCurrentlyDownloadsIfGoalOpen();
        Snackbar.make(((MainActivity) context).viewPager, getString(R.string.lessons_downloadsAdded, String.valueOf(j)), Snackbar.LENGTH_LONG)
                .setAction("Annulla", view -> {
                    // The undo action raises the stop flag and clears the marks. It deletes no
                    // files.
                    removeAllDownloads(true);
                }).show();
    }

    /**
     * Stops pending downloads, then deletes each stored lesson of downloadGoalList, counting only
     * lessons actually removed. silent hides the count message. The adapter is refreshed whether
     * or not the message is shown.
     */
    public void cancelAllDownloads(boolean silent) {
        // The stop flag is raised and all progress marks cleared before any deletion.
        removeAllDownloads(false);
        boolean removed;
        if (downloadGoalList != null) {
            int j = 0;
            for (int i = 0, len = downloadGoalList.size(); i < len; i++) {
                List<GoalDetailItemModel> itemsInsideGroups = (downloadGoalList.get(i)).getGoalItems();
                if (itemsInsideGroups != null && itemsInsideGroups.size() > 0) {
                    for (int z = 0, vlen = itemsInsideGroups.size(); z < vlen; z++) {
                        // The lesson type must be numeric here. Type 3 entries exist only as
                        // database rows and have no file to delete.
                        int type = Integer.parseInt(itemsInsideGroups.get(z).getLesson_type());
                        String lessonID = String.valueOf(itemsInsideGroups.get(z).getId());
                        String filename = String.valueOf(itemsInsideGroups.get(z).getFilename());
                        if (type != 3) {
                            removed = deleteFileAndDb(lessonID, i, type, filename, false);
                        } else {
                            int deletedJsonRows = myDb.deleteOfflineJson(type + lessonID + filename + userIDString);
                            int deletedVideoRows = myDb.deleteOfflineVideoFromId(type + lessonID + filename +
                                    userIDString);
                            // A type 3 entry counts as removed only when both its JSON row and its
                            // offline video row were deleted. It is then dropped from
                            // offlineVideoList here, because the reload in deleteFileAndDb does
                            // not run on this path.
                            if (deletedJsonRows > 0 && deletedVideoRows > 0) {
                                Constants.offlineVideoList.remove((type + lessonID + filename + userIDString));
                                removed = true;
                            } else {
                                removed = false;
                            }
                        }
                        if (removed) {
                            j++;
                            itemsInsideGroups.get(z).setDownloadInProgress(false);
                            itemsInsideGroups.get(z).setDownloadProgressPercent(0);
                            // Lessons that were still downloading leave the shared in-progress
                            // list once removed.
                            if (Constants.currentlyDownloadingList.contains(Integer.parseInt(lessonID))) {
                                Constants.currentlyDownloadingList.remove(Integer.valueOf(itemsInsideGroups.get(z).getId()));
                            }
                        }
                    }
                }
            }
            refreshRemovedLessonIfGoalOpen();
            if (!silent) {
                Snackbar.make(((MainActivity) context).viewPager, getString(R.string.lessons_removedDownloads, String.valueOf(j)), Snackbar.LENGTH_LONG).show();
            }
            // the adapter is gone when the answer comes after the view
            if (mRouteAdapter != null) mRouteAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Deletes the file named by the offline key in the app's downloads folder, then its database
     * row. Returns true only if the file existed and exactly one row was deleted. The adapter item
     * at groupPosition is redrawn either way. showToast adds a success message for type 1 or type
     * 2, or a not-found message on failure.
     */
    private boolean deleteFileAndDb(String lessonID, int groupPosition, int type, String filename, boolean showToast) {
        boolean removed;
        int deletedRows = 0;
        String key = type + lessonID + filename + userIDString;
        File dir = new File(context.getFilesDir(), "downloads");
        final File file = new File(dir, key);
        if (file.exists()) {
            // The row is deleted only when the file was present, so a row whose file is missing
            // stays and the call returns false.
            file.delete();
            deletedRows = myDb.deleteOfflineVideoFromId(key);
        }
        if (deletedRows == 1) {
            // Reloading from the database keeps the shared list equal to the stored rows after the
            // delete.
            Constants.offlineVideoList = myDb.getAllOfflineVideos(userIDString);
            removed = true;
            if (mRouteAdapter != null) mRouteAdapter.notifyItemChanged(groupPosition);
            if (type == 1) {
                if (showToast)
                    Snackbar.make(((MainActivity) context).bossLayout, R.string.deleteVideoSuccess, Snackbar.LENGTH_LONG).show();
            } else if (type == 2) {
                if (showToast)
                    Snackbar.make(((MainActivity) context).bossLayout, R.string.deletePDFSuccess, Snackbar.LENGTH_LONG).show();
            }
        } else {
            removed = false;
            if (mRouteAdapter != null) mRouteAdapter.notifyItemChanged(groupPosition);
            if (showToast)
                Snackbar.make(((MainActivity) context).bossLayout, R.string.noResource, Snackbar.LENGTH_LONG).show();
        }
        return removed;
    }

    /**
     * Raises the shared stop flag and clears the in-progress mark and percent of every item in
     * downloadGoalList. Files, database rows and currentlyDownloadingList are not touched.
     */
    public void removeAllDownloads(boolean showToast) {
        Constants.stopService = true;
        for (int i = 0, len = downloadGoalList.size(); i < len; i++) {
            List<GoalDetailItemModel> itemsInsideGroups = (downloadGoalList.get(i)).getGoalItems();
            if (itemsInsideGroups != null && itemsInsideGroups.size() > 0) {
                for (int z = 0, vlen = itemsInsideGroups.size(); z < vlen; z++) {
                    itemsInsideGroups.get(z).setDownloadInProgress(false);
                    itemsInsideGroups.get(z).setDownloadProgressPercent(0);
                }
            }
        }
        if (showToast)
            Snackbar.make(((MainActivity) context).viewPager, getString(R.string.download_canceled), Snackbar.LENGTH_LONG).show();
    }

    /**
     * Fetches one test and stores it offline under "3" + test id twice + user id; test 9 for user
     * 7 gives "3997". On success the item at the given indices of downloadGoalList is marked
     * finished.
     */
    private void getTest(final int testID, final int groupPosition, final int itemPosition) {
        VolleyRequest.getTest(context, testID, new VolleyCallback() {
            @Override
            public void onSuccessResponse(JSONObject result) {
                if (CurrentGoalFragment.this.isAdded())
                    if (getActivity() != null) {
                        try {
                            if (result.has("success")) {
                                if (result.getBoolean("success")) {
                                    // The same JSON goes into both the offline JSON table and the
                                    // offline video table. If the first insert fails, only an
                                    // error is shown, and the item is still marked finished below.
                                    boolean inserted = myDb.insertOfflineJsons("3" + testID + testID + userIDString, result.toString(),
                                            new Date().toString(), userIDString);
                                    // The key is added only once, so repeated downloads do not
                                    // duplicate it.
                                    if (!Constants.offlineVideoList.contains("3" + testID + testID + userIDString)) {
                                        Constants.offlineVideoList.add("3" + testID + testID + userIDString);
                                    }
                                    myDb.insertOfflineVideos("3" + testID + testID + userIDString, result.toString(), "0",
                                            "0", new Date().toString(), userIDString, "0",
                                            true);
                                    if (!inserted) {
                                        Snackbar.make(((MainActivity) context).bossLayout, R.string.general_error, Snackbar.LENGTH_SHORT).show();
                                    }
                                    // This uses the indices from downloadAllGoals, so
                                    // downloadGoalList must still hold the same route when the
                                    // answer arrives.
                                    downloadGoalList.get(groupPosition).getGoalItems().get(itemPosition).setDownloadInProgress(false);
                                    Constants.currentlyDownloadingList.remove(Integer.valueOf(downloadGoalList.get(groupPosition).getGoalItems().get(itemPosition).getId()));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
            }

            @Override
            public void onErrorResponse(VolleyError result) {
                if (CurrentGoalFragment.this.isAdded())
                    if (getActivity() != null) {
                        Snackbar.make(((MainActivity) context).bossLayout, R.string.general_error, Snackbar.LENGTH_SHORT).show();
                    }
            }
        });
    }

    /**
     * Turns the lesson URL into a video path, asks the Vimeo API for the video, and passes one of
     * its download links to the download service along with the item JSON. The course and item
     * positions arrive as strings and are parsed back into indices of downloadGoalList.
     */
    private void getVimeoDownload(String vimeoUri, final String groupPosition, final String itemPosition) {
        if (!Util.isEmpty(vimeoUri)) {
            // Only the part before the first slash is kept, so "123/xyz" becomes "/videos/123". A
            // value without a slash, such as "123", also becomes "/videos/123".
            if (vimeoUri.contains("/")) {
                String[] idParts = vimeoUri.split("/");
                if (idParts.length > 0) {
                    vimeoUri = VIMEO_VIDEO_PATH + idParts[0].trim();
                }
            } else {
                vimeoUri = VIMEO_VIDEO_PATH + vimeoUri;
            }
        } else {
            Snackbar.make(((MainActivity) context).bossLayout, R.string.general_error, Snackbar.LENGTH_SHORT).show();
        }

        VimeoClient.getInstance().fetchNetworkContent(vimeoUri, new ModelCallback<Video>(Video.class) {
            @Override
            public void success(Video video) {
                if (video != null) {
                    ArrayList<VideoFile> downloadFiles = video.download;
                    if (downloadFiles != null && !downloadFiles.isEmpty()) {
                        // The service is started only while the fragment is still added, since
                        // context is needed for the intent.
                        if (CurrentGoalFragment.this.isAdded())
                            if (getActivity() != null) {
                                // the second-to-last rendition, or the only one
                                String url = downloadFiles.get(Math.max(downloadFiles.size() - 2, 0)).getLink();
                                String goalDetailItemDownload = gson.toJson(downloadGoalList.get(Integer.parseInt(groupPosition)).getGoalItems().get(Integer.parseInt(itemPosition)), GoalDetailItemModel.class);
                                Intent i = new Intent(context, DownloadIntentService.class);
                                i.putExtra("goalDetailItem", goalDetailItemDownload);
                                i.putExtra("urlDownloadGoal", url);
                                ContextCompat.startForegroundService(context, i);
                            }
                    }
                }
            }

            @Override
            public void failure(VimeoError error) {
                // Clears the item's marks and drops it from currentlyDownloadingList. This
                // callback has no isAdded check, so context is null-checked before the message.
                error.printStackTrace();
                downloadGoalList.get(Integer.parseInt(groupPosition)).getGoalItems().get(Integer.parseInt(itemPosition)).setDownloadInProgress(false);
                downloadGoalList.get(Integer.parseInt(groupPosition)).getGoalItems().get(Integer.parseInt(itemPosition)).setDownloadProgressPercent(0);
                if (Constants.currentlyDownloadingList.contains(downloadGoalList.get(Integer.parseInt(groupPosition)).getGoalItems().get(Integer.parseInt(itemPosition)).getId())) {
                    Constants.currentlyDownloadingList.remove(Integer.valueOf(downloadGoalList.get(Integer.parseInt(groupPosition)).getGoalItems().get(Integer.parseInt(itemPosition)).getId()));
                }
                if (context != null) Snackbar.make(((MainActivity) context).bossLayout, R.string.general_error, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    private void changeRouteReminder(final int routeId, final int position) {
        // Sends the opposite of the stored flag: 1 when the reminder is currently off, 0 when it
        // is on. The model follows once the server took it.
        VolleyRequest.changeRouteReminder(context, routeId, mGoalModelArrayList.get(position).getReminder() ? 0 : 1, new VolleyCallback() {
            @Override
            public void onSuccessResponse(JSONObject result) {
                if (CurrentGoalFragment.this.isAdded())
                    if (getActivity() != null) {
                        try {
                            if (result.has("success")) {
                                // Flipping the stored flag only after success keeps it equal to
                                // the value that was sent.
                                if (result.getBoolean("success"))
                                    mGoalModelArrayList.get(position).setReminder(!mGoalModelArrayList.get(position).getReminder());
                                else
                                    Snackbar.make(((MainActivity) context).viewPager, R.string.general_error, Snackbar.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
            }

            @Override
            public void onErrorResponse(VolleyError result) {
                if (CurrentGoalFragment.this.isAdded())
                    if (getActivity() != null) {
                        Snackbar.make(((MainActivity) context).viewPager, R.string.general_error, Snackbar.LENGTH_SHORT).show();
                    }
            }
        });
    }

    /**
     * Sends the all-reminders value, 1 or 0. A successful answer changes nothing further. An error
     * only shows a message; the models and Constants.reminderAll keep what the switch listener
     * set.
     */
    private void changeAllRouteReminder(int isReminder) {
        VolleyRequest.changeAllRouteReminder(context, isReminder, new VolleyCallback() {
            @Override
            public void onSuccessResponse(JSONObject result) {
                if (CurrentGoalFragment.this.isAdded())
                    if (getActivity() != null) {
                        try {
                            if (result.has("success")) {
                                result.getBoolean("success");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
            }

            @Override
            public void onErrorResponse(VolleyError result) {
                if (CurrentGoalFragment.this.isAdded())
                    if (getActivity() != null) {
                        Snackbar.make(((MainActivity) context).viewPager, R.string.general_error, Snackbar.LENGTH_SHORT).show();
                    }
            }
        });
    }

    /**
     * Sets the new completion percent on each goal whose string id equals trainingID and redraws
     * that row. A match also clears lessonFinishedWhenInGoalCreate, so the next onResume does not
     * reload the list.
     */
    public void updateGoalProgress(int trainingID, int completePercent) {
        for (int i = 0, len = mGoalModelArrayList.size(); i < len; i++) {
            if (mGoalModelArrayList.get(i).getId().equals(String.valueOf(trainingID))) {
                mGoalModelArrayList.get(i).setCompletePercent(completePercent);
                mRouteAdapter.notifyItemChanged(i);
                Constants.lessonFinishedWhenInGoalCreate = false;
            }
        }
    }

    /**
     * Confirmation shown before deleteUserGoal. When Constants.isCurrentGoal is set, the bottom
     * sheet is made hideable and hidden before the request is sent.
     */
    private void showMessageDelete(final int goalClicked) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(getString(R.string.warning));
        builder.setMessage(getString(R.string.goal_delete_goal))
                .setPositiveButton(getString(R.string.yes), (dialogInterface, i) -> {
                    if (Constants.isCurrentGoal) {
                        ((MainActivity) context).mBottomSheetBehaviour.setHideable(true);
                        ((MainActivity) context).mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_HIDDEN);
                    }
                    deleteUserGoal(Integer.parseInt(mGoalModelArrayList.get(goalClicked).getId()), goalClicked);
                })
                .setNegativeButton(getString(R.string.no), (dialogInterface, i) -> {
                });

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = builder.create();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Here a missing window is tolerated, and then the dialog is not shown at all.
        if (dialog.getWindow() != null) {
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.windowAnimations = R.style.DialogAnimation;
            dialog.getWindow().setAttributes(layoutParams);
            dialog.show();
        }
    }

    /**
     * Dialog for changing a goal's weekly study time and its expiration date. The time is set with
     * a slider in 15-minute steps, the date through a picker on the text field.
     */
    private void createEditDialog(final int itemClickedPosition) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The empty positive listener only makes the button exist. Its real handler is set after
        // show.
        builder.setTitle(getString(R.string.goals_dedicateTime))
                .setPositiveButton(getString(R.string.save), (dialog, which) -> {
                })
                .setNegativeButton(Html.fromHtml(getString(R.string.leave)), (dialog, which) -> {
                });

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = builder.create();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        if (dialog.getWindow() != null) {
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(layoutParams);
        }

        final View dialogView = getLayoutInflater().inflate(R.layout.edit_goal_dialog_view, null);
        // The view is set after create but before show, which AlertDialog allows.
        dialog.setView(dialogView);

        mEditGoalStudyTimeSeekBar = dialogView.findViewById(R.id.seekbar_edit_goal_study_time);
        final RelativeLayout mHintBoxStudyTime = dialogView.findViewById(R.id.linear_hintbox_edit_study_time);
        final TextView mTvSliderWeeklyTime = dialogView.findViewById(R.id.text_edit_slider_weekly_time);
        final TextView mTextViewStudyTime = dialogView.findViewById(R.id.textView_edit_study_time);
        mEditTextEditTime = dialogView.findViewById(R.id.edit_time_edit_text);

        mEditGoalStudyTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Moves the hint box over the thumb. The usable track is the dialog width minus
                // 40dp and twice the thumb offset, scaled by progress/max. Adding 20dp and half
                // the thumb offset lines it up with the thumb, and subtracting 36dp shifts the box
                // left. Before layout the width is 0, so the position is only right once the
                // dialog is drawn.
                int val = (progress * (dialogView.getWidth() - Util.dpToPx(40) - 2 * seekBar.getThumbOffset())) / seekBar.getMax();
                float x = val + Util.dpToPx(20) + seekBar.getThumbOffset() / (float) 2 - Util.dpToPx(36);
                mHintBoxStudyTime.setX(x);
                // Each step is 15 minutes. Progress 5 gives 75: hours 1, minutes 15, text "1:15"
                // with the hours label. Progress 2 gives "00:30" with the minutes label, and 0
                // gives "00:00". Minutes are always 0, 15, 30 or 45, so they never need padding.
                int hint = 15 * progress;
                if (hint >= 60) {
                    mTvSliderWeeklyTime.setText(R.string.goals_hoursWeekly);
                } else {
                    mTvSliderWeeklyTime.setText(R.string.goals_minutesWeekly);
                }
                int hours = hint / 60;
                int minutes = hint % 60;
                String program;
                if (hours > 0 && minutes > 0) {
                    program = hours + ":" + minutes;
                } else if (hours > 0) {
                    program = hours + ":00";
                } else if (minutes > 0) {
                    program = "00:" + minutes;
                } else {
                    program = "00:00";
                }
                mTextViewStudyTime.setText(program);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Created only for its side effect: the constructor installs the picker as the date
        // field's click listener.
        new MyEditTextDatePicker(context, mEditTextEditTime, itemClickedPosition);
        dialog.show();
        // getButton returns the button only after show. Replacing its listener here bypasses the
        // dialog's automatic dismiss, so a zero study time shows a toast and the dialog stays
        // open. saveUserGoal dismisses it on success.
        Button buttonPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        buttonPositive.setOnClickListener(view -> {
            if (mEditGoalStudyTimeSeekBar.getProgress() > 0) {
                saveUserGoal(itemClickedPosition);
            } else {
                Toast.makeText(context, getString(R.string.study_time_zero), Toast.LENGTH_SHORT).show();
            }
        });
        // Posted so it runs once dialogView is attached, giving the hint position a measured
        // width. study_time is in minutes and integer division rounds it down to a step: 70 gives
        // 4, shown as "1:00".
        dialogView.post(() -> mEditGoalStudyTimeSeekBar.setProgress(mGoalModelArrayList.get(itemClickedPosition).getStudy_time() / 15));
    }

    private void saveUserGoal(final int itemClickedPosition) {
        // Content is hidden behind the progress view until the request answers. A refusal or an
        // error restores it.
        parentFragment.parentLayout.setVisibility(View.GONE);
        parentFragment.goalsContainerProgress.setVisibility(View.VISIBLE);
        // The goal's stored date is sent unless the user picked a new one. The picker's text ends
        // in a space, which trim removes.
        String expDate = mGoalModelArrayList.get(itemClickedPosition).getExpirationDateFormat();
        if (!Util.isEmpty(mEditTextEditTime.getText().toString().trim())) {
            expDate = mEditTextEditTime.getText().toString().trim();
        }

        // Study time is sent in minutes, 15 per slider step, and the reminder flag is sent
        // unchanged.
        VolleyRequest.saveGoal(context, Integer.parseInt(mGoalModelArrayList.get(itemClickedPosition).getId()),
                expDate, 15 * mEditGoalStudyTimeSeekBar.getProgress(),
                mGoalModelArrayList.get(itemClickedPosition).getReminder() ? 1 : 0, 1, new VolleyCallback() {
                    @Override
                    public void onSuccessResponse(JSONObject result) {
                        if (CurrentGoalFragment.this.isAdded())
                            if (getActivity() != null) {
                                try {
                                    if (result.has("success")) {
                                        boolean success = result.getBoolean("success");
                                        if (success) {
                                            Snackbar.make(((MainActivity) context).viewPager, getString(R.string.goals_update,
                                                    mGoalModelArrayList.get(itemClickedPosition).getGoalText()), Snackbar.LENGTH_LONG).show();
                                            if (OSMItaliaApplication.isOnline(context)) {
                                                parentFragment.getCurrentGoals();
                                            } else {
                                                parentFragment.getCurrentGoalsOffline();
                                            }
                                            // The dialog closes only on success. On a false answer
                                            // it stays open and the content view is restored.
                                            dialog.dismiss();
                                        } else {
                                            Snackbar.make(((MainActivity) context).viewPager, R.string.general_error, Snackbar.LENGTH_SHORT).show();
                                            parentFragment.parentLayout.setVisibility(View.VISIBLE);
                                            parentFragment.goalsContainerProgress.setVisibility(View.GONE);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A malformed answer takes the error path, which restores the
                                    // content view.
                                    onErrorResponse(null);
                                }
                            }
                    }

                    @Override
                    public void onErrorResponse(VolleyError result) {
                        if (CurrentGoalFragment.this.isAdded())
                            if (getActivity() != null) {
                                Snackbar.make(((MainActivity) context).viewPager, R.string.general_error, Snackbar.LENGTH_SHORT).show();
                                parentFragment.parentLayout.setVisibility(View.VISIBLE);
                                parentFragment.goalsContainerProgress.setVisibility(View.GONE);
                            }
                    }
                });
    }

    /**
     * Opens a date picker when the date field is tapped and writes the chosen date back into the
     * field as day/month/year.
     */
    public class MyEditTextDatePicker implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

        private Context _context;
        private int _position;
        EditText _editText;
        private int _year;
        private int _month;
        private int _day;

        public MyEditTextDatePicker(Context context, EditText editText, int positionClicked) {
            _editText = editText;
            _editText.setOnClickListener(this);
            _context = context;
            _position = positionClicked;
        }

        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            _year = year;
            _month = monthOfYear;
            _day = dayOfMonth;
            updateDisplay();
        }

        @Override
        public void onClick(View v) {
            try {
                // The picker starts at the goal's current expiration date, read as dd/MM/yyyy. A
                // date that does not parse opens no picker.
                Date date = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN).parse(mGoalModelArrayList.get(_position).getExpirationDateFormat());
                Calendar myCalendar = Calendar.getInstance(TimeZone.getDefault());
                if (date != null) {
                    myCalendar.setTime(date);
                }
                DatePickerDialog dialog = new DatePickerDialog(_context, this, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                // The minimum is now minus one second, so today stays selectable and earlier days
                // are not.
                dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                dialog.show();

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        /**
         * DatePicker months are zero-based, hence the +1. No zero padding is added: day 5 with
         * monthOfYear 2 gives "5/3/", then the year and a trailing space, which saveUserGoal trims
         * before sending.
         */
        private void updateDisplay() {
            this._editText.setText(
                    new StringBuilder()
                            .append(_day).append("/")
                            .append(_month + 1).append("/")
                            .append(_year).append(" "));
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter lets go of the view hierarchy it holds. mRouteAdapter is nulled so
        // the null checks (deleteUserGoal, the download removals) skip list updates once the view
        // is gone.
        mRVcurrentGoals.setAdapter(null);
        mRouteAdapter = null;
        super.onDestroyView();
    }
}

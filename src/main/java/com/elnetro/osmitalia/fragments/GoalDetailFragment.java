/*
 * Loads a route from the server, or offline from its stored copy, and turns its courses into the
 * shared Constants.goalCoursesLessonList that GoalDetailAdapter draws. It reacts to the adapter's
 * arrow, lesson and download taps. Opening an item first saves the position of the previous video
 * or audio. It then plays the item, opens PDFViewerActivity or TestActivity, or shows an exercise
 * dialog, and the outcome is passed through logProgress. Downloads go to DownloadIntentService,
 * videos after a Vimeo lookup, while tests go straight into the database. A local broadcast
 * reports download progress while the fragment is resumed. Much state is shared through Constants
 * and MainActivity fields.
 */
package com.elnetro.osmitalia.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.activities.PDFViewerActivity;
import com.elnetro.osmitalia.activities.TestActivity;
import com.elnetro.osmitalia.adapters.GoalDetailAdapter;
import com.elnetro.osmitalia.models.GoalDetailItemModel;
import com.elnetro.osmitalia.models.GoalDetailModel;
import com.elnetro.osmitalia.models.LessonRowItem;
import com.elnetro.osmitalia.models.OfflineJsonModel;
import com.elnetro.osmitalia.models.OfflineVideoModel;
import com.elnetro.osmitalia.net.VolleyCallback;
import com.elnetro.osmitalia.services.DownloadIntentService;
import com.elnetro.osmitalia.utils.Constants;
import com.elnetro.osmitalia.utils.DatabaseHelper;
import com.elnetro.osmitalia.utils.Preferences;
import com.elnetro.osmitalia.utils.VimeoClient;
import com.elnetro.osmitalia.utils.VolleyRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.vimeo.networking.Configuration;
import com.vimeo.networking.callbacks.ModelCallback;
import com.vimeo.networking.model.Video;
import com.vimeo.networking.model.error.VimeoError;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The goal (route) detail in the bottom sheet: its courses, each with its lessons, exercises and
 * tests, opened as in a course. Progress goes to log-route-lesson online and to the Changes_Goal
 * table offline; the route answer is kept in Offline_Courses under "2" + routeId + userId.
 */
public class GoalDetailFragment extends Fragment implements GoalDetailAdapter.OnArrowClickListener,
        GoalDetailAdapter.OnLessonClickListenerDetail, GoalDetailAdapter.OnDownloadClickListenerDetail {

    /**
     * Request codes that let onActivityResult tell which activity returned.
     */
    private static final int TEST_COMPLETED = 997;
    private static final int PDF_REQUEST = 998;

    protected RecyclerView mRvDetailGoal;
    protected LinearLayout mLinearLayout;
    protected RelativeLayout containerProgress;
    protected ScrollView mScrollGoalDetail;
    protected LinearLayout mVideoViewGoalDetail;
    protected ImageView mImageThumbnail;
    protected TextView mTextGoalDuration;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected TextView mTextProgressNumber;
    protected ProgressBar mGoalProgressBar;
    protected RelativeLayout minimizedLayout;
    protected TextView minimizedLessonTv;
    protected TextView minimizedCourseTv;
    protected ImageView minimizedPlay;
    protected ImageView minimizedClose;
    protected ImageView closeSlider;
    protected FrameLayout playerContainer;
    protected TextView mTextRouteTitle;
    protected RelativeLayout mRelativeParent;
    protected RelativeLayout mThumbnailLayout;
    protected SeekBar mMinimizedProgressBar;
    protected ImageView mMinimizedThumbnail;

    /**
     * The child manager that holds the VideoPlayerFragment in goal_video_player_container.
     */
    private FragmentManager fragmentManager;
    private Context context;
    private DatabaseHelper myDb;
    /**
     * The user id as text; it is part of every database key and is refreshed in onResume.
     */
    private String userIDString;
    private int routeId;
    private String routePhoto = "";
    /**
     * The last route answer shown; saveOfflineCompletion edits it in place and stores it back.
     */
    private JSONObject routeJson;
    private GoalDetailAdapter goalDetailAdapter;
    /**
     * The lesson, PDF or test last opened; progress and activity results refer to it.
     */
    private GoalDetailItemModel currentItem;
    private Gson gson = new Gson();

    public static GoalDetailFragment newInstance(int routeId) {
        GoalDetailFragment fragment = new GoalDetailFragment();
        Bundle args = new Bundle();
        args.putInt("routeID", routeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is already set here because onAttach runs before onCreate. routeId stays 0
        // without arguments.
        if (getArguments() != null) routeId = getArguments().getInt("routeID");
        ((MainActivity) context).routeID = String.valueOf(routeId);
        // the sheet no longer shows a course: tapping one opens it again
        ((MainActivity) context).courseID = -1;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goal_detail, container, false);
        ButterKnife.bind(this, view);
        // killSeconds is reset so no old resume point remains; playLesson sets it again.
        Constants.isCurrentGoal = true;
        Constants.killSeconds = 0;
        myDb = DatabaseHelper.getInstance(context);
        userIDString = String.valueOf(Preferences.getUserID(context));
        fragmentManager = getChildFragmentManager();
        VimeoClient.initialize(new Configuration.Builder("YOUR_VIMEO_ACCESS_TOKEN").build());

        // Cleared before the adapter is built so rows of another route never show. The adapter and
        // showRoute share this one list object, which is why showRoute clears it instead of
        // replacing it.
        Constants.goalCoursesLessonList.clear();
        goalDetailAdapter = new GoalDetailAdapter(context, Constants.goalCoursesLessonList, this, this, this);
        mRvDetailGoal.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        mRvDetailGoal.setNestedScrollingEnabled(false);
        mRvDetailGoal.setAdapter(goalDetailAdapter);

        minimizedLayout.setOnClickListener(v -> ((MainActivity) context).mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED));
        closeSlider.setOnClickListener(v -> ((MainActivity) context).mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED));
        // The sheet must be made hideable before it can be put into STATE_HIDDEN.
        minimizedClose.setOnClickListener(v -> {
            ((MainActivity) context).mBottomSheetBehaviour.setHideable(true);
            ((MainActivity) context).mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_HIDDEN);
        });
        minimizedPlay.setOnClickListener(v -> {
            if (Constants.player != null) {
                // Toggles the shared player between play and pause, then shows the icon for the
                // new state.
                Constants.player.setPlayWhenReady(!Constants.player.getPlayWhenReady());
                Picasso.get().load(Constants.player.getPlayWhenReady() ? R.drawable.pause_video_button_fill : R.drawable.play_video_button_fill).into(minimizedPlay);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(this::loadRoute);
        loadRoute();
        return view;
    }

    private void loadRoute() {
        // Offline, the stored copy is shown and nothing is fetched. Without a copy, only a message
        // shows and the list stays as it was.
        if (!OSMItaliaApplication.isOnline(context)) {
            swipeRefreshLayout.setRefreshing(false);
            // The key is text joined from its parts: route 7 and user "42" give "2742".
            OfflineJsonModel offlineRoute = myDb.getCourseJsonFromId("2" + routeId + userIDString, userIDString);
            if (offlineRoute == null) {
                Snackbar.make(((MainActivity) context).bossLayout, R.string.noOfflineCourse, Snackbar.LENGTH_LONG).show();
                return;
            }
            try {
                showRoute(new JSONObject(offlineRoute.getJsonString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        // The full spinner shows only on the first load; a refresh keeps the list visible under
        // the swipe indicator.
        if (Constants.goalCoursesLessonList.isEmpty()) containerProgress.setVisibility(View.VISIBLE);
        VolleyRequest.getRouteDetail(context, routeId, new VolleyCallback() {
            @Override
            public void onSuccessResponse(JSONObject result) {
                // The answer may arrive after the fragment left, when its views and context can no
                // longer be used.
                if (!isAdded() || getActivity() == null) return;
                containerProgress.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                try {
                    // An answer with success false leaves the list unchanged and shows no message.
                    if (result.getBoolean("success")) {
                        int lessons = showRoute(result);
                        // The whole answer is stored each time so the route can be shown offline,
                        // with its item count and completed count. The list is then reloaded so
                        // the new entry counts at once.
                        myDb.insertOfflineGuideCourse("2" + routeId + userIDString, result.toString(), new Date().toString(),
                                userIDString, String.valueOf(lessons), String.valueOf(completedLessons()));
                        Constants.offlineCourseList = myDb.getAllOfflineCourses(userIDString);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Snackbar.make(((MainActivity) context).bossLayout, R.string.general_error, Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded() || getActivity() == null) return;
                containerProgress.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                Snackbar.make(((MainActivity) context).bossLayout, R.string.general_error, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fills Constants.goalCoursesLessonList from a get-user-route-detail answer (route.objects[],
     * the same shape CurrentGoalFragment reads) and returns the number of items.
     */
    private int showRoute(JSONObject result) throws JSONException {
        // Kept so saveOfflineCompletion can edit and store this exact JSON.
        routeJson = result;
        JSONObject route = result.getJSONObject("route");
        String title = route.optString("title");
        routePhoto = route.optString("photo");
        mTextRouteTitle.setText(title);
        minimizedCourseTv.setText(title);
        ((MainActivity) context).setCourseTitle(title);
        ((MainActivity) context).setCoursePhotoUrl(routePhoto);
        mTextGoalDuration.setText(route.optString("duration"));
        if (!routePhoto.isEmpty()) {
            Picasso.get().load(routePhoto).fit().centerCrop().into(mImageThumbnail);
            Picasso.get().load(routePhoto).fit().centerCrop().into(mMinimizedThumbnail);
        }
        JSONArray objects = route.getJSONArray("objects");
        Constants.goalCoursesLessonList.clear();
        // Reset before the loop, so only a value set while building this route's items expands a
        // course below.
        Constants.goalWhereThereIsCurrentPosition = -1;
        int items = 0;
        for (int i = 0; i < objects.length(); i++) {
            JSONObject course = objects.getJSONObject(i);
            GoalDetailModel goal = new GoalDetailModel(context);
            // trainingid comes as a string; parseInt requires it to be numeric.
            goal.setGoalID(Integer.parseInt(course.getString("trainingid")));
            goal.setGoalTitle(course.getString("title"));
            goal.setGoalDuration(course.getString("duration"));
            // Positions shown to the user start at 1.
            goal.setGoalPosition(i + 1);
            goal.setGoalCompleted(course.getInt("complete") == 1);
            // Each course's items get its completed flag, its index and the route id.
            goal.setGoalItems(goal.setGoalInsideItems(course.getJSONArray("lessons"), goal.isGoalCompleted(), i, routeId));
            items += goal.getGoalItems().size();
            Constants.goalCoursesLessonList.add(goal);
        }
        if (Constants.goalWhereThereIsCurrentPosition != -1)
            Constants.goalCoursesLessonList.get(Constants.goalWhereThereIsCurrentPosition).setGoalOpen(true);
        // The items are new objects after a load, so their in-progress download flags are applied
        // again.
        setAllLessonsDownload();
        showProgress();
        // Counts every item: courses of 3 and 2 items give 5.
        return items;
    }

    /**
     * An item counts when its own flag is 1 or its whole course is complete. A completed course
     * therefore counts all its items even when their flags are 0.
     */
    private int completedLessons() {
        int completed = 0;
        for (GoalDetailModel goal : Constants.goalCoursesLessonList)
            for (GoalDetailItemModel item : goal.getGoalItems())
                if (goal.isGoalCompleted() || item.isLessonCompleted() == 1) completed++;
        return completed;
    }

    /**
     * Shows the share of completed items and hands it to the goals list when it is showing.
     */
    private void showProgress() {
        int total = 0;
        for (GoalDetailModel goal : Constants.goalCoursesLessonList) total += goal.getGoalItems().size();
        // Integer percent, rounded down: 3 of 7 items gives 300 / 7 = 42. An empty route shows 0
        // instead of dividing by zero.
        int percent = total == 0 ? 0 : completedLessons() * 100 / total;
        mGoalProgressBar.setProgress(percent);
        mTextProgressNumber.setText(getString(R.string.percentage, percent));
        // Item 2 of the main pager is the goals tab. The percent is passed on only when that tab's
        // container currently shows CurrentGoalFragment.
        Fragment goals = ((MainActivity) context).sectionPagerAdapter.getItem(2);
        if (goals instanceof GoalsFragment && ((GoalsFragment) goals).fragmentManager != null) {
            Fragment current = ((GoalsFragment) goals).fragmentManager.findFragmentById(R.id.goal_company_fragment_container);
            if (current instanceof CurrentGoalFragment)
                ((CurrentGoalFragment) current).updateGoalProgress(routeId, percent);
        }
    }

    /**
     * One key for offlineVideoList, the database rows and the downloaded file, built as type + id
     * + filename + userId. Type "2", id 15, file "a.pdf" and user "42" give "215a.pdf42".
     */
    private String offlineKey(GoalDetailItemModel item) {
        return item.getLesson_type() + item.getId() + item.getFilename() + userIDString;
    }

    @Override
    public void onArrowClick(int position) {
        // A position of -1 (RecyclerView.NO_POSITION) comes from a row that is not bound.
        if (position < 0) return;
        GoalDetailModel goal = Constants.goalCoursesLessonList.get(position);
        goal.setGoalOpen(!goal.isGoalOpen());
        goalDetailAdapter.notifyItemChanged(position);
    }

    @Override
    public void onLessonClickDetail(int goalPosition, int itemPosition) {
        if (goalPosition < 0 || itemPosition < 0) return;
        GoalDetailItemModel item = Constants.goalCoursesLessonList.get(goalPosition).getGoalItems().get(itemPosition);
        String type = item.getLesson_type();
        // Tapping the video or audio that is already open does nothing, so playback does not
        // restart; other types open again.
        if (item == currentItem && (type.equals("1") || type.equals("5"))) return;
        boolean downloaded = Constants.offlineVideoList.contains(offlineKey(item));
        // Offline, an item without a download cannot open. The exception is an exercise ("4"),
        // which falls through and still shows its dialog.
        if (!OSMItaliaApplication.isOnline(context) && !downloaded) {
            if (type.equals("1"))
                Snackbar.make(((MainActivity) context).bossLayout, getString(R.string.noOfflineVideo, item.getTitle()), Snackbar.LENGTH_LONG).show();
            else if (type.equals("2"))
                Snackbar.make(((MainActivity) context).bossLayout, R.string.noOfflinePDF, Snackbar.LENGTH_LONG).show();
            else if (type.equals("3"))
                Snackbar.make(((MainActivity) context).bossLayout, R.string.noOfflineTest, Snackbar.LENGTH_LONG).show();
            else if (type.equals("5"))
                Snackbar.make(((MainActivity) context).bossLayout, R.string.noOfflineAudio, Snackbar.LENGTH_LONG).show();
            if (!type.equals("4")) return;
        }
        // Must run before currentItem changes, because saveCurrentProgress reads the outgoing
        // item.
        saveCurrentProgress();
        currentItem = item;
        minimizedLessonTv.setText(item.getTitle());
        if (type.equals("1") || type.equals("5")) {
            playLesson(item);
        } else if (type.equals("2")) {
            // A downloaded PDF opens from its stored link, and the viewer is told it needs no
            // download.
            OfflineVideoModel offline = downloaded ? myDb.getVideoFromId(offlineKey(item), userIDString, true) : null;
            openPDF(item, offline != null ? offline.getLink() : item.getUrl(), offline != null);
        } else if (type.equals("3")) {
            Intent intent = new Intent(context, TestActivity.class);
            intent.putExtra("testID", item.getId());
            intent.putExtra("routeID", routeId);
            // routeObjectID names the item inside the route and differs from the test id.
            intent.putExtra("routeObjectID", item.getRouteID());
            startActivityForResult(intent, TEST_COMPLETED);
        } else if (type.equals("4")) {
            // The player is paused, not stopped, so a video keeps its position behind the exercise
            // dialog.
            if (Constants.player != null) Constants.player.setPlayWhenReady(false);
            showExercise(item);
        }
    }

    /**
     * Plays a video or audio item through MainActivity.startVideo, as a course lesson plays (it
     * finds the download or the stream), in this fragment's VideoPlayerFragment. The item is the
     * only lesson handed over, so the player offers no next or previous; an unfinished one resumes
     * at its saved second.
     */
    private void playLesson(GoalDetailItemModel item) {
        // killSeconds is in milliseconds: a lastSecond of 95 gives 95000. A completed item starts
        // at 0.
        Constants.killSeconds = item.isLessonCompleted() == 0 ? item.getLastSecond() * 1000L : 0;
        ArrayList<LessonRowItem> lessons = new ArrayList<>();
        // The item becomes a one-element lesson list, at position 0, which startVideo reads from
        // MainActivity.
        lessons.add(new LessonRowItem(item.getFilename(), item.getUrl(), item.getTitle(), 0, item.getTotalDuration(), item.getDuration(),
                item.isLessonCompleted(), String.valueOf(item.getId()), item.getLesson_type(), "1", item.getLastSecond(), "0",
                false, 0, 0, true, null, null));
        ((MainActivity) context).masterLessonArrayItemList = lessons;
        ((MainActivity) context).startVideo(0, item.getLesson_type());
        mThumbnailLayout.setVisibility(View.GONE);
        // commitNowAllowingStateLoss adds the fragment at once, so findFragmentById and its
        // playerView are available on the next lines.
        fragmentManager.beginTransaction().replace(R.id.goal_video_player_container, VideoPlayerFragment.newInstance(item.getUrl())).commitNowAllowingStateLoss();
        VideoPlayerFragment player = (VideoPlayerFragment) fragmentManager.findFragmentById(R.id.goal_video_player_container);
        boolean audio = item.getLesson_type().equals("5");
        // Audio keeps the controls shown (a timeout of 0) and unaffected by taps. Video hides them
        // after 5 seconds.
        player.playerView.setControllerShowTimeoutMs(audio ? 0 : 5000);
        player.playerView.setControllerHideOnTouch(!audio);
        ImageView poster = player.playerView.findViewById(R.id.prova_img_video);
        if (audio && !routePhoto.isEmpty()) Picasso.get().load(routePhoto).fit().centerCrop().into(poster);
    }

    private void openPDF(GoalDetailItemModel item, String url, boolean downloaded) {
        // Both storage permissions are needed before the viewer opens; otherwise a snackbar offers
        // MainActivity's permission request.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent i = new Intent(context, PDFViewerActivity.class);
            i.putExtra("urlpdf", url);
            i.putExtra("lessonID", item.getId());
            i.putExtra("filename", item.getFilename());
            i.putExtra("download", downloaded);
            startActivityForResult(i, PDF_REQUEST);
        } else {
            Snackbar.make(((MainActivity) context).bossLayout, R.string.noStoragePermission, Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.allow), view -> ((MainActivity) context).requestPermission()).show();
        }
    }

    private void showExercise(GoalDetailItemModel item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(Html.fromHtml(getString(R.string.lessons_bold, item.getTitle())));
        // An unfinished exercise offers "completed" or "postpone". Postponing logs 0 and so never
        // clears a completion. A finished exercise only offers close, which logs 1 again.
        if (item.isLessonCompleted() == 0) {
            builder.setNeutralButton(getString(R.string.exercise_completed), (d, i) -> logProgress(item, 1, 0));
            builder.setPositiveButton(getString(R.string.postpone), (d, i) -> logProgress(item, 0, 0));
        } else {
            builder.setPositiveButton(Html.fromHtml(getString(R.string.close_html)), (d, i) -> logProgress(item, 1, 0));
        }
        // Not cancelable, so every close goes through a button and logs progress.
        builder.setCancelable(false);
        builder.setMessage(Html.fromHtml(item.getText()));
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results change nothing. A null currentItem means nothing was opened from this
        // fragment.
        if (currentItem == null || resultCode != Activity.RESULT_OK) return;
        // A PDF counts as read once the viewer returns RESULT_OK, which it sets after showing the
        // pages. A test counts only when TestActivity reports testCompletato true.
        if (requestCode == PDF_REQUEST
                || (requestCode == TEST_COMPLETED && data != null && data.getBooleanExtra("testCompletato", false))) {
            logProgress(currentItem, 1, 0);
        }
    }

    /**
     * Saves where the playing video or audio lesson was left: completed when less than 10 seconds
     * remain.
     */
    private void saveCurrentProgress() {
        if (currentItem == null || Constants.player == null) return;
        if (!currentItem.getLesson_type().equals("1") && !currentItem.getLesson_type().equals("5")) return;
        // Positions are in milliseconds: with a duration of 600000, any position past 590000
        // counts as completed. Seconds are rounded down, so 123456 ms stores 123.
        int completed = Constants.player.getCurrentPosition() > Constants.player.getContentDuration() - 10000 ? 1 : 0;
        logProgress(currentItem, completed, (int) (Constants.player.getCurrentPosition() / 1000));
    }

    /**
     * A completed item stays completed. Online the server gets the progress and the route is
     * reloaded when an item is newly completed; offline the progress goes to Changes_Goal (synced
     * later through log-route-lesson-offline) and into the stored route.
     */
    private void logProgress(GoalDetailItemModel item, int completed, int seconds) {
        // True only for completed 1 on an item not yet at 1. It decides the route reload online
        // and the JSON update offline.
        boolean newlyCompleted = completed == 1 && item.isLessonCompleted() != 1;
        // The higher value wins: an item at 1 logged with 0 stays 1.
        int progress = Math.max(completed, item.isLessonCompleted());
        item.setLessonCompleted(progress);
        // lastSecond is replaced even on completed items, e.g. with 0 from an exercise.
        item.setLastSecond(seconds);
        // Only downloaded items have an offline row to update.
        if (Constants.offlineVideoList.contains(offlineKey(item)))
            myDb.updateOfflineVideos(offlineKey(item), String.valueOf(seconds), String.valueOf(progress), new Date().toString(), userIDString, true);
        if (newlyCompleted) Constants.lessonFinishedWhenInGoalCreate = true;
        if (OSMItaliaApplication.isOnline(context)) {
            VolleyRequest.logRouteLesson(context, routeId, item.getRouteID(), progress, MainActivity.getDurationString(seconds), false, new VolleyCallback() {
                @Override
                public void onSuccessResponse(JSONObject result) {
                    // Only a new completion triggers a reload, which refreshes the counts from the
                    // server; plain position saves do not fetch again.
                    if (newlyCompleted && isAdded() && getActivity() != null) loadRoute();
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (isAdded() && getActivity() != null)
                        Snackbar.make(((MainActivity) context).bossLayout, R.string.general_error, Snackbar.LENGTH_SHORT).show();
                }
            });
        } else {
            // Key type + route object id + item id + userId: "1", 8, 15 and "42" give "181542".
            // Unlike offlineKey, it includes the route object id.
            myDb.insertOrUpdateVideoWatchTimeGoal(item.getLesson_type() + item.getRouteID() + item.getId() + userIDString,
                    String.valueOf(seconds), String.valueOf(progress), userIDString, String.valueOf(progress),
                    String.valueOf(item.getTotalDuration()), String.valueOf(item.getId()), String.valueOf(routeId), String.valueOf(item.getRouteID()));
            // Only a completion changes the stored route JSON; the seconds stay in Changes_Goal.
            if (newlyCompleted) saveOfflineCompletion(item);
            goalDetailAdapter.notifyDataSetChanged();
            showProgress();
        }
    }

    private void saveOfflineCompletion(GoalDetailItemModel item) {
        try {
            // Every lesson with this routeobjectid is marked, in every course.
            JSONArray objects = routeJson.getJSONObject("route").getJSONArray("objects");
            for (int i = 0; i < objects.length(); i++) {
                JSONArray lessons = objects.getJSONObject(i).getJSONArray("lessons");
                for (int j = 0; j < lessons.length(); j++)
                    if (lessons.getJSONObject(j).optInt("routeobjectid") == item.getRouteID())
                        lessons.getJSONObject(j).put("complete", 1);
            }
            // The edited JSON replaces the stored copy, and its completed count is then computed
            // again.
            myDb.updateJsonStringCoursesOffline("2" + routeId + userIDString, routeJson.toString(), userIDString);
            myDb.updateOfflineJsonCompletedLessons("2" + routeId + userIDString, userIDString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDownloadClickDetail(int goalPosition, int itemPosition) {
        // Positions of -1 come from rows that are not bound.
        if (goalPosition < 0 || itemPosition < 0) return;
        GoalDetailItemModel item = Constants.goalCoursesLessonList.get(goalPosition).getGoalItems().get(itemPosition);
        // A tap on an already downloaded item asks whether to remove it.
        if (Constants.offlineVideoList.contains(offlineKey(item))) {
            new AlertDialog.Builder(context).setMessage(R.string.goal_remove_download)
                    .setPositiveButton(R.string.yes, (d, i) -> removeDownload(item))
                    .setNegativeButton(R.string.no, null).show();
        } else if (!OSMItaliaApplication.isOnline(context)) {
            Snackbar.make(((MainActivity) context).bossLayout, R.string.noInternet, Snackbar.LENGTH_LONG).show();
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Snackbar.make(((MainActivity) context).bossLayout, R.string.noStoragePermission, Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.allow), view -> ((MainActivity) context).requestPermission()).show();
        } else if (!item.isDownloadInProgress()) {
            Constants.stopService = false;
            item.setDownloadInProgress(true);
            item.setDownloadProgressPercent(0);
            // Listed so setAllLessonsDownload can restore the in-progress flag after a reload;
            // downloadFailed and the test path remove it again.
            Constants.currentlyDownloadingList.add(item.getId());
            // Tests are fetched as JSON and stored directly, and videos need a Vimeo lookup first.
            // PDFs and audio download from their own url.
            if (item.getLesson_type().equals("3")) downloadTest(item);
            else if (item.getLesson_type().equals("1")) downloadVimeo(item);
            else startDownload(item, item.getUrl());
            goalDetailAdapter.notifyDataSetChanged();
            Snackbar.make(((MainActivity) context).bossLayout, getString(R.string.lessons_addDownload, item.getTitle()), Snackbar.LENGTH_SHORT).show();
        }
    }

    private void startDownload(GoalDetailItemModel item, String url) {
        Intent intent = new Intent(context, DownloadIntentService.class);
        intent.putExtra("goalDetailItem", gson.toJson(item, GoalDetailItemModel.class));
        intent.putExtra("urlDownloadGoal", url);
        // On newer Android versions ContextCompat uses startForegroundService, which requires the
        // service to go foreground soon after it starts.
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * The url of a video lesson is its Vimeo id ("12345" or "12345/hash"); the download link is
     * the second-to-last of the video's download files, as in CurrentGoalFragment.
     */
    private void downloadVimeo(GoalDetailItemModel item) {
        // Only the part before the first "/" is the id: "12345/abc" gives "/videos/12345".
        String uri = "/videos/" + item.getUrl().split("/")[0].trim();
        VimeoClient.getInstance().fetchNetworkContent(uri, new ModelCallback<Video>(Video.class) {
            @Override
            public void success(Video video) {
                // With n download files, index n - 2 is used; fewer than two counts as a failure.
                if (isAdded() && video != null && video.download != null && video.download.size() > 1)
                    startDownload(item, video.download.get(video.download.size() - 2).getLink());
                else downloadFailed(item);
            }

            @Override
            public void failure(VimeoError error) {
                downloadFailed(item);
            }
        });
    }

    private void downloadTest(GoalDetailItemModel item) {
        VolleyRequest.getTest(context, item.getId(), new VolleyCallback() {
            @Override
            public void onSuccessResponse(JSONObject result) {
                if (!isAdded() || getActivity() == null) return;
                if (result.optBoolean("success")) {
                    // The test JSON is stored twice under offlineKey: as offline content, and as a
                    // downloads row with zero progress.
                    myDb.insertOfflineJsons(offlineKey(item), result.toString(), new Date().toString(), userIDString);
                    myDb.insertOfflineVideos(offlineKey(item), result.toString(), "0", "0", new Date().toString(), userIDString, "0", true);
                    // Checked first so the key is listed once even if the test is downloaded
                    // again.
                    if (!Constants.offlineVideoList.contains(offlineKey(item))) Constants.offlineVideoList.add(offlineKey(item));
                    // Integer.valueOf makes remove drop the id as a value rather than as an index.
                    Constants.currentlyDownloadingList.remove(Integer.valueOf(item.getId()));
                    item.setDownloadInProgress(false);
                    goalDetailAdapter.notifyDataSetChanged();
                    Snackbar.make(((MainActivity) context).bossLayout, getString(R.string.test_download, item.getTitle()), Snackbar.LENGTH_SHORT).show();
                } else downloadFailed(item);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                downloadFailed(item);
            }
        });
    }

    private void downloadFailed(GoalDetailItemModel item) {
        // Reset before the isAdded check, so the download state is cleared even after the fragment
        // left.
        Constants.currentlyDownloadingList.remove(Integer.valueOf(item.getId()));
        item.setDownloadInProgress(false);
        if (!isAdded() || getActivity() == null) return;
        goalDetailAdapter.notifyDataSetChanged();
        Snackbar.make(((MainActivity) context).bossLayout, R.string.general_error, Snackbar.LENGTH_SHORT).show();
    }

    private void removeDownload(GoalDetailItemModel item) {
        String key = offlineKey(item);
        // Tests live only in the database. Other types also have a file named by offlineKey under
        // files/downloads.
        if (item.getLesson_type().equals("3")) myDb.deleteOfflineJson(key);
        else new File(new File(context.getFilesDir(), "downloads"), key).delete();
        myDb.deleteOfflineVideoFromId(key);
        Constants.offlineVideoList.remove(key);
        goalDetailAdapter.notifyDataSetChanged();
        int message = R.string.deleteVideoSuccess;
        if (item.getLesson_type().equals("2")) message = R.string.deletePDFSuccess;
        else if (item.getLesson_type().equals("3")) message = R.string.testDeletedSuccess;
        else if (item.getLesson_type().equals("5")) message = R.string.deleteAudioSuccess;
        Snackbar.make(((MainActivity) context).bossLayout, message, Snackbar.LENGTH_SHORT).show();
    }

    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // A stop clears the in-progress flag of every item. Otherwise only the item with
            // currentID takes the percent, and 100 ends its download.
            boolean stopped = intent.getBooleanExtra("stoppp", false);
            int id = intent.getIntExtra("currentID", -5);
            int percent = intent.getIntExtra("percent", 0);
            for (GoalDetailModel goal : Constants.goalCoursesLessonList)
                for (GoalDetailItemModel item : goal.getGoalItems()) {
                    if (stopped) item.setDownloadInProgress(false);
                    else if (item.getId() == id) {
                        item.setDownloadProgressPercent(percent);
                        if (percent == 100) item.setDownloadInProgress(false);
                    }
                }
            goalDetailAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Marks the items that are downloading now (e.g. queued by CurrentGoalFragment's "download
     * all").
     */
    public void setAllLessonsDownload() {
        for (GoalDetailModel goal : Constants.goalCoursesLessonList)
            for (GoalDetailItemModel item : goal.getGoalItems())
                item.setDownloadInProgress(Constants.currentlyDownloadingList.contains(item.getId()));
        // The adapter is null when this runs before onCreateView.
        if (goalDetailAdapter != null) goalDetailAdapter.notifyDataSetChanged();
    }

    /**
     * Redraws the rows after the connection or the downloads changed; may be called off the UI
     * thread.
     */
    public void switchOnlineOffline() {
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> {
                if (goalDetailAdapter != null) goalDetailAdapter.notifyDataSetChanged();
            });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume, so keys always use the current user.
        userIDString = String.valueOf(Preferences.getUserID(context));
        // Registered only while resumed, so progress sent while paused is missed. showRoute
        // restores the in-progress flags through setAllLessonsDownload on the next load.
        LocalBroadcastManager.getInstance(context).registerReceiver(downloadReceiver, new IntentFilter("download-event-action"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onDestroy() {
        // Saves the playing position while currentItem and the player are still set.
        saveCurrentProgress();
        super.onDestroy();
    }
}

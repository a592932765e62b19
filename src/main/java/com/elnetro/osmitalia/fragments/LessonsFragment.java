/*
 * Shows a course's lessons in a RecyclerView and handles opening, downloading and deleting each
 * one. The lesson list arrives as JSON in the fragment arguments, is parsed once in onCreate and
 * then changed in place, with the adapter notified after each change. Opening a lesson
 * (onVideoClick) first saves the progress of the lesson at oldPosition, then picks a streamed or
 * downloaded source and hands off to the player in MainActivity, the PDF viewer, the test activity
 * or an exercise dialog. Results come back through onActivityResult and dialog buttons and are
 * logged by sendLogLesson when online or by sendLogLessonOffline otherwise. Downloads run in
 * DownloadIntentService, whose broadcasts update row progress, and the static state in Constants
 * (player, offlineVideoList, currentlyDownloadingList, stopService) is shared with the service and
 * the activity.
 */
package com.elnetro.osmitalia.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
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
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.activities.PDFViewerActivity;
import com.elnetro.osmitalia.activities.TestActivity;
import com.elnetro.osmitalia.adapters.LessonsRowAdapter;
import com.elnetro.osmitalia.graphics.FontHelper;
import com.elnetro.osmitalia.models.LessonRowItem;
import com.elnetro.osmitalia.models.OfflineJsonModel;
import com.elnetro.osmitalia.models.OfflineVideoModel;
import com.elnetro.osmitalia.net.OnItemClickListener;
import com.elnetro.osmitalia.net.VolleyCallback;
import com.elnetro.osmitalia.services.DownloadIntentService;
import com.elnetro.osmitalia.utils.Constants;
import com.elnetro.osmitalia.utils.DatabaseHelper;
import com.elnetro.osmitalia.utils.LogHelper;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handed to the adapter twice, once for each listener interface: onVideoClick opens a lesson and
 * onItemClick offers to download or delete its offline copy. The host activity must be a
 * MainActivity, because most steps cast context to it for the snackbar layout, course id and
 * player control.
 */
public class LessonsFragment extends Fragment implements LessonsRowAdapter.OnVideoListener, OnItemClickListener {

    /**
     * Set to null in onDestroyView and rebuilt by initList in onCreateView, which is why most
     * callers check it for null before notifying.
     */
    private LessonsRowAdapter lessonsAdapter;

    /**
     * Parses the lesson list in onCreate and serializes single LessonRowItem objects into the JSON
     * extra that DownloadIntentService receives.
     */
    private Gson gson = new Gson();

    /**
     * Set in onAttach and cleared in onDetach, so async callbacks check isAdded() or context
     * before they use it.
     */
    Context context;

    /**
     * Holds the single prompt dialog currently shown; each new prompt dismisses the previous one
     * first, and onDestroy cancels it.
     */
    private AlertDialog dialog;

    /**
     * Bound by ButterKnife in onCreateView, so it is only usable between onCreateView and
     * onDestroyView.
     */
    @BindView(R.id.lessonsRV)
    protected RecyclerView lessonsRV;

    /**
     * Request code for TestActivity; on RESULT_OK with the completion extra the current lesson is
     * logged as completed.
     */
    public static final int TEST_COMPLETED = 997;
    /**
     * Request code for PDFViewerActivity; on RESULT_OK the returned lessonID is logged as
     * completed.
     */
    public static final int PDF_REQUEST = 998;
    /**
     * Prefix for the Vimeo API path built by getVimeoVideoDownload from the first segment of a
     * lesson URL.
     */
    private static final String VIMEO_VIDEO_PATH = "/videos/";
    /**
     * Read from Preferences in onCreateView; when false, only lessons whose isPublic is "1" can be
     * opened or downloaded.
     */
    private boolean userAllowed = false;

    /**
     * Parsed from the "lessonsList" argument; items are mutated in place (selection, progress,
     * completion, download state) and shared with the adapter.
     */
    private ArrayList<LessonRowItem> mLessonsItemList;
    /**
     * Per-lesson state of the lesson currently loaded, where -1 means unknown or none: idLesson is
     * its id, oldPosition its index in the list, lastSecond the saved resume point in seconds,
     * lessonCompleted 0 or 1, and videoDuration its length in seconds. previousCoursePercentage is
     * the last course percentage seen, used to detect crossing 100 percent, and lastLessonIDLogged
     * records the last lesson logged by sendLogLesson.
     */
    private int lastSecond = -1,
            categoryID = -1,
            lessonCompleted = -1,
            lastLessonIDLogged = -1,
            goToLessonPosition = -1,
            previousCoursePercentage = 0,
            videoDuration = -1,
            idLesson = -1,
            oldPosition = -1;

    /**
     * Singleton database that stores downloaded lessons, test JSON and offline watch times, all
     * keyed by strings built from type, id or URL, filename and user id.
     */
    private DatabaseHelper myDb;
    Util util;
    /**
     * Address of the lesson being opened: the list URL when streaming or the stored link when a
     * downloaded copy is used; passed to the PDF viewer.
     */
    private String videoUrl;
    private String mFilename;
    /**
     * True when the opened lesson was started but not completed, which is when the resume prompt
     * may be shown.
     */
    private boolean resumeMsg = false;
    private String lessonType;
    private String lessonTitle;
    /**
     * The user id as text; it is the last part of every offline key, so downloads of different
     * users on one device don't collide.
     */
    private String userIDString;
    private OSMItaliaApplication osmItaliaApplication = OSMItaliaApplication.getInstance();
    private FontHelper fontHelper;
    private ArrayList<String> result;
    private List<String> permissionsList;


    /**
     * Immersive full-screen flags, applied in landscape on resume and again after the resume
     * dialog closes, since showing a dialog can bring the system bars back.
     */
    final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * Public no-argument constructor the framework needs to recreate the fragment; arguments are
     * passed through newInstance.
     */
    public LessonsFragment() {
    }

    /**
     * Packs the lesson list JSON, the course percentage before this screen and the position to
     * scroll to into the arguments read back in onCreate.
     */
    public static LessonsFragment newInstance(String lessons, int previousPercentage, int goToLessonPosition) {
        LessonsFragment fragment = new LessonsFragment();
        Bundle args = new Bundle();
        args.putString("lessonsList", lessons);
        args.putInt("goToLessonPosition", goToLessonPosition);
        args.putInt("previousPercentage", previousPercentage);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs after onAttach, so context is already set for FontHelper and DatabaseHelper.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get parameters from the Bundle object
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            goToLessonPosition = bundle.getInt("goToLessonPosition");
            String param1 = bundle.getString("lessonsList");
            // An anonymous TypeToken subclass keeps the generic List<LessonRowItem> type so Gson
            // builds LessonRowItem objects instead of maps.
            Type type = new TypeToken<List<LessonRowItem>>() {
            }.getType();
            mLessonsItemList = gson.fromJson(param1, type);
            // A null list is left as null here; other methods such as onItemClick and the
            // broadcast receiver assume it is present.
            if (mLessonsItemList != null) {
                int size = mLessonsItemList.size();
                for (int i = 0; i < size; i++) {
                    // The first item already marked selected becomes oldPosition, so the next
                    // opened lesson saves progress for it and clears its highlight.
                    if (mLessonsItemList.get(i).isSelected()) {
                        oldPosition = i;
                        break;
                    }
                }
            }
            previousCoursePercentage = bundle.getInt("previousPercentage");
        }
        // Keeps this instance and its fields, including the parsed list and current lesson state,
        // across configuration changes; only the view is recreated.
        setRetainInstance(true);
        fontHelper = new FontHelper(context);
        myDb = DatabaseHelper.getInstance(context);
    }

    /**
     * Inflates the view, binds it, builds the list and reads the current user id and access flag
     * each time the view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_lessons, container, false);
        ButterKnife.bind(this, v);
        v.requestFocus();
        permissionsList = new ArrayList<>();
        // Called after ButterKnife.bind because initList needs lessonsRV, and before the listeners
        // can fire.
        initList();
        util = new Util(context);
        userIDString = String.valueOf(Preferences.getUserID(context));
        userAllowed = Preferences.isUserAllowed(context);
        // VimeoClient is configured here so that getVimeoVideoDownload can call
        // VimeoClient.getInstance() afterwards.
        Configuration configuration = new Configuration.Builder("YOUR_VIMEO_ACCESS_TOKEN")
                .build();
        VimeoClient.initialize(configuration);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Clears context so callbacks arriving after detach can tell the fragment is gone.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    /**
     * Creates the adapter over mLessonsItemList and scrolls so the requested lesson is visible
     * with one row above it.
     */
    private void initList() {
        lessonsAdapter = new LessonsRowAdapter(context, mLessonsItemList, this, LessonsFragment.this);
        lessonsRV.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        lessonsRV.setAdapter(lessonsAdapter);
        lessonsRV.setHasFixedSize(false);
        lessonsRV.setNestedScrollingEnabled(false);
        // Disabling change animations lets the frequent notifyItemChanged calls from download
        // progress redraw rows in place instead of cross-fading them.
        RecyclerView.ItemAnimator animator = lessonsRV.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        if (mLessonsItemList != null && mLessonsItemList.size() > 0) {
            Fragment parent = getParentFragment();
            // Example with 10 items: goToLessonPosition 9 exceeds 8, so the list scrolls to the
            // last row 9; goToLessonPosition 5 scrolls to row 4; goToLessonPosition 0 gives
            // scrollTo -1 and no scroll.
            if (goToLessonPosition > (mLessonsItemList.size() - 2))
                lessonsRV.scrollToPosition(mLessonsItemList.size() - 1);
            else {
                int scrollTo = goToLessonPosition - 1;
                if (scrollTo != -1) lessonsRV.scrollToPosition(scrollTo);
            }
        }
    }

    /**
     * Opens the lesson at position: saves the progress of the lesson currently loaded, loads the
     * new lesson's state from the list or the offline database, updates the selection, and
     * dispatches by type: 1 and 5 go to the player, 2 to the PDF viewer, 3 to TestActivity and 4
     * to the exercise dialog.
     */
    @Override
    public void onVideoClick(int position) {
        try {
            if (mLessonsItemList.size() > 0) {
                // Tapping the video or audio lesson that is already loaded does nothing, so it is
                // neither restarted nor logged again.
                if (idLesson == mLessonsItemList.get(position).getmVideoID() && (mLessonsItemList.get(position).getType().equals("1") || mLessonsItemList.get(position).getType().equals("5"))) {
                    return;
                }

                // Locked content shows the purchase or registration dialog instead, except while
                // the app is in the background.
                if (!userAllowed && !mLessonsItemList.get(position).getIsPublic().equals("1")) {
                    if (!Constants.appBackground) showMessage();
                    return;
                }

                // Progress of the previous lesson is saved before its state fields are overwritten
                // below; only video and audio lessons (types 1 and 5) played by the shared player
                // have a position to save.
                if (idLesson != -1 && Constants.player != null) {
                    if (mLessonsItemList.get(oldPosition).getType().equals("1") || mLessonsItemList.get(oldPosition).getType().equals("5")) {
                        // Example: for a 300000 ms lesson the threshold is 290000 ms, so a
                        // position of 295000 ms marks it completed. lessonCompleted is only ever
                        // raised to 1 here; otherwise it keeps its value.
                        long completionThreshold = Constants.player.getContentDuration() - 10000;//se mi mancano 10 sec lo considero completato
                        if (Constants.player.getCurrentPosition() > completionThreshold) {
                            //lezione completata
                            lessonCompleted = 1;
                        }
                        // Offline key example: type "1", id 42, filename "lez.mp4" and user "7"
                        // concatenate to "142lez.mp47". Only a downloaded copy gets its seconds
                        // and completion updated in the database.
                        if (Constants.offlineVideoList.contains(mLessonsItemList.get(oldPosition).getType() + idLesson + mLessonsItemList.get(oldPosition).getFilename() + userIDString)) {
                            //è su db offline lo aggiorno
                            myDb.updateOfflineVideos(mLessonsItemList.get(oldPosition).getType() + idLesson + mLessonsItemList.get(oldPosition).getFilename() + userIDString, String.valueOf((int) Constants.player.getCurrentPosition() / 1000), String.valueOf(lessonCompleted), new Date().toString(), userIDString, false);
                        }
                        //aggiungi qui log lezione
                        if (OSMItaliaApplication.isOnline(context)) {
                            // Online, the elapsed time is sent both as "HH:MM:SS" text and as
                            // whole seconds.
                            sendLogLesson(idLesson, lessonCompleted, getDurationString((int) Constants.player.getContentPosition() / 1000), (int) (Constants.player.getContentPosition() / 1000), oldPosition, false);
                        } else {
                            // videoDuration still holds the previous lesson's length here, because
                            // it is overwritten for the new lesson only further down.
                            sendLogLessonOffline(idLesson, lessonCompleted, (int) Constants.player.getCurrentPosition() / 1000, oldPosition, videoDuration);
                        }
                    }
                }

                // Remembered so idLesson can be restored if the new lesson turns out to be
                // unavailable offline.
                int loadedLesson = idLesson;
                idLesson = mLessonsItemList.get(position).getmVideoID();
                lessonTitle = mLessonsItemList.get(position).getmVideoTitle().trim();
                lessonType = mLessonsItemList.get(position).getType();
                categoryID = mLessonsItemList.get(position).getmCategoryID();
                mFilename = mLessonsItemList.get(position).getFilename();
                boolean offlineVideo = false;

                // Exercises (type 4) have no download, so their start is logged here whatever the
                // connection state.
                if (lessonType.equals("4")) {
                    sendLogStart("Avvio Lezione", "E", "Dettaglio Corso " + ((MainActivity) context).getCourseTitle() + "- Esercizio: " + mLessonsItemList.get(position).getmVideoTitle().trim());
                }

                // Streams from the list data only when online and the lesson has no downloaded
                // copy; online with a downloaded copy falls through to the next branch, so a
                // downloaded copy is always preferred.
                if (OSMItaliaApplication.isOnline(context) && myDb.getVideoFromId(mLessonsItemList.get(position).getType() + mLessonsItemList.get(position).getmVideoID() + mLessonsItemList.get(position).getFilename() + userIDString, userIDString, false) == null) {
                    this.lastSecond = mLessonsItemList.get(position).getLastSecond();
                    lessonCompleted = mLessonsItemList.get(position).getmCompleted();
                    this.videoUrl = mLessonsItemList.get(position).getUrl();
                    videoDuration = mLessonsItemList.get(position).getmDuration();
                    if (lessonType.equals("1")) {
                        sendLogStart("Avvio Lezione", "V", "Dettaglio Corso " + ((MainActivity) context).getCourseTitle() + "- Lezione: " + mLessonsItemList.get(position).getmVideoTitle().trim());
                    } else if (lessonType.equals("2")) {
                        sendLogStart("Avvio Lezione", "D", "Dettaglio Corso " + ((MainActivity) context).getCourseTitle() + "- Lezione: " + mLessonsItemList.get(position).getmVideoTitle().trim());
                    } else if (lessonType.equals("3")) {
                        sendLogStart("Avvio Lezione", "T", "Dettaglio Corso " + ((MainActivity) context).getCourseTitle() + "- Test: " + mLessonsItemList.get(position).getmVideoTitle().trim());
                    } else if (lessonType.equals("5")) {
                        sendLogStart("Avvio Lezione", "A", "Dettaglio Corso " + ((MainActivity) context).getCourseTitle() + "- Lezione: " + mLessonsItemList.get(position).getmVideoTitle().trim());
                    }
                } else if (Constants.offlineVideoList.contains(mLessonsItemList.get(position).getType() + mLessonsItemList.get(position).getmVideoID() + mLessonsItemList.get(position).getFilename() + userIDString)
                        || Constants.offlineVideoList.contains(mLessonsItemList.get(position).getType() + mLessonsItemList.get(position).getUrl() + mLessonsItemList.get(position).getFilename() + userIDString)) {
                    // Tests are not read from the video table here; TestActivity receives only the
                    // test and lesson ids. Video, audio and document lessons take their link,
                    // saved second, completion and duration from the stored record.
                    if (!lessonType.equals("3")) {
                        OfflineVideoModel offlineVideoModel = myDb.getVideoFromId(mLessonsItemList.get(position).getType() + mLessonsItemList.get(position).getmVideoID() + mLessonsItemList.get(position).getFilename() + userIDString, userIDString, false);
                        if (offlineVideoModel != null) {
                            this.videoUrl = offlineVideoModel.getLink();
                            this.lastSecond = Integer.parseInt(offlineVideoModel.getSeconds());
                            lessonCompleted = Integer.parseInt(offlineVideoModel.getCompleted());
                            videoDuration = Integer.parseInt(offlineVideoModel.getTotalDuration());
                            offlineVideo = true;
                        }
                    }
                } else {
                    // Neither streamable nor downloaded: a snackbar per type explains it, and the
                    // previously loaded lesson stays current, with selection and oldPosition left
                    // unchanged.
                    if (lessonType.equals("1")) {
                        Snackbar.make(((MainActivity) context).bossLayout, getString(R.string.noOfflineVideo, lessonTitle), Snackbar.LENGTH_LONG).show();
                    } else if (lessonType.equals("2")) {
                        Snackbar.make(((MainActivity) context).bossLayout, R.string.noOfflinePDF, Snackbar.LENGTH_LONG).show();
                    } else if (lessonType.equals("3")) {
                        Snackbar.make(((MainActivity) context).bossLayout, R.string.noOfflineTest, Snackbar.LENGTH_LONG).show();
                    } else if (lessonType.equals("5")) {
                        Snackbar.make(((MainActivity) context).bossLayout, R.string.noOfflineAudio, Snackbar.LENGTH_LONG).show();
                    }
                    idLesson = loadedLesson;
                    return;
                }
                // Moves the highlight: the old row is cleared before the new one is set, and each
                // row is rebound individually.
                if (oldPosition != -1) {
                    mLessonsItemList.get(oldPosition).setSelected(false);
                    if (lessonsAdapter != null) lessonsAdapter.notifyItemChanged(oldPosition);
                }
                mLessonsItemList.get(position).setSelected(true);
                if (lessonsAdapter != null) lessonsAdapter.notifyItemChanged(position);

                // Inside the course detail screen the preview button is hidden; documents and
                // tests (any type other than 1, 4 and 5) also remove the embedded player fragment
                // and show the thumbnail, so no audio keeps playing behind the viewer.
                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof CourseDetailFragment) {
                    ((CourseDetailFragment) parentFragment).buttonAnteprima.setVisibility(View.GONE);
                    if (!lessonType.equals("1") && !lessonType.equals("4") && !lessonType.equals("5")) {
                        if (Constants.player != null) {
                            Fragment fragment = ((CourseDetailFragment) parentFragment).fragmentManager.findFragmentById(R.id.video_player_container);
                            if (fragment != null) {
                                ((CourseDetailFragment) parentFragment).fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                                ((CourseDetailFragment) parentFragment).thumbnailLayout.setVisibility(View.VISIBLE);
                                ((CourseDetailFragment) parentFragment).minimized_progress_bar.setVisibility(View.GONE);
                                ((CourseDetailFragment) parentFragment).minimizedPlay.setVisibility(View.GONE);
                                ((MainActivity) context).mBottomSheetBehaviour.setPeekHeight(Util.dpToPx(128));
                            }
                        }
                        ((CourseDetailFragment) parentFragment).setMinimizedLessonTitle(lessonTitle);
                    }
                }
                // killSeconds is reset for the new lesson; onDestroy falls back to it when the
                // player is gone. Playback is started only when no playback service is running;
                // otherwise the running service is just told which lesson is selected.
                if (lessonType.equals("1") || lessonType.equals("5")) {
                    Constants.killSeconds = 0;
                    if (!Constants.isCurrentGoal) {
                        if (!Constants.isServiceRunning) ((MainActivity) context).startVideo(position, lessonType);
                        else ((MainActivity) context).setSelectedLesson(position);
                    }
                    // Offers to resume only for a lesson started but not completed. The 0.5 s
                    // margin skips the prompt when the saved second is at the very end. Playback
                    // is held (playWhenReady false) until the dialog is dismissed.
                    resumeMsg = (lastSecond > 0 && lessonCompleted == 0);
                    if (resumeMsg) {
                        if (lastSecond < (videoDuration - 0.5) && !Constants.appBackground) {
                            Constants.playWhenReady = false;
                            continueFromLastTime(getString(R.string.lessons_resumeVideo, getDurationString(lastSecond)), lessonTitle);
                        }
                    }
                } else if (lessonType.equals("2")) {
                    // Opens the PDF viewer with the link, lesson id, filename and whether a
                    // downloaded copy is used; the result returns under PDF_REQUEST.
                    openWebView(videoUrl, idLesson, mFilename, offlineVideo);
                } else if (lessonType.equals("3")) {
                    // The test id is stored in the lesson's URL field, so it is parsed from it; a
                    // non-numeric value throws NumberFormatException from Integer.valueOf.
                    Intent intent = new Intent(context, TestActivity.class);
                    intent.putExtra("testID", Integer.valueOf(mLessonsItemList.get(position).getUrl()));
                    intent.putExtra("lessonID", Integer.valueOf(mLessonsItemList.get(position).getmVideoID()));
                    startActivityForResult(intent, TEST_COMPLETED);
                } else if (lessonType.equals("4")) {
                    // The shared player is paused so audio doesn't continue under the exercise
                    // dialog.
                    if (Constants.player != null) Constants.player.setPlayWhenReady(false);
                    showExercise(mLessonsItemList.get(position).getmVideoTitle(), mLessonsItemList.get(position).getExerciseText(), mLessonsItemList.get(position).getmCompleted());
                }
                // Updated last, so the next call saves progress for this lesson and clears this
                // row's highlight.
                oldPosition = position;
            }
        } catch (ArrayIndexOutOfBoundsException aioob) {
            // An array index error anywhere above ends with a generic error snackbar.
            Snackbar.make(((MainActivity) context).bossLayout, R.string.general_error, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * The viewer is opened only when both storage permissions are granted; otherwise the snackbar
     * action asks MainActivity to request them and the lesson is not opened.
     */
    private void openWebView(String link, int idLesson, String filename, boolean offlineVideo) {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
        ) {
            Intent i = new Intent(context, PDFViewerActivity.class);
            i.putExtra("urlpdf", link);
            i.putExtra("lessonID", idLesson);
            i.putExtra("filename", filename);
            i.putExtra("download", offlineVideo);
            startActivityForResult(i, PDF_REQUEST);
        } else {
            Snackbar.make(((MainActivity) context).bossLayout, R.string.noStoragePermission, Snackbar.LENGTH_LONG).setAction("CONSENTI", view -> ((MainActivity) context).requestPermission()).show();
        }
    }

    /**
     * Re-opens a video or audio lesson through onVideoClick, collapses the course app bar, and
     * scrolls the row into view; other types are only scrolled to.
     */
    public void resumeLesson(int position) {
        if (mLessonsItemList != null && mLessonsItemList.size() > 0) {
            if (mLessonsItemList.get(position).getType().equals("1") || mLessonsItemList.get(position).getType().equals("5")) {
                onVideoClick(position);
            }
            Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof CourseDetailFragment) ((CourseDetailFragment) parentFragment).mAppBarLayout.setExpanded(false);
            // The scroll is posted 100 ms later rather than run at once.
            lessonsRV.postDelayed(() -> lessonsRV.smoothScrollToPosition(position), 100);
        }
    }

    /**
     * Handles the download or delete action on a row: locked lessons show the purchase dialog,
     * lessons without an offline copy ask to download (only online), and downloaded ones ask to
     * delete. Exercises (type 4) have no action.
     */
    @Override
    public void onItemClick(int position) {
        Constants.stopService = false;
        if (!userAllowed && !mLessonsItemList.get(position).getIsPublic().equals("1")) {
            showMessage();
        } else if (mLessonsItemList.get(position).getType().equals("1")) {
            // Video and audio lessons are keyed by type, video id, filename and user; a null
            // record means nothing is downloaded yet.
            if (myDb.getVideoFromId(mLessonsItemList.get(position).getType() + mLessonsItemList.get(position).getmVideoID() + mLessonsItemList.get(position).getFilename() + userIDString, userIDString, false) == null) {
                if (OSMItaliaApplication.isOnline(context)) {
                    showMessageDownload("Vuoi scaricare '" + mLessonsItemList.get(position).getmVideoTitle() + "'?", String.valueOf(mLessonsItemList.get(position).getmVideoID()), position, mLessonsItemList.get(position).getUrl(), String.valueOf(mLessonsItemList.get(position).getLastSecond()), String.valueOf(mLessonsItemList.get(position).getmCompleted()), mLessonsItemList.get(position).getmVideoTitle(), 1, String.valueOf(mLessonsItemList.get(position).getmDuration()));
                } else {
                    Snackbar.make(((MainActivity) context).bossLayout, getString(R.string.noInternet), Snackbar.LENGTH_LONG).show();
                }
            } else {
                //Click per cancellare
                showMessageDelete("Rimuovere la lezione scaricata?", String.valueOf(mLessonsItemList.get(position).getmVideoID()), position, 1, mLessonsItemList.get(position).getFilename());
            }
        } else if (mLessonsItemList.get(position).getType().equals("2")) {
            if (myDb.getVideoFromId(mLessonsItemList.get(position).getType() + mLessonsItemList.get(position).getmVideoID() + mLessonsItemList.get(position).getFilename() + userIDString, userIDString, false) == null) {
                if (OSMItaliaApplication.isOnline(context)) {
                    showMessageDownload("Download PDF?", String.valueOf(mLessonsItemList.get(position).getmVideoID()), position, mLessonsItemList.get(position).getUrl(), String.valueOf(mLessonsItemList.get(position).getLastSecond()), String.valueOf(mLessonsItemList.get(position).getmCompleted()), mLessonsItemList.get(position).getmVideoTitle(), 2, null);
                } else {
                    Snackbar.make(((MainActivity) context).bossLayout, getString(R.string.noInternet), Snackbar.LENGTH_LONG).show();
                }
            } else {
                //Click per cancellare
                showMessageDelete("Rimuovere il PDF scaricato?", String.valueOf(mLessonsItemList.get(position).getmVideoID()), position, 2, mLessonsItemList.get(position).getFilename());
            }
        } else if (mLessonsItemList.get(position).getType().equals("3")) {
            // Tests are keyed by their URL field, which holds the test id, instead of the video
            // id, and are looked up in the JSON table.
            if (myDb.getJsonFromId(mLessonsItemList.get(position).getType() + mLessonsItemList.get(position).getUrl() + mLessonsItemList.get(position).getFilename() + userIDString, userIDString) == null) {
                if (OSMItaliaApplication.isOnline(context)) {
                    showMessageDownload("Vuoi scaricare il Test?", String.valueOf(mLessonsItemList.get(position).getUrl()), position, mLessonsItemList.get(position).getUrl(), String.valueOf(mLessonsItemList.get(position).getLastSecond()), String.valueOf(mLessonsItemList.get(position).getmCompleted()), mLessonsItemList.get(position).getmVideoTitle(), 3, null);
                } else {
                    Snackbar.make(((MainActivity) context).bossLayout, getString(R.string.noInternet), Snackbar.LENGTH_LONG).show();
                }
            } else {
                //Click per cancellare
                showMessageDelete("Rimuovere il Test scaricato?", String.valueOf(mLessonsItemList.get(position).getUrl()), position, 3, mLessonsItemList.get(position).getFilename());
            }
        } else if (mLessonsItemList.get(position).getType().equals("5")) {
            if (myDb.getVideoFromId(mLessonsItemList.get(position).getType() + mLessonsItemList.get(position).getmVideoID() + mLessonsItemList.get(position).getFilename() + userIDString, userIDString, false) == null) {
                if (OSMItaliaApplication.isOnline(context)) {
                    showMessageDownload("Vuoi scaricare '" + mLessonsItemList.get(position).getmVideoTitle() + "'?", String.valueOf(mLessonsItemList.get(position).getmVideoID()), position, mLessonsItemList.get(position).getUrl(), String.valueOf(mLessonsItemList.get(position).getLastSecond()), String.valueOf(mLessonsItemList.get(position).getmCompleted()), mLessonsItemList.get(position).getmVideoTitle(), 5, String.valueOf(mLessonsItemList.get(position).getmDuration()));
                } else {
                    Snackbar.make(((MainActivity) context).bossLayout, getString(R.string.noInternet), Snackbar.LENGTH_LONG).show();
                }
            } else {
                //Click per cancellare
                showMessageDelete("Rimuovere l'audio scaricato?", String.valueOf(mLessonsItemList.get(position).getmVideoID()), position, 5, mLessonsItemList.get(position).getFilename());
            }
        }
    }

    /**
     * Registers for download progress on every resume; onDestroy is where the receiver is finally
     * unregistered.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // Receives download progress from DownloadIntentService on "download-event-action".
            // registered once: the registration of an earlier resume is dropped first
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("download-event-action"));
        }
        // Re-applies immersive mode in landscape because returning to the screen can show the
        // system bars again.
        if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            ((MainActivity) context).getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    /**
     * Updates row progress from DownloadIntentService broadcasts; a "stoppp" extra set to true
     * clears the download state of every row instead.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("stoppp", false)) {
                removeAllDownloads(true);
            } else {
                int size = mLessonsItemList.size();
                for (int i = 0; i < size; i++) {
                    // The default -5 means a broadcast without "currentID" matches no row unless
                    // an item's id is -5. Every row with that id is updated, not only the first.
                    if (mLessonsItemList.get(i).getmVideoID() == intent.getIntExtra("currentID", -5)) {
                        int percent = intent.getIntExtra("percent", 0);
                        mLessonsItemList.get(i).setDownloadProgressPercent(percent);
                        // At 100 percent the row leaves the downloading state and its id is
                        // removed from the shared list by value, since Integer.valueOf selects
                        // remove(Object) over remove(int index).
                        if (percent == 100) {
                            mLessonsItemList.get(i).setDownloadInProgress(false);
                            Constants.currentlyDownloadingList.remove(Integer.valueOf(intent.getIntExtra("currentID", 0)));
                        }
                        if (lessonsAdapter != null) lessonsAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
    };

    /**
     * Rebinds every row on the UI thread, so callers on any thread can use it when connectivity
     * changes.
     */
    public void switchOnlineOffline() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (lessonsAdapter != null) {
                        lessonsAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Asks to download one lesson; type chooses the route: 1 fetches the Vimeo download link
     * first, 2 and 5 send the list URL straight to DownloadIntentService, and 3 fetches the test
     * JSON. reference is the lesson's URL field; time, completed and videoTime are not used by
     * this method.
     */
    public void showMessageDownload(String message, String lessonID, int position, String reference, String time, String completed, String lessonTitle, int type, String videoTime) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(R.string.yes, (dialogInterface, i) -> {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
            ) {
                // The row is marked downloading only once the Vimeo link is resolved, inside
                // getVimeoVideoDownload.
                if (type == 1) {
                    getVimeoVideoDownload(reference, lessonID, String.valueOf(position), lessonTitle, false);
                } else if (type == 2 || type == 5) {
                    // Set before serialization, so the item JSON handed to the service already
                    // carries the in-progress flag.
                    mLessonsItemList.get(position).setDownloadInProgress(true);
                    String lessonJson = gson.toJson(mLessonsItemList.get(position), LessonRowItem.class);
                    Intent mServiceIntent = new Intent(context, DownloadIntentService.class);
                    mServiceIntent.putExtra("lessonItem", lessonJson);
                    mServiceIntent.putExtra("urlDownload", reference);
                    // Started as a foreground service, as needed for background downloads on newer
                    // Android versions.
                    ContextCompat.startForegroundService(context, mServiceIntent);
                    Snackbar.make(((MainActivity) context).bossLayout, getString(R.string.lessons_addDownload, lessonTitle), Snackbar.LENGTH_SHORT).show();
                    lessonsAdapter.notifyItemChanged(position);
                    // lessonID is the video id as text; a non-numeric value throws
                    // NumberFormatException.
                    Constants.currentlyDownloadingList.add(Integer.valueOf(lessonID));
                } else if (type == 3) {
                    mLessonsItemList.get(position).setDownloadInProgress(true);
                    Snackbar.make(((MainActivity) context).bossLayout, getString(R.string.lessons_addDownload, lessonTitle), Snackbar.LENGTH_SHORT).show();
                    // The test id comes from the URL field; getTest stores the JSON and clears the
                    // in-progress flag on success.
                    getTest(Integer.parseInt(mLessonsItemList.get(position).getUrl()), position, false);
                }
            } else {
                Snackbar.make(((MainActivity) context).bossLayout, R.string.noStoragePermission, Snackbar.LENGTH_LONG).setAction("CONSENTI", view -> {
                    ((MainActivity) context).requestPermission();
                }).show();
            }
        });
        // No action: the dialog simply closes.
        builder.setNegativeButton(R.string.no, (dialogInterface, i) -> {

        });
        // Only one prompt is shown at a time; the new dialog replaces the shared field.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        builder.setMessage(message);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Offered for locked lessons: a guest (user id 0) is taken to the account tab (page index 3)
     * on its first inner page, with any register, login or support page popped; a signed-in user
     * is taken to the payments page, where the subscribe button is pressed.
     */
    public void showMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.lessons_blockedContent));
        builder.setPositiveButton(getString(R.string.click_here), (dialogInterface, i) -> {
            if (Preferences.getUserID(context) == 0) {
                AccountFragment accountFragment = (AccountFragment) ((MainActivity) context).sectionPagerAdapter.getItem(3);
                accountFragment.mViewPager.setCurrentItem(0);
                UserDataFragmentContainer containerFragment = (UserDataFragmentContainer) accountFragment.sectionPagerAdapterAccount.getItem(accountFragment.mViewPager.getCurrentItem());
                Fragment currentfrag = containerFragment.fragmentManager.findFragmentById(R.id.account_user_fragment_container);
                // Popping the back stack returns the account container to its first screen before
                // the tab is shown.
                if (currentfrag instanceof RegisterFragment || currentfrag instanceof LoginFragment || currentfrag instanceof SupportFragment) {
                    containerFragment.fragmentManager.popBackStack();
                }
                ((MainActivity) context).viewPager.setCurrentItem(3);
                ((MainActivity) context).mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
                //mostra pagina registrazione
            } else {
                ((MainActivity) context).viewPager.setCurrentItem(3);
                AccountFragment accountFragment = (AccountFragment) ((MainActivity) context).sectionPagerAdapter.getItem(((MainActivity) context).viewPager.getCurrentItem());
                accountFragment.mViewPager.setCurrentItem(1);
                Fragment currentfrag = accountFragment.sectionPagerAdapterAccount.getItem(accountFragment.mViewPager.getCurrentItem());
                // Adds the payments page to the account container only when it is not already the
                // current page.
                if (!(currentfrag instanceof PaymentsFragment)) {
                    PaymentsFragment paymentsFragment = new PaymentsFragment();
                    accountFragment.fragmentManager.beginTransaction().replace(R.id.account_user_fragment_container, paymentsFragment).addToBackStack(null).commitAllowingStateLoss();
                }
                ((MainActivity) context).mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
                ((PaymentsFragment) accountFragment.sectionPagerAdapterAccount.getItem(accountFragment.mViewPager.getCurrentItem())).mBtnSubscribe.performClick();
            }
        });
        builder.setNegativeButton(Html.fromHtml(getString(R.string.course_goBack)), (dialogInterface, i) -> {

        });

        builder.setMessage(getString(R.string.requires_app_buy));
        builder.show();

    }

    /**
     * Asks before deleting an offline copy: tests remove their JSON and video rows, other types go
     * through deleteFileAndDb, which also removes the file.
     */
    public void showMessageDelete(String message, String downloadID, int position, int type, String filename) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(getString(R.string.yes), (dialogInterface, i) -> {
            if (type != 3) {
                deleteFileAndDb(downloadID, position, type, filename, true);
            } else {
                // Both rows must be deleted for the key to leave offlineVideoList and the success
                // snackbar to show; the row is rebound either way.
                int deletedJson = myDb.deleteOfflineJson(type + downloadID + filename + userIDString);
                int deletedV = myDb.deleteOfflineVideoFromId(type + downloadID + filename + userIDString);
                if (deletedJson > 0 && deletedV > 0) {
                    Constants.offlineVideoList.remove(type + downloadID + filename + userIDString);
                    Snackbar.make(((MainActivity) context).bossLayout, R.string.testDeletedSuccess, Snackbar.LENGTH_SHORT).show();
                }
                lessonsAdapter.notifyItemChanged(position);
            }
        });
        builder.setNegativeButton(getString(R.string.no), (dialogInterface, i) -> {

        });
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        builder.setMessage(message);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Deletes a downloaded file named by the offline key, for example "142lez.mp47", from the
     * app's private "downloads" folder, together with its database row. Returns true only when the
     * file existed, was deleted and exactly one row was removed; otherwise it shows a "no
     * resource" snackbar when showSnack is set.
     */
    private boolean deleteFileAndDb(String downloadID, int position, int type, String filename, boolean showSnack) {
        String fileName = type + downloadID + filename + userIDString;
        File dir = new File(context.getFilesDir(), "downloads");
        File file = new File(dir, fileName);
        boolean deleted = false;
        int deletedDB = 0;
        // The database row is removed only when the file exists, so a row whose file is already
        // gone is kept.
        if (file.exists()) {
            deleted = file.delete();
            deletedDB = myDb.deleteOfflineVideoFromId(fileName);
        }
        if (deletedDB == 1 && deleted) {
            Constants.offlineVideoList.remove(fileName);
            // The row is rebound in both outcomes so its download icon reflects the current state.
            lessonsAdapter.notifyItemChanged(position);
            if (type == 1) {
                if (showSnack) Snackbar.make(((MainActivity) context).bossLayout, R.string.deleteVideoSuccess, Snackbar.LENGTH_LONG).show();
            } else if (type == 2) {
                if (showSnack) Snackbar.make(((MainActivity) context).bossLayout, R.string.deletePDFSuccess, Snackbar.LENGTH_LONG).show();
            } else if (type == 5) {
                if (showSnack) Snackbar.make(((MainActivity) context).bossLayout, R.string.deleteAudioSuccess, Snackbar.LENGTH_LONG).show();
            }

            return true;
        } else {
            lessonsAdapter.notifyItemChanged(position);
            if (showSnack) Snackbar.make(((MainActivity) context).bossLayout, R.string.noResource, Snackbar.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Resolves a lesson's Vimeo download link and hands it with the serialized item to
     * DownloadIntentService. position is the list index as text; all is true when called from
     * downloadAll, which has already marked the row, so the snackbar, row flag and id tracking
     * here are skipped, and lessonID and title may be null.
     */
    private void getVimeoVideoDownload(String videoUrl, String lessonID, String position, String title, boolean all) {
        if (!Util.isEmpty(videoUrl)) {
            String newUrl = videoUrl;
            // Example: "12345/abcdef" yields "/videos/12345" from its first segment, and "12345"
            // yields "/videos/12345" directly. An empty URL shows an error and stops.
            if (videoUrl.contains("/")) {
                String[] strSplit = videoUrl.split("/");
                if (strSplit.length > 0) newUrl = VIMEO_VIDEO_PATH + strSplit[0].trim();
            } else newUrl = VIMEO_VIDEO_PATH + videoUrl;
            videoUrl = newUrl;
        } else {
            Snackbar.make(((MainActivity) context).bossLayout, R.string.general_error, Snackbar.LENGTH_SHORT).show();
            return;
        }
        VimeoClient.getInstance().fetchNetworkContent(videoUrl, new ModelCallback<Video>(Video.class) {
            @Override
            public void success(Video video) {
                if (video != null) {
                    ArrayList<VideoFile> videoFileList = video.download;
                    if (videoFileList != null && !videoFileList.isEmpty()) {

                        // The callback may arrive after the fragment was detached; then nothing is
                        // started.
                        if (LessonsFragment.this.isAdded() && LessonsFragment.this.getActivity() != null) {
                            // Takes the second-to-last rendition in the download list, or the only
                            // one.
                            String fullPath = videoFileList.get(Math.max(videoFileList.size() - 2, 0)).getLink();
                            String lessonJson = gson.toJson(mLessonsItemList.get(Integer.parseInt(position)), LessonRowItem.class);
                            Intent mServiceIntent = new Intent(context, DownloadIntentService.class);
                            mServiceIntent.putExtra("lessonItem", lessonJson);
                            mServiceIntent.putExtra("urlDownload", fullPath);
                            ContextCompat.startForegroundService(context, mServiceIntent);
                            // In single mode the row is flagged and tracked only after the service
                            // is started; downloadAll has already done this for every selected
                            // row.
                            if (!all) {
                                Snackbar.make(((MainActivity) context).bossLayout, getString(R.string.lessons_addDownload, title), Snackbar.LENGTH_SHORT).show();
                                mLessonsItemList.get(Integer.parseInt(position)).setDownloadInProgress(true);
                                if (lessonsAdapter != null)
                                    lessonsAdapter.notifyItemChanged(Integer.parseInt(position));
                                Constants.currentlyDownloadingList.add(Integer.valueOf(lessonID));

                            }
                        }
                    }
                }
            }

            // On failure in bulk mode the row keeps its in-progress flag; only a snackbar is
            // shown, and only while context is still attached.
            @Override
            public void failure(VimeoError error) {
                error.printStackTrace();
                if(context!=null) Snackbar.make(((MainActivity)context).bossLayout,R.string.general_error,Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Unregisters the download receiver and, while a playback service is running, sends the
     * progress of the selected lesson through MainActivity, so the record is saved even though the
     * fragment is going away. It then resets the activity's current course id to -1.
     */
    @Override
    public void onDestroy() {
        if (getActivity() != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        // -1 means the completion state was never known; it is sent as 0 rather than -1.
        if (lessonCompleted == -1) lessonCompleted = 0;
        if (Constants.isServiceRunning) {
            if (oldPosition != -1) {
                int secondsInt = 0;
                if (Constants.player != null) {
                    long completionThreshold = Constants.player.getContentDuration() - 10000;//se mi mancano 10 sec lo considero completato
                    // The lesson counts as completed when within 10 seconds of the end or when the
                    // list already marks it completed, so leaving the screen does not undo a
                    // completion.
                    if (Constants.player.getCurrentPosition() > completionThreshold || mLessonsItemList.get(oldPosition).getmCompleted() == 1) {
                        //lezione completata
                        lessonCompleted = 1;
                    }
                    secondsInt = (int) (Constants.player.getCurrentPosition() / 1000);
                } else {
                    // Without a player the position saved in Constants.killSeconds, in
                    // milliseconds, is used; it is 0 if no lesson was started since the last
                    // reset.
                    secondsInt = (int) (Constants.killSeconds / 1000);
                }
                mLessonsItemList.get(oldPosition).setmCompleted(lessonCompleted);
                // The list item is updated first because it is passed to MainActivity with the log
                // call.
                mLessonsItemList.get(oldPosition).setLastSecond(secondsInt);
                ((MainActivity) context).logCourseLessonOutside(
                        idLesson,
                        lessonCompleted,
                        getDurationString(secondsInt),
                        secondsInt,
                        videoDuration,
                        mLessonsItemList.get(oldPosition),
                        ((MainActivity) context).courseID,
                        previousCoursePercentage, categoryID);
            }
        }
        ((MainActivity) context).courseID = -1;
        // cancel() is used here rather than dismiss(); for continueFromLastTime this still runs
        // its dismiss listener, which resumes playback.
        if (dialog != null && dialog.isShowing()) dialog.cancel();
        super.onDestroy();
    }

    /**
     * Queues every lesson that is not downloaded under either key form, is open to this user and
     * is not an exercise (type 4). Each one is marked downloading at 0 percent and its id added to
     * the shared list before routing by type; a snackbar reports the count and offers to cancel.
     */
    public void downloadAll() {
        Constants.stopService = false;
        // Re-read from Preferences rather than using the field, so a change since the view was
        // created is honoured.
        boolean userAllowed = Preferences.isUserAllowed(context);
        int size = mLessonsItemList.size();
        int count = 0;
        for (int i = 0; i < size; i++) {
            if (!Constants.offlineVideoList.contains(mLessonsItemList.get(i).getType() + mLessonsItemList.get(i).getmVideoID() + mLessonsItemList.get(i).getFilename() + userIDString)
                    && !Constants.offlineVideoList.contains(mLessonsItemList.get(i).getType() + mLessonsItemList.get(i).getUrl() + mLessonsItemList.get(i).getFilename() + userIDString)
                    && (mLessonsItemList.get(i).getIsPublic().equals("1") || userAllowed) && !mLessonsItemList.get(i).getType().equals("4")) {
                count++;
                mLessonsItemList.get(i).setDownloadInProgress(true);
                mLessonsItemList.get(i).setDownloadProgressPercent(0);
                // Added here for all types, including videos whose Vimeo lookup may still fail.
                Constants.currentlyDownloadingList.add(mLessonsItemList.get(i).getmVideoID());
                if (mLessonsItemList.get(i).getType().equals("1")) {
                    // lessonID and title are null because in bulk mode getVimeoVideoDownload does
                    // not use them.
                    getVimeoVideoDownload(mLessonsItemList.get(i).getUrl(), null, String.valueOf(i), null, true);
                } else if (mLessonsItemList.get(i).getType().equals("2") || mLessonsItemList.get(i).getType().equals("5")) {
                    String lessonJson = gson.toJson(mLessonsItemList.get(i), LessonRowItem.class);
                    Intent mServiceIntent = new Intent(context, DownloadIntentService.class);
                    mServiceIntent.putExtra("lessonItem", lessonJson);
                    mServiceIntent.putExtra("urlDownload", mLessonsItemList.get(i).getUrl());
                    ContextCompat.startForegroundService(context, mServiceIntent);
                } else if (mLessonsItemList.get(i).getType().equals("3")) {
                    getTest(Integer.parseInt(mLessonsItemList.get(i).getUrl()), i, true);
                }
            }
        }
        // One full rebind covers all rows flagged in the loop.
        if (lessonsAdapter != null) lessonsAdapter.notifyDataSetChanged();
        Snackbar snackbar = Snackbar.make(((MainActivity) context).bossLayout, getString(R.string.lessons_downloadsAdded, String.valueOf(count)), Snackbar.LENGTH_LONG);
        snackbar.setAction("Annulla", v -> removeAllDownloads(true))
                .show();
    }

    /**
     * Sets Constants.stopService, which is read outside this fragment, and clears the in-progress
     * flag and percent of every row. Already downloaded files are not touched here.
     */
    public void removeAllDownloads(boolean showSnack) {
        Constants.stopService = true;
        int size = mLessonsItemList.size();
        for (int i = 0; i < size; i++) {
            mLessonsItemList.get(i).setDownloadInProgress(false);
            mLessonsItemList.get(i).setDownloadProgressPercent(0);
        }
        if (showSnack && isAdded() && context != null) {
            Snackbar.make(((MainActivity) context).bossLayout, getString(R.string.download_canceled), Snackbar.LENGTH_LONG).show();
        }
        if (lessonsAdapter != null) lessonsAdapter.notifyDataSetChanged();
    }

    /**
     * Stops pending downloads without a snackbar, then deletes every offline copy in the list and
     * reports how many rows were removed. Types other than 3 are keyed by video id and go through
     * deleteFileAndDb; tests are keyed by URL and need both their JSON and video rows deleted to
     * count.
     */
    public void cancelAllDownloads() {
        removeAllDownloads(false);
        int deleted = 0;
        for (int i = 0; i < mLessonsItemList.size(); i++) {
            // The type string is parsed as an integer; a non-numeric type throws
            // NumberFormatException.
            int type = Integer.parseInt(mLessonsItemList.get(i).getType());
            String urlDownload = String.valueOf(mLessonsItemList.get(i).getmVideoID());
            String filename = mLessonsItemList.get(i).getFilename();
            boolean deletedBoolean = true;
            if (type != 3) {
                deletedBoolean = deleteFileAndDb(urlDownload, i, type, filename, false);
            } else {
                int deletedJson = myDb.deleteOfflineJson(type + mLessonsItemList.get(i).getUrl() + filename + userIDString);
                int deletedV = myDb.deleteOfflineVideoFromId(type + mLessonsItemList.get(i).getUrl() + filename + userIDString);
                if (!(deletedJson > 0 && deletedV > 0)) {
                    deletedBoolean = false;
                } else {
                    Constants.offlineVideoList.remove(type + mLessonsItemList.get(i).getUrl() + filename + userIDString);
                }
            }
            // Rows are counted and cleared only when their delete succeeded, so lessons without a
            // copy are not counted.
            if (deletedBoolean) {
                deleted++;
                mLessonsItemList.get(i).setDownloadInProgress(false);
                mLessonsItemList.get(i).setDownloadProgressPercent(0);
                // Integer.valueOf makes this remove by value, not by index.
                if (Constants.currentlyDownloadingList.contains(mLessonsItemList.get(i).getmVideoID())) {
                    Constants.currentlyDownloadingList.remove(Integer.valueOf(mLessonsItemList.get(i).getmVideoID()));
                }
            }
        }
        // Shown even when the count is 0.
        Snackbar.make(((MainActivity) context).bossLayout, getString(R.string.lessons_removedDownloads, String.valueOf(deleted)), Snackbar.LENGTH_LONG).show();
        if (lessonsAdapter != null) lessonsAdapter.notifyDataSetChanged();
    }


    /**
     * Marks a row selected and makes it the lesson whose progress is saved next; the previously
     * selected row is not cleared here.
     */
    public void setCurrentVideo(int position) {
        mLessonsItemList.get(position).setSelected(true);
        lessonsAdapter.notifyItemChanged(position);
        oldPosition = position;
    }

    /**
     * Formats seconds as "HH:MM:SS": 3725 gives hours 1, minutes 125 / 60 = 2 and seconds 5, so
     * "01:02:05". Hours are not capped, so 36000 gives "10:00:00".
     */
    private String getDurationString(int seconds) {
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        return twoDigitString(hours) + ":" + twoDigitString(minutes) + ":" + twoDigitString(seconds);
    }

    /**
     * Pads to two digits: 0 gives "00", 7 gives "07" and 42 gives "42"; values of 100 or more keep
     * all their digits.
     */
    private String twoDigitString(int number) {
        if (number == 0) return "00";
        if (number / 10 == 0) return "0" + number;
        return String.valueOf(number);

    }

    /**
     * Logs the start of a lesson under the current course id (null when detached); on success the
     * returned log becomes the current one in LogHelper. The format letter is chosen by the caller
     * per lesson type: V for 1, D for 2, T for 3, E for 4 and A for 5.
     */
    private void sendLogStart(String action, String formato, String dettagli) {
        String IDCorso = null;
        if (context != null) IDCorso = String.valueOf(((MainActivity) context).courseID);
        VolleyRequest.startLog(context, action, formato, dettagli, IDCorso, new VolleyCallback() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) {
                if (isAdded() && getActivity() != null) {
                    try {
                        if (jsonObject.has("success") && jsonObject.getBoolean("success")) {
                            LogHelper.setCurrentLog(context, jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {
                    Snackbar.make(((MainActivity) context).bossLayout, R.string.general_error, Snackbar.LENGTH_SHORT).show();
                    error.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the lesson's progress to the server; on success it updates the list item, the offline
     * copy and the offline course JSON, then shows the completion dialog or updates the course
     * percentage when these change. Nothing is sent when no lesson is selected (oldPosition -1).
     */
    private void sendLogLesson(int LessonID, int completato, String duration, int secondsInt, int oldPosition, boolean refresh) {
        if (oldPosition == -1 || (mLessonsItemList.get(oldPosition).getType().equals("1") && mLessonsItemList.get(oldPosition).getType().equals("5")
                && lastLessonIDLogged == mLessonsItemList.get(oldPosition).getmVideoID() && !refresh))
            return;
        // Completed lessons are sent with a zero duration, so any elapsed time is sent only for
        // unfinished ones.
        String durationString = completato == 1 ? "00:00:00" : duration;
        VolleyRequest.sendLogLesson(context, LessonID, durationString, completato, new VolleyCallback() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) {
                if (isAdded() && getActivity() != null) {
                    try {
                        if (jsonObject.has("success") && jsonObject.getBoolean("success")) {
                            int percentage = jsonObject.getInt("percentage");
                            LogHelper.setCurrentLog(context, jsonObject);
                            // oldPosition here is the parameter captured when the request was
                            // sent, not the field, so a lesson opened meanwhile does not receive
                            // this result.
                            mLessonsItemList.get(oldPosition).setmCompleted(completato);
                            mLessonsItemList.get(oldPosition).setLastSecond(secondsInt);
                            if (Constants.offlineVideoList.contains(mLessonsItemList.get(oldPosition).getType() + LessonID + mLessonsItemList.get(oldPosition).getFilename() + userIDString)) {
                                //è su db offline lo aggiorno
                                myDb.updateOfflineVideos(mLessonsItemList.get(oldPosition).getType() + LessonID + mLessonsItemList.get(oldPosition).getFilename() + userIDString, String.valueOf(secondsInt), String.valueOf(completato), new Date().toString(), userIDString, false);
                            }
                            // With refresh, lastLessonIDLogged is reset to -1, so no lesson is
                            // treated as last logged.
                            lastLessonIDLogged = mLessonsItemList.get(oldPosition).getmVideoID();
                            if (refresh) lastLessonIDLogged = -1;
                            if (lessonsAdapter != null) lessonsAdapter.notifyItemChanged(oldPosition);
                            updateOfflineJson(mLessonsItemList.get(oldPosition), ((MainActivity) context).courseID);
                            // The completion dialog appears only when this call finished a lesson
                            // and moved the course from below 100 to 100 percent or more.
                            if (previousCoursePercentage < 100 && completato == 1 && percentage >= 100) showCourseComplete();
                            // The percentage is pushed to the activity only when it changed, then
                            // stored as the new baseline.
                            if (previousCoursePercentage != percentage) updateAppCourses(percentage);
                            previousCoursePercentage = percentage;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {
                    Snackbar.make(((MainActivity) context).bossLayout, R.string.general_error, Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Offline counterpart of sendLogLesson: it saves the watch time locally, updates the item and
     * the offline course JSON, and derives the course percentage from the stored course record.
     */
    private void sendLogLessonOffline(int LessonID, int completato, int secondsInt, int oldPosition, int durationInt) {
        mLessonsItemList.get(oldPosition).setmCompleted(completato);
        mLessonsItemList.get(oldPosition).setLastSecond(secondsInt);
        String tipo = mLessonsItemList.get(oldPosition).getType();
        // Watch-time rows are keyed by type, lesson id and user only, without the filename used by
        // the download keys.
        myDb.insertOrUpdateVideoWatchTime(tipo + LessonID + userIDString, String.valueOf(secondsInt), String.valueOf(completato), userIDString, String.valueOf(completato), String.valueOf(durationInt), String.valueOf(LessonID));
        updateOfflineJson(mLessonsItemList.get(oldPosition), ((MainActivity) context).courseID);
        lessonsAdapter.notifyItemChanged(oldPosition);
        // The stored course record is looked up under "1" + course id + user id.
        OfflineJsonModel offlineJsonModel = myDb.getCourseJsonFromId("1" + ((MainActivity) context).courseID + userIDString, userIDString);
        double percentage = 0;
        // Example: 3 completed out of 4 lessons gives 3.0 / 4 * 100 = 75.0. Without a stored
        // course record the percentage stays 0.
        if (offlineJsonModel != null)
            percentage = ((double) Integer.parseInt(offlineJsonModel.getLessonCompleted()) / Integer.parseInt(offlineJsonModel.getLessonNumber())) * 100;
        if (previousCoursePercentage < 100 && completato == 1 && percentage >= 100) showCourseComplete();
        if (previousCoursePercentage != percentage) updateAppCourses((int) percentage);
        // The double is truncated to an int, so 66.66 is stored as 66.
        previousCoursePercentage = (int) percentage;
    }

    /**
     * Marks the current lesson completed or restarted, using completedOrRestart as the flag with 0
     * seconds, and logs it online or offline. With refresh, lastLessonIDLogged is reset after the
     * online call.
     */
    public void refreshCompletedVideo(int completedOrRestart, boolean refresh) {
        if (Constants.offlineVideoList.contains(mLessonsItemList.get(oldPosition).getType() + idLesson + mLessonsItemList.get(oldPosition).getFilename() + userIDString)) {
            //è su db offline lo aggiorno
            myDb.updateOfflineVideos(mLessonsItemList.get(oldPosition).getType() + idLesson + mLessonsItemList.get(oldPosition).getFilename() + userIDString, String.valueOf(0), String.valueOf(completedOrRestart), new Date().toString(), userIDString, false);
        }
        //aggiungi qui log lezione
        lessonCompleted = completedOrRestart;
        if (OSMItaliaApplication.isOnline(context)) {
            sendLogLesson(idLesson, completedOrRestart, "00:00:00", 0, oldPosition, refresh);
        } else {
            // Offline, the row is kept selected before it is rebound by sendLogLessonOffline.
            mLessonsItemList.get(oldPosition).setSelected(true);
            sendLogLessonOffline(idLesson, completedOrRestart, 0, oldPosition, videoDuration);
        }
    }

    /**
     * Forwards the new course percentage, with the category and course ids, to MainActivity.
     */
    private void updateAppCourses(int percent) {
        ((MainActivity) context).updateAppCourses(percent, categoryID, ((MainActivity) context).courseID);
    }

    /**
     * Forwards the updated item so MainActivity can rewrite the offline course JSON for this
     * course.
     */
    private void updateOfflineJson(LessonRowItem currentLesson, int courseID) {
        ((MainActivity) context).updateOfflineCourseJson(currentLesson, courseID);
    }

    /**
     * Asks whether to resume from lastSecond. Yes seeks the shared player, no leaves it at its
     * start, and either way the dismiss listener restarts playback, which onVideoClick held with
     * playWhenReady false.
     */
    private void continueFromLastTime(String title, String lessonSelected) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(Html.fromHtml(getString(R.string.lessons_bold, lessonSelected)));
        builder.setMessage(title);
        builder.setPositiveButton(getString(R.string.yes), (dialogInterface, i) -> {
            // lastSecond is in seconds and seekTo takes milliseconds, so 95 becomes 95000.
            if (Constants.player != null) Constants.player.seekTo(lastSecond * 1000);
        });
        builder.setNegativeButton(getString(R.string.no), (dialogInterface, i) -> {

        });
        // Runs on every close, including cancel from onDestroy, so playback restarts and immersive
        // mode returns in landscape whenever the fragment is still attached.
        builder.setOnDismissListener(dialog -> {
            if (isAdded() && context != null) {
                if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                    ((MainActivity) context).getWindow().getDecorView().setSystemUiVisibility(flags);
                }
                if (Constants.player != null) {
                    Constants.player.setPlayWhenReady(true);
                    Constants.playWhenReady = true;
                }
            }
        });

        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = builder.create();
        // Widens the dialog to full width and applies the slide animation before showing it;
        // without a window the dialog is not shown at all.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        if (dialog.getWindow() != null) {
            wmlp.copyFrom(dialog.getWindow().getAttributes());
            wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.windowAnimations = R.style.DialogAnimation;
            dialog.getWindow().setAttributes(wmlp);
            dialog.show();
        }
    }

    /**
     * Marks the PDF or test lesson completed after its activity returns OK. A canceled result logs
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PDF_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                int lessonID = -1;
                if (data != null && data.getExtras() != null) {
                    Bundle bundle = data.getExtras();
                    // The bundle is known to be non-null by the check above; a lessonID missing
                    // from it reads as 0.
                    Objects.requireNonNull(bundle);
                    lessonID = bundle.getInt("lessonID");
                }

                // The offline copy of the PDF is reset to second 0 and marked completed.
                if (Constants.offlineVideoList.contains(mLessonsItemList.get(oldPosition).getType() + lessonID + mLessonsItemList.get(oldPosition).getFilename() + userIDString)) {
                    //è su db offline lo aggiorno
                    myDb.updateOfflineVideos(mLessonsItemList.get(oldPosition).getType() + lessonID + mLessonsItemList.get(oldPosition).getFilename() + userIDString, String.valueOf(0), String.valueOf(1), new Date().toString(), userIDString, false);
                }
                //aggiungi qui log lezione

                if (OSMItaliaApplication.isOnline(context)) {
                    // Offline logging is skipped for a guest, whose user id text is "0".
                    sendLogLesson(lessonID, 1, "00:00:00", 0, oldPosition, false);
                } else if (!userIDString.equals("0")) {
                    sendLogLessonOffline(lessonID, 1, 0, oldPosition, videoDuration);
                }
            }
        } else if (requestCode == TEST_COMPLETED) {
            if (resultCode == Activity.RESULT_OK) {
                // Only a result with "testCompletato" set to true is logged; a test closed without
                // finishing logs nothing.
                if (data != null && data.getBooleanExtra("testCompletato", false)) {
                    if (OSMItaliaApplication.isOnline(context)) {
                        sendLogLesson(idLesson, 1, "00:00:00", 0, oldPosition, false);
                    } else {
                        sendLogLessonOffline(idLesson, 1, 0, oldPosition, videoDuration);
                        if (lessonsAdapter != null)
                            lessonsAdapter.notifyItemChanged(oldPosition);
                    }
                }
            }
        }
    }

    /**
     * Shows the exercise text. An unfinished exercise (completed 0) offers a button that marks it
     * done and one that postpones it, logged as 0; a finished one only offers close, which logs it
     * as done again.
     */
    public void showExercise(String lessonTitle, String lessonText, int completed) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(Html.fromHtml(getString(R.string.lessons_bold, lessonTitle)));
        if (completed == 0) {
            builder.setNeutralButton(getString(R.string.exercise_completed), (dialogInterface, i) -> {
                if (Constants.offlineVideoList.contains(mLessonsItemList.get(oldPosition).getType() + idLesson + mLessonsItemList.get(oldPosition).getFilename() + userIDString)) {
                    //è su db offline lo aggiorno
                    myDb.updateOfflineVideos(mLessonsItemList.get(oldPosition).getType() + idLesson + mLessonsItemList.get(oldPosition).getFilename() + userIDString, String.valueOf(0), String.valueOf(1), new Date().toString(), userIDString, false);
                }
                //aggiungi qui log lezione
                if (OSMItaliaApplication.isOnline(context)) {
                    sendLogLesson(idLesson, 1, "00:00:00", 0, oldPosition, false);
                } else {
                    // The list item is marked completed before the offline log, which writes the
                    // same value.
                    mLessonsItemList.get(oldPosition).setmCompleted(1);
                    sendLogLessonOffline(idLesson, 1, 0, oldPosition, videoDuration);
                }
            });

            builder.setPositiveButton(getString(R.string.postpone), (dialogInterface, i) -> {
                if (OSMItaliaApplication.isOnline(context)) {
                    sendLogLesson(idLesson, 0, "00:00:00", 0, oldPosition, false);
                } else {
                    sendLogLessonOffline(idLesson, 0, 0, oldPosition, videoDuration);
                }
            });
        } else {
            builder.setPositiveButton(Html.fromHtml(getString(R.string.close_html)), (dialogInterface, i) -> {
                //aggiungi qui log lezione
                if (OSMItaliaApplication.isOnline(context)) {
                    sendLogLesson(idLesson, 1, "00:00:00", 0, oldPosition, false);
                } else {
                    sendLogLessonOffline(idLesson, 1, 0, oldPosition, videoDuration);
                }
            });
        }
        // Not cancelable, so the dialog closes only through a button and a log call is always
        // made.
        builder.setCancelable(false);
        // The exercise text is rendered as HTML.
        builder.setMessage(Html.fromHtml(lessonText));
        builder.show();
    }

    /**
     * Shows a full-screen congratulation with the course title and user name; the shared prompt
     * dialog is dismissed first so it doesn't sit over it.
     */
    private void showCourseComplete() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        // This local Dialog shadows the field, so the field keeps the dismissed prompt and
        // onDestroy does not cancel this one.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        View view = getLayoutInflater().inflate(R.layout.course_goal_completed_layout, null);
        TextView textView = view.findViewById(R.id.text_completed_name);
        textView.setText(getString(R.string.completed_course, ((MainActivity) context).courseTitle));
        textView = view.findViewById(R.id.text_completed_congrats_name);
        textView.setText(getString(R.string.congratulations, Preferences.getUserName(context)));
        view.findViewById(R.id.image_complete_close).setOnClickListener((v) -> dialog.dismiss());
        view.findViewById(R.id.btn_complete_close).setOnClickListener((v) -> dialog.dismiss());
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Downloads a test's JSON and stores it offline under the test key (type + URL + filename +
     * user). position is the row index; all suppresses the per-test success snackbar used by
     * downloadAll.
     */
    private void getTest(int testID, int position, boolean all) {
        VolleyRequest.getTest(context, testID, new VolleyCallback() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) {
                if (isAdded() && getActivity() != null) {
                    try {
                        if (jsonObject.has("success") && jsonObject.getBoolean("success")) {
                            //il test è stato scaricato alla fine di tutto togli la modalita download
                            boolean inserted = myDb.insertOfflineJsons(mLessonsItemList.get(position).getType() + mLessonsItemList.get(position).getUrl() + mLessonsItemList.get(position).getFilename() + userIDString, jsonObject.toString(), new Date().toString(), userIDString);
                            // The key is added only once, so repeated downloads don't duplicate it
                            // in offlineVideoList.
                            if (!Constants.offlineVideoList.contains(mLessonsItemList.get(position).getType() + mLessonsItemList.get(position).getUrl() + mLessonsItemList.get(position).getFilename() + userIDString))
                                Constants.offlineVideoList.add(mLessonsItemList.get(position).getType() + mLessonsItemList.get(position).getUrl() + mLessonsItemList.get(position).getFilename() + userIDString);
                            // The same JSON is also written to the offline video table, which
                            // showMessageDelete and cancelAllDownloads delete alongside the JSON
                            // row.
                            myDb.insertOfflineVideos(mLessonsItemList.get(position).getType() + mLessonsItemList.get(position).getUrl() + mLessonsItemList.get(position).getFilename() + userIDString, jsonObject.toString(), "0", "0", new Date().toString(), userIDString, "0", false);
                            // Only the JSON insert decides between the success and the error
                            // snackbar; the error is shown in bulk mode too.
                            if (inserted) {
                                if (!all)
                                    Snackbar.make(((MainActivity) context).bossLayout, getString(R.string.test_download, mLessonsItemList.get(position).getmVideoTitle()), Snackbar.LENGTH_SHORT).show();
                            } else
                                Snackbar.make(((MainActivity) context).bossLayout, R.string.general_error, Snackbar.LENGTH_SHORT).show();
                            //inserito a db offline
                            if (Constants.currentlyDownloadingList.contains(mLessonsItemList.get(position).getmVideoID()))
                                Constants.currentlyDownloadingList.remove(Integer.valueOf(mLessonsItemList.get(position).getmVideoID()));
                            // Cleared whether or not the insert succeeded, so the row leaves the
                            // downloading state once the server answers.
                            mLessonsItemList.get(position).setDownloadInProgress(false);

                            if (lessonsAdapter != null) {
                                lessonsAdapter.notifyItemChanged(position);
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
                    Snackbar.make(((MainActivity) context).bossLayout, R.string.general_error, Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Detaches the adapter so the retained fragment keeps no reference to the destroyed view;
     * onCreateView builds a new adapter through initList.
     */
    @Override
    public void onDestroyView() {
        lessonsRV.setAdapter(null);
        lessonsAdapter = null;
        super.onDestroyView();
    }
}

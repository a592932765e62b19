/*
 * Shows one training course inside the main activity's bottom sheet and hosts its video player.
 * The course comes from the server when online, or otherwise from the response saved in the local
 * database; either path fills the header views, builds the rows and speakers, and fills a two-page
 * pager (description, then lessons). Arguments from newInstance give the course and an optional
 * lesson to open. onCreate reads them and registers a local broadcast receiver for player events,
 * onCreateView binds the views and starts the load, and onDestroy removes the player and
 * unregisters the receiver. State is shared through static fields of Constants and through fields
 * of MainActivity, which the fragment casts its context to throughout.
 */
package com.elnetro.osmitalia.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.adapters.SectionPagerAdapterCourseDetail;
import com.elnetro.osmitalia.graphics.FontHelper;
import com.elnetro.osmitalia.models.LessonRowItem;
import com.elnetro.osmitalia.models.OfflineJsonModel;
import com.elnetro.osmitalia.models.SpeakerModel;
import com.elnetro.osmitalia.net.VolleyCallback;
import com.elnetro.osmitalia.utils.Constants;
import com.elnetro.osmitalia.utils.DatabaseHelper;
import com.elnetro.osmitalia.utils.ImageWarehouse;
import com.elnetro.osmitalia.utils.LogHelper;
import com.elnetro.osmitalia.utils.Preferences;
import com.elnetro.osmitalia.utils.Util;
import com.elnetro.osmitalia.utils.VolleyRequest;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * Static, so one value is shared by every instance: the elapsedRealtime of the last like click
     * that was accepted, used by onClick to drop presses that come within 500 ms of it.
     */
    private static long mLastClickTime = 0;
    /**
     * Found by id in onCreateView rather than bound by ButterKnife.
     */
    public LinearLayout parentLayout;
    /**
     * Set to the child fragment manager in onCreateView. The player fragment is looked up in
     * video_player_container through it, and the pager adapter is built with it.
     */
    public FragmentManager fragmentManager;
    /**
     * Static, so the value outlives this instance. Each load sets it from the course JSON,
     * pressFavourite flips it on a successful reply, and onClick reads it to choose between
     * removing and adding.
     */
    public static boolean favourite;
    /**
     * Course title from the loaded JSON. It is used as the share subject and as the argument to
     * the share message, and it is null until a load has set it.
     */
    public String title;

    /*
    Objects
     */
    private SectionPagerAdapterCourseDetail sectionPagerAdapter;
    /**
     * Set in onAttach and cleared in onDetach. Nearly every method casts it to MainActivity, so
     * the fragment expects that activity as its host.
     */
    private Context context;
    /**
     * Lesson rows built by the load methods. The list is handed to MainActivity as
     * masterLessonArrayItemList and serialized with Gson for LessonsFragment.
     */
    private ArrayList<LessonRowItem> mLessonRowItemList;
    private ArrayList<SpeakerModel> mSpeakersItemList;
    private DatabaseHelper myDb;
    private Util util;
    private FontHelper fontHelper;
    private OSMItaliaApplication osmItaliaApplication = OSMItaliaApplication.getInstance();
    /**
     * Pager pages in the order description, lessons. This order matches tabTitles and is why page
     * index 1 stands for the lessons page throughout. Each load clears and refills the list, and
     * it is the list object given to the adapter constructor in initSection.
     */
    private List<Fragment> fragmentList;
    /**
     * Filled with the speakersList, description and freeTrialMsg keys before being passed to
     * CourseDescriptionFragment.newInstance. The same bundle object is reused by later loads.
     */
    private Bundle courseDescriptionBundle;
    /**
     * Shown while a load runs. Each load outcome hides it again, except a JSON error, where the
     * whole sheet is hidden instead.
     */
    private RelativeLayout containerProgress;
    /**
     * Photo URL from the course JSON. It is also stored in MainActivity through setCoursePhotoUrl,
     * from where changeBackgroundToMp3 reads it back.
     */
    private String thumbnailUrl;
    private Gson gson;
    /**
     * The most recent download dialog, kept so that opening another one first dismisses it if it
     * is still showing.
     */
    private AlertDialog dialog;
    /**
     * Whether the current user liked this course. It is set by the loads and by a successful
     * pressLike, and onClick uses it to pick removeLike or addLike.
     */
    private boolean like;

    /**
     * Position of the lesson to resume, -1 if none
     */
    private int lastLessonPosition = -1;

    /*
    Other
     */
    private String userIDString;
    /**
     * String resources for the two tab titles, index 0 for the description page and index 1 for
     * the lessons page.
     */
    private int[] tabTitles = new int[]{R.string.description, R.string.lessons};
    /**
     * Read from the arguments. When set, the lessons tab opens first, that row gets the
     * highlighted name, and the value replaces lastLessonPosition after the rows are built.
     */
    private int goToLessonPosition = -1; // Lesson position to open, -1 if none

    /*
    Numbers
     */
    private int likeCountInt;
    /**
     * Course id from the arguments. It is sent in the course, like and favourite requests and
     * forms part of the offline cache key "1" + id + user id.
     */
    private int idTraining;

    /**
     * The views below are assigned by ButterKnife.bind in onCreateView and stay null until that
     * call.
     */
    @BindView(R.id.detailFragmentMain)
    protected RelativeLayout courseDetailMain;
    @BindView(R.id.smallThumbnail)
    protected ImageView smallThumbnail;
    @BindView(R.id.thumbnail)
    public ImageView thumbnail;
    @BindView(R.id.courseTitle)
    protected TextView tvTrainingTitle;
    @BindView(R.id.buttonAnteprima)
    public Button buttonAnteprima;
    @BindView(R.id.tvLikeCount)
    protected TextView tvLikeCount;
    @BindView(R.id.closeSlider)
    protected ImageView closeSlider;
    @BindView(R.id.downloadAllLayout)
    protected LinearLayout downloadAllLayout;
    @BindView(R.id.minimizedClose)
    protected ImageView minimizedClose;
    @BindView(R.id.favouriteImage)
    protected ImageView favouriteImage;
    @BindView(R.id.likeImage)
    protected ImageView likeImage;
    @BindView(R.id.minimizedPlay)
    protected ImageView minimizedPlay;
    @BindView(R.id.favouriteLayout)
    protected RelativeLayout favouriteLayout;
    @BindView(R.id.tabs)
    protected TabLayout tabLayout;
    @BindView(R.id.viewpagerCourses)
    protected ViewPager viewPager;
    @BindView(R.id.shareLayout)
    protected RelativeLayout shareLayout;
    @BindView(R.id.likeLayout)
    protected LinearLayout likeLayout;
    @BindView(R.id.sligingTest)
    protected CoordinatorLayout coordinatorLayout;
    @BindView(R.id.course_detail_app_bar_scroll_Area)
    public AppBarLayout mAppBarLayout;
    @BindView(R.id.minimizedCourseTv)
    protected TextView minimizedCourseTv;
    @BindView(R.id.minimizedLessonTv)
    protected TextView minimizedLessonTv;
    @BindView(R.id.minimizedLayout)
    protected RelativeLayout minimizedLayout;
    @BindView(R.id.allThumbnail)
    public RelativeLayout thumbnailLayout;
    @BindView(R.id.minimized_progress_bar)
    public SeekBar minimized_progress_bar;
    /**
     * Holds the VideoPlayerFragment added by startVideoPlayer. changeVideoParams resizes this
     * container and nothing else.
     */
    @BindView(R.id.video_player_container)
    public FrameLayout playerContainer;

    /**
     * Creates the page list and the description bundle once per instance, so both exist before any
     * load fills them. Fragments need this public no-argument constructor, which is why arguments
     * go through newInstance.
     */
    public CourseDetailFragment() {
        fragmentList = new ArrayList<>();
        courseDescriptionBundle = new Bundle();
    }

    /**
     * Applies the caller's layout params as they are. The fragment itself never computes a size
     * for the player container.
     */
    public void changeVideoParams(FrameLayout.LayoutParams params) {

        playerContainer.setLayoutParams(params);
    }

    /**
     * @param padding boolean to decide if we want padding (portait) or not (fullscreen landscape)
     */
    public void changePadding(boolean padding) {
        // True sets a top padding equal to the status bar height, the same padding onCreateView
        // applies at the start. False clears all padding so the content can fill the screen.
        if (padding) {
            courseDetailMain.setPadding(0, Util.getStatusBarHeight(context), 0, 0);
        } else courseDetailMain.setPadding(0, 0, 0, 0);
    }

    /*This BroadcastReceiver receives the player events (next, prev, restart)*/
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The "message" extra picks the action. "next" and "prev" ask MainActivity to step by
            // +1 or -1 lessons, and "restart" rewinds the shared player.
            String message = intent.getStringExtra("message");

            if (message.equals("next")) {
                ((MainActivity) CourseDetailFragment.this.context).loadNextVideo(1);
            }

            if (message.equals("prev")) {
                ((MainActivity) CourseDetailFragment.this.context).loadNextVideo(-1);
            }

            // Restart acts only while a player fragment is in the container, since
            // Constants.player is driven only then.
            if (message.equals("restart")) {
                VideoPlayerFragment videoPlayerFragment = (VideoPlayerFragment) fragmentManager
                        .findFragmentById(R.id.video_player_container);
                if (videoPlayerFragment != null) {
                    // Seeking to 0 and setting playWhenReady restarts playback from the beginning,
                    // even after the player has reached its ended state.
                    Constants.player.seekTo(0);
                    Constants.player.setPlayWhenReady(true);
                }
            }
        }
    };

    /**
     * Packs both values into the arguments so they survive fragment recreation. For example,
     * newInstance(42, -1) opens course 42 on the description tab with no lesson requested, while
     * newInstance(42, 3) opens the lessons tab and highlights row index 3.
     */
    public static CourseDetailFragment newInstance(int trainingId, int goToPosition) {
        CourseDetailFragment fragment = new CourseDetailFragment();

        Bundle args = new Bundle();
        args.putInt("trainingID", trainingId);
        args.putInt("goToLessonPosition", goToPosition);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onAttach runs before onCreate, so context is already set here when it is cast to
        // MainActivity and passed to FontHelper.
        super.onCreate(savedInstanceState);

        // GET TRAINING ID
        Bundle args = getArguments();
        // Without arguments, goToLessonPosition keeps -1 and idTraining keeps 0. With arguments,
        // courseID is copied into MainActivity, where pressFavourite reads it back.
        if (args != null) {
            goToLessonPosition = args.getInt("goToLessonPosition");
            idTraining = args.getInt("trainingID");
            ((MainActivity) context).courseID = idTraining;
        }

        fontHelper = new FontHelper(context);

        // The receiver listens on the activity's LocalBroadcastManager for the "custom-event-name"
        // action, so senders must use that action together with a "message" extra. onDestroy
        // unregisters it.
        if (getActivity() != null)
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                    mMessageReceiver, new IntentFilter("custom-event-name"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it, since the fragment manager attaches the
        // returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_course_detail, container, false);

        // Binding must come before any use of the annotated views. Every view access below depends
        // on it.
        ButterKnife.bind(this, rootView);

        // The minimized bar starts hidden. Tapping it hides it again.
        minimizedLayout.setVisibility(View.GONE);

        // Reset constants
        Constants.isCurrentGoal = false;
        // Static playback state in Constants is reset each time a course view is created, so
        // values left by an earlier course are not carried over.
        Constants.killSeconds = 0;

        // The user id as a string is part of every database key used here. onResume reads it
        // again, so keys follow the user who is logged in at that time.
        userIDString = String.valueOf(Preferences.getUserID(context));

        util = new Util(context);
        myDb = DatabaseHelper.getInstance(context);
        mLessonRowItemList = new ArrayList<>();
        mSpeakersItemList = new ArrayList<>();
        fontHelper = new FontHelper(context);

        // The player and pager fragments live in this child manager. This is why the player
        // lookups in this class use fragmentManager and not the activity's manager.
        fragmentManager = getChildFragmentManager();

        parentLayout = rootView.findViewById(R.id.parent_course_layout);
        containerProgress = rootView.findViewById(R.id.container_progress);

        // The content stays hidden behind the spinner until a load callback or the offline path
        // shows it.
        courseDetailMain.setVisibility(View.GONE);
        containerProgress.setVisibility(View.VISIBLE);

        // A marquee in a TextView only scrolls while the view is selected and single-line, so all
        // three settings are needed for long lesson titles to scroll.
        minimizedLessonTv.setSelected(true);
        minimizedLessonTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        minimizedLessonTv.setSingleLine(true);

        // The online request answers later through callbacks. The offline path instead runs right
        // away, before the listeners and the gson field below are set, which is why it builds its
        // own Gson.
        if (OSMItaliaApplication.isOnline(context))
            getTrainingInfoRequest();
        else
            getTrainingInfoRequestOffline();

        // Every clickable view routes to onClick, which tells the views apart by reference.
        downloadAllLayout.setOnClickListener(this);
        minimizedLayout.setOnClickListener(this);
        minimizedClose.setOnClickListener(this);
        minimizedPlay.setOnClickListener(this);
        closeSlider.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        favouriteLayout.setOnClickListener(this);

        // Add the padding of the statusbar to make it respect it
        courseDetailMain.setPadding(0, Util.getStatusBarHeight(context), 0, 0);

        buttonAnteprima.setOnClickListener(this);

        // Stores this course id in Preferences as the last course opened.
        Preferences.setLastIDCourse(context, idTraining);

        // Initiate Gson
        gson = new Gson();

        return rootView;
    }

    /**
     * The branches are separate ifs, not else-ifs, but each compares v against a different view,
     * so one click runs one branch. Only the like branch can return early.
     */
    @Override
    public void onClick(View v) {

        // The toggle acts only while a player fragment exists. Without one, taps on the minimized
        // play button do nothing.
        if (v == minimizedPlay) {
            // Toggle play/pause
            VideoPlayerFragment videoPlayerFragment = (VideoPlayerFragment) fragmentManager.findFragmentById(R.id.video_player_container);
            if (videoPlayerFragment != null) {
                // playWhenReady stays true after playback ends, so the ended state is checked
                // first. An ended player is rewound and restarted, a playing one is paused, and
                // the icon is set to the action the next tap will perform.
                if (Constants.player.getPlayWhenReady()) {
                    // Video is playing or has ended
                    if (Constants.player.getPlaybackState() == Player.STATE_ENDED) {
                        Constants.player.seekTo(0);
                        Constants.player.setPlayWhenReady(true);
                        Picasso.get().load(R.drawable.pause_video_button_fill).into(minimizedPlay);
                    } else {
                        Constants.player.setPlayWhenReady(false);
                        Picasso.get().load(R.drawable.play_video_button_fill).into(minimizedPlay);
                    }
                } else {
                    Constants.player.setPlayWhenReady(true);
                    Picasso.get().load(R.drawable.pause_video_button_fill).into(minimizedPlay);
                }
            }
        }

        // Tapping the minimized bar hides the bar and expands the bottom sheet back to full size.
        if (v == minimizedLayout) {
            minimizedLayout.setVisibility(View.GONE);
            ((MainActivity) context).mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        if (v == buttonAnteprima) {
            // Requires the pager to be built by a finished load. Page 1 is then shown so that
            // getItem returns the LessonsFragment.
            if (sectionPagerAdapter != null && sectionPagerAdapter.getCount() != 0) {
                viewPager.setCurrentItem(1);

                // With no current lesson reported, lesson 0 is resumed. For example, if the server
                // marked the row at index 3 as current, or newInstance asked for 3,
                // resumeLesson(3) is called.
                Fragment fragmentLessonClick = sectionPagerAdapter.getItem(viewPager.getCurrentItem());
                // If no past video has been watched then load the default video
                if (lastLessonPosition == -1)
                    ((LessonsFragment) fragmentLessonClick).resumeLesson(0);
                else
                    ((LessonsFragment) fragmentLessonClick).resumeLesson(lastLessonPosition);

                // The button is hidden once playback has been asked for. startVideoPlayer also
                // hides it.
                buttonAnteprima.setVisibility(View.GONE);
            }
        }

        // Closing forces portrait before collapsing the sheet, so the collapsed sheet is not left
        // in a landscape layout.
        if (v == closeSlider) {
            ((MainActivity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) context).mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        // Hides the sheet entirely, as opposed to the collapse done by closeSlider.
        if (v == minimizedClose) {
            ((MainActivity) context).mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_HIDDEN);
        }

        // the lessons' page is there only once the course has loaded
        if (v == downloadAllLayout && sectionPagerAdapter != null) {
            // The lessons page is brought into view before the dialog opens, so the page it acts
            // on is visible.
            viewPager.setCurrentItem(1, true);
            downloadAllClickDialog();
        }

        if (v == likeLayout) {

            // Preventing multiple clicks, using threshold of 500 ms
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
                return;
            }
            // Only accepted clicks move the timestamp. For example, clicks at 1000 ms and 1300 ms:
            // the second gives 300 < 500 and is dropped, and a third click at 1550 ms is still
            // compared against 1000.
            mLastClickTime = SystemClock.elapsedRealtime();

            // The like state set by the last load or reply decides the direction of the request.
            // The UI itself changes only when pressLike gets a successful reply.
            if (like) {
                removeLike();
            } else {
                addLike();
            }
        }

        if (v == shareLayout) {
            // The title fills the share_message format. Html.fromHtml then removes any markup, so
            // EXTRA_TEXT carries plain text.
            String text = getString(R.string.share_message, title);
            CharSequence formattedText = Html.fromHtml(text);
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, formattedText.toString());

            // With no app able to handle ACTION_SEND, the chooser throws
            // ActivityNotFoundException, and only its stack trace is printed.
            try {
                context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.select_app_sharing)));

            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

        }

        // The static favourite flag decides the direction. The icon and the flag change only in
        // pressFavourite's success callback.
        if (v == favouriteLayout) {
            if (favourite)
                removeFavourite();
            else addFavourite();
        }
    }

    /**
     * Shows a three-item list at the bottom of the screen: index 0 downloads all lessons, index 1
     * cancels lesson downloads, and index 2 only closes the dialog. Choosing any item from a
     * setItems list also dismisses the dialog.
     */
    private void downloadAllClickDialog() {
        AlertDialog.Builder details_dialog_builder = new AlertDialog.Builder(context);
        CharSequence[] items = {getString(R.string.course_downloadAll), getString(R.string.course_removeLessonsDownloaded),
                Html.fromHtml(getString(R.string.course_goBack))};
        details_dialog_builder.setItems(items, (dialog, item) -> {
            switch (item) {
                case 0:
                    // Both storage permissions must be granted. If either is missing, a snackbar
                    // offers MainActivity.requestPermission instead of starting downloads.
                    if (ContextCompat.checkSelfPermission(context,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(context,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        // Page 1 is selected first so that getItem of the current item returns the
                        // LessonsFragment cast below.
                        viewPager.setCurrentItem(1);
                        Fragment lessonFragment = sectionPagerAdapter.getItem(viewPager.getCurrentItem());
                        // The network is checked at tap time, since it may have changed since the
                        // course loaded.
                        if (OSMItaliaApplication.isOnline(context))
                            ((LessonsFragment) lessonFragment).downloadAll();
                        else
                            Snackbar.make(((MainActivity) CourseDetailFragment.this.context).bossLayout, R.string.noInternet,
                                    Snackbar.LENGTH_LONG).show();
                    } else {
                        // Ask user to allow permission
                        Snackbar.make(((MainActivity) CourseDetailFragment.this.context).bossLayout, R.string.noStoragePermission,
                                Snackbar.LENGTH_LONG)
                                .setAction(getString(R.string.allow), view -> ((MainActivity) CourseDetailFragment.this.context).requestPermission())
                                .show();
                    }
                    break;
                // Cancelling needs neither a permission nor network access. It goes straight to
                // the lessons page's cancelAllDownloads.
                case 1:
                    viewPager.setCurrentItem(1);
                    Fragment lessonFragment = sectionPagerAdapter.getItem(viewPager.getCurrentItem());
                    ((LessonsFragment) lessonFragment).cancelAllDownloads();
                    break;
                // The "go back" item needs no action, because tapping an item already closes the
                // dialog.
                case 2:
                    break;
            }
        });

        // Dismissing the previous dialog keeps at most one download dialog on screen when the
        // layout is tapped repeatedly.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        // The dialog must be created before its window exists, so the window attributes can only
        // be changed after create.
        dialog = details_dialog_builder.create();

        // The existing window attributes are copied and then changed to full width, content
        // height, bottom gravity and the DialogAnimation style, so the list slides in like a
        // bottom sheet.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.gravity = Gravity.BOTTOM;
        wmlp.windowAnimations = R.style.DialogAnimation;

        // The attributes are set before show, so the dialog first appears with the bottom
        // placement and the animation.
        dialog.getWindow().setAttributes(wmlp);
        dialog.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the whole attached period. Load callbacks check isAdded before using it,
        // because onDetach clears it.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Any code that runs after detach finds a null context, which is why the request callbacks
        // check isAdded first.
        context = null;
    }

    private void initSection() {

        // Runs only on the first successful load. Later loads refill fragmentList and call
        // notifyDataSetChanged instead.
        sectionPagerAdapter = new SectionPagerAdapterCourseDetail(fragmentManager, context, fragmentList, tabTitles);
        // setOffscreenPageLimit is given the page count, 2 here, so neither page is destroyed when
        // the user swipes between them.
        viewPager.setAdapter(sectionPagerAdapter);
        // We want to keep each fragment in memory, hence setOffscreenPageLimit
        viewPager.setOffscreenPageLimit(sectionPagerAdapter.getCount());
        // set the tabs to the view pager
        tabLayout.setupWithViewPager(viewPager);

        // A selected tab moves the pager to the same position. The other two callbacks need no
        // action.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Show lessons tab
        if (goToLessonPosition != -1)
            viewPager.setCurrentItem(1, false);
        else
            viewPager.setCurrentItem(0, false);
    }

    /**
     * Retrieve the detailed info for the specific training
     */
    private void getTrainingInfoRequest() {

        // The content is hidden behind the spinner again for the duration of the request.
        courseDetailMain.setVisibility(View.GONE);
        containerProgress.setVisibility(View.VISIBLE);

        // The callbacks run after the response arrives, possibly after the user has left this
        // fragment.
        VolleyRequest.getCourseInfo(context, idTraining, new VolleyCallback() {

            @Override
            public void onSuccessResponse(JSONObject result) {

                // Work is skipped entirely once the fragment is detached or has no activity,
                // because the callbacks touch views and the context.
                if (CourseDetailFragment.this.isAdded() && CourseDetailFragment.this.getActivity() != null)
                    try {
                        // If there are no errors from ther server
                        if (result.has("success")) {
                            // With success false or missing, nothing is parsed, but the content is
                            // still shown and the response is still logged below.
                            if (result.getBoolean("success")) {

                                JSONObject jsonResults = result.getJSONObject("data");
                                // Defaults to 0 when the key is absent and is passed unchanged to
                                // LessonsFragment.newInstance.
                                int user_status = 0;

                                // Retrieve the info
                                thumbnailUrl = jsonResults.getString("photo");
                                title = jsonResults.getString("title");
                                String description = jsonResults.getString("description");
                                int categoryId = jsonResults.getInt("categoryidfk");
                                String area_title = jsonResults.getString("area");
                                // demo_message is read from the top level of the response, not
                                // from the data object, and it becomes the bundle's freeTrialMsg.
                                String demo_message = result.getString("demo_message");
                                if (jsonResults.has("user_status"))
                                    user_status = jsonResults.getInt("user_status");

                                // For the area "Business" the category is forced to 0, and this
                                // value is copied into every lesson row built below.
                                if (area_title.equals("Business")) categoryId = 0;

                                // These three keys are optional. When one is absent the field
                                // keeps its earlier value, which for the static favourite can come
                                // from another instance.
                                if (jsonResults.has("like")) {
                                    like = jsonResults.getBoolean("like");
                                }
                                if (jsonResults.has("favorite")) {
                                    favourite = jsonResults.getBoolean("favorite");
                                }
                                if (jsonResults.has("count_like")) {
                                    likeCountInt = jsonResults.getInt("count_like");
                                }

                                tvLikeCount.setText(String.valueOf(likeCountInt));

                                minimizedCourseTv.setText(title);

                                // Red marks a liked course and black an unliked one. The favourite
                                // icon below follows the same rule.
                                if (like) {
                                    if (context != null) {
                                        likeImage.setColorFilter(context.getResources().getColor(R.color.colorOSMRed));
                                    }
                                } else {
                                    likeImage.setColorFilter(context.getResources().getColor(R.color.black));
                                }

                                if (favourite) {
                                    if (context != null) {
                                        favouriteImage.setColorFilter(context.getResources().getColor(R.color.colorOSMRed));
                                    }
                                } else {
                                    if (context != null) {
                                        favouriteImage.setColorFilter(context.getResources().getColor(R.color.black));
                                    }
                                }

                                // Global variables
                                ((MainActivity) context).setCourseTitle(title);
                                ((MainActivity) context).setCoursePhotoUrl(thumbnailUrl);

                                // The same title is shown in the header here and in the minimized
                                // bar, set above.
                                tvTrainingTitle.setText(title);

                                // Replace the spaces from the title (if there are) in order to create the image name
                                String thumbnailImageUrl = title.replace(" ", "");

                                // Save the thumbnail
                                Picasso.get().load(thumbnailUrl).fit().centerCrop().into(smallThumbnail);

                                // The large thumbnail goes through ImageWarehouse with the title
                                // minus spaces. For example, "Project Basics" becomes
                                // "ProjectBasics", and the offline path looks for that name plus
                                // ".png" in the app's external files directory.
                                if (OSMItaliaApplication.isOnline(context))
                                    Picasso.get().load(thumbnailUrl).fit().centerCrop().
                                            into(thumbnail, new ImageWarehouse(thumbnailImageUrl, thumbnail, "Thumbnail/", context));

                                // LESSONS

                                JSONArray lessonsJsonArray = jsonResults.getJSONArray("lessons");
                                // Each lesson whose "complete" equals 1 is counted. The total is
                                // stored with the course in the database along with the lesson
                                // count.
                                int countLessons = lessonsJsonArray.length();
                                int lessonsCompleteCount = 0;

                                // Loop through lessons
                                for (int i = 0; i < countLessons; i++) {
                                    // Each lesson field below is required, and a missing one
                                    // throws JSONException, which hides the sheet in the catch
                                    // below.
                                    JSONObject lessonJsonObj = lessonsJsonArray.getJSONObject(i);
                                    String lessonID = lessonJsonObj.getString("lessonid");
                                    String lessonName = lessonJsonObj.getString("name");
                                    int lessonDuration = lessonJsonObj.getInt("duration");
                                    String lessonType = lessonJsonObj.getString("lesson_type");
                                    String isPublic = lessonJsonObj.getString("is_public");
                                    String lessonURL = lessonJsonObj.getString("url");
                                    int lessonComplete = lessonJsonObj.getInt("complete");
                                    int lessonSaveSeconds = lessonJsonObj.getInt("seconds");
                                    int lessonIsCurrent = lessonJsonObj.getInt("current");
                                    String lessonFilename = lessonJsonObj.getString("filename");
                                    String exerciseText = null;
                                    String exerciseName = null;


                                    if (lessonComplete == 1)
                                        lessonsCompleteCount++;

                                    // Lessons with an exercise get a row in the offline videos
                                    // table. The key is added to Constants.offlineVideoList only
                                    // when the insert returns true and the key is not yet in the
                                    // list, so the list holds no duplicates.
                                    if (lessonJsonObj.has("exercise")) {
                                        JSONObject exerciseObj = lessonJsonObj.getJSONObject("exercise");
                                        exerciseText = exerciseObj.getString("text");
                                        exerciseName = exerciseObj.getString("name");

                                        // The key concatenates type, id, file name and user id
                                        // with no separators. For example, type "3", id "17", file
                                        // "a.mp4" and user "9" give "317a.mp49".
                                        String courseVideoId = lessonType + lessonID + lessonFilename + userIDString;
                                        if (myDb.insertOfflineVideos(courseVideoId, lessonURL, "0",
                                                String.valueOf(lessonComplete), (new Date()).toString(), userIDString, "0", false)) {
                                            if (!Constants.offlineVideoList.contains(courseVideoId))
                                                Constants.offlineVideoList.add(courseVideoId);
                                        }
                                    }

                                    // Stays null when the server sends no duration_string, and is
                                    // passed as null to the row.
                                    String lessonDurationString = null;
                                    if (lessonJsonObj.has("duration_string")) {
                                        lessonDurationString = lessonJsonObj.getString("duration_string");
                                    }

                                    // Rows whose numeric id is in the shared download list start
                                    // in the downloading state.
                                    boolean isDownloading = Constants.currentlyDownloadingList.contains(Integer.parseInt(lessonID));

                                    boolean lessonStylizedName = false;
                                    // The last row with current equal to 1 wins. For example, if
                                    // rows 2 and 5 are both flagged, lastLessonPosition ends at 5.
                                    // Such a row is highlighted only when no specific lesson was
                                    // requested.
                                    if (lessonIsCurrent == 1) {
                                        lastLessonPosition = i;
                                        buttonAnteprima.setText(getString(R.string.course_resume_lesson));
                                        if (goToLessonPosition == -1)
                                            lessonStylizedName = true;
                                    }

                                    // Check if this lesson was requested
                                    if (goToLessonPosition != -1 && goToLessonPosition == i)
                                        lessonStylizedName = true;

                                    // For a video already in the offline list, the saved seconds
                                    // and the completion state are refreshed from the server
                                    // values.
                                    if (Constants.offlineVideoList.contains(lessonType + lessonID + lessonFilename + userIDString)) {
                                        myDb.updateOfflineVideos(lessonType + lessonID + lessonFilename + userIDString,
                                                String.valueOf(lessonSaveSeconds),
                                                String.valueOf(lessonComplete),
                                                (new Date()).toString(),
                                                userIDString,
                                                false);
                                    }

                                    // Row titles are numbered from 1. For example, index 0 named
                                    // "Intro" becomes "1. Intro", with a fixed 0 passed in two
                                    // places.
                                    mLessonRowItemList.add(new LessonRowItem(lessonFilename, lessonURL, i + 1 + ". " + lessonName,
                                            0, lessonDuration, lessonDurationString, lessonComplete, lessonID, lessonType, isPublic, lessonSaveSeconds,
                                            String.valueOf(lessonIsCurrent), isDownloading, 0, categoryId, lessonStylizedName, exerciseText, exerciseName));

                                }

                                // Set the array into the main activity so that each fragment can retrieve the info
                                ((MainActivity) context).masterLessonArrayItemList = mLessonRowItemList;

                                // If the user is not allowed to watch the video, hide the button
                                if (mLessonRowItemList.size() > 0
                                        && !Preferences.isUserAllowed(context)
                                        && mLessonRowItemList.get(0).getIsPublic().equals("0"))
                                    buttonAnteprima.setVisibility(View.GONE);

                                // SPEAKERS
                                JSONArray speakersJSONArray = jsonResults.getJSONArray("speakers");
                                // Each speaker needs name, surname, photo and url. Missing keys
                                // throw JSONException.
                                int countSpeakers = speakersJSONArray.length();

                                // Loop through speakers
                                for (int i = 0; i < countSpeakers; i++) {
                                    JSONObject speakerObj = speakersJSONArray.getJSONObject(i);
                                    String speakerName = speakerObj.getString("name");
                                    String speakerSurname = speakerObj.getString("surname");
                                    String speakerPhotoUrl = speakerObj.getString("photo");
                                    String speakerUrl = speakerObj.getString("url");

                                    mSpeakersItemList.add(new SpeakerModel(speakerPhotoUrl, speakerName, speakerSurname,
                                            speakerUrl));
                                }

                                // Convert lessons to JSON
                                String lessonsJsonString = gson.toJson(mLessonRowItemList);
                                // The lessons travel to LessonsFragment as a JSON string argument,
                                // while the speakers and text go into the shared description
                                // bundle.
                                String speakersJsonString = gson.toJson(mSpeakersItemList);
                                courseDescriptionBundle.putString("speakersList", speakersJsonString);
                                courseDescriptionBundle.putString("description", description);
                                courseDescriptionBundle.putString("freeTrialMsg", demo_message);

                                // A specific lesson was requested - goToLessonPosition = -1 default
                                if (goToLessonPosition != -1) {
                                    // An explicit request overrides the resume position found in
                                    // the loop, the button text changes to start, and the app bar
                                    // collapses so the lessons list is in view.
                                    lastLessonPosition = goToLessonPosition;
                                    buttonAnteprima.setText(getString(R.string.course_start_lesson));
                                    mAppBarLayout.setExpanded(false);
                                }

                                // The list is cleared before adding, so a reload does not pile up
                                // pages. The description page must be added first to match
                                // tabTitles.
                                fragmentList.clear();
                                fragmentList.add(CourseDescriptionFragment.newInstance(courseDescriptionBundle));
                                // The resume index is passed here, so LessonsFragment receives -1
                                // when no row was current and no lesson was requested.
                                fragmentList.add(LessonsFragment.newInstance(lessonsJsonString, user_status, lastLessonPosition));

                                // The first load creates the adapter. Later loads reuse it and
                                // only notify it that the list changed.
                                if (sectionPagerAdapter == null)
                                    initSection();
                                else
                                    sectionPagerAdapter.notifyDataSetChanged();

                                // Tab 1 gets a custom view with the title in the semi-bold font
                                // and the number of lessons beside it. requireNonNull throws if
                                // that tab does not exist.
                                if (tabLayout != null) {
                                    // Get the custom layout to show the lessons number
                                    @SuppressLint("InflateParams") RelativeLayout customTabView = (RelativeLayout)
                                            LayoutInflater.from(context).inflate(R.layout.custom_tab_lessons, null);
                                    TextView tvTitle = customTabView.findViewById(R.id.tab_title);
                                    tvTitle.setText(R.string.lessons);
                                    tvTitle.setTypeface(fontHelper.getSemiBoldFont());
                                    TextView tvLessons = customTabView.findViewById(R.id.tab_lessons);
                                    tvLessons.setText(String.valueOf(countLessons));

                                    // Set the custom layout as the tab
                                    Objects.requireNonNull(tabLayout.getTabAt(1)).setCustomView(customTabView);
                                }

                                // Save the course to local db
                                myDb.insertOfflineGuideCourse("1" + idTraining + userIDString, result.toString(),
                                        (new Date()).toString(), userIDString, String.valueOf(countLessons), String.valueOf(lessonsCompleteCount));

                                // The raw response has just been stored under "1" + id + user id.
                                // For example, course 42 and user 7 give the key "1427", which
                                // getTrainingInfoRequestOffline reads back. The shared list of
                                // offline courses is then reloaded from the database.
                                Constants.offlineCourseList = myDb.getAllOfflineCourses(userIDString);

                                // showLesson asks for the sheet to open collapsed. The flag is
                                // cleared here, so this happens once per request from
                                // MainActivity.
                                if (((MainActivity) context).showLesson) {
                                    ((MainActivity) context).mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                    ((MainActivity) context).showLesson = false;
                                }

                            }
                        }

                        // The content is revealed whether or not the success flag was true.
                        courseDetailMain.setVisibility(View.VISIBLE);
                        containerProgress.setVisibility(View.GONE);

                        // The whole response is handed to LogHelper.
                        LogHelper.setCurrentLog(context, result);

                    } catch (JSONException e) {
                        // A malformed response hides the whole sheet rather than showing partial
                        // content. setHideable(true) comes first, because a sheet that cannot hide
                        // cannot be put in STATE_HIDDEN.
                        e.printStackTrace();
                        ((MainActivity) context).mBottomSheetBehaviour.setHideable(true);
                        ((MainActivity) context).mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_HIDDEN);
                    }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

                // A network error shows a snackbar, reveals the content, then hides the sheet,
                // again making it hideable first.
                if (CourseDetailFragment.this.isAdded() && CourseDetailFragment.this.getActivity() != null) {
                    Snackbar.make(((MainActivity) CourseDetailFragment.this.context).bossLayout, R.string.general_error,
                            Snackbar.LENGTH_SHORT).show();

                    courseDetailMain.setVisibility(View.VISIBLE);
                    containerProgress.setVisibility(View.GONE);

                    ((MainActivity) context).mBottomSheetBehaviour.setHideable(true);
                    ((MainActivity) context).mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            }
        });
    }

    /**
     * Retrieve the detailed info for the specific training
     */
    private void getTrainingInfoRequestOffline() {

        // Reads back the response saved by the online path under the same "1" + id + user key and
        // parses it with the same field names.
        courseDetailMain.setVisibility(View.GONE);
        containerProgress.setVisibility(View.VISIBLE);

        try {
            // If the course was saved in the db
            if (myDb.getCourseJsonFromId("1" + idTraining + userIDString, userIDString) != null) {

                // Retrieve from sqlite
                OfflineJsonModel offlineJsonModel = myDb.getCourseJsonFromId("1" + idTraining + userIDString, userIDString);

                //Convert to JSONObject
                JSONObject jsonObjects = new JSONObject(offlineJsonModel.getJsonString());

                // If there are no errors from ther server
                if (jsonObjects.has("success"))
                    if (jsonObjects.getBoolean("success")) {

                        // Since the saved string is the full server response, the success and data
                        // checks match the online path.
                        JSONObject jsonResults = jsonObjects.getJSONObject("data");

                        // Save the info
                        thumbnailUrl = jsonResults.getString("photo");
                        title = jsonResults.getString("title");
                        String description = jsonResults.getString("description");
                        int categoryId = jsonResults.getInt("categoryidfk");
                        String area_title = jsonResults.getString("area");
                        // Unlike the online path, user_status has no fallback here, so a saved
                        // response lacking it ends in the JSONException handler.
                        int user_status = jsonResults.getInt("user_status");
                        String demo_message = jsonObjects.getString("demo_message");

                        minimizedCourseTv.setText(title);

                        if (area_title.equals("Business"))
                            categoryId = 0;

                        // When the user id string is "0", the like, favourite and count keys are
                        // not read, so those fields keep their earlier values and the count text
                        // is not set.
                        if (!userIDString.equals("0")) {
                            like = jsonResults.getBoolean("like");
                            favourite = jsonResults.getBoolean("favorite");
                            likeCountInt = jsonResults.getInt("count_like");
                            tvLikeCount.setText(String.valueOf(likeCountInt));
                        }

                        // The icon colours come from the fragment's resources here, unlike the
                        // online path, which goes through context.
                        if (like) {
                            likeImage.setColorFilter(getResources().getColor(R.color.colorOSMRed));
                        } else {
                            likeImage.setColorFilter(getResources().getColor(R.color.black));
                        }

                        if (favourite) {
                            favouriteImage.setColorFilter(getResources().getColor(R.color.colorOSMRed));
                        } else {
                            favouriteImage.setColorFilter(getResources().getColor(R.color.black));
                        }

                        // Global variables
                        ((MainActivity) context).setCourseTitle(title);
                        ((MainActivity) context).setCoursePhotoUrl(thumbnailUrl);

                        // The title is shown in the header and, above, in the minimized bar, as on
                        // the online path.
                        tvTrainingTitle.setText(title);

                        // Replace the spaces from the title (if there are) in order to create the image name
                        String thumbnailImageUrl = title.replace(" ", "");

                        // Load the saved thumbnail
                        File imageFile = new File(context.getExternalFilesDir(null), thumbnailImageUrl + ".png");
                        // The image is looked up under the title minus spaces plus ".png". If it
                        // exists it fills both image views; if not, both get the placeholder.
                        if (imageFile.exists())
                            Picasso.get().load(imageFile).fit().centerCrop().into(thumbnail);

                        if (imageFile.exists())
                            Picasso.get().load(imageFile).fit().centerCrop().into(smallThumbnail);
                        else {
                            Picasso.get().load(R.drawable.place_holder).fit().centerCrop().into(thumbnail);
                            Picasso.get().load(R.drawable.place_holder).fit().centerCrop().into(smallThumbnail);
                        }

                        // LESSONS

                        JSONArray lessonsJsonArray = jsonResults.getJSONArray("lessons");
                        // Lesson fields are read as on the online path, but no completion count is
                        // kept and the database is not touched for offline videos.
                        int countLessons = lessonsJsonArray.length();

                        // Loop through lessons
                        for (int i = 0; i < countLessons; i++) {
                            JSONObject lessonJsonObj = lessonsJsonArray.getJSONObject(i);
                            String lessonID = lessonJsonObj.getString("lessonid");
                            String lessonName = lessonJsonObj.getString("name");
                            int lessonDuration = lessonJsonObj.getInt("duration");
                            String lessonType = lessonJsonObj.getString("lesson_type");
                            String isPublic = lessonJsonObj.getString("is_public");
                            String lessonURL = lessonJsonObj.getString("url");
                            int lessonComplete = lessonJsonObj.getInt("complete");
                            int lessonSaveSeconds = lessonJsonObj.getInt("seconds");
                            int lessonIsCurrent = lessonJsonObj.getInt("current");
                            String lessonFilename = lessonJsonObj.getString("filename");
                            String exerciseText = null;
                            String exerciseName = null;

                            if (lessonJsonObj.has("exercise")) {
                                JSONObject exerciseObj = lessonJsonObj.getJSONObject("exercise");
                                exerciseText = exerciseObj.getString("text");
                                exerciseName = exerciseObj.getString("name");
                            }

                            String lessonDurationString = null;
                            if (lessonJsonObj.has("duration_string"))
                                lessonDurationString = lessonJsonObj.getString("duration_string");

                            // Marks rows already in the shared download list, as on the online
                            // path.
                            boolean isDownloading = Constants.currentlyDownloadingList.contains(Integer.parseInt(lessonID));

                            // The same highlight rule as online: the last row with current equal
                            // to 1 sets the resume position, and it is highlighted only when no
                            // lesson was requested.
                            boolean lessonStylizedName = false;
                            if (lessonIsCurrent == 1) {
                                lastLessonPosition = i;
                                buttonAnteprima.setText(getString(R.string.course_resume_lesson));
                                if (goToLessonPosition == -1)
                                    lessonStylizedName = true;
                            }

                            // Check if this lesson was requested
                            if (goToLessonPosition != -1 && goToLessonPosition == i) lessonStylizedName = true;

                            // If the user is not allowed to watch the video, hide the button
                            if (mLessonRowItemList.size() > 0
                                    && !Preferences.isUserAllowed(context)
                                    && mLessonRowItemList.get(0).getIsPublic().equals("0")) {
                                // The check runs inside the loop, so it can act only from the
                                // second pass on, once row 0 exists. Its result depends only on
                                // row 0 being non-public and the user not being allowed.
                                buttonAnteprima.setVisibility(View.GONE);
                            }

                            // offline video
                            mLessonRowItemList.add(new LessonRowItem(lessonFilename, lessonURL, i + 1 + ". " + lessonName,
                                    0, lessonDuration, lessonDurationString, lessonComplete, lessonID, lessonType, isPublic, lessonSaveSeconds,
                                    String.valueOf(lessonIsCurrent), isDownloading, 0, categoryId, lessonStylizedName, exerciseText, exerciseName));
                        }

                        // Set the array into the main activity so that each fragment can retrieve the info
                        ((MainActivity) context).masterLessonArrayItemList = mLessonRowItemList;

                        // SPEAKERS
                        JSONArray speakersJSONArray = jsonResults.getJSONArray("speakers");
                        int countSpeakers = speakersJSONArray.length();

                        // Loop through speakers
                        for (int i = 0; i < countSpeakers; i++) {
                            JSONObject speakerObj = speakersJSONArray.getJSONObject(i);
                            String speakerName = speakerObj.getString("name");
                            String speakerSurname = speakerObj.getString("surname");
                            String speakerPhotoUrl = speakerObj.getString("photo");
                            String speakerUrl = speakerObj.getString("url");

                            mSpeakersItemList.add(new SpeakerModel(speakerPhotoUrl, speakerName, speakerSurname,
                                    speakerUrl));
                        }

                        // Convert lessons to JSON
                        Gson gson = new Gson();
                        // A local Gson shadows the field, because this method runs from
                        // onCreateView before the gson field is assigned.
                        String lessonsJsonString = gson.toJson(mLessonRowItemList);
                        String speakersJsonString = gson.toJson(mSpeakersItemList);
                        courseDescriptionBundle.putString("speakersList", speakersJsonString);
                        courseDescriptionBundle.putString("description", description);
                        courseDescriptionBundle.putString("freeTrialMsg", demo_message);

                        // A specific lesson was requested
                        if (goToLessonPosition != -1) {
                            // A requested lesson overrides the resume position, sets the start
                            // text and collapses the app bar, as online.
                            lastLessonPosition = goToLessonPosition;
                            buttonAnteprima.setText(getString(R.string.course_start_lesson));
                            mAppBarLayout.setExpanded(false);
                        }

                        // Pages are rebuilt in description, lessons order so they keep matching
                        // tabTitles.
                        fragmentList.clear();
                        fragmentList.add(CourseDescriptionFragment.newInstance(courseDescriptionBundle));
                        fragmentList.add(LessonsFragment.newInstance(lessonsJsonString, user_status, lastLessonPosition));

                        // The adapter is created on the first load and only notified on later
                        // ones.
                        if (sectionPagerAdapter == null)
                            initSection();
                        else sectionPagerAdapter.notifyDataSetChanged();

                        // The lessons tab shows the lesson count in its custom view, built the
                        // same way as on the online path.
                        if (tabLayout != null) {
                            // Get the custom layout to show the lessons number
                            @SuppressLint("InflateParams") RelativeLayout customTabView = (RelativeLayout)
                                    LayoutInflater.from(context).inflate(R.layout.custom_tab_lessons, null);
                            TextView tvTitle = customTabView.findViewById(R.id.tab_title);
                            tvTitle.setText(R.string.lessons);
                            tvTitle.setTypeface(fontHelper.getSemiBoldFont());
                            TextView tvLessons = customTabView.findViewById(R.id.tab_lessons);
                            tvLessons.setText(String.valueOf(countLessons));

                            // Set the custom layout as the tab
                            Objects.requireNonNull(tabLayout.getTabAt(1)).setCustomView(customTabView);
                        }

                        // The pending showLesson request is consumed here too, collapsing the
                        // sheet once.
                        if (((MainActivity) context).showLesson) {
                            ((MainActivity) context).mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            ((MainActivity) context).showLesson = false;
                        }
                    }

                // The content is shown even when the saved response has success false.
                courseDetailMain.setVisibility(View.VISIBLE);
                containerProgress.setVisibility(View.GONE);
            } else {
                // No saved course for this user means nothing can be shown offline.
                Snackbar.make(((MainActivity) context).bossLayout, R.string.noOfflineCourse, Snackbar.LENGTH_LONG).show();
                // as when the course cannot be loaded online: the spinner and the sheet go
                courseDetailMain.setVisibility(View.VISIBLE);
                containerProgress.setVisibility(View.GONE);
                ((MainActivity) context).mBottomSheetBehaviour.setHideable(true);
                ((MainActivity) context).mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_HIDDEN);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // a saved course that cannot be read is left as the online path leaves one
            ((MainActivity) context).mBottomSheetBehaviour.setHideable(true);
            ((MainActivity) context).mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * like is 1 to add and 0 to remove. The permission check is repeated here, since removeLike
     * calls in without it. Local state changes only after a success reply.
     */
    private void pressLike(final int like) {
        if (Preferences.isUserAllowed(context)) {
            VolleyRequest.pressLike(context, "Corso", idTraining, like, new VolleyCallback() {

                @Override
                public void onSuccessResponse(JSONObject result) {

                    // Replies that arrive after detach are ignored, because they would touch views
                    // and resources.
                    if (CourseDetailFragment.this.isAdded() && CourseDetailFragment.this.getActivity() != null)
                        try {
                            // if the query was successfull
                            if (result.has("success"))
                                if (result.getBoolean("success")) {

                                    // Adding raises the count by one, for example from 5 to 6, and
                                    // turns the icon red.
                                    if (like == 1) {
                                        likeCountInt++;
                                        likeImage.setColorFilter(getResources().getColor(R.color.colorOSMRed));
                                        // The count text changes 200 ms after the reply, posted
                                        // through likeLayout. The lambda reads likeCountInt when
                                        // it runs, not when it is posted.
                                        likeLayout.postDelayed(() -> tvLikeCount.setText(String.valueOf(likeCountInt)), 200);
                                        CourseDetailFragment.this.like = true;

                                        Snackbar.make(((MainActivity) CourseDetailFragment.this.context).bossLayout, R.string.addedLike,
                                                Snackbar.LENGTH_SHORT).show();

                                    } else {

                                        // Removing never takes the count below 0. For example, a
                                        // count of 0 stays 0 while the icon still turns black.
                                        if (likeCountInt != 0)
                                            likeCountInt--;

                                        likeLayout.postDelayed(() -> tvLikeCount.setText(String.valueOf(likeCountInt)), 200);

                                        likeImage.setColorFilter(getResources().getColor(R.color.black));
                                        CourseDetailFragment.this.like = false;

                                        Snackbar.make(((MainActivity) CourseDetailFragment.this.context).bossLayout, R.string.removedLike,
                                                Snackbar.LENGTH_SHORT).show();
                                    }

                                }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failed like requests leave the like state and the count unchanged.
                    if (CourseDetailFragment.this.isAdded() && CourseDetailFragment.this.getActivity() != null)
                        Snackbar.make(((MainActivity) CourseDetailFragment.this.context).bossLayout, R.string.general_error, Snackbar.LENGTH_SHORT).show();
                }
            });
        } else Snackbar.make(((MainActivity) context).bossLayout, R.string.requires_app_buy,
                Snackbar.LENGTH_SHORT).show();
    }

    /**
     * favValue is 1 to add and 0 to remove. The request is sent with idTraining, but the My
     * Courses update uses MainActivity.courseID, which onCreate sets to the same id.
     */
    private void pressFavourite(final int favValue) {
        if (Preferences.isUserAllowed(context)) {
            VolleyRequest.pressFavourite(context, "Corso", idTraining, favValue, new VolleyCallback() {
                @Override
                public void onSuccessResponse(JSONObject result) {

                    if (CourseDetailFragment.this.isAdded() && CourseDetailFragment.this.getActivity() != null)
                        try {
                            // if the query was successfull
                            if (result.has("success"))
                                if (result.getBoolean("success")) {
                                    // Item 1 of the main activity's pager is taken to hold
                                    // MyCoursesFragment. The cast below depends on that.
                                    int currentMainItem = ((MainActivity) context).viewPager.getCurrentItem();
                                    if (favValue == 1) {
                                        favourite = true;
                                        favouriteImage.setColorFilter(getResources().getColor(R.color.colorOSMRed));
                                        Snackbar.make(((MainActivity) CourseDetailFragment.this.context).bossLayout, R.string.addedFavourite, Snackbar.LENGTH_SHORT).show();

                                        // When My Courses is the visible page, it is updated at
                                        // once. Otherwise the course id is queued in
                                        // Constants.myCoursesUpdateFavouriteList, at most once,
                                        // for a later update.
                                        if (currentMainItem == 1)
                                            ((MyCoursesFragment) ((MainActivity) context).sectionPagerAdapter.getItem(currentMainItem)).updateOneCourseMyCourses(((MainActivity) context).courseID, favourite, -1, true);
                                        else {
                                            if (!Constants.myCoursesUpdateFavouriteList.contains(((MainActivity) context).courseID))
                                                Constants.myCoursesUpdateFavouriteList.add(((MainActivity) context).courseID);
                                        }
                                    } else if (favValue == 0) {
                                        favourite = false;
                                        favouriteImage.setColorFilter(getResources().getColor(R.color.black));
                                        Snackbar.make(((MainActivity) CourseDetailFragment.this.context).bossLayout, R.string.removedFavourite, Snackbar.LENGTH_SHORT).show();

                                        // Removal follows the same update-or-queue rule as adding,
                                        // with favourite now false.
                                        if (currentMainItem == 1)
                                            ((MyCoursesFragment) ((MainActivity) context).sectionPagerAdapter.getItem(currentMainItem)).updateOneCourseMyCourses(((MainActivity) context).courseID, favourite, -1, true);
                                        else {
                                            if (!Constants.myCoursesUpdateFavouriteList.contains(((MainActivity) context).courseID))
                                                Constants.myCoursesUpdateFavouriteList.add(((MainActivity) context).courseID);
                                        }

                                    }
                                }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request keeps the current favourite state and icon.
                    if (CourseDetailFragment.this.isAdded() && CourseDetailFragment.this.getActivity() != null) {
                        Snackbar.make(((MainActivity) CourseDetailFragment.this.context).bossLayout, R.string.general_error,
                                Snackbar.LENGTH_SHORT).show();
                    }
                }
            });
        } else Snackbar.make(((MainActivity) context).bossLayout, R.string.requires_app_buy,
                Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Network and purchase are both checked before a like is sent. pressLike repeats the purchase
     * check.
     */
    private void addLike() {
        if (OSMItaliaApplication.isOnline(context)) {
            if (Preferences.isUserAllowed(context)) {
                pressLike(1);
            } else {
                Snackbar.make(((MainActivity) context).bossLayout, R.string.requires_app_buy,
                        Snackbar.LENGTH_SHORT).show();
            }
        } else {
            Snackbar.make(((MainActivity) context).bossLayout, R.string.noInternet, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the network is checked here. The purchase check happens inside pressLike.
     */
    private void removeLike() {
        if (OSMItaliaApplication.isOnline(context)) {
            pressLike(0);
        } else {
            Snackbar.make(((MainActivity) context).bossLayout, R.string.noInternet, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the network is checked here. The purchase check happens inside pressFavourite.
     */
    private void addFavourite() {
        if (OSMItaliaApplication.isOnline(context)) {
            pressFavourite(1);
        } else {
            Snackbar.make(((MainActivity) context).bossLayout, R.string.noInternet,
                    Snackbar.LENGTH_SHORT).show();
        }
    }

    private void removeFavourite() {
        if (OSMItaliaApplication.isOnline(context)) {
            pressFavourite(0);
        } else {
            Snackbar.make(((MainActivity) context).bossLayout, R.string.noInternet,
                    Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes the player fragment from its container if one is present. commitAllowingStateLoss
     * lets the removal go through even after the state has been saved, as can be the case when
     * onDestroy calls this.
     */
    public void killPlayer() {

        Fragment videoPlayerFragment = fragmentManager.findFragmentById(R.id.video_player_container);

        if (videoPlayerFragment != null) {
            fragmentManager.beginTransaction().remove(videoPlayerFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Set the minimized lesosn title
     */
    public void setMinimizedLessonTitle(String title) {
        // Sets the marquee text of the minimized bar, which scrolls because onCreateView selected
        // it.
        minimizedLessonTv.setText(title);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reading the user id again means later database keys use whichever user is current when
        // the fragment resumes.
        userIDString = String.valueOf(Preferences.getUserID(context));
    }

    /**
     * Passes the change on only after a load has built the pager. The instanceof check guards the
     * cast of page 1.
     */
    public void switchOnlineOffline() {
        if (sectionPagerAdapter != null) {

            Fragment frag = sectionPagerAdapter.getItem(1);
            if (frag instanceof LessonsFragment)
                ((LessonsFragment) frag).switchOnlineOffline();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Hide the thumbnail and the preview button and start the player with the given url
     */
    public void startVideoPlayer(String url) {

        // Both the thumbnail and the preview button are hidden before the player is shown in their
        // place.
        if(thumbnailLayout.getVisibility() != View.GONE) thumbnailLayout.setVisibility(View.GONE);

        if (buttonAnteprima.getVisibility() != View.GONE)
            buttonAnteprima.setVisibility(View.GONE);

        // replace swaps out any player fragment already in the container, so only one
        // VideoPlayerFragment exists at a time.
        fragmentManager.beginTransaction().
                replace(R.id.video_player_container,
                        VideoPlayerFragment.newInstance(url)).commitAllowingStateLoss();
    }

    /**
     * Passes the request to the current player fragment. Without one, nothing happens.
     */
    public void loadNextVideo() {
        VideoPlayerFragment videoPlayerFragment = (VideoPlayerFragment) fragmentManager
                .findFragmentById(R.id.video_player_container);
        if (videoPlayerFragment != null)
            videoPlayerFragment.loadNextVideo();
    }

    /**
     * Refresh a completed lesson in the LessonsFragment
     */
    public void refreshCompletedVideo(int listViewPosition, boolean fromPush) {
        // Switches the pager to the lessons tab as a side effect, and expects the adapter to
        // exist, as after a finished load.
        viewPager.setCurrentItem(1);
        Fragment lessonFragment = sectionPagerAdapter.getItem(viewPager.getCurrentItem());
        ((LessonsFragment) lessonFragment).refreshCompletedVideo(listViewPosition, fromPush);
    }

    /**
     * Picasso loads the drawable resource into the minimized button. setMinimizedPause and
     * setMinimizedRestart do the same with other icons.
     */
    public void setMinimizedPlay() {
        Picasso.get().load(R.drawable.play_video_button_fill).into(minimizedPlay);
    }

    /**
     * fileType "5" puts the player into an audio layout: the controller stays visible, touches do
     * not hide it, double tap is off, and the course photo fills the preview image. Any other type
     * restores the defaults and clears that image.
     */
    public void changeBackgroundToMp3(String fileType) {

        // The container may be empty, in which case only the thumbnail is hidden.
        Fragment videoPlayerFragment = fragmentManager
                .findFragmentById(R.id.video_player_container);

        // Remove the image on top of the video player
        thumbnailLayout.setVisibility(View.GONE);

        // Lesson type "5" is audio
        if (fileType.equals("5")) {

            // A show timeout of 0 keeps the controller on screen until it is hidden explicitly,
            // since audio has no picture to reveal.
            if (videoPlayerFragment != null) {

                ((VideoPlayerFragment) videoPlayerFragment).playerView.setControllerShowTimeoutMs(0);
                ((VideoPlayerFragment) videoPlayerFragment).playerView.setControllerHideOnTouch(false);
                ((VideoPlayerFragment) videoPlayerFragment).playerView.activateDoubleTap(false);
                ((VideoPlayerFragment) videoPlayerFragment).playerView.showController();

                // The preview image is found through the activity's view hierarchy, not this
                // fragment's view.
                ImageView iv_preview = ((MainActivity) context).findViewById(R.id.prova_img_video);

                Picasso.get().load(((MainActivity) context).getCoursePhotoUrl()).into(iv_preview);

                // The title stored in MainActivity, minus spaces, gives the same file name used by
                // the load methods.
                String thumbnailImageUrlOffline = ((MainActivity) context).getCourseTitle().replace(" ", "");

                // Online, the photo is loaded a second time through ImageWarehouse. Offline, the
                // saved file is used if present and the placeholder otherwise.
                if (OSMItaliaApplication.isOnline(context))
                    Picasso.get().load(((MainActivity) context).getCoursePhotoUrl()).fit().centerCrop().
                            into(iv_preview, new ImageWarehouse(thumbnailImageUrlOffline, iv_preview, "Thumbnail/", context));
                else {
                    File imageFile = new File(context.getExternalFilesDir(null), thumbnailImageUrlOffline + ".png");
                    if (imageFile.exists())
                        Picasso.get().load(imageFile).fit().centerCrop().into(iv_preview);
                    else
                        Picasso.get().load(R.drawable.place_holder).fit().centerCrop().into(iv_preview);
                }
            }

        } else if (videoPlayerFragment != null) {

            ((VideoPlayerFragment) videoPlayerFragment).playerView.setControllerShowTimeoutMs(PlayerControlView.DEFAULT_SHOW_TIMEOUT_MS);
            ((VideoPlayerFragment) videoPlayerFragment).playerView.setControllerHideOnTouch(true);
            ((VideoPlayerFragment) videoPlayerFragment).playerView.activateDoubleTap(true);

            // Clearing the drawable takes the audio artwork away when a video lesson follows an
            // audio one.
            ImageView iv_preview = ((MainActivity) context).findViewById(R.id.prova_img_video);
            iv_preview.setImageDrawable(null);
        }
    }

    public void setMinimizedPause() {
        Picasso.get().load(R.drawable.pause_video_button_fill).into(minimizedPlay);
    }

    public void setMinimizedRestart() {
        Picasso.get().load(R.drawable.repeat_video_icon_white).into(minimizedPlay);
    }

    /**
     * Passes the call to the player fragment if one is present, and does nothing otherwise.
     */
    public void setPortraitManual() {
        VideoPlayerFragment videoPlayerFragment = (VideoPlayerFragment)
                fragmentManager.findFragmentById(R.id.video_player_container);
        if (videoPlayerFragment != null)
            videoPlayerFragment.changePortraitManual();
    }

    /**
     * Shows the lessons page and asks it to play the row at lessonPosition, as if the user had
     * tapped it. The adapter must exist.
     */
    public void getNextVideo(int lessonPosition) {
        viewPager.setCurrentItem(1);
        Fragment lessonFragment = sectionPagerAdapter.getItem(viewPager.getCurrentItem());
        ((LessonsFragment) lessonFragment).onVideoClick(lessonPosition);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // onDestroy runs before onDetach, so context is still set for the MainActivity cast below.
        // The player goes first so it is not left in the container.
        killPlayer();

        if (getActivity() != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);

        ((MainActivity) context).masterLessonArrayItemList = null;
        // These Constants flags outlive the fragment, so they are reset here: canLoadNextVideo and
        // canLoadPreviousVideo to false, and startNextVideo to true.
        Constants.canLoadNextVideo = false;
        Constants.canLoadPreviousVideo = false;
        Constants.startNextVideo = true;
        super.onDestroy();
    }

}

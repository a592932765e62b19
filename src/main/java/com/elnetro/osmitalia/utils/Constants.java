/*
 * Process-wide mutable state held in public static fields. DownloadIntentService reads stopService
 * and edits the download and offline lists, so these fields link screens to that service.
 */
package com.elnetro.osmitalia.utils;

import android.util.SparseIntArray;

import com.elnetro.osmitalia.models.GoalDetailModel;
import com.elnetro.osmitalia.models.TestQuestionModel;
import com.google.android.exoplayer2.ExoPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared by the screens and services of the running app.
 */
public class Constants {

    public static ExoPlayer player;
    public static long killSeconds = 0;
    public static boolean playWhenReady = true;
    public static boolean isServiceRunning = false;
    public static boolean appBackground = false;
    public static boolean canLoadNextVideo = false;
    public static boolean canLoadPreviousVideo = false;
    public static boolean startNextVideo = true;
    /**
     * DownloadIntentService checks this before each download and after every read. Setting it true
     * cancels the running file and any queued starts until it is set back to false.
     */
    public static boolean stopService = false;

    /**
     * Entries are offline keys of the form type + id + filename + user id, as built by
     * DownloadIntentService.
     */
    public static ArrayList<String> offlineVideoList = new ArrayList<>();
    public static ArrayList<String> offlineCourseList = new ArrayList<>();
    /**
     * Holds lesson ids as Integer objects. Callers must remove with Integer.valueOf(id) so the id
     * is removed by value and not treated as an index.
     */
    public static ArrayList<Integer> currentlyDownloadingList = new ArrayList<>();
    public static ArrayList<Integer> completeVideosForCourse = new ArrayList<>();

    public static boolean isCurrentGoal = false;
    public static ArrayList<GoalDetailModel> goalCoursesLessonList = new ArrayList<>();
    public static int goalWhereThereIsCurrentPosition = -1;
    public static ArrayList<TestQuestionModel> testAnswersArrayList = new ArrayList<>();

    public static SparseIntArray exploreCourseUpdateList = new SparseIntArray();
    public static List<Integer> myCoursesUpdateList = new ArrayList<>();
    public static List<Integer> myCoursesUpdateFavouriteList = new ArrayList<>();
    public static List<Integer> newGoalsList = new ArrayList<>();
    public static List<Integer> newGoalsListMyCourses = new ArrayList<>();

    public static boolean exploreUpdateOffline = false;
    public static boolean goalsUpdateOffline = false;
    public static boolean coursesUpdateOffline = false;
    public static boolean accountUpdateOffline = false;

    public static boolean userJustBoughtApp = false;
    public static boolean reminderAll = false;
    public static boolean lessonFinishedWhenInGoalCreate = false;
    public static boolean deadLineNear = false;
    public static int premiumDaysLeft = 0;
}

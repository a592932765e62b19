/*
 * Holds one row of a lesson list: video title, progress, durations, completion, playback point,
 * download state and selection, plus exercise text and parent-course details. The long constructor
 * fills the lesson, progress, download and exercise fields, the six-argument one only title, ID
 * and parent-course fields, and each leaves the other's fields at defaults. Every field has its
 * own setter, and none of the setters keeps related fields in step.
 */
package com.elnetro.osmitalia.models;

public class LessonRowItem {
        private String filename;
        private String mVideoTitle;
        /**
         * mProgressBar is a long and mProgressPercent its string form, but they match only as set
         * by the first constructor.
         */
        private long mProgressBar;
        private String mProgressPercent;
        private int mDuration;
        private String mDurationString;
        private int mVideoID;
        /**
         * Integer completion flag, stored exactly as passed.
         */
        private int mCompleted;
        private String url;
        private int lastSecond;
        private String type;
        private String isPublic;
        /**
         * current and isPublic stay strings as the caller gives them and are never parsed into
         * flags here.
         */
        private String current;
        private boolean downloadInProgress;
        private int downloadProgressPercent;
        private int mCategoryID;
        /**
         * Package-private, unlike the other fields, so classes in this package can read selected
         * directly as well as through isSelected.
         */
        boolean selected;
        private String exerciseText;
        private String exerciseName;
        private String fatherCourseTitle;
        private String lessonOrder;
        private String fatherCoursePhoto;
        private int fatherCourseID;

    /**
     * videoID arrives as a string and is parsed with Integer.parseInt, so a null or non-numeric
     * value throws NumberFormatException here. mProgressPercent is derived from progressBar, so 45
     * gives "45", and the parent-course fields and lessonOrder stay null or 0.
     */
    public LessonRowItem(String filename, String url, String videoTitle, long progressBar, int duration, String duration_string, int complete, String videoID, String type, String isPublic, int lastSecond, String current, boolean downloadInProgress, int downloadProgressPercent, int categoryID, boolean selected, String exerciseText, String exerciseName) {
        mVideoTitle = videoTitle;
        mProgressBar = progressBar;
        mVideoID = Integer.parseInt(videoID);
        mProgressPercent = String.valueOf(progressBar);
        mDuration = duration;
        mDurationString = duration_string;
        mCompleted = complete;
        this.url = url;
        this.lastSecond = lastSecond;
        this.type = type;
        this.isPublic = isPublic;
        this.current = current;
        this.downloadInProgress = downloadInProgress;
        this.downloadProgressPercent = downloadProgressPercent;
        this.mCategoryID = categoryID;
        this.selected = selected;
        this.exerciseName = exerciseName;
        this.exerciseText = exerciseText;
        this.filename = filename;
    }

    /**
     * Fills only title, ID and parent-course fields; url, type, progress and download fields stay
     * null, 0 or false, and videoID is taken as an int with no parsing.
     */
    public LessonRowItem(String videoTitle, String fatherCourseTitle, String lessonOrder, String  fatherCoursePhoto, int videoID, int fatherCourseID) {
        this.mVideoTitle = videoTitle;
        this.fatherCourseTitle = fatherCourseTitle;
        this.lessonOrder = lessonOrder;
        this.fatherCoursePhoto = fatherCoursePhoto;
        this.mVideoID = videoID;
        this.fatherCourseID = fatherCourseID;
    }

    /**
     * Leaves every field at its default for callers that fill the row through setters.
     */
    public LessonRowItem() {

    }

    public String getFatherCoursePhoto() {
        return fatherCoursePhoto;
    }

    public void setFatherCoursePhoto(String fatherCoursePhoto) {
        this.fatherCoursePhoto = fatherCoursePhoto;
    }

    public String getLessonOrder() {
        return lessonOrder;
    }

    public void setLessonOrder(String lessonOrder) {
        this.lessonOrder = lessonOrder;
    }

    public int getFatherCourseID() {
        return fatherCourseID;
    }

    public void setFatherCourseID(int fatherCourseID) {
        this.fatherCourseID = fatherCourseID;
    }

    public String getExerciseText() {
        return exerciseText;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setExerciseText(String exerciseText) {
        this.exerciseText = exerciseText;
    }

    public String getExerciseName() {
        return exerciseName;
    }

    public void setExerciseName(String exerciseName) {
        this.exerciseName = exerciseName;
    }

    public int getmCategoryID() {
        return mCategoryID;
    }

    public void setmCategoryID(int mCategoryID) {
        this.mCategoryID = mCategoryID;
    }

    public boolean isDownloadInProgress() {
        return downloadInProgress;
    }

    public void setDownloadInProgress(boolean downloadInProgress) {
        this.downloadInProgress = downloadInProgress;
    }

    public String getFatherCourseTitle() {
        return fatherCourseTitle;
    }

    public void setFatherCourseTitle(String fatherCourseTitle) {
        this.fatherCourseTitle = fatherCourseTitle;
    }

    public int getDownloadProgressPercent() {
        return downloadProgressPercent;
    }

    public void setDownloadProgressPercent(int downloadProgressPercent) {
        this.downloadProgressPercent = downloadProgressPercent;
    }

    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public int getLastSecond() {
        return lastSecond;
    }

    public void setLastSecond(int lastSecond) {
        this.lastSecond = lastSecond;
    }




    public String getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(String isPublic) {
        this.isPublic = isPublic;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getmDurationString() {
        return mDurationString;
    }

    public void setmDurationString(String mDuration_string) {
        this.mDurationString = mDuration_string;
    }

    public int getmVideoID() {
        return mVideoID;
    }

    public void setmVideoID(int mVideoID) {
        // Takes the ID as an int, so it skips the parsing done in the first constructor.
        this.mVideoID = mVideoID;
    }

    public int getmCompleted() {
        return mCompleted;
    }

    public void setmCompleted(int mCompleted) {
        this.mCompleted = mCompleted;
    }

    public String getmVideoTitle() {
            return mVideoTitle;
        }

        public void setmVideoTitle(String mVideoTitle) {
            this.mVideoTitle = mVideoTitle;
        }




    public String getmProgressPercent() {
        return mProgressPercent;
    }

    /**
     * Replaces only the string; mProgressBar keeps its old value.
     */
    public void setmProgressPercent(String mProgressPercent) {
        this.mProgressPercent = mProgressPercent;
    }

    public long getmProgressBar() {
        return mProgressBar;
    }

    /**
     * Updates only the long value and does not recompute mProgressPercent, so after
     * setmProgressBar(80) on a row built with 45 getmProgressPercent still returns "45".
     */
    public void setmProgressBar(long mProgressBar) {
        this.mProgressBar = mProgressBar;
    }

    public int getmDuration() {
        return mDuration;
    }

    public void setmDuration(int mDuration) {
        this.mDuration = mDuration;
    }

    public boolean isSelected() {
        // selected comes only from the first constructor or setSelected; the other constructors
        // leave it false.
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

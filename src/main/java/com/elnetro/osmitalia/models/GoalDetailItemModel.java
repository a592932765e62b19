/*
 * Represents one entry inside a goal's route, a lesson, exercise or test, with its completion
 * flag, current and last flags, playback point and download state. Three constructors fill
 * different subsets of the fields, and every field can be changed afterward through its setter.
 */
package com.elnetro.osmitalia.models;

public class GoalDetailItemModel {

    private String title;
    private String duration;
    private String itemType;
    private boolean goalCompleted;
    /**
     * Integer flag that GoalDetailModel compares with 1 to mean completed; getLessonCompleted and
     * isLessonCompleted both return it.
     */
    private int lessonCompleted;
    /**
     * Set by GoalDetailModel: isLast goes to the entry at the final array index, isCurrent to an
     * entry flagged current whose completion flag is not 1.
     */
    private boolean isLast;
    private boolean isCurrent;
    private String url;
    /**
     * lastSecond and totalDuration are ints taken from the JSON "seconds" and "duration" values,
     * and only the first constructor sets them.
     */
    private int lastSecond;
    private int routeID;
    private int totalDuration;
    /**
     * id holds the lesson id for lessons and idfk for exercises and tests, while routeID holds
     * routeobjectid in all three cases.
     */
    private int id;
    private String filename;

    private String trainingidfk;
    private String lesson_type;

    /**
     * downloadInProgress reflects the shared downloading list at build time; GoalDetailModel
     * passes 0 as the percent for every item.
     */
    private boolean downloadInProgress;
    private int downloadProgressPercent;
    private String text;

    /**
     * Parameter order differs from field order: filename and id come first and the trailing int is
     * the download percent. Text is not a parameter, so getText returns null for items built here.
     */
    public GoalDetailItemModel(String filename, int id, String title, String duration, String itemType, boolean goalCompleted, int lessonCompleted, boolean isLast, boolean isCurrent, String url, int lastSecond, int routeID, int totalDuration, String trainingidfk, String lesson_type, boolean downloadInProgress, int downloadProgressPercent) {
        this.title = title;
        this.duration = duration;
        this.itemType = itemType;
        this.goalCompleted = goalCompleted;
        this.lessonCompleted = lessonCompleted;
        this.isLast = isLast;
        this.isCurrent = isCurrent;
        this.url = url;
        this.lastSecond = lastSecond;
        this.routeID = routeID;
        this.totalDuration =  totalDuration;
        this.id = id;
        this.filename = filename;
        this.trainingidfk = trainingidfk;
        this.lesson_type = lesson_type;
        this.downloadInProgress = downloadInProgress;
        this.downloadProgressPercent = downloadProgressPercent;
    }


    //Conttructor pe Esercizi e Test
    public GoalDetailItemModel(String filename, String title, String itemType, boolean goalCompleted, boolean isLast, boolean isCurrent, int id, int lessonCompleted, int routeID, String text, boolean downloadInProgress, int downloadProgressPercent, String lesson_type) {
        // Sets text but not duration, url, lastSecond, totalDuration or trainingidfk, so getUrl
        // and getDuration return null for these items; here id comes after the boolean flags,
        // unlike in the first constructor.
        this.title = title;
        this.itemType = itemType;
        this.goalCompleted = goalCompleted;
        this.isLast = isLast;
        this.isCurrent = isCurrent;
        this.id = id;
        this.lessonCompleted = lessonCompleted;
        this.routeID = routeID;
        this.text = text;
        this.filename = filename;
        this.downloadInProgress = downloadInProgress;
        this.downloadProgressPercent = downloadProgressPercent;
        this.lesson_type = lesson_type;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public boolean isDownloadInProgress() {
        return downloadInProgress;
    }

    public void setDownloadInProgress(boolean downloadInProgress) {
        this.downloadInProgress = downloadInProgress;
    }

    public int getDownloadProgressPercent() {
        return downloadProgressPercent;
    }

    public void setDownloadProgressPercent(int downloadProgressPercent) {
        this.downloadProgressPercent = downloadProgressPercent;
    }

    public String getLesson_type() {
        return lesson_type;
    }

    public void setLesson_type(String lesson_type) {
        this.lesson_type = lesson_type;
    }

    public String getTrainingidfk() {
        return trainingidfk;
    }

    public void setTrainingidfk(String trainingidfk) {
        this.trainingidfk = trainingidfk;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(int totalDuration) {
        this.totalDuration = totalDuration;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLessonCompleted() {
        return lessonCompleted;
    }

    public int getLastSecond() {
        return lastSecond;
    }

    public void setLastSecond(int lastSecond) {
        this.lastSecond = lastSecond;
    }



    public int getRouteID() {
        return routeID;
    }

    public void setRouteID(int routeID) {
        this.routeID = routeID;
    }

    /**
     * Leaves every field at its default (null, 0 or false), so callers must fill the item through
     * setters.
     */
    public GoalDetailItemModel() {
        super();
    }

    public String getTitle() {
        return title;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    /**
     * These setters write the flags directly; keeping isCurrent false for a completed item is done
     * only where GoalDetailModel builds the items.
     */
    public void setCurrent(boolean current) {
        isCurrent = current;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public boolean isGoalCompleted() {
        return goalCompleted;
    }

    public void setGoalCompleted(boolean goalCompleted) {
        this.goalCompleted = goalCompleted;
    }

    public int isLessonCompleted() {
        return lessonCompleted;
    }

    public void setLessonCompleted(int lessonCompleted) {
        this.lessonCompleted = lessonCompleted;
    }

    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean last) {
        isLast = last;
    }
}

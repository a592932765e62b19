/*
 * Holds one goal's values, all set once by the constructor. Only reminder and completePercent can
 * change afterwards, through their setters, and the screens holding this object see the change.
 */
package com.elnetro.osmitalia.models;

/**
 * A goal (route) of the user as listed by get-user-routes. expirationDateFormat is "dd/MM/yyyy".
 */
public class GoalModel {
    private String id;
    private String goalText;
    private String photoUrl;
    private String description;
    private String type;
    private String duration;
    private String time;
    private String expiration;
    private boolean reminder;
    private int completePercent;
    private int study_time;
    private int weeks;
    private String expirationDateFormat;

    /**
     * Many parameters share the type String or int, so swapping two of them still compiles, and
     * only the order keeps each value in its field.
     */
    public GoalModel(String id, String goalText, String photoUrl, String description, String type, String duration, String time, String expiration, boolean reminder, int completePercent, int study_time, int weeks, String expirationDateFormat) {
        this.id = id;
        this.goalText = goalText;
        this.photoUrl = photoUrl;
        this.description = description;
        this.type = type;
        this.duration = duration;
        this.time = time;
        this.expiration = expiration;
        this.reminder = reminder;
        this.completePercent = completePercent;
        this.study_time = study_time;
        this.weeks = weeks;
        this.expirationDateFormat = expirationDateFormat;
    }

    public String getId() {
        return id;
    }

    public String getGoalText() {
        return goalText;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getExpiration() {
        return expiration;
    }

    public boolean getReminder() {
        return reminder;
    }

    /**
     * Changes this object in place, and any list holding it sees the new value.
     */
    public void setReminder(boolean reminder) {
        this.reminder = reminder;
    }

    public int getCompletePercent() {
        return completePercent;
    }

    /**
     * Changes the stored percent in place, with no range check.
     */
    public void setCompletePercent(int completePercent) {
        this.completePercent = completePercent;
    }

    public int getStudy_time() {
        return study_time;
    }

    public String getExpirationDateFormat() {
        return expirationDateFormat;
    }
}

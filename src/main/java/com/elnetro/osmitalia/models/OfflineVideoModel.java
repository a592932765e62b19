/*
 * Holds offline progress for a video item in one flat record whose fields are all Strings. Four
 * constructors fill different subsets of fields: goal records, route goal records, training
 * objects, and training objects looked up by id. Every field a constructor does not set stays null
 * until a setter fills it. Callers must therefore know which kind of record they hold before
 * reading a field, and must parse values such as seconds themselves.
 */
package com.elnetro.osmitalia.models;

public class OfflineVideoModel {

    private String
            id;
    private String
            link;
    private String
            seconds;
    private String
            completed;
    private String
            date;
    private String
            goalCurrent;
    private String
            goalSeconds;
    private String
            goalCompleted;
    private String
            goalDate;

    private String
            alreadyCompleted;

    private String
            lastSecondInt;

    private String
            routeID;

    private String
            routeObjectID;

    private String
            alreadyCompletedGoal;

    private String
            goalType;

    private String
            lastSecondGoalInt;
    /**
     * Set only by the training-object constructor or its setter.
     */
    private String totalDuration;

    //this is a constructor for goals
    public OfflineVideoModel(String id, String link, String goalSeconds, String goalCompleted, String goalDate, String extra) {
        this.id = id;
        this.link = link;
        this.goalSeconds = goalSeconds;
        this.goalCompleted = goalCompleted;
        this.goalDate = goalDate;
    }

    //constructor for routes goals
    public OfflineVideoModel(String id, String goalSeconds, String goalCompleted, String lastSecondGoalInt, String routeID, String routeObjectID, String alreadyCompletedGoal, String goalType) {
        this.goalSeconds = goalSeconds;
        this.goalCompleted = goalCompleted;
        this.id = id;
        this.goalType = goalType;
        this.routeID = routeID;
        this.routeObjectID = routeObjectID;
        this.alreadyCompletedGoal = alreadyCompletedGoal;
        this.lastSecondGoalInt = lastSecondGoalInt;
    }

    //constructor for training objects
    public OfflineVideoModel(String id, String link, String seconds, String completed, String date, String totalDuration, String isGoal) {
        this.id = id;
        this.link = link;
        this.seconds = seconds;
        this.completed = completed;
        this.date = date;
        this.totalDuration = totalDuration;
    }

    //constructor for training objects by id
    public OfflineVideoModel(String seconds, String completed, String lastSecondInt, String id, String alreadyCompleted) {
        this.seconds = seconds;
        this.id = id;
        this.completed = completed;
        this.alreadyCompleted = alreadyCompleted;
        this.lastSecondInt = lastSecondInt;

    }

    /**
     * No constructor sets goalCurrent; it is filled only through setGoalCurrent.
     */
    public String getGoalCurrent() {
        return goalCurrent;
    }

    public void setGoalCurrent(String goalCurrent) {
        this.goalCurrent = goalCurrent;
    }

    public String getGoalSeconds() {
        return goalSeconds;
    }

    public String getRouteID() {
        return routeID;
    }

    public void setRouteID(String routeID) {
        this.routeID = routeID;
    }

    public String getRouteObjectID() {
        return routeObjectID;
    }

    public void setRouteObjectID(String routeObjectID) {
        this.routeObjectID = routeObjectID;
    }

    public String getAlreadyCompletedGoal() {
        return alreadyCompletedGoal;
    }

    public void setAlreadyCompletedGoal(String alreadyCompletedGoal) {
        this.alreadyCompletedGoal = alreadyCompletedGoal;
    }

    public String getGoalType() {
        return goalType;
    }

    public void setGoalType(String goalType) {
        this.goalType = goalType;
    }

    public String getLastSecondGoalInt() {
        return lastSecondGoalInt;
    }

    public void setLastSecondGoalInt(String lastSecondGoalInt) {
        this.lastSecondGoalInt = lastSecondGoalInt;
    }

    public void setGoalSeconds(String goalSeconds) {
        this.goalSeconds = goalSeconds;
    }

    public String getGoalCompleted() {
        return goalCompleted;
    }

    public void setGoalCompleted(String goalCompleted) {
        this.goalCompleted = goalCompleted;
    }

    public String getGoalDate() {
        return goalDate;
    }

    public void setGoalDate(String goalDate) {
        this.goalDate = goalDate;
    }

    public String getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(String totalDuration) {
        this.totalDuration = totalDuration;
    }

    public String getAlreadyCompleted() {
        return alreadyCompleted;
    }

    public void setAlreadyCompleted(String alreadyCompleted) {
        this.alreadyCompleted = alreadyCompleted;
    }

    public String getLastSecondInt() {
        return lastSecondInt;
    }

    public void setLastSecondInt(String lastSecondInt) {
        this.lastSecondInt = lastSecondInt;
    }

    /**
     * Leaves every field null.
     */
    public OfflineVideoModel() {
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getSeconds() {
        return seconds;
    }

    public void setSeconds(String seconds) {
        this.seconds = seconds;
    }

    public String getCompleted() {
        return completed;
    }

    public void setCompleted(String completed) {
        this.completed = completed;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}

/*
 * Collects the inputs of a goal being created: free text, the chosen goal and company-goal
 * options, study time and deadline both as ints and as display text, a deadline date string and a
 * reminder flag. Each field is set and read on its own through plain accessors, with no validation
 * and no derived values.
 */
package com.elnetro.osmitalia.models;

public class CreateGoalModel {

    private String goalTextString;
    private String goalDeadLineInDate;
    /**
     * Both choice fields start at -1, so until a setter runs they read -1 rather than 0.
     */
    private int goalChoice = -1;
    private int companyGoalChoice = -1;
    /**
     * Study time and deadline start at 0 and the reminder at true, while every String field stays
     * null until its setter is called.
     */
    private int goalStudyTime = 0;
    private boolean goalReminderSwitch = true;
    private int goalDeadline = 0;

    private String goalStudyTimeText;

    private String goalDeadlineText;

    public boolean isGoalReminderSwitch() {
        return goalReminderSwitch;
    }

    public void setGoalReminderSwitch(boolean goalReminderSwitch) {
        this.goalReminderSwitch = goalReminderSwitch;
    }

    public int getGoalStudyTime() {
        return goalStudyTime;
    }

    public void setGoalStudyTime(int goalStudyTime) {
        this.goalStudyTime = goalStudyTime;
    }

    public int getGoalDeadline() {
        return goalDeadline;
    }

    public void setGoalDeadline(int goalDeadline) {
        this.goalDeadline = goalDeadline;
    }

    public String getGoalStudyTimeText() {
        return goalStudyTimeText;
    }

    public void setGoalStudyTimeText(String goalStudyTimeText) {
        this.goalStudyTimeText = goalStudyTimeText;
    }

    public String getGoalDeadlineText() {
        return goalDeadlineText;
    }

    public void setGoalDeadlineText(String goalDeadlineText) {
        this.goalDeadlineText = goalDeadlineText;
    }

    public String getGoalTextString() {
        return goalTextString;
    }

    public void setGoalTextString(String goalTextString) {
        this.goalTextString = goalTextString;
    }

    public int getGoalChoice() {
        return goalChoice;
    }

    public void setGoalChoice(int goalChoice) {
        this.goalChoice = goalChoice;
    }

    public int getCompanyGoalChoice() {
        return companyGoalChoice;
    }

    public void setCompanyGoalChoice(int companyGoalChoice) {
        this.companyGoalChoice = companyGoalChoice;
    }

    /**
     * Kept as a string beside the int goalDeadline, and nothing here converts between the two.
     */
    public String getGoalDeadLineInDate() {
        return goalDeadLineInDate;
    }

    public void setGoalDeadLineInDate(String goalDeadLineInDate) {
        this.goalDeadLineInDate = goalDeadLineInDate;
    }
}

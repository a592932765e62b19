/*
 * Holds the data of one course card. Everything is fixed at construction except progress, the
 * favourite flag and the webinar date, which have setters so a card can be updated in place.
 */
package com.elnetro.osmitalia.models;

/**
 * A course card. user_status is the completion percentage; webinar_date ("dd/MM/yyyy") is null
 * unless the course is a webinar.
 */
public class PopularRowItem {
    private int trainingid;
    private String category;
    private String photo;
    private String title;
    private String duration;
    /**
     * user_status is a double, so a fractional percentage such as 37.5 is kept.
     */
    private double user_status;
    private boolean favourite;
    private String webinar_date;

    /**
     * The constructor takes no webinar date, so webinar_date stays null until setWebinar_date is
     * called.
     */
    public PopularRowItem(int trainingid, String category, String photo, String title, String duration, double user_status, boolean favourite) {
        this.trainingid = trainingid;
        this.category = category;
        this.photo = photo;
        this.title = title;
        this.duration = duration;
        this.user_status = user_status;
        this.favourite = favourite;
    }

    public int getTrainingid() {
        return trainingid;
    }

    public String getCategory() {
        return category;
    }

    public String getPhoto() {
        return photo;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public double getUser_status() {
        return user_status;
    }

    /**
     * The value is replaced, not added to: setting 40 after 25 leaves 40.
     */
    public void setUser_status(double user_status) {
        this.user_status = user_status;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public String getWebinar_date() {
        return webinar_date;
    }

    public void setWebinar_date(String webinar_date) {
        this.webinar_date = webinar_date;
    }
}

/*
 * Read-only event data: with no setters or constructor, its fields stay null unless something
 * writes them directly, as reflective deserialisers do.
 */
package com.elnetro.osmitalia.models;

/**
 * An event of the home slider.
 */
public class SliderEventModel {
    private String title;
    private String date;
    private String place;
    private String photo;

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getPlace() {
        return place;
    }

    public String getPhoto() {
        return photo;
    }
}

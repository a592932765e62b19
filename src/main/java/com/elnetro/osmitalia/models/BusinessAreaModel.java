package com.elnetro.osmitalia.models;

/**
 * An area of the business section.
 */
public class BusinessAreaModel {
    private String title;
    private String photo;

    public String getTitle() {
        return title;
    }

    public String getPhoto() {
        return photo;
    }
}

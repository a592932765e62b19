package com.elnetro.osmitalia.models;

/**
 * A search tag; at most one is selected at a time by SearchFragment.
 */
public class TagModel {
    private String title;
    private boolean selected;

    public TagModel(String title, boolean selected) {
        this.title = title;
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

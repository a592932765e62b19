/*
 * Plain holder for a test's header. Its fields keep Java defaults, 0 for ints and null for
 * Strings, until they are set or filled by deserialisation.
 */
package com.elnetro.osmitalia.models;

/**
 * Header of a test as sent by save-user-test. type is "0" in the goal flow and "1" otherwise.
 */
public class TestModel {
    private int testid;
    private String title;
    private String description;
    private int order;
    private int status;
    private int min_score;
    /**
     * type is a String, so code must compare it with equals against "0" or "1", not with numeric
     * checks.
     */
    private String type;

    public int getTestid() {
        return testid;
    }

    public void setTestid(int testid) {
        this.testid = testid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * status has a getter but no setter, so it only moves off 0 when written directly, as by
     * deserialisation.
     */
    public int getStatus() {
        return status;
    }

    public int getMin_score() {
        return min_score;
    }

    public void setMin_score(int min_score) {
        this.min_score = min_score;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

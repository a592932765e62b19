/*
 * Holds one stored JSON payload as a raw string under a name, with a date string and, optionally,
 * a lesson number and completion value. All are kept as plain Strings, with no parsing or checks.
 */
package com.elnetro.osmitalia.models;

public class OfflineJsonModel {
    private String jsonName;
    private String jsonString;
    private String date;
    private String lessonNumber;
    private String lessonCompleted;


    public OfflineJsonModel(String jsonName, String jsonString, String date, String lessonNumber, String lessonCompleted) {
        this.jsonName = jsonName;
        this.jsonString = jsonString;
        this.date = date;
        this.lessonNumber = lessonNumber;
        this.lessonCompleted = lessonCompleted;
    }

    /**
     * Leaves lessonNumber and lessonCompleted null; set them afterwards if the record needs them.
     */
    public OfflineJsonModel(String jsonName, String jsonString, String date) {
        this.jsonName = jsonName;
        this.jsonString = jsonString;
        this.date = date;
    }

    public String getLessonNumber() {
        return lessonNumber;
    }

    public void setLessonNumber(String lessonNumber) {
        this.lessonNumber = lessonNumber;
    }

    public String getLessonCompleted() {
        return lessonCompleted;
    }

    public void setLessonCompleted(String lessonCompleted) {
        this.lessonCompleted = lessonCompleted;
    }

    /**
     * Leaves every field null, so values must be filled through the setters before use.
     */
    public OfflineJsonModel() {
    }

    public String getJsonName() {
        return jsonName;
    }

    public void setJsonName(String jsonName) {
        this.jsonName = jsonName;
    }

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}

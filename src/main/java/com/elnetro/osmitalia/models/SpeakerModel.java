/*
 * Holds one speaker's image URL, name, surname and URL as plain Strings. Getters and setters are
 * prefixed getm and setm, after the field names.
 */
package com.elnetro.osmitalia.models;

public class SpeakerModel {

    private String mSpeakerUrl;
    private String mSpeakerName;
    private String mSpeakerSurname;
    private String mSpeakerImageUrl;

    /**
     * Takes the image URL first and the speaker URL last. All four are Strings, so a swapped pair
     * compiles and shows up only as wrong data.
     */
    public SpeakerModel(String mSpeakerImageUrl, String mSpeakerName, String mSpeakerSurname, String mSpeakerUrl) {
        this.mSpeakerImageUrl = mSpeakerImageUrl;
        this.mSpeakerName = mSpeakerName;
        this.mSpeakerSurname = mSpeakerSurname;
        this.mSpeakerUrl = mSpeakerUrl;
    }

    public String getmSpeakerImageUrl() {
        return mSpeakerImageUrl;
    }

    public void setmSpeakerImageUrl(String mSpeakerImageUrl) {
        this.mSpeakerImageUrl = mSpeakerImageUrl;
    }

    public String getmSpeakerName() {
        return mSpeakerName;
    }

    public void setmSpeakerName(String mSpeakerName) {
        this.mSpeakerName = mSpeakerName;
    }

    public String getmSpeakerSurname() {
        return mSpeakerSurname;
    }

    public void setmSpeakerSurname(String mSpeakerSurname) {
        this.mSpeakerSurname = mSpeakerSurname;
    }

    public String getmSpeakerUrl() {
        return mSpeakerUrl;
    }

    public void setmSpeakerUrl(String mSpeakerUrl) {
        this.mSpeakerUrl = mSpeakerUrl;
    }
}

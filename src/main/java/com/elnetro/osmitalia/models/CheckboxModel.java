/*
 * Holds one checkbox row's label, checked state and an integer choice ID as a mutable bean, read
 * and changed through plain getters and setters.
 */
package com.elnetro.osmitalia.models;

public class CheckboxModel {
    private String mCheckboxText;
    private boolean mChecked;
    private int choiceID;

    /**
     * Leaves choiceID at the int default 0, so rows built this way cannot be told apart by
     * getChoiceID.
     */
    public CheckboxModel(String mCheckboxText, boolean mChecked) {
        this.mCheckboxText = mCheckboxText;
        this.mChecked = mChecked;
    }

    public CheckboxModel(String mCheckboxText, boolean mChecked, int choiceID) {
        this.mCheckboxText = mCheckboxText;
        this.mChecked = mChecked;
        this.choiceID = choiceID;
    }

    public int getChoiceID() {
        return choiceID;
    }

    public void setChoiceID(int choiceID) {
        this.choiceID = choiceID;
    }

    public String getmCheckboxText() {
        return mCheckboxText;
    }

    public void setmCheckboxText(String text) {
        this.mCheckboxText = text;
    }

    public boolean ismChecked() {
        return mChecked;
    }

    public void setmChecked(boolean checked) {
        this.mChecked = checked;
    }

}

/*
 * Holds one stored test as four Strings: its id, the test object, the answers array and the goal
 * value, all kept unparsed.
 */
package com.elnetro.osmitalia.models;

public class OfflineTestModel {

    private String testID;
    private String testObject;
    private String testAnswersArray;
    private String isGoal;

    /**
     * This is the only constructor, so every instance gets all four values at creation. Because
     * all are Strings, swapped arguments compile without error.
     */
    public OfflineTestModel(String testID, String testObject, String testAnswersArray, String isGoal) {
        this.testID = testID;
        this.testObject = testObject;
        this.testAnswersArray = testAnswersArray;
        this.isGoal = isGoal;
    }

    public String getIsGoal() {
        return isGoal;
    }

    public void setIsGoal(String isGoal) {
        this.isGoal = isGoal;
    }

    public String getTestID() {
        return testID;
    }

    public void setTestID(String testID) {
        this.testID = testID;
    }

    public String getTestObject() {
        return testObject;
    }

    public void setTestObject(String testObject) {
        this.testObject = testObject;
    }

    public String getTestAnswersArray() {
        return testAnswersArray;
    }

    public void setTestAnswersArray(String testAnswersArray) {
        this.testAnswersArray = testAnswersArray;
    }

}

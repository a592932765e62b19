/*
 * Holds one test answer: its id, an int correct value, the domandaidfk value, its position, and
 * its text.
 */
package com.elnetro.osmitalia.models;

public class TestAnswerModel {
    private int answerID;
    private int correct;
    private int domandaidfk;
    private int position;
    private String text;

    /**
     * Leaves all four ints at 0 and text null, so an answer built this way has id 0 until
     * setAnswerID runs.
     */
    public TestAnswerModel(){}

    /**
     * All four int arguments come before the text, in the order id, correct, domandaidfk,
     * position. Because they share one type, swapped values still compile.
     */
    public TestAnswerModel(int answerID,int correct,int domandaidfk,int position,String  text){
        this.answerID=answerID;
        this.correct=correct;
        this.domandaidfk=domandaidfk;
        this.position=position;
        this.text=text;
    }

    public int getAnswerID() {
        return answerID;
    }

    public void setAnswerID(int answerID) {
        this.answerID = answerID;
    }

    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public int getDomandaidfk() {
        return domandaidfk;
    }

    public void setDomandaidfk(int domandaidfk) {
        this.domandaidfk = domandaidfk;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}

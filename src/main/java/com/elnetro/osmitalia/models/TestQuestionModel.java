/*
 * Holds one question and its answers. The answers come from JSON through setAnswers, and the
 * user's pick is tracked by its position in the answer list.
 */
package com.elnetro.osmitalia.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One test question with its answers. userChoicePosition is -1 while unanswered and -2 once
 * marked as skipped at submit.
 */
public class TestQuestionModel {
    private int questionID;
    private int testidfk;
    private String title;
    private String description;
    private int order;
    private int type;
    private int min_score;
    /**
     * Starting at -1 lets code tell an unanswered question from one whose first answer, at
     * position 0, was picked.
     */
    private int userChoicePosition = -1;
    private int answerID;
    /**
     * Starts as an empty list, so getmAnswersList returns a non-null list before any answers are
     * attached.
     */
    private ArrayList<TestAnswerModel> mAnswersList = new ArrayList<>();

    public void setQuestionID(int questionID) {
        this.questionID = questionID;
    }

    public void setTestidfk(int testidfk) {
        this.testidfk = testidfk;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMin_score(int min_score) {
        this.min_score = min_score;
    }

    public int getUserChoicePosition() {
        return userChoicePosition;
    }

    public void setUserChoicePosition(int userChoicePosition) {
        this.userChoicePosition = userChoicePosition;
    }

    public int getAnswerID() {
        return answerID;
    }

    public void setAnswerID(int answerID) {
        this.answerID = answerID;
    }

    /**
     * Returns the live list, so changes a caller makes to it show up in this question.
     */
    public ArrayList<TestAnswerModel> getmAnswersList() {
        return mAnswersList;
    }

    public void setmAnswersList(ArrayList<TestAnswerModel> mAnswersList) {
        this.mAnswersList = mAnswersList;
    }

    /**
     * Builds the answers from the "risposte" array of get-test, in array order.
     */
    public ArrayList<TestAnswerModel> setAnswers(JSONArray risposte) throws JSONException {
        // Builds a new list and returns it without touching mAnswersList, so a caller must pass
        // the result to setmAnswersList to attach the answers. An empty array gives an empty list.
        ArrayList<TestAnswerModel> answers = new ArrayList<>();
        for (int i = 0; i < risposte.length(); i++) {
            JSONObject risposta = risposte.getJSONObject(i);
            // getInt and getString throw JSONException when a key is missing or of the wrong type;
            // that ends the loop and discards the answers built so far.
            answers.add(new TestAnswerModel(risposta.getInt("rispostaid"), risposta.getInt("esatta"),
                    risposta.getInt("domandaidfk"), risposta.getInt("ordine"), risposta.getString("testo")));
        }
        return answers;
    }
}

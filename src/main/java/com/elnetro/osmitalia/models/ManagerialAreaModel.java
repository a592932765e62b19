/*
 * Holds one area entry (title, category id, photo, area text, center and showAll flags) and the
 * trainings listed under it. setTrainingData turns a JSON "trainings" array into PopularRowItem
 * objects. It either appends them to trainingsList or overwrites existing entries that have the
 * same trainingid. That list is the shared state: the parser, getter and setter all work on the
 * same object, so anyone holding it sees later changes.
 */
package com.elnetro.osmitalia.models;

import com.elnetro.osmitalia.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerialAreaModel {

    String title;
    String categoryId;
    String photo;
    String area;
    boolean center, showAll;
    /**
     * Starts empty so the parser can append at once. It must not be set to null, because only
     * JSONException is caught and add or size on null would throw.
     */
    List<PopularRowItem> trainingsList = new ArrayList<PopularRowItem>();

    public ManagerialAreaModel() {
    }

    public ManagerialAreaModel(String title, String categoryId, String photo, String area) {
        this.title = title;
        this.categoryId = categoryId;
        this.photo = photo;
        this.area = area;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later setTrainingData calls change that list.
     */
    public ManagerialAreaModel(String title, String categoryId, String photo, String area, List<PopularRowItem> trainings) {
        this.title = title;
        this.categoryId = categoryId;
        this.photo = photo;
        this.area = area;
        this.trainingsList = trainings;
    }

    /**
     * With remove false each parsed training is appended, so parsing the same JSON twice doubles
     * the entries. With remove true nothing is added: an existing entry with the same trainingid
     * is replaced, and an id with no match is dropped. For example, ids [3, 7] plus incoming 7 and
     * 9 stay [3, 7], holding a new 7. A missing "trainings" key returns the list unchanged.
     */
    public List<PopularRowItem> setTrainingData(JSONObject jsonObject, boolean remove) {

        try {
            if (jsonObject.has("trainings")) {
                JSONArray trainings = jsonObject.getJSONArray("trainings");

                int length = trainings.length();
                for (int i = 0; i < length; i++) {
                    JSONObject trainingObject = trainings.getJSONObject(i);
                    // photo, trainingid and title are required. A missing or mistyped one throws
                    // JSONException, which ends the loop; items parsed before it stay in the list,
                    // and that list is still returned.
                    String photo = trainingObject.getString("photo");
                    int id = trainingObject.getInt("trainingid");
                    String trainingName = trainingObject.getString("title");

                    String duration;

                    // Optional keys fall back to defaults: empty category and duration, user
                    // status 0.0, favorite false and webinar date null.
                    String category = "";

                    if (trainingObject.has("category")) {
                        category = trainingObject.getString("category");
                    }


                    if (trainingObject.has("duration")) {
                        duration = trainingObject.getString("duration");
                    } else {
                        duration = "";
                    }


                    //if category is empty, the duration section is populated with the expiration
                    if (Util.isEmpty(category) && trainingObject.has("expiration")) {
                        // This overrides a duration already read above: with no category, a
                        // duration and an expiration, the item carries the expiration.
                        duration = trainingObject.getString("expiration");
                    }

                    double userStatus = 0.0;
                    boolean favorite = false;

                    if (trainingObject.has("user_status")) {
                        userStatus = trainingObject.getDouble("user_status");
                    }

                    if (trainingObject.has("favorite")) {
                        favorite = trainingObject.getBoolean("favorite");
                    }

                    String webinar_date = null;

                    //if it is a webinar
                    if (trainingObject.has("webinar_date")) {
                        webinar_date = trainingObject.getString("webinar_date");
                    }

                    PopularRowItem trainingData = new PopularRowItem(id, category, photo, trainingName, duration, userStatus, favorite);
                    trainingData.setWebinar_date(webinar_date);

                    if (!remove) {
                        trainingsList.add(trainingData);

                    } else {
                        int listSize = trainingsList.size();

                        // The scan does not stop at the first match, so if several entries share
                        // the id, each of those slots receives the same new PopularRowItem object.
                        for (int j = 0; j < listSize; j++) {
                            if (trainingsList.get(j).getTrainingid() == id) {

                                //updating the webinar date if there was a change
                                if (webinar_date != null) {
                                    trainingData.setWebinar_date(webinar_date);
                                }

                                //replace the matching entry with the new data
                                trainingsList.set(j, trainingData);
                            }
                        }
                    }


                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return trainingsList;
    }

    public boolean isCenter() {
        return center;
    }

    public void setCenter(boolean center) {
        this.center = center;
    }

    public boolean isShowAll() {
        return showAll;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    public List<PopularRowItem> getTrainingsList() {
        return trainingsList;
    }

    public void setTrainingsList(List<PopularRowItem> trainingsList) {
        this.trainingsList = trainingsList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }
}

/*
 * Turns a JSON array of route items into a list of GoalDetailItemModel, choosing which keys to
 * read from each entry's "type": "Corso", "Esercizio" or "Test". Parsing reads the user ID,
 * database and connectivity through the stored Context, so setGoalInsideItems needs an instance
 * built with the Context constructor. It also writes shared static state in Constants: the
 * position of the goal that holds the current item and, for exercises while online, the list of
 * locally recorded keys. The other members are plain accessors for a goal's title, duration,
 * position, flags and items.
 */
package com.elnetro.osmitalia.models;

import android.content.Context;

import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.utils.Constants;
import com.elnetro.osmitalia.utils.DatabaseHelper;
import com.elnetro.osmitalia.utils.Preferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoalDetailModel {

    private String goalTitle;
    private String goalDuration;
    private int goalPosition;
    private boolean goalCompleted;
    private boolean goalOpen;
    /**
     * Starts empty so setGoalInsideItems can append at once; the seven-argument constructor and
     * setGoalItems replace it with the caller's list.
     */
    List<GoalDetailItemModel> goalItems = new ArrayList<>();
    private int goalID;

    /**
     * transient keeps the database helper out of Java serialization; it is assigned only inside
     * setGoalInsideItems.
     */
    private transient DatabaseHelper myDb;
    private String userIDString;
    /**
     * Null on instances made with the seven-argument constructor; only the Context constructor
     * sets it.
     */
    Context context;

    public GoalDetailModel(int goalID, String goalTitle, String goalDuration, int goalPosition, boolean goalCompleted, boolean goalOpen, List<GoalDetailItemModel> goalItems) {
        this.goalTitle = goalTitle;
        this.goalDuration = goalDuration;
        this.goalPosition = goalPosition;
        this.goalCompleted = goalCompleted;
        this.goalOpen = goalOpen;
        this.goalItems = goalItems;
        this.goalID = goalID;
    }

    public GoalDetailModel(Context context) {
        this.context = context;
    }


    /**
     * Appends one item per recognised entry to goalItems and returns that same list, which is
     * never cleared here, so a second call on the same instance adds the entries again.
     * goalCompleted is copied onto every item, goalWhereThereIsCurrentPosition is stored globally
     * when an entry is current, and routeId is the route a stored record must match before it can
     * override completion. On a JSONException, such as a missing key, the stack trace is printed
     * and the items parsed so far are returned.
     */
    public List<GoalDetailItemModel> setGoalInsideItems(JSONArray goalItemsArray, boolean goalCompleted, int goalWhereThereIsCurrentPosition, int routeId){
        try {
            userIDString = String.valueOf(Preferences.getUserID(context));
            myDb = DatabaseHelper.getInstance(context);
            for (int j = 0, size = goalItemsArray.length(); j < size; j++) {
                JSONObject itemObject = goalItemsArray.getJSONObject(j);
                String type = itemObject.getString("type");
                // Every entry must carry "type" and "filename", even one whose type matches no
                // branch and is skipped.
                String filename = itemObject.getString("filename");
                boolean isLast;
                // isLast depends on array index, not type: in a three-entry array only j == 2 gets
                // true, and if that entry has an unknown type no item is marked last.
                if(j == goalItemsArray.length()-1){
                    isLast = true;
                } else {
                    isLast = false;
                }
                if(type.equals("Corso")) {
                    // lessonid is read as a string and parsed later, so it must be numeric or
                    // Integer.valueOf and parseInt throw NumberFormatException, which the
                    // JSONException handler does not catch.
                    String id = itemObject.getString("lessonid");
                    String title = itemObject.getString("name");
                    String duration = itemObject.getString("duration_string");
                    int totalDuration = itemObject.getInt("duration");
                    String trainingidfk = itemObject.getString("trainingidfk");
                    String ispublic = itemObject.getString("is_public");
                    String url = itemObject.getString("url");
                    int lessonCompleted = itemObject.getInt("complete");
                    int lastSecond = itemObject.getInt("seconds");
                    int currentInt = itemObject.getInt("current");
                    int routeObjectId = itemObject.getInt("routeobjectid");
                    String lesson_type = itemObject.getString("lesson_type");
                    boolean downloadInProgress = false;
                    // Marks the lesson as downloading only if its id is in the shared downloading
                    // list at the moment of parsing.
                    if (Constants.currentlyDownloadingList.contains(Integer.valueOf(id))) {
                        downloadInProgress = true;
                    }

                    if (itemObject.has("duration_string")){
                        duration = itemObject.getString("duration_string");
                    }

                    // A current flag of 1 records this goal's position globally; a lesson with
                    // complete == 1 is then put back to not current, though the global position
                    // stays written.
                    boolean isCurrent = false;
                    if(currentInt == 1){
                        Constants.goalWhereThereIsCurrentPosition = goalWhereThereIsCurrentPosition;
                        isCurrent = true;
                    }

                    if(lessonCompleted == 1){
                        isCurrent = false;
                    }

                    // Offline only: when the lesson's key is in the offline list and a stored
                    // record exists whose route ID equals routeId, its goal-completed string
                    // replaces the server value, "1" giving 1 and anything else 0. This runs after
                    // isCurrent was decided, so an override leaves isCurrent unchanged, and
                    // records for other routes change nothing.
                    if (!OSMItaliaApplication.isOnline(context)) {
                    if(Constants.offlineVideoList.contains(lesson_type+id+filename+userIDString)){
                       OfflineVideoModel createdVideoItem = myDb.getVideoFromId(lesson_type+routeObjectId+filename+userIDString, userIDString, true);
                       if(createdVideoItem != null) {
                           if (Integer.parseInt(createdVideoItem.getRouteID()) == routeId) {
                               if (createdVideoItem.getGoalCompleted().equals("1")) {
                                   lessonCompleted = 1;
                               } else {
                                   lessonCompleted = 0;
                               }
                           }
                       }
                    }
                    }

                    goalItems.add(new GoalDetailItemModel(filename,Integer.parseInt(id), title, duration, type, goalCompleted, lessonCompleted, isLast, isCurrent, url, lastSecond,  routeObjectId, totalDuration, trainingidfk, lesson_type, downloadInProgress,0));
                } else if(type.equals("Esercizio")) {
                    // Exercises are identified by idfk, which becomes the item id, and their HTML
                    // body is carried in text.
                    int idfk = itemObject.getInt("idfk");
                    int routeObjectId = itemObject.getInt("routeobjectid");
                    String title = itemObject.getString("name");
                    int complete = itemObject.getInt("complete");
                    String contentHTML = itemObject.getString("text");
                    int current = itemObject.getInt("current");
                    String lesson_type = itemObject.getString("lesson_type");

                    boolean isCurrent = false;
                    if(current == 1){
                        Constants.goalWhereThereIsCurrentPosition = goalWhereThereIsCurrentPosition;
                        isCurrent = true;
                    }

                    if(complete == 1){
                        isCurrent = false;
                    }

                    // Online, the exercise gets a database record under lesson_type + idfk +
                    // filename + user ID if none exists, seeded with the server's complete value;
                    // for type "E", idfk 7, file "a.pdf" and user 3 the key is "E7a.pdf3". The key
                    // joins the offline list only when the insert reports success and it is not
                    // already listed.
                    if (OSMItaliaApplication.isOnline(context)) {
                    OfflineVideoModel createdVideoItem = myDb.getVideoFromId(lesson_type+idfk+filename+userIDString, userIDString, true);
                    if(createdVideoItem == null){
                        boolean isCreated = myDb.insertOfflineVideos(lesson_type+idfk+filename+userIDString, "", "0", String.valueOf(complete), new Date().toString(), userIDString, "0", true);
                        if(isCreated){
                            if(!Constants.offlineVideoList.contains(lesson_type+idfk+filename+userIDString)) {
                                Constants.offlineVideoList.add(lesson_type+idfk + filename+userIDString);
                            }
                        }
                    }
                    } else {
                        if (Constants.offlineVideoList.contains(lesson_type+idfk+filename+userIDString)) {
                            OfflineVideoModel createdVideoItem = myDb.getVideoFromId(lesson_type+routeObjectId+filename+userIDString, userIDString, true);
                            if (createdVideoItem != null) {
                                if (Integer.parseInt(createdVideoItem.getRouteID()) == routeId) {
                                    if (createdVideoItem.getGoalCompleted().equals("1")) {
                                        complete = 1;
                                    } else {
                                        complete = 0;
                                    }
                                }
                            }
                        }
                    }

                    goalItems.add(new GoalDetailItemModel(filename,title, type, goalCompleted, isLast, isCurrent, idfk, complete, routeObjectId, contentHTML, false, 0, lesson_type));

                } else if(type.equals("Test")) {
                    // Tests read no text and get no offline override; their download flag checks
                    // idfk, autoboxed to Integer, against the shared downloading list.
                    int idfk = itemObject.getInt("idfk");
                    int routeObjectId = itemObject.getInt("routeobjectid");
                    int lessonCompleted = itemObject.getInt("complete");
                    String title = itemObject.getString("name");
                    int current = itemObject.getInt("current");
                    String lesson_type = itemObject.getString("lesson_type");

                    boolean isCurrent = false;
                    if(current == 1){
                        Constants.goalWhereThereIsCurrentPosition = goalWhereThereIsCurrentPosition;
                        isCurrent = true;
                    }
                    boolean downloadInProgress = false;
                    if (Constants.currentlyDownloadingList.contains(idfk)) {
                        downloadInProgress = true;
                    }


                    if(lessonCompleted == 1){
                        isCurrent = false;
                    }

                    // Passes an empty string as text, so test items never carry null text.
                    goalItems.add(new GoalDetailItemModel(filename,title, type, goalCompleted, isLast, isCurrent, idfk, lessonCompleted, routeObjectId, "", downloadInProgress, 0, lesson_type));
                }
            }
            return goalItems;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return goalItems;
    }


    public int getGoalID() {
        return goalID;
    }

    public void setGoalID(int goalID) {
        this.goalID = goalID;
    }

    public List<GoalDetailItemModel> getGoalItems() {
        return goalItems;
    }

    public void setGoalItems(List<GoalDetailItemModel> goalItems) {
        this.goalItems = goalItems;
    }

    public String getGoalTitle() {
        return goalTitle;
    }

    public void setGoalTitle(String goalTitle) {
        this.goalTitle = goalTitle;
    }

    public String getGoalDuration() {
        return goalDuration;
    }

    public void setGoalDuration(String goalDuration) {
        this.goalDuration = goalDuration;
    }

    public int getGoalPosition() {
        return goalPosition;
    }

    public void setGoalPosition(int goalPosition) {
        this.goalPosition = goalPosition;
    }

    public boolean isGoalCompleted() {
        return goalCompleted;
    }

    public void setGoalCompleted(boolean goalCompleted) {
        this.goalCompleted = goalCompleted;
    }

    public boolean isGoalOpen() {
        return goalOpen;
    }

    public void setGoalOpen(boolean goalOpen) {
        this.goalOpen = goalOpen;
    }
}

package com.elnetro.osmitalia.models;

import android.content.Context;
import android.text.format.DateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * A push notification as listed by get-notifications. A training id above 0 ties it to a course.
 */
public class Notification {
    private Context context;
    private int notificationId;
    private String notificationTitle;
    private String notificationContent;
    private String notificationDate;
    private int notificationTrainingID;

    public Notification(Context context) {
        this.context = context;
    }

    /**
     * Builds one Notification per item of the "notifications" array, in array order. The date
     * is shown in the device's date and time format; one that does not parse is shown as sent.
     */
    public ArrayList<Notification> setData(JSONArray notificationsArray) throws JSONException {
        ArrayList<Notification> list = new ArrayList<>();
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ITALIAN);
        for (int i = 0; i < notificationsArray.length(); i++) {
            JSONObject object = notificationsArray.getJSONObject(i);
            Notification notification = new Notification(context);
            notification.notificationId = object.getInt("id");
            notification.notificationTitle = object.getString("title");
            notification.notificationContent = object.getString("content");
            notification.notificationTrainingID = object.optInt("trainingIdFk");
            String date = object.optString("date");
            try {
                Date parsed = input.parse(date);
                date = DateFormat.getDateFormat(context).format(parsed) + " " + DateFormat.getTimeFormat(context).format(parsed);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            notification.notificationDate = date;
            list.add(notification);
        }
        return list;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public String getNotificationContent() {
        return notificationContent;
    }

    public String getNotificationDate() {
        return notificationDate;
    }

    public int getNotificationTrainingID() {
        return notificationTrainingID;
    }
}

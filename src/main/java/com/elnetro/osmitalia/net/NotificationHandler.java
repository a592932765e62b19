/*
 * Turns OneSignal push events into navigation. notificationOpened reads "pagina" or "trainingIdFk"
 * from the push's additional data and passes it to startActivityFromPush. That method either calls
 * into the MainActivity stored by setActivity or, when none is stored, starts MainActivity with
 * intent extras through the constructor's context. remoteNotificationReceived asks a stored
 * activity to check notifications, or else sets a Preferences flag, and then lets the notification
 * show.
 */
package com.elnetro.osmitalia.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.utils.Preferences;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHandler implements OneSignal.OSNotificationOpenedHandler, OneSignal.OSRemoteNotificationReceivedHandler {

    private static final String TAG = NotificationHandler.class.getSimpleName();

    /**
     * Static, so the instance OneSignal makes for received pushes (the manifest's
     * NotificationServiceExtension entry) sees the live activity too.
     */
    private static Activity activity;
    /**
     * Used to build and start every MainActivity intent; only the one-argument constructor sets
     * it.
     */
    private Context context;

    public NotificationHandler(Context context)
    {
        this.context = context;
    }

    public NotificationHandler() {
    }

    public void setActivity(Activity activity) {
        // Writes the static field, so the value is shared by all instances; passing null sends
        // later pushes down the intent-launching and preference paths.
        NotificationHandler.activity = activity;
    }

    /**
     * A non-null pagina takes priority over trainingId, and -1 means "no course". For example,
     * ("obiettivi", 7) opens the goals screen and ignores the 7.
     */
    public void startActivityFromPush(String pagina, int trainingId)
    {
        // The text "null" counts as no page, so such a push is routed by trainingId instead.
        if(pagina != null && !pagina.equals("null"))
        {
            switch(pagina.toLowerCase())
            {
                case "obiettivi":
                {
                    if(activity == null)
                    {
                        // With no stored activity the app starts in a fresh task. NEW_TASK is
                        // needed to start an activity from a non-activity context, CLEAR_TASK
                        // drops any old stack, and result=1 marks the goals case (the course case
                        // uses 2).
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("result", 1);
                        context.startActivity(intent);
                    }
                    else
                    {
                        MainActivity myActivity = (MainActivity)activity;
                        myActivity.setObiettivi();
                    }

                }
                break;

                // Unknown page names just bring MainActivity forward with no extras, reusing the
                // existing instance instead of clearing the task.
                default: {
                    Intent intent = new Intent(context, MainActivity.class);

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                }
            }
        }
        else
        {
            //corso
            if(trainingId != -1)
            {
                // Same split as the goals case: a stored activity opens the course directly,
                // otherwise MainActivity starts fresh with result=2 and the id under
                // "trainingIDFK", whose case differs from the push key "trainingIdFk".
                if(activity == null)
                {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("result", 2);
                    intent.putExtra("trainingIDFK", trainingId);
                    context.startActivity(intent);
                }
                else
                {
                    MainActivity myActivity = (MainActivity)activity;
                    myActivity.openCourseFromNotification(trainingId);
                }
            }
            else
            {
                Intent intent = new Intent(context, MainActivity.class);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(intent);
            }

        }
    }

    private void startMainActivity()
    {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * "pagina" wins when both keys exist, and data with neither key opens nothing. For example,
     * {"trainingIdFk": 12} calls startActivityFromPush(null, 12), while {"trainingIdFk": "abc"}
     * makes getInt throw and falls back to a plain launch.
     */
    @Override public void notificationOpened(OSNotificationOpenedResult result) {

        JSONObject data = result.getNotification().getAdditionalData();

        if (data != null) {
            try {
                if(data.has("pagina"))
                {
                    startActivityFromPush(data.getString("pagina"), -1);
                }
                else if(data.has("trainingIdFk"))
                {
                    startActivityFromPush(null, data.getInt("trainingIdFk"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                startActivityFromPush(null, -1);
            }
        }
        else
        {
            startActivityFromPush(null, -1);
        }
    }

    @Override
    public void remoteNotificationReceived(Context context,
                                           OSNotificationReceivedEvent notificationReceivedEvent) {
        // A live activity refreshes at once; otherwise the flag is kept in Preferences so the new
        // push can be noticed later.
        if(activity != null)
        {
            MainActivity myActivity = (MainActivity)activity;
            myActivity.checkNotifications();
        }
        else
            Preferences.setNewPush(context, true);
        // Completing with the received notification lets OneSignal go on and display it.
        notificationReceivedEvent.complete(notificationReceivedEvent.getNotification());
    }
}

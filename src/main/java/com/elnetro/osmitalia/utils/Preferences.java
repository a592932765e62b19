/*
 * Keeps app settings in one private SharedPreferences file and reads the OneSignal device id. The
 * user is stored as a single JSON string. Each user getter goes through getUser, which parses that
 * string again on every call, so a getter always reflects the latest setUserData and nothing is
 * cached in memory. The course, push and tutorial values are plain keys, each with its own
 * default. getUserNotificationId reads OneSignal's device state and not the preferences file.
 */
package com.elnetro.osmitalia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnetro.osmitalia.models.User;
import com.google.gson.Gson;
import com.onesignal.OSDeviceState;
import com.onesignal.OneSignal;

/**
 * App settings. The user is kept as Gson JSON, as setUserData received it; the user getters read
 * it back, and with no user stored they answer as for an empty User (id 0, not allowed).
 */
public class Preferences {

    /**
     * Every key lives in the same file. Renaming a constant orphans any value already saved under
     * the old name.
     */
    private static final String PREFS_NAME = "OSMItaliaPrefs";
    private static final String USER_DATA = "userData";
    private static final String LAST_ID_COURSE = "lastIDCourse";
    private static final String NEW_PUSH = "newPush";
    private static final String LAST_READ_PUSH = "lastReadPush";
    private static final String TUTORIAL_SHOWN = "tutorialShown";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * With no JSON stored, a fresh User takes its place, so callers never get a null User from
     * this path.
     */
    private static User getUser(Context context) {
        String json = getUserData(context);
        return json == null ? new User() : new Gson().fromJson(json, User.class);
    }

    public static void setUserData(Context context, User user) {
        // apply updates the in-memory map at once and writes to disk later, so a getter called
        // right after already sees this user.
        getPrefs(context).edit().putString(USER_DATA, new Gson().toJson(user)).apply();
    }

    public static String getUserData(Context context) {
        // The null default is exactly what getUser tests to tell "no user" apart from a stored
        // one.
        return getPrefs(context).getString(USER_DATA, null);
    }

    public static int getUserID(Context context) {
        return getUser(context).getUserID();
    }

    public static String getUserName(Context context) {
        return getUser(context).getName();
    }

    public static String getUserEmail(Context context) {
        return getUser(context).getEmail();
    }

    public static boolean isUserAllowed(Context context) {
        return getUser(context).isAllowUser();
    }

    public static boolean isUserUsingFreeTrial(Context context) {
        return getUser(context).isUsingFreeTrial();
    }

    public static int getUserBusiness(Context context) {
        return getUser(context).getBusiness();
    }

    public static String getSubMessage(Context context) {
        return getUser(context).getSubscriptionRemainingDaysMessage();
    }

    /**
     * The pass or trial expiry, "yyyy-MM-dd", or null when none is known.
     */
    public static String getExpirationDate(Context context) {
        String date = getUser(context).getExpiredDate();
        // Util.isEmpty treats null, empty and the literal text "null" alike, so callers need only
        // test for null.
        return Util.isEmpty(date) ? null : date;
    }

    public static int getUserWebinarAccess(Context context) {
        return getUser(context).getShowWebinar();
    }

    public static int getLastIDCourse(Context context) {
        // Returns -1 until setLastIDCourse has been called at least once.
        return getPrefs(context).getInt(LAST_ID_COURSE, -1);
    }

    public static void setLastIDCourse(Context context, int idCourse) {
        getPrefs(context).edit().putInt(LAST_ID_COURSE, idCourse).apply();
    }

    public static void setNewPush(Context context, boolean newPush) {
        getPrefs(context).edit().putBoolean(NEW_PUSH, newPush).apply();
    }

    public static void setLastReadPush(Context context, int notificationId) {
        getPrefs(context).edit().putInt(LAST_READ_PUSH, notificationId).apply();
    }

    public static boolean isNewPush(Context context) {
        // False until setNewPush stores true.
        return getPrefs(context).getBoolean(NEW_PUSH, false);
    }

    public static int getLastReadPush(Context context) {
        // Returns 0 until a notification id has been stored.
        return getPrefs(context).getInt(LAST_READ_PUSH, 0);
    }

    public static boolean isTutorialShown(Context context) {
        // Stays false until setTutorialShown(context, true) is called.
        return getPrefs(context).getBoolean(TUTORIAL_SHOWN, false);
    }

    public static void setTutorialShown(Context context, boolean shown) {
        getPrefs(context).edit().putBoolean(TUTORIAL_SHOWN, shown).apply();
    }

    /**
     * The OneSignal push subscription id of this device, or null while OneSignal is not started
     * or has not registered the device yet.
     */
    public static String getUserNotificationId() {
        OSDeviceState deviceState = OneSignal.getDeviceState();
        return deviceState == null ? null : deviceState.getUserId();
    }
}

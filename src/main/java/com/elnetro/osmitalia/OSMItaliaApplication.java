/*
 * Sets up process-wide state when the app starts: it stores a static instance, builds the
 * notification handler, registers two notification channels, swaps the default sans-serif typeface
 * and configures OneSignal push. onCreate runs these steps in order, and the handler must exist
 * before it is passed to OneSignal. Process lifecycle callbacks keep Constants.appBackground
 * current and log an app close when no service is running. Static helpers check connectivity and
 * cancel Volley requests tagged with a given context.
 */
package com.elnetro.osmitalia;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.volley.RequestQueue;
import com.elnetro.osmitalia.net.NotificationHandler;
import com.elnetro.osmitalia.net.RequestHandler;
import com.elnetro.osmitalia.utils.Constants;
import com.elnetro.osmitalia.utils.LogHelper;
import com.onesignal.OneSignal;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class OSMItaliaApplication extends Application implements LifecycleObserver {

    public static final String CHANNEL_DOWNLOAD = "channel_download";
    public static final String CHANNEL_NOTIFICATION = "Canale_AudioPlayer";
    public static final int NOTIFICATION_DETAIL_CODE = 12;
    public static final int UPDATE_ID = 11;
    /**
     * Assigned in onCreate so other components can reach the running application statically.
     */
    private static OSMItaliaApplication instance;
    NotificationHandler notificationHandler;
    private NotificationManager notificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Built before the OneSignal calls below, because the same object is registered there as
        // the notification-opened handler.
        notificationHandler = new NotificationHandler(getApplicationContext());

        createNotificationChannels();

        overrideFont(getApplicationContext(), "sSystemFontMap", "font/montserrat_medium.ttf");

        // Registering with ProcessLifecycleOwner makes the ON_START and ON_STOP methods below fire
        // for the whole process, not for a single activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // OneSignal Initialization
        OneSignal.initWithContext(this);
        OneSignal.unsubscribeWhenNotificationsAreDisabled(true);
        OneSignal.setNotificationOpenedHandler(notificationHandler);
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Returns false for a null context or a missing ConnectivityManager. On Android Q and later it
     * returns true only when the active network has a cellular, Wi-Fi or Ethernet transport. On
     * older versions it relies on NetworkInfo.isConnected.
     */
    public static boolean isOnline(Context context) {

        // Empty context check
        if(context == null)
            return false;

        // Getting connectivity manager
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // If connectivity manager is not null
        if (cm != null) {
            // With no active network, the capabilities are null, so the method falls through to
            // false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                // Getting network connection capabilities
                NetworkCapabilities activeNetwork = cm.getNetworkCapabilities(cm.getActiveNetwork());

                // If activeNetwork is not null
                if (activeNetwork != null) {

                    // Checking for network access across different transports
                    if (activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    } else if (activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else return activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                }
            } else {
                // Any exception from the legacy API is swallowed, which makes the method report
                // offline.
                try {
                    // Getting active network info
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                    // If active network is not null and is connected
                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        return true;
                    }
                } catch (Exception e) {
                }
            }
        }

        return false;
    }

    public NotificationHandler getNotificationHandler() {
        return notificationHandler;
    }

    // Replaces the system "sans-serif" font map entry via reflection
    private void overrideFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets) {
        final Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);

        // The new map replaces the whole value of the static field, so after the swap it holds
        // only the sans-serif entry.
        final Map<String, Typeface> newMap = new HashMap<>();
        newMap.put("sans-serif", customFontTypeface);
        try {
            final Field staticField = Typeface.class
                    .getDeclaredField(defaultFontNameToOverride);

            // The field is private and static, so access must be forced and the target object
            // passed to set is null. If the field is missing or access is refused, the exception
            // is caught and the default fonts stay in place.
            staticField.setAccessible(true);
            staticField.set(null, newMap);
        } catch (Exception e) {
            // can not override it
        }
    }

    public static OSMItaliaApplication getInstance() {
        if (instance == null) {
            instance = new OSMItaliaApplication();
        }
        return instance;
    }

    private void createNotificationChannels() {
        // Notification channels exist only from API 26, so older devices skip this step entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String description1 = getString(R.string.channel_description1);
            String name1 = getString(R.string.channel_name1);

            NotificationChannel channelDownload =
                    new NotificationChannel(CHANNEL_DOWNLOAD, name1, NotificationManager.IMPORTANCE_LOW);
            channelDownload.setDescription(description1);

            String description2 = getString(R.string.channel_description2);
            String name2 = getString(R.string.channel_name2);

            NotificationChannel notificationChannel =
                    new NotificationChannel(CHANNEL_NOTIFICATION, name2, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription(description2);


            // The manager is kept in a field, and the channels are created only if the system
            // service is available.
            notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {

                notificationManager.createNotificationChannel(notificationChannel);
                notificationManager.createNotificationChannel(channelDownload);
            }
        }
    }

    public static void cancelAllRequests(Context context) {
        // cancelAll(context) cancels only the queued requests whose tag is this same context
        // object. If the queue is null, nothing is cancelled.
        RequestQueue queue = RequestHandler.getInstance(context).getRequestQueue(context);
        if (queue != null) {
                queue.cancelAll(context);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        // The close log is sent only when Constants.isServiceRunning is false, so a running
        // service suppresses it.
        if(!Constants.isServiceRunning)
            LogHelper.sendLogCloseApp(this);
        Constants.appBackground = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        // Cleared on ON_START so code that reads the flag sees the app as visible again.
        Constants.appBackground = false;
    }
}

/*
 * Runs on IntentService's single worker thread, so starts are handled in arrival order and one
 * file downloads at a time. Each start reads its item from Gson JSON in the extras and streams the
 * URL into a .part file while reporting whole-percent steps. It then renames the file to its key,
 * records it in the database and hands list updates and the final broadcast to the main thread.
 * Constants.stopService is checked before the download and after each read, so setting it cancels
 * the current file and each queued one while it stays true.
 */
package com.elnetro.osmitalia.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.models.GoalDetailItemModel;
import com.elnetro.osmitalia.models.LessonRowItem;
import com.elnetro.osmitalia.utils.Constants;
import com.elnetro.osmitalia.utils.DatabaseHelper;
import com.elnetro.osmitalia.utils.Preferences;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

/**
 * Downloads one lesson file per start, one after another: a course lesson (extras "lessonItem",
 * "urlDownload") or a goal lesson (extras "goalDetailItem", "urlDownloadGoal"). The file is saved
 * as filesDir/downloads/(type + id + filename + user id), the offline key, and recorded in
 * Offline_Video. Progress goes out on the local broadcast "download-event-action" with "currentID"
 * and "percent" (100 when the download ended), or "stoppp" when Constants.stopService cut it short.
 */
public class DownloadIntentService extends IntentService {

    /**
     * Posting to this handler moves changes to the shared Constants lists, and the final
     * broadcast, from the worker thread onto the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownloadIntentService() {
        super("DownloadIntentService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start promotes the service to the foreground before super queues the intent for
        // onHandleIntent; the null title makes the progress bar indeterminate.
        startForeground(OSMItaliaApplication.UPDATE_ID, notification(null, 0).build());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        Gson gson = new Gson();
        boolean isGoal = intent.hasExtra("goalDetailItem");
        final int id;
        String type, filename, title, url;
        int lastSecond, completed, duration;
        if (isGoal) {
            GoalDetailItemModel item = gson.fromJson(intent.getStringExtra("goalDetailItem"), GoalDetailItemModel.class);
            url = intent.getStringExtra("urlDownloadGoal");
            id = item.getId();
            type = item.getLesson_type();
            filename = item.getFilename();
            title = item.getTitle();
            lastSecond = item.getLastSecond();
            completed = item.isLessonCompleted();
            duration = item.getTotalDuration();
        } else {
            LessonRowItem item = gson.fromJson(intent.getStringExtra("lessonItem"), LessonRowItem.class);
            url = intent.getStringExtra("urlDownload");
            id = item.getmVideoID();
            type = item.getType();
            filename = item.getFilename();
            title = item.getmVideoTitle();
            lastSecond = item.getLastSecond();
            completed = item.getmCompleted();
            duration = item.getmDuration();
        }
        // Downloads queued before a cancel are dropped without a new message.
        if (Constants.stopService) {
            mainHandler.post(() -> Constants.currentlyDownloadingList.remove(Integer.valueOf(id)));
            return;
        }

        String userID = String.valueOf(Preferences.getUserID(this));
        // For type "video", id 12, filename "a.mp4" and user 7 the key is "video12a.mp47". The
        // same string names the file, is passed to the database and goes into offlineVideoList.
        final String key = type + id + filename + userID;
        File dir = new File(getFilesDir(), "downloads");
        File file = new File(dir, key);
        // Bytes go to the .part file first, so a file under the key name exists only after a full,
        // uncancelled download.
        File partFile = new File(dir, key + ".part");
        boolean stopped = false;
        boolean saved = false;
        try {
            dir.mkdirs();
            URLConnection connection = new URL(url).openConnection();
            // getContentLengthLong returns -1 when the server sends no length, and percent then
            // stays 0 for the whole download.
            long total = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partFile)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int percent = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (Constants.stopService) {
                        stopped = true;
                        break;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    // 100 is sent only once the file is recorded.
                    int newPercent = total > 0 ? (int) Math.min(99, done * 100 / total) : 0;
                    // Broadcasting and renotifying only when the whole percent changes limits each
                    // file to at most 99 updates.
                    if (newPercent != percent) {
                        percent = newPercent;
                        sendProgress(id, percent);
                        NotificationManagerCompat.from(this).notify(OSMItaliaApplication.UPDATE_ID, notification(title, percent).build());
                    }
                }
            }
            // The database insert happens only when the rename succeeds, and saved takes the
            // insert's result.
            if (!stopped && partFile.renameTo(file)) {
                saved = DatabaseHelper.getInstance(this).insertOfflineVideos(key, file.getAbsolutePath(), String.valueOf(lastSecond),
                        String.valueOf(completed), new Date().toString(), userID, String.valueOf(duration), isGoal);
            }
        } catch (IOException e) {
            // After an IOException, saved and stopped stay false, so the key is not added to
            // offlineVideoList and the final broadcast carries percent 100.
            Log.e("DownloadIntentService", "Download failed: " + url, e);
        }
        // Removes partial data after a cancel or failure; after a successful rename the .part file
        // no longer exists.
        partFile.delete();

        final boolean isSaved = saved;
        final boolean isStopped = stopped;
        mainHandler.post(() -> {
            // The contains check stops a repeated download of the same key from adding a second
            // entry.
            if (isSaved && !Constants.offlineVideoList.contains(key)) Constants.offlineVideoList.add(key);
            // Integer.valueOf makes remove drop the id by value; remove with a plain int would
            // remove by index.
            Constants.currentlyDownloadingList.remove(Integer.valueOf(id));
            Intent event = new Intent("download-event-action");
            event.putExtra("currentID", id);
            if (isStopped) event.putExtra("stoppp", true);
            else event.putExtra("percent", 100);
            LocalBroadcastManager.getInstance(this).sendBroadcast(event);
        });
    }

    private void sendProgress(int id, int percent) {
        Intent event = new Intent("download-event-action");
        event.putExtra("currentID", id);
        event.putExtra("percent", percent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(event);
    }

    /**
     * A null title gives an indeterminate bar, and setOnlyAlertOnce keeps the per-percent updates
     * from alerting again.
     */
    private NotificationCompat.Builder notification(String title, int percent) {
        return new NotificationCompat.Builder(this, OSMItaliaApplication.CHANNEL_DOWNLOAD)
                .setSmallIcon(R.mipmap.ic_logo)
                .setContentTitle(title)
                .setProgress(100, percent, title == null)
                .setOnlyAlertOnce(true)
                .setOngoing(true);
    }
}

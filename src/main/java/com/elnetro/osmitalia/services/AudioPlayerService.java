/*
 * Plays lesson audio in a foreground service built around one ExoPlayer kept in Constants.player,
 * which other code can also reach. onCreate builds the player if none exists and wires a
 * notification manager and media session to it. Each onStartCommand with an intent rebuilds that
 * wiring, stores the lesson extras the notification's description adapter reads, and prepares and
 * starts playback. Notification buttons and media-session skip commands become local broadcasts
 * with action "custom-event-name" and a "message" of prev, next or restart. Dismissing the
 * notification while Constants.appBackground is set saves the position to Constants.killSeconds,
 * releases the player and stops the service.
 */
package com.elnetro.osmitalia.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.utils.Constants;
import com.elnetro.osmitalia.utils.Util;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioPlayerService extends Service {
    /**
     * Set from intent extras in onStartCommand and read lazily by the notification's description
     * adapter, so they reflect the latest started lesson.
     */
    private String thumbnailUrl;
    private String courseTitle;
    private String lessonTitle;

    private final IBinder mBinder = new LocalBinder();
    private CustomPlayerNotificationManager playerNotificationManager;
    private String lessonUrl;
    /**
     * Together with lessonType, picks the kind of media source in buildMediaSourceStream.
     */
    private boolean downloaded;
    private String lessonType;
    /**
     * Last notification and id passed to onNotificationPosted.
     */
    private Notification mNotification;
    private int mNotificationId;
    private MediaSessionCompat mediaSessionCompat;
    /**
     * Advertised session actions; MySessionCallback sets the current state on it before each
     * setPlaybackState.
     */
    private PlaybackStateCompat.Builder mStateBuilder;
    private MediaSessionConnector mediaSessionConnector;
    /**
     * Time of the last accepted custom button press, on the elapsedRealtime clock; static, so the
     * 500 ms debounce spans service instances.
     */
    private static long mLastClickTime = 0;
    /**
     * Bitmap from the most recent finished Picasso load, whichever source it came from.
     */
    private Bitmap largeIcon;

    /**
     * Created on the thread that builds the service, so the delayed play-state change in
     * startPlayer runs there.
     */
    private Handler handler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients get a LocalBinder and call the service object directly, which only works
        // inside this process.
        return mBinder;
    }

    @Override
    public void onCreate() {
        // The player lives in Constants and can outlive this service, so a new one is built only
        // when none is left; passing true lets ExoPlayer handle audio focus for media usage.
        if (Constants.player == null) {
            Constants.player = new ExoPlayer.Builder(this).build();
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.CONTENT_TYPE_MUSIC)
                    .build();
            Constants.player.setAudioAttributes(audioAttributes, true);
        }

        setPlayerNotificationManager();

        Constants.isServiceRunning = true;

        super.onCreate();
    }

    /**
     * An empty url skips prepare, so whatever the player already holds is resumed.
     * Constants.killSeconds holds a position from getCurrentPosition, in milliseconds. A nonzero
     * value is sought to once and then reset to 0, so it applies to one start only; for example, a
     * saved 125000 resumes at 2:05.
     */
    private void startPlayer(final String url, final boolean downloaded) {

        if(!Util.isEmpty(url))
            Constants.player.prepare(buildMediaSourceStream(Uri.parse(url), downloaded));

        // Playback starts at once. After 500 ms the state is set to Constants.playWhenReady, so
        // that flag decides the final playing or paused state.
        Constants.player.setPlayWhenReady(true);

        // The null check matters because the player may be released within those 500 ms, by a
        // dismissed notification or by onDestroy.
        handler.postDelayed(() -> {
            if (Constants.player != null) {
                Constants.player.setPlayWhenReady(Constants.playWhenReady);
            }
        }, 500);
        if(Constants.killSeconds != 0) {
            Constants.player.seekTo(Constants.killSeconds);
            Constants.killSeconds = 0;
        }
    }

    /* ----------------------------------
     *              PLAYER NOTIFICATION
     * --------------------------------- */

    public void setPlayerNotificationManager() {
        // onCreate and every onStartCommand call this, so the old manager and session are detached
        // first; otherwise two notification managers and sessions would drive the same player.
        if (playerNotificationManager != null)
        {
            playerNotificationManager.setPlayer(null);
            playerNotificationManager = null;
            // and the old media session is let go too, before the new one below
            mediaSessionConnector.setPlayer(null);
            mediaSessionCompat.setActive(false);
            mediaSessionCompat.release();
        }

        // R.string.app_name is passed as the notification id, an int used only as a number here.
        playerNotificationManager = new CustomPlayerNotificationManager(
                this,
                OSMItaliaApplication.CHANNEL_NOTIFICATION,
                R.string.app_name,
                new PlayerNotificationManager.MediaDescriptionAdapter() {
                    @Override
                    public String getCurrentContentTitle(Player player) {
                        return courseTitle;
                    }

                    @Override
                    public PendingIntent createCurrentContentIntent(Player player) {

                        // Tapping the notification opens the app's launcher activity. Recent
                        // Android releases require an explicit mutability flag, and
                        // FLAG_CANCEL_CURRENT replaces any earlier intent with request code 0.
                        Intent activityIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                        activityIntent.setPackage(null);
                        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                        return PendingIntent.getActivity(
                                AudioPlayerService.this, 0, activityIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
                    }

                    @Override
                    public String getCurrentContentText(Player player) {
                        return lessonTitle;
                    }

                    @Override
                    public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {

                        // The null guard keeps replace from throwing. The offline thumbnail name
                        // is the title without spaces, so "Corso Base" looks for CorsoBase.png in
                        // the app's external files directory.
                        if (courseTitle == null) courseTitle = "";

                        String thumbNail = courseTitle.replace(" ","");

                        if(OSMItaliaApplication.isOnline(AudioPlayerService.this))
                        {
                            // Online, the image comes from thumbnailUrl; a failed load calls
                            // nothing, so the notification keeps whatever icon it had.
                            Picasso.get().load(thumbnailUrl).into(new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    largeIcon = bitmap;
                                    callback.onBitmap(bitmap);
                                }

                                @Override
                                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {

                                }
                            });
                        }
                        else
                        {
                            File file = new File(getExternalFilesDir(null), thumbNail + ".png");
                            if (file.exists()){
                                Picasso.get().load(file).into(new Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                        largeIcon = bitmap;
                                        callback.onBitmap(bitmap);
                                    }
                                    @Override
                                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                    }
                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                                    }
                                });
                            } else {
                                // Offline with no saved thumbnail, the bundled placeholder is
                                // shown.
                                Picasso.get().load(R.drawable.place_holder).into(new Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                        largeIcon = bitmap;
                                        callback.onBitmap(bitmap);
                                    }

                                    @Override
                                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                                    }
                                });
                            }
                        }
                        // Picasso loads asynchronously: this returns the bitmap left by the last
                        // finished load, which is null until one finishes, and the callback hands
                        // the notification the loaded one.
                        return largeIcon;
                    }

                },
                new PlayerNotificationManager.NotificationListener() {
                    @Override
                    public void onNotificationCancelled(int notificationId, boolean dismissedByUser) {
                        // Playback ends only when the user swipes the notification away while
                        // Constants.appBackground is set; cancellations from other causes keep the
                        // player. The position is read before release so startPlayer can seek back
                        // to it.
                        if(dismissedByUser && Constants.appBackground)
                        {
                            Constants.killSeconds = Constants.player.getCurrentPosition();
                            if (Constants.player != null) {
                                Constants.player.release();
                                Constants.player = null;
                                stopSelf();
                            }
                        }
                    }

                    @Override
                    public void onNotificationPosted(int notificationId, Notification notification, boolean ongoing) {
                        // Each post promotes the service to the foreground with the current
                        // notification, keeping it there while playback is shown.
                        mNotification = notification;
                        mNotificationId = notificationId;
                        startForeground(notificationId, notification);
                    }
                },new customAction());

        playerNotificationManager.setColor(ContextCompat.getColor(this, R.color.colorWhite));

        playerNotificationManager.setColorized(true);

        // Shows a chronometer following the playback position instead of a timestamp.
        playerNotificationManager.setUseChronometer(true);

        // Binds the notification to the shared player, so its buttons and progress follow it.
        playerNotificationManager.setPlayer(Constants.player);

        // A new session per call; the previous one was released above.
        mediaSessionCompat = new MediaSessionCompat(this, "hello_world");
        mediaSessionCompat.setActive(true);
        mediaSessionConnector = new MediaSessionConnector(mediaSessionCompat);

        // Lists the actions the session advertises; state and position are filled in later by
        // MySessionCallback.
        mStateBuilder = new PlaybackStateCompat.Builder()
                .setActions( PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_REWIND |
                        PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_FAST_FORWARD |
                        PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS );

        mediaSessionCompat.setPlaybackState(mStateBuilder.build());

        mediaSessionCompat.setCallback(new MySessionCallback());

        mediaSessionConnector.setPlayer(Constants.player);

        // Linking the session token lets system media controls drive the same session as the
        // notification.
        playerNotificationManager.setMediaSessionToken(mediaSessionCompat.getSessionToken());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves the current lesson and playback untouched.
        if(intent != null)
        {
            // Rebuilt before the extras are read; the adapter reads the title fields only when the
            // notification is next drawn.
            setPlayerNotificationManager();

            thumbnailUrl = intent.getStringExtra("thumbnailUrl");
            courseTitle = intent.getStringExtra("courseTitle");
            lessonTitle = intent.getStringExtra("lessonTitle");
            lessonUrl = intent.getStringExtra("url");
            lessonType = intent.getStringExtra("lessonType");
            // A missing extra means not downloaded, so the lesson streams when online.
            downloaded = intent.getBooleanExtra("downloaded", false);

            startPlayer(lessonUrl, downloaded);
        }

        // START_NOT_STICKY: the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Clearing the shared reference makes the next onCreate build a fresh player.
     */
    private void releasePlayer() {
        if (Constants.player != null) {
            Constants.player.release();
            Constants.player = null;
        }
    }

    /**
     * Downloaded lessons, and any playback while offline, use a progressive source through
     * DefaultDataSourceFactory, which also reads local files. Online, lessonType "5" plays
     * progressively and every other type plays as HLS over HTTP; for example, online type "3" gets
     * an HlsMediaSource.
     */
    private MediaSource buildMediaSourceStream(Uri uri, boolean downloaded) {

        if(downloaded || !OSMItaliaApplication.isOnline(this))
        {
            return new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(this, "OSMItalia"))
                    .createMediaSource(MediaItem.fromUri(uri));
        }

        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory();

        MediaSource mediaSource;

        if (lessonType.equals("5"))
            mediaSource = new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(this, "OSMItalia"))
                    .createMediaSource(MediaItem.fromUri(uri));
        else
        {
            mediaSource = new HlsMediaSource.Factory(httpDataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(uri));
        }

        return mediaSource;
    }

    /**
     * Handles media-session commands, such as those from headset buttons or system controls; play
     * and pause also publish the new state with the player's position and speed.
     */
    private class MySessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            if(Constants.player != null) {

                Constants.player.setPlayWhenReady(true);

                if (mStateBuilder != null && mediaSessionCompat != null) {
                    mStateBuilder.setState(PlaybackStateCompat.STATE_PLAYING, Constants.player.getCurrentPosition(), Constants.player.getPlaybackParameters().speed);
                    mediaSessionCompat.setPlaybackState(mStateBuilder.build());
                }
            }
        }

        @Override
        public void onPause() {
            if(Constants.player != null) {
                Constants.player.setPlayWhenReady(false);

                if (mStateBuilder != null && mediaSessionCompat != null) {
                    mStateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, Constants.player.getCurrentPosition(), Constants.player.getPlaybackParameters().speed);
                    mediaSessionCompat.setPlaybackState(mStateBuilder.build());
                }
            }
        }

        @Override
        public void onSkipToPrevious() {
            if(Constants.player != null) {
                // Without a previous lesson, previous restarts the current one from 0; without a
                // next lesson, next does nothing.
                if(Constants.canLoadPreviousVideo)
                    sendMessage("prev");
                else
                    Constants.player.seekTo(0);
            }
        }

        @Override
        public void onSkipToNext() {
            if(Constants.player != null) {
                if(Constants.canLoadNextVideo)
                    sendMessage("next");
            }
        }

        @Override
        public void onSeekTo(long pos) {

            if(Constants.player != null) {
                // The state is set to buffering before seeking, and the seek only runs when the
                // builder and session exist.
                if (mStateBuilder != null && mediaSessionCompat != null) {
                    mStateBuilder.setState(PlaybackStateCompat.STATE_BUFFERING, Constants.player.getCurrentPosition(), Constants.player.getPlaybackParameters().speed);
                    mediaSessionCompat.setPlaybackState(mStateBuilder.build());

                    Constants.player.seekTo(pos);
                }
            }

            super.onSeekTo(pos);
        }
    }

    /**
     * Broadcasts within this process only, to whatever receiver is registered for
     * "custom-event-name".
     */
    private void sendMessage(String qualeAzione) {

        Intent intent = new Intent("custom-event-name");

        intent.putExtra("message", qualeAzione);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Defines five custom notification buttons. Each PendingIntent broadcasts its own action name
     * to this package, so the shared request code instanceId still gives distinct PendingIntents.
     * The grey prevNoAction and nextNoAction buttons reuse the PendingIntents of prev and next.
     */
    private class customAction implements PlayerNotificationManager.CustomActionReceiver
    {
        @Override public Map<String, NotificationCompat.Action> createCustomActions(Context context, int instanceId)
        {
            Intent intentNext = new Intent("next").setPackage(context.getPackageName());
            PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, instanceId, intentNext, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Action next = new NotificationCompat.Action(R.drawable.exo_icon_next, "next", nextPendingIntent);
            NotificationCompat.Action nextNoAction = new NotificationCompat.Action(R.drawable.exo_icon_next_grey, "nextNoAction", nextPendingIntent);

            Intent intentPrev = new Intent("prev").setPackage(context.getPackageName());
            PendingIntent prevPendingIntent = PendingIntent.getBroadcast(context, instanceId, intentPrev, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Action prev = new NotificationCompat.Action(R.drawable.exo_icon_previous, "prev", prevPendingIntent);
            NotificationCompat.Action prevNoAction = new NotificationCompat.Action(R.drawable.exo_icon_previous_grey, "prevNoAction",
                    prevPendingIntent);

            Intent intentRestart = new Intent("restart").setPackage(context.getPackageName());
            PendingIntent restartPendingIntent = PendingIntent.getBroadcast(context, instanceId, intentRestart, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Action restart = new NotificationCompat.Action(R.drawable.repeat_video_icon, "restart", restartPendingIntent);

            Map<String, NotificationCompat.Action> actionMap = new HashMap<>();
            actionMap.put("prev",prev);
            actionMap.put("prevNoAction", prevNoAction);
            actionMap.put("nextNoAction", nextNoAction);
            actionMap.put("next", next);
            actionMap.put("restart", restart);

            return actionMap;
        }

        /**
         * Returns all five names in a fixed order; CustomPlayerNotificationManager.getActions
         * decides which ones appear.
         */
        @Override
        public List<String> getCustomActions(Player player)
        {
            List<String> actions = new ArrayList<>();
            actions.add("prev");
            actions.add("prevNoAction");
            actions.add("nextNoAction");
            actions.add("next");
            actions.add("restart");

            return actions;
        }

        @Override
        public void onCustomAction(Player player, String action, Intent intent) {

            // Presses within 500 ms of the last accepted one are dropped: with one accepted at
            // 10000 ms, a press at 10300 is ignored and one at 10600 goes through.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500){
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();

            // Only prev, next and restart are forwarded; any other name sends nothing.
            if(action.equals("prev"))
                sendMessage("prev");
            if(action.equals("next"))
                sendMessage("next");
            if(action.equals("restart"))
                sendMessage("restart");
        }
    }

    @Override
    public void onDestroy() {

        // The flag is cleared first so other code stops treating the service as running, and the
        // session is released before the player.
        Constants.isServiceRunning = false;

        mediaSessionCompat.setActive(false);
        mediaSessionCompat.release();
        mediaSessionConnector.setPlayer(null);

        releasePlayer();

        super.onDestroy();

    }

    /**
     * Gives bound clients in this process the running service instance.
     */
    public class LocalBinder extends Binder {
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }
}

/*
 * Keeps the player view, the listener and the minimized bar of the parent CourseDetailFragment in
 * step with whatever instance Constants.player holds at the time. attachPlayer does the switch and
 * is called from onCreateView, onServiceConnected, onResume and loadNextVideo, so a player that
 * was rebuilt in between is picked up at the next of these. The listener updates the minimized
 * play, pause or restart button and starts the next lesson when one ends. A self-posting Runnable
 * polls the position once a second for the minimized seek bar. onDestroyView undoes the binding,
 * the listener and the polling loop.
 */
package com.elnetro.osmitalia.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.services.AudioPlayerService;
import com.elnetro.osmitalia.utils.Constants;
import com.github.vkay94.dtpv.DoubleTapPlayerView;
import com.google.android.exoplayer2.Player;

/**
 * Shows the shared Constants.player, which AudioPlayerService builds and prepares. The fragment
 * binds to that service without creating it, so it picks the player up once the service exists.
 * Inside CourseDetailFragment it also drives the minimized bar and the portrait/fullscreen layout.
 */
public class VideoPlayerFragment extends Fragment {

    /**
     * Layout stays stable while both system bars are hidden, and with sticky immersive mode a
     * swipe only shows them for a moment.
     */
    private static final int FULLSCREEN_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * Null after onDestroyView, which also stops the progress loop and makes attachPlayer return
     * early.
     */
    public DoubleTapPlayerView playerView;
    /**
     * The instance the listener is registered on, compared with Constants.player to detect a
     * rebuilt player.
     */
    private Player player;
    private Context context;
    /**
     * True only when bindService succeeded, so unbindService is called only for a live binding.
     */
    private boolean bound;

    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            showPlayState();
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            showPlayState();
            // At the end of a lesson the next one starts once; loadNextVideo re-arms it.
            if (playbackState == Player.STATE_ENDED && courseDetail() != null
                    && Constants.canLoadNextVideo && Constants.startNextVideo) {
                // Cleared before the call, so a second STATE_ENDED report cannot start another
                // lesson until loadNextVideo sets the flag again.
                Constants.startNextVideo = false;
                ((MainActivity) context).loadNextVideo(1);
            }
        }
    };

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The bind uses no auto-create flag, so this runs only once the service is running,
            // when Constants.player may have been set.
            attachPlayer();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            CourseDetailFragment detail = courseDetail();
            // Skips while the duration is unknown or zero, which would otherwise leave the bar
            // with a max of 0.
            if (detail != null && player != null && player.getDuration() > 0) {
                // Works in whole seconds by integer division: for example, 125400 ms gives a max
                // of 125 and a position of 61999 ms gives 61.
                detail.minimized_progress_bar.setMax((int) (player.getDuration() / 1000));
                detail.minimized_progress_bar.setProgress((int) (player.getCurrentPosition() / 1000));
            }
            // Reposts itself every second, and the loop ends once onDestroyView removes the
            // callback and nulls playerView.
            if (playerView != null) playerView.postDelayed(this, 1000);
        }
    };

    public static VideoPlayerFragment newInstance(String url) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for binding and unbinding the service and for the MainActivity cast in the
        // listener.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_video_player, container, false);
        playerView = rootView.findViewById(R.id.player_view);
        playerView.setShutterBackgroundColor(Color.TRANSPARENT);

        // The audio poster goes in the player's overlay: above the video surface, below the controls.
        ImageView poster = rootView.findViewById(R.id.prova_img_video);
        // A view can have only one parent, so addView below would throw if the poster were still
        // in rootView.
        rootView.removeView(poster);
        playerView.getOverlayFrameLayout().addView(poster);

        CourseDetailFragment detail = courseDetail();
        if (detail != null) {
            detail.minimized_progress_bar.setVisibility(View.VISIBLE);
            detail.minimizedPlay.setVisibility(View.VISIBLE);
            detail.minimized_progress_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The fromUser check ignores the setProgress calls from progressUpdater. The
                    // progress is in seconds, so 61 seeks to 61000 ms.
                    if (fromUser && player != null) player.seekTo(progress * 1000L);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }

        // Picks up a player the running service has already built. The binding below covers a
        // service that starts later.
        attachPlayer();
        bound = context.bindService(new Intent(context, AudioPlayerService.class), serviceConnection, 0);
        // Posted rather than run directly, so the first tick happens after the view is attached.
        playerView.post(progressUpdater);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The service may have rebuilt the player while this fragment was paused.
        attachPlayer();
        applyOrientation(getResources().getConfiguration().orientation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation(newConfig.orientation);
    }

    /**
     * The next lesson has been handed to the player service: show its player and re-arm the
     * automatic start of the following one.
     */
    public void loadNextVideo() {
        Constants.startNextVideo = true;
        attachPlayer();
        // Shows the controls so the new lesson's state is visible.
        if (playerView != null) playerView.showController();
    }

    public void changePortraitManual() {
        // Locks the activity to portrait, and the call below applies the portrait layout without
        // waiting for a configuration change.
        if (getActivity() != null)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        applyOrientation(Configuration.ORIENTATION_PORTRAIT);
    }

    private CourseDetailFragment courseDetail() {
        Fragment parent = getParentFragment();
        // Returns null outside CourseDetailFragment or once its view is gone, so callers that
        // touch its views skip their work.
        return parent instanceof CourseDetailFragment && parent.getView() != null ? (CourseDetailFragment) parent : null;
    }

    /**
     * The service releases and rebuilds the shared player, so the view follows Constants.player.
     */
    private void attachPlayer() {
        // The same-instance check stops the listener from being added twice.
        if (playerView == null || player == Constants.player) return;
        // Events from the old instance no longer reach this fragment.
        if (player != null) player.removeListener(playerListener);
        player = Constants.player;
        if (player != null) player.addListener(playerListener);
        playerView.setPlayer(player);
        // Updates the button right away instead of waiting for the next player event.
        showPlayState();
    }

    private void showPlayState() {
        CourseDetailFragment detail = courseDetail();
        if (detail == null || player == null) return;
        // Ended is checked first, since a finished player can still report playWhenReady as true.
        if (player.getPlaybackState() == Player.STATE_ENDED) detail.setMinimizedRestart();
        else if (player.getPlayWhenReady()) detail.setMinimizedPause();
        else detail.setMinimizedPlay();
    }

    /**
     * Landscape shows the player fullscreen without system bars; portrait gives it a 16:9 band
     * under the status bar.
     */
    private void applyOrientation(int orientation) {
        CourseDetailFragment detail = courseDetail();
        if (detail == null || getActivity() == null) return;
        View decorView = getActivity().getWindow().getDecorView();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            detail.changeVideoParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            detail.changePadding(false);
            decorView.setSystemUiVisibility(FULLSCREEN_FLAGS);
        } else {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The shorter side gives the portrait width even if the metrics still describe
            // landscape. For example, 1080 gives a height of 1080*9/16 = 607.
            int width = Math.min(metrics.widthPixels, metrics.heightPixels);
            detail.changeVideoParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, width * 9 / 16));
            detail.changePadding(true);
            // Clears the fullscreen flags set in landscape.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the loop first, because playerView is nulled at the end.
        playerView.removeCallbacks(progressUpdater);
        // Unbinds only when bindService succeeded, then resets the flag so a second teardown does
        // nothing.
        if (bound) context.unbindService(serviceConnection);
        bound = false;
        if (player != null) player.removeListener(playerListener);
        player = null;
        // Detaches the player from the view before the reference is dropped.
        playerView.setPlayer(null);
        playerView = null;
        super.onDestroyView();
    }
}

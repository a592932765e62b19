/*
 * Customizes the media notification's buttons. getActions builds a five-entry list: previous,
 * rewind, one play toggle, fast-forward and next. Previous and next switch to their grey
 * "NoAction" names when Constants.canLoadPreviousVideo or canLoadNextVideo is false.
 * getActionIndicesForCompactView then picks up to three positions from that list. The custom names
 * are the keys of the map built by the CustomActionReceiver the service passes in, which supplies
 * their icons and intents.
 */
package com.elnetro.osmitalia.services;

import android.content.Context;

import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.utils.Constants;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This Class extend PlayerNotificationManager and owerride getActions and getActionIndicesForCompactView
 * to change the behavior of Notification Player Actions
 *
 */

public class CustomPlayerNotificationManager extends PlayerNotificationManager {
    public CustomPlayerNotificationManager(
            Context context,
            String channelId,
            int notificationId,
            MediaDescriptionAdapter mediaDescriptionAdapter,
            NotificationListener notificationListener,
            CustomActionReceiver customActionReceiver) {


        // Passes the app's own icons in the order small icon, play, pause, stop, rewind,
        // fast-forward, previous and next.
        super(context,
                channelId,
                notificationId,
                mediaDescriptionAdapter,
                notificationListener,
                customActionReceiver,
                R.mipmap.ic_logo,
                R.drawable.play_video_button_fill,
                R.drawable.pause_video_button_fill,
                R.drawable.stop_media,
                R.drawable.fast_backward,
                R.drawable.fast_forward,
                R.drawable.prev_video_button,
                R.drawable.next_video_button, null);
    }

    /**
     * Buffering with playWhenReady set counts as playing, so pause is shown; an ended or idle
     * player never counts.
     */
    private boolean isPlaying(Player player) {
        return player.getPlaybackState() != Player.STATE_ENDED
                && player.getPlaybackState() != Player.STATE_IDLE
                && player.getPlayWhenReady();
    }

    @Override
    protected List<String> getActions(Player player) {
        List<String> stringActions = new ArrayList<>();

        if(Constants.canLoadPreviousVideo)
            stringActions.add("prev");
        else
            stringActions.add("prevNoAction");
        stringActions.add(ACTION_REWIND);

        // Exactly one toggle is added: pause while playing, restart once playback has ended, and
        // play otherwise, for example for a paused player or an idle one.
        if (isPlaying(player)) {
            stringActions.add(ACTION_PAUSE);
        } else if(player.getPlaybackState() == Player.STATE_ENDED){
            stringActions.add("restart");
        }else {
            stringActions.add(ACTION_PLAY);
        }

        stringActions.add(ACTION_FAST_FORWARD);

        if(Constants.canLoadNextVideo)
            stringActions.add("next");
        else
            stringActions.add("nextNoAction");

        return stringActions;
    }

    /**
     * The compact view shows at most three buttons: prev, the play toggle and next. The toggle is
     * the one getActions chose: pause, else play (also for an idle player that is to play), else
     * restart. For example, [prev, rewind, pause, fast-forward, next] gives {0, 2, 4}.
     */
    @Override
    protected int[] getActionIndicesForCompactView(List<String> actionNames, Player player) {

        int pauseIndex = actionNames.indexOf(ACTION_PAUSE);
        int playIndex = actionNames.indexOf(ACTION_PLAY);
        int restartIndex = actionNames.indexOf("restart");
        int prevIndex;
        int nextIndex;
        // Uses the same flags as getActions, so it looks up the name actually in the list; a name
        // not found gives -1 and its slot is skipped.
        if(Constants.canLoadPreviousVideo)
            prevIndex = actionNames.indexOf("prev");
        else
          prevIndex = actionNames.indexOf("prevNoAction");
        if(Constants.canLoadNextVideo)
            nextIndex = actionNames.indexOf("next");
        else
           nextIndex = actionNames.indexOf("nextNoAction");

        int[] actions = new int[3];
        int actionCount = 0;
        if (prevIndex != -1) {
            actions[actionCount++] = prevIndex;
        }

        // This check uses playWhenReady alone, unlike isPlaying; since getActions adds only one
        // toggle, at most one of these branches finds an index.
        boolean isPlaying = player.getPlayWhenReady();
        int playbackState = player.getPlaybackState();

        if (pauseIndex != -1 && isPlaying) {
            actions[actionCount++] = pauseIndex;
        } else if (playIndex != -1) {
            actions[actionCount++] = playIndex;
        } else if(restartIndex != -1 && playbackState == Player.STATE_ENDED){
            actions[actionCount++] = restartIndex;
        }

        if (nextIndex != -1) {
            actions[actionCount] = nextIndex;
            actionCount++;
        }

        // Trims to the slots filled: with all three found the result has length 3, with two it has
        // length 2.
        return Arrays.copyOf(actions, actionCount);
    }
}

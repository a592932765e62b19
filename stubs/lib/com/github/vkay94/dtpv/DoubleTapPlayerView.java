// Stand-in for com.github.vkay94.dtpv.DoubleTapPlayerView (JitPack only): an ExoPlayer PlayerView
// where, while activated, a double tap on the left/right half seeks 10 s back/forward.
package com.github.vkay94.dtpv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

public class DoubleTapPlayerView extends PlayerView {

    private static final long SEEK_MS = 10000;

    private final GestureDetector gestureDetector;
    private boolean doubleTapActive;

    public DoubleTapPlayerView(Context context) {
        this(context, null);
    }

    public DoubleTapPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                seek(e.getX() < getWidth() / 2f ? -SEEK_MS : SEEK_MS);
                return true;
            }
        });
    }

    public void activateDoubleTap(boolean activate) {
        doubleTapActive = activate;
    }

    /**
     * In this stub the view seeks the player itself; in the library, seeking and its animation
     * belong to the attached overlay controller.
     */
    private void seek(long offsetMs) {
        Player player = getPlayer();
        if (player == null) {
            return;
        }
        long position = Math.max(0, player.getCurrentPosition() + offsetMs);
        long duration = player.getDuration();
        if (duration != C.TIME_UNSET) {
            position = Math.min(position, duration);
        }
        player.seekTo(position);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!doubleTapActive) {
            return super.onTouchEvent(ev);
        }
        return gestureDetector.onTouchEvent(ev);
    }
}

/*
 * Stand-in for the outside video player library (chuangyuan.ycj.videolibrary, not served by any
 * registry). It renders nothing itself: it hands the path to the framework's VideoView inside
 * VideoPlayerView, attaches the framework's MediaController, and follows the activity's
 * lifecycle (pause, resume where it was, stop). It plays one source, so it has no switch
 * control and reports index 0 of 1 to the window listener once that source is ready. It has no
 * full-screen mode, so Back is never kept by the player: onBackPressed returns true.
 */
package chuangyuan.ycj.videolibrary.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.MediaController;
import android.widget.VideoView;

import chuangyuan.ycj.videolibrary.listener.VideoWindowListener;
import chuangyuan.ycj.videolibrary.widget.VideoPlayerView;
import sdcard.file.app2sd.app.move.com.movefilesdcard.DataSource;

public class ExoUserPlayer {

    private final VideoView videoView;
    private VideoWindowListener windowListener;
    private boolean playRequested;
    private boolean prepared;
    private boolean pausedByLifecycle;
    private boolean resumeOnResume;
    private int pausedPosition;
    private boolean released;

    /** The data source is not needed: the framework reads the path itself. */
    public ExoUserPlayer(Activity activity, VideoPlayerView playerView, DataSource dataSource) {
        videoView = playerView.getVideoView();
        // The VideoView anchors the controller to its parent, the player view.
        videoView.setMediaController(new MediaController(activity));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                boolean first = !prepared;
                prepared = true;
                if (first && windowListener != null) {
                    windowListener.onCurrentIndex(0, 1);
                }
            }
        });
    }

    public void setOnWindowListener(VideoWindowListener listener) {
        this.windowListener = listener;
    }

    /** Whether a control to switch between sources would be shown; one source, so none is. */
    public void setShowVideoSwitch(boolean showVideoSwitch) {
    }

    /** The file path (or URI string) to play. */
    public void setPlayUri(String uri) {
        prepared = false;
        videoView.setVideoPath(uri);
    }

    /** Starts playing straight away, with no warning asked of the user first. */
    public void onPlayNoAlertVideo() {
        startPlayer();
    }

    public void startPlayer() {
        if (released) {
            return;
        }
        playRequested = true;
        videoView.start();
    }

    public void onResume() {
        if (released || !pausedByLifecycle) {
            return;
        }
        pausedByLifecycle = false;
        // The VideoView may have lost its surface (and player) while away: go back to the spot.
        if (pausedPosition > 0) {
            videoView.seekTo(pausedPosition);
        }
        if (resumeOnResume) {
            videoView.start();
        }
    }

    public void onPause() {
        if (released) {
            return;
        }
        // Plays on after a pause if it was playing, or still loading after a start request.
        pausedByLifecycle = true;
        resumeOnResume = videoView.isPlaying() || (playRequested && !prepared);
        pausedPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    public void onDestroy() {
        if (released) {
            return;
        }
        released = true;
        videoView.stopPlayback();
    }

    /** True: the player has nothing of its own to close, so the activity handles Back. */
    public boolean onBackPressed() {
        return true;
    }
}

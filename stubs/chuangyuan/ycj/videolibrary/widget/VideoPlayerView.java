/*
 * Stand-in for the outside video player library (chuangyuan.ycj.videolibrary, not served by any
 * registry): the player's view. A FrameLayout holding the framework's VideoView (which does the
 * decoding and drawing) and a title line over its top edge. It has no controls of its own; the
 * player attaches the framework's MediaController.
 */
package chuangyuan.ycj.videolibrary.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

public class VideoPlayerView extends FrameLayout {

    private final VideoView videoView;
    private final TextView titleView;

    public VideoPlayerView(Context context) {
        this(context, null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);

        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        titleView.setPadding(pad, pad, pad, pad);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /** Shows the title over the top of the video. */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** The framework view that plays the video; the player drives it. */
    public VideoView getVideoView() {
        return videoView;
    }
}

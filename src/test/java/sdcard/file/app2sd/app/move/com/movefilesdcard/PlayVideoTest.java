/*
 * Plays a video from the tabbed screen's Videos tab. A tap on a row's round thumbnail must start
 * ActivityPlayVideo, which shows the file's name and passes its path to the VideoView, which is
 * started; back then finishes the screen and stops the video.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard;

import android.view.View;
import android.widget.VideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;

import chuangyuan.ycj.videolibrary.widget.VideoPlayerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayVideoTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aVideoRowsThumbnailPlaysThatFileWithItsNameAndBackLeaves() throws IOException {
        File storage = folder.newFolder("storage");
        // Two videos (3 << 20 is 3 MiB, 2 << 20 is 2 MiB) check that the tapped row's own file is
        // played.
        File holiday = Phone.file(new File(storage, "Movies"), "holiday.mp4", 3 << 20);
        Phone.file(new File(storage, "Movies"), "party.mp4", 2 << 20);
        // Screen.tabbed makes the folder external storage, grants both permissions, starts the
        // screen and waits 300 ms for the scan.
        ActivityViewPagerMoveSdcard screen = Screen.tabbed(storage);

        // Tab 2 holds the videos; the row is found by the text of its name view.
        View row = Screen.row(Screen.tab(screen, 2).getView(), R.id.nameApp, "holiday.mp4");
        row.findViewById(R.id.round).performClick();
        ActivityPlayVideo play = Phone.next(screen, ActivityPlayVideo.class);

        VideoPlayerView player = play.findViewById(R.id.exo_play_context_id);
        assertTrue(Screen.allTexts(player).contains("holiday.mp4"));
        VideoView video = player.getVideoView();
        assertEquals(holiday.getPath(), shadowOf(video).getVideoPath());
        // ShadowVideoView records the last state the player set, START after playback begins.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        play.onBackPressed();
        assertTrue(play.isFinishing());
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
    }
}

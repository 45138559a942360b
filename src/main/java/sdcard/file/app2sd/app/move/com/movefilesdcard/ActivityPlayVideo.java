/*
 * Plays one video file, whose path arrives in the "urlvideo" extra, in a VideoPlayerView driven by
 * ExoUserPlayer. The activity's resume, pause, destroy and back events are passed on to that
 * player. An interstitial ad is also loaded, gated by the "playvideo1102892" preference int: the
 * spinner and the ad appear only while that value is 0, and showing the ad stores 1.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import chuangyuan.ycj.videolibrary.listener.VideoWindowListener;
import chuangyuan.ycj.videolibrary.video.ExoUserPlayer;
import chuangyuan.ycj.videolibrary.widget.VideoPlayerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.io.File;

public class ActivityPlayVideo extends AppCompatActivity {

    private VideoPlayerView videoPlayerView;

    private ExoUserPlayer exoPlayerManager;

    private static final String TAG = "OfficeDetailedActivity";
    ProgressDialog progressDialog;
    private PublisherInterstitialAd mPublisherInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_play_video);

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage("loading ads..");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // On the first launch count is 0, so the spinner shows, and when the ad loads it is shown
        // and 1 is stored. The next launch reads 1, so there is no spinner and onAdLoaded shows
        // nothing. If the ad fails to load, 0 stays and the next launch tries again.
        int count = PrefUtil.getInt(this, "playvideo1102892", 0);
        if (count == 0) {
            progressDialog.show();
        }
        mPublisherInterstitialAd = new PublisherInterstitialAd(this);
        mPublisherInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID_PLAY_VIDEO");
        mPublisherInterstitialAd.loadAd(new PublisherAdRequest.Builder().build());
        mPublisherInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                progressDialog.dismiss();
                // The preference is read again here instead of reusing count, and 1 is stored only
                // after show() is called.
                int x = PrefUtil.getInt(ActivityPlayVideo.this, "playvideo1102892", 0);
                if (x == 0) {
                    mPublisherInterstitialAd.show();
                    PrefUtil.putInt(ActivityPlayVideo.this, "playvideo1102892", 1);
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                progressDialog.dismiss();
            }

            @Override
            public void onAdOpened() {
                progressDialog.dismiss();
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                progressDialog.dismiss();
            }
        });
        String path = getIntent().getStringExtra("urlvideo");
        videoPlayerView = findViewById(R.id.exo_play_context_id);
        exoPlayerManager = new ExoUserPlayer(this, videoPlayerView, new DataSource(this));
        File file = new File(path);
        // The title is the last path segment; for example, "/sdcard/Movies/a.mp4" gives "a.mp4".
        videoPlayerView.setTitle(file.getName());
        exoPlayerManager.setOnWindowListener(new VideoWindowListener() {
            @Override
            public void onCurrentIndex(int index, int windowCount) {
                // The toast joins the numbers with no space; for example, index 0 of 3 windows
                // gives "0windowCount:3".
                Toast.makeText(getApplication(), index + "windowCount:" + windowCount, Toast.LENGTH_SHORT).show();
            }
        });

        exoPlayerManager.setShowVideoSwitch(false);
        exoPlayerManager.setPlayUri(path);
        exoPlayerManager.onPlayNoAlertVideo();
        exoPlayerManager.startPlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        exoPlayerManager.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        exoPlayerManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        exoPlayerManager.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The activity closes only when exoPlayerManager.onBackPressed() returns true, and the player
     * is released before finish(). When it returns false, the press ends here and the activity
     * stays open.
     */
    @Override
    public void onBackPressed() {
        if (exoPlayerManager.onBackPressed()) {
            ActivityCompat.finishAfterTransition(this);
            exoPlayerManager.onDestroy();
            finish();
        }
    }
}

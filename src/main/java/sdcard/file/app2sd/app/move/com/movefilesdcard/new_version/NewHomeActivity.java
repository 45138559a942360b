/*
 * Home screen that shows the used share of internal storage and the space taken by photos, videos
 * and music found on external storage. onCreate binds the views, wires the cards, starts setData
 * and shows the free space on external storage. setData walks every nested file under external
 * storage on an AsyncTask thread, sorting files by extension into per-type lists and byte totals.
 * onPostExecute, on the UI thread, computes the internal-storage figures, starts the ring
 * animation and fills the per-type bars. Video, music and photo cards pass their list to
 * ActivityMoveFile only after the scan has finished.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard.new_version;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ProgressBar;

import com.snatik.storage.Storage;
import com.snatik.storage.helpers.SizeUnit;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import sdcard.file.app2sd.app.move.com.movefilesdcard.ActivityApk;
import sdcard.file.app2sd.app.move.com.movefilesdcard.Methods;
import sdcard.file.app2sd.app.move.com.movefilesdcard.R;
import sdcard.file.app2sd.app.move.com.movefilesdcard.StorageUtil;
import sdcard.file.app2sd.app.move.com.movefilesdcard.new_version.new_file_intent.ActivityMoveFile;

public class NewHomeActivity extends AppCompatActivity {

    /**
     * Filled only by doInBackground; setData replaces each list with a new empty one before each
     * scan.
     */
    ArrayList<File> photoFiles,videoFiles,documentFiles,musicFiles,otherFiles,pdfFiles;
    Storage storage;
    /**
     * Byte totals added up per extension during the scan and never reset, so a second setData call
     * would add onto the previous totals.
     */
    long videoSize,photoSize,musicSize,documentSize,apkSize,pdfSize;
    ArrayList<Object> dataList = null;
    AppCompatTextView txtSpace,txtPercent,txtSizePhoto,txtTitlePhoto,txtSizeVideo,txtTitleVideo,txtSizeMusic,txtTitleMusic;
    RingProgressBar ringProgressBar;
    /**
     * Created in onPostExecute on the UI thread, so handleMessage runs on the main thread even
     * though the timing thread sends the messages.
     */
    Handler progressHandler;
    ProgressBar progressBarPhoto,progressBarVideo,progressBarMusic;
    /**
     * Current value of the ring animation, stepped by one per handler message up to the used-space
     * percentage.
     */
    int progress = 0;
    // The scan thread fills the per-type lists until onPostExecute sets this; until then a card's
    // tap hands on no list.
    boolean scanned = false;
    CardView btnCardPhoto,btnCardVideo,btnCardApk,btnCardMusic,btnCardFolder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_home);

        storage = new Storage(this);
        txtPercent = findViewById(R.id.txtPhanTram);
        ringProgressBar = findViewById(R.id.progress_bar);
        txtSizePhoto = findViewById(R.id.txtSizePhoto);
        progressBarVideo = findViewById(R.id.mf_progress_bar_Video);
        txtSizeVideo = findViewById(R.id.txtSizeVideo);
        txtTitleVideo = findViewById(R.id.txtTitleVideo);
        progressBarMusic = findViewById(R.id.mf_progress_bar_Music);
        txtSizeMusic = findViewById(R.id.txtSizeMusic);
        txtTitleMusic = findViewById(R.id.txtTitleMusic);
        btnCardVideo = findViewById(R.id.btnCardSelectItemVideo);
        btnCardVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!scanned) {
                    return;
                }
                Intent f = new Intent(NewHomeActivity.this, ActivityMoveFile.class);
                // The list goes out as a Serializable extra; "name" is the screen title and "file"
                // is "null" for video and photo but "audio" for music.
                f.putExtra("ITEM",videoFiles);
                f.putExtra("name","Video");
                f.putExtra("file","null");
                startActivity(f);
            }
        });
        btnCardApk = findViewById(R.id.btnCardSelectItemApk);
        btnCardApk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The APK and folder cards need no scan result, so they open at once.
                Intent intent = new Intent(NewHomeActivity.this, ActivityApk.class);
                startActivity(intent);
            }
        });
        btnCardMusic = findViewById(R.id.btnCardSelectItemMusic);
        btnCardMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!scanned) {
                    return;
                }
                Intent i = new Intent(NewHomeActivity.this, ActivityMoveFile.class);
                i.putExtra("ITEM",musicFiles);
                i.putExtra("name","Audio");
                i.putExtra("file","audio");
                startActivity(i);
            }
        });
        btnCardFolder = findViewById(R.id.btnCardSelectItemFolder);
        btnCardFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(NewHomeActivity.this,ActivityFolder.class);
                startActivity(i);
            }
        });
        btnCardPhoto = findViewById(R.id.btnCardSelectItemPhoto);
        btnCardPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!scanned) {
                    return;
                }
                Intent i = new Intent(NewHomeActivity.this, ActivityMoveFile.class);
                i.putExtra("ITEM",photoFiles);
                i.putExtra("file","null");
                i.putExtra("name","Photo");
                startActivity(i);
            }
        });
        progressBarPhoto = findViewById(R.id.mf_progress_bar_Photo);
        txtSpace = findViewById(R.id.txtSpace);
        txtTitlePhoto = findViewById(R.id.txtTitlePhoto);
        setData();
        // Free space on external storage in bytes (SizeUnit.B), formatted by StorageUtil; this
        // runs right away and does not wait for the scan.
        txtSpace.setText(""+StorageUtil.convertStorage(storage.getFreeSpace(storage.getExternalStorageDirectory(), SizeUnit.B)));
    }

    public void setData() {
        photoFiles = new ArrayList<>();
        musicFiles = new ArrayList<>();
        documentFiles= new ArrayList<>();
        pdfFiles = new ArrayList<>();
        videoFiles = new ArrayList<>();
        otherFiles = new ArrayList<>();

        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }


            @SuppressLint("HandlerLeak")
            @Override
            protected void onPostExecute(Object o) {
                // Both figures come from the data partition via StatFs, e.g. a total of
                // 64,000,000,000 bytes with 16,000,000,000 free gives a used value of
                // 48,000,000,000.
                long total = getTotalInternalMemorySize();
                long used = total - getAvailableInternalMemorySize();
                            txtPercent.setText(""+ Methods.calculatePercentage(used, total));
                            // The result is a whole number, since the same call's result is also
                            // passed to ProgressBar.setProgress(int).
                            final float percent = Methods.calculatePercentage(used, total);
                            progressHandler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    if (msg.what == 0) {
                                        if (progress < percent) {
                                            progress++;
                                            ringProgressBar.setProgress(progress );
                                            txtPercent.setText(""+progress);
                                        }
                                    }
                                }
                            };
                            // animates the ring up to the used-space percentage
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // One message every 30 ms per whole percent, so a value of 42
                                    // sends 42 messages over about 1.26 s and the ring ends at 42;
                                    // the handler's own check keeps progress from passing percent.
                                    for (float item = 0; item < percent; item++) {
                                        try {
                                            Thread.sleep(30);
                                            progressHandler.sendEmptyMessage(0);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }).start();
                dataList = new ArrayList<>();
                // Set here on the UI thread after doInBackground has returned, so a card tap sees
                // fully built lists.
                scanned = true;

                            // Each type's share is taken against the data-partition total from
                            // getTotalInternalMemorySize, e.g. 3,200,000,000 bytes of photos
                            // against 64,000,000,000 bytes shows 5%.
                            txtTitlePhoto.setText(Methods.calculatePercentage(photoSize,total  ) + "%");
                            txtSizePhoto.setText(""+StorageUtil.convertStorage(photoSize));
                            progressBarPhoto.setProgress(Methods.calculatePercentage(photoSize,total));
                            txtSizeVideo.setText(""+ StorageUtil.convertStorage(videoSize));
                            txtTitleVideo.setText(Methods.calculatePercentage(videoSize,total) + "%");
                            progressBarVideo.setProgress(Methods.calculatePercentage(videoSize,total));
                            txtSizeMusic.setText(""+ StorageUtil.convertStorage(musicSize));
                            txtTitleMusic.setText(Methods.calculatePercentage(musicSize,total) + "%");
                            progressBarMusic.setProgress(Methods.calculatePercentage(musicSize,total));

            }

            @Override
            protected Object doInBackground(Object[] objects) {
                // Gets every file below the external storage directory at any depth; large trees
                // make this the slow step, which is why it runs off the UI thread.
                List<File> files = storage.getNestedFiles(storage.getExternalStorageDirectory());
                for (int i = 0; i < files.size(); i++) {
                    File mFile = new File(files.get(i).getPath());
                    // The match is exact and case-sensitive, so a file ending in ".JPG" or ".jpeg"
                    // is not counted as a photo.
                    if (getExtension(mFile.getAbsolutePath()).equals("jpg")||
                            getExtension(mFile.getAbsolutePath()).equals("png")) {
                        photoSize += mFile.length();
                        photoFiles.add(new File(mFile.getPath()));
                    }
                    if (getExtension(mFile.getAbsolutePath()).equals("mp4")) {
                        videoSize += mFile.length();
                        videoFiles.add(new File(mFile.getPath()));
                    }
                    if (getExtension(mFile.getAbsolutePath()).equals("mp3")) {
                        musicSize += mFile.length();
                        musicFiles.add(new File(mFile.getPath()));
                    }
                    if (getExtension(mFile.getAbsolutePath()).equals("doc")
                            || getExtension(mFile.getAbsolutePath()).equals("txt")) {
                        documentSize += mFile.length();
                        documentFiles.add(new File(mFile.getPath()));
                    }
                    if (getExtension(mFile.getAbsolutePath()).equals("pdf")) {
                        pdfSize += mFile.length();
                        pdfFiles.add(new File(mFile.getPath()));
                    }
                    // APK files add to apkSize only and are not kept in a list.
                    if (getExtension(mFile.getAbsolutePath()).equals("apk")) {
                        apkSize += mFile.length();
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * getBlockSizeLong, getBlockCountLong and getAvailableBlocksLong exist only from API 18, which
     * the annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    final long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        // The size is block count times block size, e.g. 1,000,000 blocks of 4096 bytes gives
        // 4,096,000,000 bytes.
        return totalBlocks * blockSize;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    final long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        // Available blocks are those open to the app, so this can be lower than the partition's
        // free blocks.
        long availableBlocks = stat.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }

    /**
     * Returns the text after the last dot in the path. With no dot, lastIndexOf
     * gives -1 and the whole path comes back. "/a/b.c/file" gives "c/file", and a trailing dot
     * gives an empty string.
     */
    public String getExtension(String url) {
        return url.substring(url.lastIndexOf(".") + 1, url.length());
    }


}

/*
 * Hosts a tabbed file browser over five fragments and moves or deletes the files those fragments
 * put into the static Cache.selectedList. A move copies each selected file into the card root
 * through the Storage Access Framework and deletes the source only when that copy succeeded. On M
 * and above, a tree grant must first be taken through dialogAlert and onActivityResult, which
 * record it under the "check1234" preference, before setmCopy shows its confirm dialog. Both move
 * paths run on an AsyncTask worker and post progress to moveProgressDialog on the UI thread. They
 * end by starting ActivityDoneMove with request 2231, whose result clears the selection and
 * rebuilds the pager.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.provider.DocumentFile;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.snatik.storage.Storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import sdcard.file.app2sd.app.move.com.movefilesdcard.dialog.ProcessMoveFileDialog;

/**
 * The bottom bar shown by onItemClicked, the InterfaceMoveFileSdcard callback, carries the move
 * and delete buttons that act on the static selection list.
 */
public class ActivityViewPagerMoveSdcard extends AppCompatActivity implements InterfaceMoveFileSdcard {

    private TabLayout send_file_tab;
    private ViewPager send_file_view;
    AppCompatImageView searchButton;
    FloatingActionButton fab;
    LinearLayout bottomLayout, moveButton, deleteButton;
    Storage storage;
    AppCompatTextView selectTitle;
    /**
     * Written once per file by the worker loop in setShowDialogAndroidMin; setmCopy uses a local
     * of the same name, so only the pre-M path touches this field.
     */
    String currentPath;
    private PublisherAdView mPublisherAdView;
    private PublisherInterstitialAd mPublisherInterstitialAd;
    /**
     * Spinner shown while the create-time interstitial loads; every listener callback except
     * onAdLeftApplication dismisses it.
     */
    ProgressDialog loadingDialog;
    /**
     * One dialog shared by both move paths; the workers update it only through runOnUiThread,
     * since views must be touched on the UI thread.
     */
    ProcessMoveFileDialog moveProgressDialog;


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager_move_sdcard);

        mPublisherAdView = findViewById(R.id.publisherAdView);

        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mPublisherAdView.loadAd(adRequest);
        loadingDialog = new ProgressDialog(ActivityViewPagerMoveSdcard.this);
        loadingDialog.setIndeterminate(false);
        loadingDialog.setMessage("loading ads..");
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The spinner stays up until one of the interstitial listener callbacks below dismisses
        // it.
        loadingDialog.show();
        mPublisherInterstitialAd = new PublisherInterstitialAd(this);
        mPublisherInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mPublisherInterstitialAd.loadAd(new PublisherAdRequest.Builder().build());
        // onAdLoaded shows the interstitial as soon as it is ready; the failure, open and close
        // callbacks only dismiss the spinner, so the screen stays usable when no ad arrives.
        mPublisherInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loadingDialog.dismiss();
                mPublisherInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                loadingDialog.dismiss();
            }

            @Override
            public void onAdOpened() {
                loadingDialog.dismiss();
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                loadingDialog.dismiss();
            }
        });

        fab = findViewById(R.id.fab);
        moveProgressDialog = new ProcessMoveFileDialog(this);
        bottomLayout = findViewById(R.id.bottomLayout);
        moveButton = findViewById(R.id.btnMoveSdcard);
        deleteButton = findViewById(R.id.btnDeleteFile);
        // Acts only with a non-empty selection; the confirm text counts it, so 3 selected items
        // give "Delete 3 file ?".
        deleteButton.setOnClickListener(v -> {
            if (Cache.selectedList.size() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityViewPagerMoveSdcard.this);
                builder.setTitle("Delete");
                builder.setCancelable(true);
                builder.setMessage("Delete " + Cache.selectedList.size() + " file ?");
                builder.setPositiveButton("OK", (dialog, which) -> {
                    // Each selected path is handed to deleteDatabase, then ActivityDoneMove is
                    // started with 2231 so onActivityResult clears the selection and rebuilds the
                    // tabs.
                    for (int i = 0; i < Cache.selectedList.size(); i++) {
                        deleteDatabase(Cache.getItemAtPosition(i).path);
                    }
                    dialog.dismiss();
                    startActivityForResult(new Intent(ActivityViewPagerMoveSdcard.this, ActivityDoneMove.class), 2231);

                });
                builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss()).show();
            }
        });
        storage = new Storage(this);
        // M and above go through the tree-grant check in setmCopy; older versions go straight to
        // the confirm dialog.
        moveButton.setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setmCopy();
            } else {
                setShowDialogAndroidMin();
            }

        });
        send_file_view = findViewById(R.id.send_file_view);
        searchButton = findViewById(R.id.btnSearch);
        // Cache.selectedList is static and outlives any one activity instance, so a selection left
        // by an earlier instance is dropped here.
        Cache.selectedList.clear();
        // Both storage permissions are needed before the pager is built; otherwise request 110 is
        // sent and onRequestPermissionsResult builds the pager when both are granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            setupViewPager(send_file_view);
            // A limit of 4 off-screen pages with five tabs keeps every fragment alive while
            // switching tabs.
            send_file_view.setOffscreenPageLimit(4);
            send_file_tab = findViewById(R.id.send_file_tab);
            send_file_tab.setupWithViewPager(send_file_view);
            // Each tab gets its own inflated text view with blue text; setupWithViewPager must run
            // first, or there are no tabs to decorate.
            for (int i = 0; i < send_file_tab.getTabCount(); i++) {
                AppCompatTextView appCompatTextView = (AppCompatTextView) LayoutInflater.from(this).inflate(R.layout.custom_sliding_tab, null);
                appCompatTextView.setTextColor(getResources().getColor(R.color.blue));
                send_file_tab.getTabAt(i).setCustomView(appCompatTextView);
            }

            PrefUtil.putString(this, DeviceUtils.getDeviceName(), "nameapp");
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 110);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 110) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                setupViewPager(send_file_view);
                send_file_view.setOffscreenPageLimit(4);
                send_file_tab = findViewById(R.id.send_file_tab);
                send_file_tab.setupWithViewPager(send_file_view);
                for (int i = 0; i < send_file_tab.getTabCount(); i++) {
                    AppCompatTextView appCompatTextView = (AppCompatTextView) LayoutInflater.from(this).inflate(R.layout.custom_sliding_tab, null);
                    appCompatTextView.setTextColor(getResources().getColor(R.color.blue));
                    send_file_tab.getTabAt(i).setCustomView(appCompatTextView);
                }

                PrefUtil.putString(this, DeviceUtils.getDeviceName(), "nameapp");
            }
        }
    }


    /**
     * Creates a fresh adapter with five fragments on every call, so calling it after a move or
     * delete reloads every list. The pager opens on index 2, the "Videos" tab.
     */
    private void setupViewPager(ViewPager send_file_view) {
        MoveSdCardPagerAdapter adapter = new MoveSdCardPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FragmentSdCardFolder(), "Other");
        adapter.addFragment(new FragmentSdCardMusic(), "Musics");
        adapter.addFragment(new FragmentSdCardVideo(), "Videos");
        adapter.addFragment(new FragmentSdCardPhoto(), "Photos");
        adapter.addFragment(new FragmentSdCardApps(), "Apps");
        send_file_view.setAdapter(adapter);
        send_file_view.setCurrentItem(2);
        send_file_view.setOffscreenPageLimit(4);
    }

    private void updateTitle() {
        selectTitle.setText("Select(" + Cache.selectedList.size() + ")");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Cache.selectedList.clear();
    }

    @Override
    public void onBackPressed() {
        // Resets the "playvideo1102892" int preference to 0 on every back press.
        PrefUtil.putInt(this, "playvideo1102892", 0);
        ProgressDialog loadingDialog = new ProgressDialog(ActivityViewPagerMoveSdcard.this);
        loadingDialog.setIndeterminate(false);
        loadingDialog.setMessage("loading ads..");
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.show();
        PublisherInterstitialAd mPublisherInterstitialAd = new PublisherInterstitialAd(this);
        mPublisherInterstitialAd.setAdUnitId("YOUR_EXIT_INTERSTITIAL_AD_UNIT_ID");
        mPublisherInterstitialAd.loadAd(new PublisherAdRequest.Builder().build());
        mPublisherInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loadingDialog.dismiss();
                mPublisherInterstitialAd.show();
                finish();
                Cache.selectedList.clear();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                loadingDialog.dismiss();
                finish();
                Cache.selectedList.clear();
            }

            @Override
            public void onAdOpened() {
                loadingDialog.dismiss();
                finish();
                Cache.selectedList.clear();
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                loadingDialog.dismiss();
                finish();
                Cache.selectedList.clear();

            }
        });


    }


    @Override
    public void onItemClicked(File file) {
        if (Cache.selectedList.size() > 0) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Asks the user to pick the card root. Yes launches ACTION_OPEN_DOCUMENT_TREE with request 42,
     * and its result lands in the non-2231 branch of onActivityResult, which persists the grant
     * and calls setmCopy again.
     */
    public void dialogAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layoutItem = getLayoutInflater().inflate(R.layout.layout_item, null);
        builder.setMessage("Please choose SD Card to grant permission to move files... (root directory of SD card");
        builder.setTitle("Please select SD card");
        builder.setCancelable(true);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setView(layoutItem);
        builder.setPositiveButton("Yes", (dialog, id) -> {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, 42);
        });
        builder.setNegativeButton("No", (dialog, id) -> {
            dialog.cancel();
        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void setShowDialogAndroidMin() {
        View contentView = getLayoutInflater().inflate(R.layout.dialog_move_files, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        AppCompatButton btnYes = contentView.findViewById(R.id.btnPass);
        dialog.setView(contentView);
        PublisherAdView publisherAdView = contentView.findViewById(R.id.publisherAdView);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        publisherAdView.loadAd(adRequest);
        AlertDialog dialog1 = dialog.create();
        dialog1.setTitle("Are you sure to MOVE the selected item?");
        btnYes.setOnClickListener(v -> {
            moveProgressDialog.show();
            AsyncTask.execute(() -> {
                for (int i = 0; i < Cache.selectedList.size(); i++) {
                    currentPath = Cache.getItemAtPosition(i).path;
                    // The target is the card root plus the source name, and a file already at that
                    // exact path is skipped; for example, /storage/ABCD-1234/a.mp3 with root
                    // /storage/ABCD-1234 is neither copied nor deleted.
                    String newPath = pathSdcard() + File.separator + storage.getFile(Cache.getItemAtPosition(i).path).getName();
                    if (!currentPath.equals(newPath)) {
                        // Integer percentage of files reached and a counter label; the second of 4
                        // files gives (1 + 1) * 100 / 4 = 50 and "2/ 4 .stts", and the first of 3
                        // gives 33.
                        int percentTotal = (i + 1) * 100 / Cache.selectedList.size();
                        String totalFile = (i + 1) + "/ " + Cache.selectedList.size() + " .stts";
                        File file = new File(currentPath);
                        runOnUiThread(() -> {
                            moveProgressDialog.setTotalFile(totalFile);
                            moveProgressDialog.setPercentTotalFileTranfer(percentTotal);
                            moveProgressDialog.setFileName(file.getPath());
                            moveProgressDialog.setPercentFileTranfer(0);
                        });

                        // The listener turns bytes into a file percentage, e.g. 512 of 2048 bytes
                        // gives 25; a zero total gives 0 so an empty file does not divide by zero.
                        boolean copied = copy(file, pathSdcard(), new MoveFileListener() {
                            @Override
                            public void process(int i, long total, long pro) {
                                Log.d("move", "total: " + total + " - " + pro);
                                int percent = total > 0 ? (int) (pro * 100 / total) : 0;
                                runOnUiThread(() -> {
                                    moveProgressDialog.setPercentFileTranfer(percent);
                                });
                            }
                        });

                        // The source is removed only after copy returns true, so a failed copy
                        // leaves the original in place.
                        if (copied) {
                            eventDeleteFile(currentPath);
                        }

                    }

                }
                // The worker waits one second, then the UI thread dismisses the progress dialog
                // and starts ActivityDoneMove with 2231, whose result clears the selection and
                // rebuilds the pager.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(() -> {
                    moveProgressDialog.dismiss();
                    startActivityForResult(new Intent(ActivityViewPagerMoveSdcard.this, ActivityDoneMove.class), 2231);
                });
            });
            // The confirm dialog closes at once while the worker keeps running behind
            // moveProgressDialog.
            dialog1.dismiss();

        });
        // Cancel here only closes the dialog; the selection is kept, unlike setmCopy's cancel.
        AppCompatButton btnCancel = contentView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(v -> {
            dialog1.dismiss();
        });
        dialog1.show();
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void setmCopy() {
        if (Cache.selectedList.size() > 0) {
            Log.d("TAG1", "setmCopy: " + PrefUtil.getBoolean(this, "check1234", false));
            if (!PrefUtil.getBoolean(this, "check1234", false)) {
                Log.d("TAG2", "setmCopy: ");
                dialogAlert();
            } else {
                Log.d("TAG3", "setmCopy: ");
                View contentView = getLayoutInflater().inflate(R.layout.dialog_move_files, null);
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                AppCompatButton btnYes = contentView.findViewById(R.id.btnPass);
                PublisherAdView publisherAdView = contentView.findViewById(R.id.publisherAdView);
                PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
                publisherAdView.loadAd(adRequest);
                dialog.setView(contentView);
                AlertDialog dialog1 = dialog.create();
                dialog1.setTitle("Are you sure to MOVE the selected item?");
                btnYes.setOnClickListener(v -> {
                    moveProgressDialog.show();
                    AsyncTask.execute(() -> {
                        // Each step copies one selected file to the card root and then, once the
                        // copy succeeded, deletes its source path, making it a move. Progress is
                        // posted to the UI thread because this runs on an AsyncTask worker.
                        for (int i = 0; i < Cache.selectedList.size(); i++) {
                            // Same counters as the pre-M path, but with no same-path check, so
                            // every selected file is copied to the card root.
                            int percentTotal = (i + 1) * 100 / Cache.selectedList.size();
                            String totalFile = (i + 1) + "/ " + Cache.selectedList.size() + " .stts";
                            String currentPath = Cache.getItemAtPosition(i).path;
                            File file = new File(currentPath);
                            runOnUiThread(() -> {
                                moveProgressDialog.setTotalFile(totalFile);
                                moveProgressDialog.setPercentTotalFileTranfer(percentTotal);
                                moveProgressDialog.setFileName(file.getPath());
                                moveProgressDialog.setPercentFileTranfer(0);
                            });

                            boolean copied = copy(file, pathSdcard(), new MoveFileListener() {
                                @Override
                                public void process(int i, long total, long pro) {
                                    Log.d("move", "total: " + total + " - " + pro);
                                    int percent = total > 0 ? (int) (pro * 100 / total) : 0;
                                    runOnUiThread(() -> {
                                        moveProgressDialog.setPercentFileTranfer(percent);
                                    });
                                }
                            });

                            if (copied) {
                                eventDeleteFile(currentPath);
                            }
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(() -> {
                            moveProgressDialog.dismiss();
                            startActivityForResult(new Intent(ActivityViewPagerMoveSdcard.this, ActivityDoneMove.class), 2231);
                        });
                    });
                    dialog1.dismiss();

                });
                AppCompatButton btnCancel = contentView.findViewById(R.id.btnCancel);
                // Cancel here also clears the static selection, not just the dialog.
                btnCancel.setOnClickListener(v -> {
                    Cache.selectedList.clear();
                    dialog1.dismiss();
                });
                dialog1.show();
            }
        }
    }

    /**
     * Deletes by absolute path through the Storage helper; the move loops call it only after a
     * successful copy.
     */
    public void eventDeleteFile(String key) {
        storage.deleteFile(key);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2231) {
            Cache.selectedList.clear();
            // Nothing is selected any more, so the bottom bar goes too.
            onItemClicked(null);
            setupViewPager(send_file_view);
            send_file_view.setOffscreenPageLimit(4);
            send_file_tab = findViewById(R.id.send_file_tab);
            send_file_tab.setupWithViewPager(send_file_view);
            for (int i = 0; i < send_file_tab.getTabCount(); i++) {
                AppCompatTextView appCompatTextView = (AppCompatTextView) LayoutInflater.from(this).inflate(R.layout.custom_sliding_tab, null);
                appCompatTextView.setTextColor(getResources().getColor(R.color.blue));
                send_file_tab.getTabAt(i).setCustomView(appCompatTextView);
            }

            PrefUtil.putString(this, DeviceUtils.getDeviceName(), "nameapp");
        } else {
            if (resultCode == Activity.RESULT_OK) {
                // Only the read and write bits the picker granted are persisted; the grant then
                // survives restarts and appears in getPersistedUriPermissions, which
                // getDocumentFileIfAllowedToWrite scans.
                Uri treeUri = data.getData();
                int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                // The flag makes later setmCopy calls skip dialogAlert; the re-entry starts the
                // move confirm dialog straight away.
                PrefUtil.putBoolean(this, "check1234", true);
                setmCopy();
            }
        }
    }

    /**
     * Looks up the MIME type for the path's extension, e.g. a URI ending in song.mp3 gives mp3 and
     * audio/mpeg. The result stays empty only when no extension is returned, and the lookup may
     * give null for an unknown extension.
     */
    public static String mime(String path) {
        String type = "";
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Writes a copy of mFileSrc into folderDes through the Storage Access Framework, because a
     * removable card can only be written via a persisted tree grant. The source is left in place;
     * the callers delete it afterwards. Returns false when no granted tree is writable there or the
     * copy fails.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public boolean copy(File mFileSrc, String folderDes, MoveFileListener listener) {
        // Resolves the destination folder to a writable document through a persisted tree grant;
        // without one, nothing is created.
        DocumentFile documentFiles = getDocumentFileIfAllowedToWrite(new File(folderDes), this);
        Log.d("TAG", "copy: " + documentFiles);
        Log.d("TAG", "copy: " + mFileSrc.getName());
        if (documentFiles == null) {
            return false;
        }
        // The new document takes the source's name, with a type taken from its file URI.
        DocumentFile newFile = documentFiles.createFile(mime(mFileSrc.toURI().toString()), mFileSrc.getName());
        FileInputStream inputStream = null;
        OutputStream outputStream = null;
        boolean copied = false;
        try {
            inputStream = new FileInputStream(mFileSrc);
            outputStream = getContentResolver().openOutputStream(newFile.getUri());
            // Copies in 1 KB chunks. The listener first gets 0, then the running byte count after
            // each chunk, so a 2500-byte file reports 0, 1024, 2048 and 2500.
            byte[] buffer = new byte[1024];
            int length;
            int total = 0;
            listener.process(0, mFileSrc.length(), 0);
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);

                listener.process(0, mFileSrc.length(), total += length);
            }
            // Reached only when the whole loop finished without an exception, so a partial copy
            // stays false.
            copied = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            // The result is false when the copy or closing the streams failed
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                return copied;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static DocumentFile getDocumentFileIfAllowedToWrite(File path, Context context) {
        for (UriPermission persistedUri : context.getContentResolver().getPersistedUriPermissions()) {
            Uri treeUri = persistedUri.getUri();
            DocumentFile rootDoc = DocumentFile.fromTreeUri(context, treeUri);
            String treeRoot = FileUtil.getFullPathFromTreeUri(treeUri, context);
            if (treeRoot != null && path.getAbsolutePath().startsWith(treeRoot)) {
                // The names between root and path are collected leaf-first by climbing parents;
                // root /storage/ABCD-1234 and path /storage/ABCD-1234/Music/Rock give [Rock,
                // Music].
                ArrayList<String> dirsInBetween = new ArrayList<>();
                while (!treeRoot.equals(path.getAbsolutePath())) {
                    dirsInBetween.add(path.getName());
                    path = path.getParentFile();
                }
                DocumentFile nextDocFile = null;
                // An empty list means path is the tree root itself, so the root document is used
                // directly.
                if (dirsInBetween.size() == 0) {
                    nextDocFile = DocumentFile.fromTreeUri(context, rootDoc.getUri());
                } else {
                    // Walks the collected names back from the root, so [Rock, Music] is looked up
                    // as Music, then Rock inside it.
                    for (int i = dirsInBetween.size() - 1; i >= 0; i--) {
                        if (nextDocFile == null) {
                            nextDocFile = rootDoc.findFile(dirsInBetween.get(i));
                        } else {
                            nextDocFile = nextDocFile.findFile(dirsInBetween.get(i));
                        }
                    }
                }
                // The document is returned only if it was found and the grant lets it be written;
                // otherwise the caller skips the copy.
                if (nextDocFile != null && nextDocFile.canWrite()) {
                    return nextDocFile;
                } else {
                    return null;
                }
            }
        }
        return null;
    }


    /**
     * Root of the removable card on M and above, else SECONDARY_STORAGE, else primary external
     * storage. For an external cache dir /storage/ABCD-1234/Android/data/pkg/cache, the part before
     * "/Android" gives /storage/ABCD-1234.
     */
    public String pathSdcard() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Starts from the SECONDARY_STORAGE environment variable; the first removable external
            // cache dir, if any, overrides it.
            String sdCardRoot = System.getenv("SECONDARY_STORAGE");
            File[] dirs = getExternalCacheDirs();
            for (File file : dirs) {
                if (file != null && Environment.isExternalStorageRemovable(file)) {
                    sdCardRoot = file.getPath().split("/Android")[0];
                    break;
                }
            }
            // With neither source available, primary external storage is the fallback.
            if (sdCardRoot == null || sdCardRoot.length() == 0) {
                sdCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            return sdCardRoot;
        } else {
            // Below M only the environment variable is consulted, with the same primary-storage
            // fallback.
            String sdCardRoot = System.getenv("SECONDARY_STORAGE");
            return sdCardRoot == null || sdCardRoot.length() == 0 ? Environment.getExternalStorageDirectory().getAbsolutePath() : sdCardRoot;
        }
    }

}

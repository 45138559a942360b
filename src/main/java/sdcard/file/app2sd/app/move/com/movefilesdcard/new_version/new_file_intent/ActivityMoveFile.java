/*
 * Shows the files passed in the launching Intent, lets the user toggle them into the shared
 * Cache.selectedList, and moves the selection to removable storage. On API 23 and up, moving uses
 * the Storage Access Framework. If the "check" preference is unset, the user first picks the SD
 * card tree, onActivityResult persists that grant and re-enters setmCopy. Each file is then copied
 * into the DocumentFile found for pathSdcard() and deleted after a successful copy. Below API 23
 * the files are moved with Storage.move. Both paths start ActivityDoneMove with request code 2231,
 * and the activity finishes when that request returns.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard.new_version.new_file_intent;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.RelativeLayout;

import com.snatik.storage.Storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import sdcard.file.app2sd.app.move.com.movefilesdcard.ActivityDoneMove;
import sdcard.file.app2sd.app.move.com.movefilesdcard.Cache;
import sdcard.file.app2sd.app.move.com.movefilesdcard.FileUtil;
import sdcard.file.app2sd.app.move.com.movefilesdcard.P2PFileInfo;
import sdcard.file.app2sd.app.move.com.movefilesdcard.PrefUtil;
import sdcard.file.app2sd.app.move.com.movefilesdcard.R;
import sdcard.file.app2sd.app.move.com.movefilesdcard.new_version.adapter.AdapterNewMove;

public class ActivityMoveFile  extends AppCompatActivity implements AdapterNewMove.OnFileItemListener {
    RecyclerView recyclerView;
    FloatingActionButton fab;
    /**
     * Filled from the "ITEM" extra; when it is null or empty the not-found layout is shown, and
     * the value is still handed to the adapter.
     */
    List<Object> items = null;
    AdapterNewMove adapter = null;
    String title = "null";
    RelativeLayout notFoundLayout;
    AppCompatImageView backButton ;
    AppCompatTextView titleText ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_file);
        Intent intent = getIntent();
        notFoundLayout = findViewById(R.id.btnNotFound);

        backButton = findViewById(R.id.btnBack );
        titleText = findViewById(R.id.txtTitle);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Concatenating with "" turns a missing extra into the text "null" instead of passing null
        // to setText.
        titleText.setText(intent.getStringExtra("name") + "");

        // Must be assigned here, before any dialog can call storage.move or storage.deleteFile.
        storage = new Storage(ActivityMoveFile.this);



        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SDK level picks the move path: SAF copy-and-delete on API 23 and up, direct
                // Storage.move below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setmCopy();
                } else {
                    setShowDialogAndroidMin();
                }
            }
        });
        recyclerView = findViewById(R.id.rcvItem);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AdapterNewMove(this);
        adapter.setListener(this);
        adapter.setOnItemClickListener(this);
        // Unchecked cast: the extra must be a serialized List, otherwise a ClassCastException is
        // thrown here.
        items = (List<Object>) intent.getSerializableExtra("ITEM");
        if (items == null || items.size() <= 0) {
            notFoundLayout.setVisibility(View.VISIBLE);
        }
        title = intent.getStringExtra("file");
        adapter.setTitle(title);


        adapter.setFiles(items);
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onSelectCheckBox(String path) {
        // A checkbox tap toggles the same selection as a row tap.
        onClick(new File(path));
    }

    @Override
    public void onClick(File item) {

        // The toggle depends on contains and remove matching a freshly built P2PFileInfo against
        // stored ones through its equals method.
        P2PFileInfo fileInfo = new P2PFileInfo();
        fileInfo.name = item.getName();
        fileInfo.type = 2;
        File f = new File(item.getPath());
        fileInfo.size = f.length();
        fileInfo.path = item.getPath();
        if (Cache.selectedList.contains(fileInfo)) {
            Cache.selectedList.remove(fileInfo);
        } else {
            Cache.selectedList.add(fileInfo);
        }

        // The move button is visible only while at least one item is selected.
        if (Cache.selectedList.size() > 0) {
            fab.show();
        } else {
            fab.hide();
        }

        adapter.notifyDataSetChanged();



    }


    public void dialogAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(ActivityMoveFile.this);
        View rootview = getLayoutInflater().inflate(R.layout.layout_item, null);
        alert.setMessage("Please choose SD Card to grant permission to move files... (root directory of SD card");
        alert.setTitle("Please select SD card");
        alert.setCancelable(true);
        alert.setIcon(R.mipmap.ic_launcher);
        alert.setView(rootview);
        alert.setPositiveButton("Yes", new Dialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The picked tree comes back through onActivityResult, which handles every request
                // code other than 2231 with RESULT_OK as this pick.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, 42);
            }
        });

        alert.setNegativeButton("No", new Dialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        Dialog dialog = new Dialog(ActivityMoveFile.this,R.style.CustomDialog);
        alert.create().show();
    }

    Storage storage;

    /**
     * Holds the source path of the item the pre-API-23 loop is currently moving.
     */
    private String mMovingPath;

    public void setShowDialogAndroidMin() {
        final View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_move_files, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final AppCompatButton btnConfirm = dialogLayout.findViewById(R.id.btnPass);
        builder.setView(dialogLayout);
        Dialog dialog = builder.create();
        dialog.setTitle("Are you sure to MOVE the selected item?");
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // Iterates over the whole shared selection, reading each entry through
                // Cache.getItemAtPosition.
                for (int i = 0; i < Cache.selectedList.size(); i++) {
                    mMovingPath = Cache.getItemAtPosition(i).path;

                    // The destination is flat: with root R and source .../DCIM/a.jpg, the target
                    // is R/a.jpg, so the folder structure is not kept.
                    String outputPath = pathSdcard() + File.separator + storage.getFile(Cache.getItemAtPosition(i).path).getName();
                    // Files already at their destination path are skipped.
                    if (!mMovingPath.equals(outputPath)) {
                        Log.d("TAG", "mMovingPath" + mMovingPath);
                        Log.d("TAG", "mMovingPath:" + outputPath);
                        storage.move(mMovingPath, outputPath);

                    }


                }
                dialog.dismiss();
                // Request code 2231 makes onActivityResult finish this activity once
                // ActivityDoneMove returns.
                startActivityForResult(new Intent(ActivityMoveFile.this, ActivityDoneMove.class), 2231);
            }
        });

        AppCompatButton btnCancel = dialogLayout.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling clears the entire selection, not just the dialog.
                Cache.selectedList.clear();
                dialog.dismiss();

            }
        });


        dialog.show();
    }


    public void setmCopy() {
        // With an empty selection nothing happens at all.
        if (Cache.selectedList.size() > 0) {

            // "check" is set only after a tree grant has been persisted in onActivityResult. Until
            // then, the folder picker is shown instead of the confirmation.
            if (!PrefUtil.getBoolean(ActivityMoveFile.this, "check", false)) {
                dialogAlert();
            } else {
                final View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_move_files, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                final AppCompatButton btnConfirm = dialogLayout.findViewById(R.id.btnPass);
                builder.setView(dialogLayout);
                Dialog dialog = builder.create();
                dialog.setTitle("Are you sure to MOVE the selected item?");
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < Cache.selectedList.size(); i++) {
                            String file = Cache.getItemAtPosition(i).path;
                            File f = new File(file);
                            // The move is a copy followed by deleting the source. The delete runs
                            // only when copy succeeded.
                            if (copy(f, pathSdcard())) {
                                eventDeleteFile(file);
                            }
                        }
                        // Files whose copy failed stay at the source and are still counted as
                        // handled; the activity moves on to ActivityDoneMove.
                        dialog.dismiss();
                        startActivityForResult(new Intent(ActivityMoveFile.this, ActivityDoneMove.class), 2231);

                    }
                });

                AppCompatButton btnCancel = dialogLayout.findViewById(R.id.btnCancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Cache.selectedList.clear();
                        dialog.dismiss();

                    }
                });


                dialog.show();
            }
        }


    }

    public void eventDeleteFile(String sd) {
        storage.deleteFile(sd);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onActivityResult(final int requestCode, final int resultCode, final Intent resultData) {
        // Returning from ActivityDoneMove ends this activity whatever result it reports.
        if (requestCode == 2231) {
            finish();
            return;
        }
        if (resultCode == RESULT_OK) {
            Uri treeUri = resultData.getData();
            int takeFlags = resultData.getFlags();
            // Only the read and write grant bits are kept, because takePersistableUriPermission
            // accepts only those flags.
            takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
            PrefUtil.putBoolean(ActivityMoveFile.this, "check", true);
            // Now that "check" is true, this call opens the confirmation dialog instead of the
            // picker.
            setmCopy();
        }

    }

    /**
     * The type is derived from the extension, e.g. ".../a.jpg" gives "jpg" and then "image/jpeg".
     * An extension MimeTypeMap does not know yields null, not "".
     */
    public static String mime(String url) {
        String type = "";
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            final MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    // Returns false when no writable tree grant covers destDir, or the copy or closing fails.
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public boolean copy(File srcFile, String destDir) {
        // Null means no persisted grant covers destDir, or the resolved folder is not writable.
        DocumentFile directory = getDocumentFileIfAllowedToWrite(new File(destDir), this);
        Log.d("TAG", "copy: " + srcFile.getName());
        if (directory == null) {
            return false;
        }
        DocumentFile newFile = directory.createFile(mime(srcFile.toURI().toString()), srcFile.getName());
        FileInputStream inStream = null;
        OutputStream outStream = null;
        // Despite its name, this is the overall success flag. Any exception while opening, copying
        // or closing sets it to false.
        boolean closed = true;
        try {
            inStream = new FileInputStream(srcFile);
            outStream = getContentResolver().openOutputStream(newFile.getUri());

            // Copies in 16 KiB chunks, writing only bytesRead bytes so the last, shorter chunk is
            // not padded.
            byte[] buffer = new byte[16384];
            int bytesRead;
            while ((bytesRead = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, bytesRead);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            closed = false;
        } catch (IOException e) {
            e.printStackTrace();
            closed = false;
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                closed = false;
            }
        }
        return closed;
    }

    /**
     * Each persisted tree grant is tried in order. The first one whose resolved path is a string
     * prefix of the file's path decides the result, even when it is not writable. The method then
     * climbs from the file up to that root, collecting names, and walks back down with findFile.
     * Example: root /r and file /r/a/b collect [b, a], then descend into a, then b.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static DocumentFile getDocumentFileIfAllowedToWrite(File file, Context context) {

        List<UriPermission> uriPermissions = context.getContentResolver().getPersistedUriPermissions();

        for (UriPermission uriPermission : uriPermissions) {

            Uri uriTree = uriPermission.getUri();
            DocumentFile df = DocumentFile.fromTreeUri(context, uriTree);

            String fullPathFromTreeUri = FileUtil.getFullPathFromTreeUri(uriTree, context);
            if (fullPathFromTreeUri != null && file.getAbsolutePath().startsWith(fullPathFromTreeUri)) {

                // Collect the path segments below the granted tree root
                List<String> fileDirTree = new ArrayList<>();

                // Ends only when the climb reaches exactly the root path; the prefix check above
                // is what lets it get there.
                while (!fullPathFromTreeUri.equals(file.getAbsolutePath())) {
                    fileDirTree.add(file.getName());
                    file = file.getParentFile();
                }

                DocumentFile targetFile = null;
                int lastElement;
                // An empty list means the file is the tree root itself.
                if (fileDirTree.size() == 0) {
                    targetFile = DocumentFile.fromTreeUri(context, df.getUri());
                } else {
                    lastElement = fileDirTree.size() - 1;
                    // Names were collected leaf first, so reading them backwards descends from the
                    // root. Once a findFile returns null, the next step starts again from the tree
                    // root.
                    for (int i = lastElement; i >= 0; i--) {
                        if (targetFile == null) {
                            targetFile = df.findFile(fileDirTree.get(i));
                        } else {
                            targetFile = targetFile.findFile(fileDirTree.get(i));
                        }
                    }
                }
                if (targetFile != null && targetFile.canWrite()) {
                    return targetFile;
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * On API 23 and up, the first removable external cache directory wins, cut at "/Android". For
     * example, /s/Android/data/pkg/cache becomes /s. Otherwise the SECONDARY_STORAGE variable is
     * used, and a null or empty value falls back to primary external storage.
     */
    public String pathSdcard() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String secondexternal = System.getenv("SECONDARY_STORAGE");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (File dir : getExternalCacheDirs()) {
                    if (dir != null && Environment.isExternalStorageRemovable(dir)) {
                        secondexternal = dir.getPath().split("/Android")[0];
                        break;
                    }
                }
            }

            if (secondexternal == null || secondexternal.length() == 0) {
                return Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            return secondexternal;
        }
        // Below API 23 only the environment variable is consulted, with the same fallback.
        String secondexternal = System.getenv("SECONDARY_STORAGE");
        return secondexternal == null || secondexternal.length() == 0 ? Environment.getExternalStorageDirectory().getAbsolutePath() : secondexternal;
    }
}

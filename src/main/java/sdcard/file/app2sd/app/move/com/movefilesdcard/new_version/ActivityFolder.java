/*
 * Browses external storage, lets the user toggle files into the shared selection in
 * Cache.selectedList, and moves that selection to the SD card root. showFiles lists a folder in an
 * AsyncTask, fills fileList and hands it to FilesAdapter. The path label holds the current folder,
 * and getCurrentPath and getPreviousPath read it back. On M and later, the move button goes
 * through setmCopy. That path needs a persisted tree grant, recorded by the "check" flag in
 * PrefUtil and obtained through dialogAlert and onActivityResult; it then copies each file through
 * the Storage Access Framework and deletes the source. Below M, setShowDialogAndroidMin calls
 * Storage.move directly.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard.new_version;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.webkit.MimeTypeMap;

import com.snatik.storage.Storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sdcard.file.app2sd.app.move.com.movefilesdcard.ActivityDoneMove;
import sdcard.file.app2sd.app.move.com.movefilesdcard.Cache;
import sdcard.file.app2sd.app.move.com.movefilesdcard.FileUtil;
import sdcard.file.app2sd.app.move.com.movefilesdcard.P2PFileInfo;
import sdcard.file.app2sd.app.move.com.movefilesdcard.PrefUtil;
import sdcard.file.app2sd.app.move.com.movefilesdcard.R;
import sdcard.file.app2sd.app.move.com.movefilesdcard.adapter.FilesAdapter;

/**
 * Receives the adapter's callbacks: onClick and onClickFolder toggle selection or open a folder,
 * and onBackFolder goes up one level.
 */
public class ActivityFolder extends AppCompatActivity implements FilesAdapter.OnFileItemListener {
    private RecyclerView mRecyclerView;
    private FilesAdapter mFilesAdapter;
    private Storage mStorage;
    AppCompatTextView pathView;
    FloatingActionButton fabMove;
    AppCompatImageView btnBack;
    private String mMovingPath;
    /**
     * The same list instance is cleared on the UI thread, filled in the background task and then
     * passed to the adapter.
     */
    List<File> fileList = new ArrayList<>();
    /**
     * Holds the one-based position of the first non-directory entry in fileList, or 0 when the
     * folder has no visible files, in which case setSetN receives -1.
     */
    int firstFilePosition = 0;
    /**
     * Goes up by one each time a folder is opened and is reset to 0 whenever the user goes back.
     */
    private int mTreeSteps = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder);

        // Storage must exist before the first showFiles call, because that call takes its starting
        // folder from mStorage.
        mStorage = new Storage(this);
        fabMove = findViewById(R.id.fab);
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        fabMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From API 23 on, the move uses the tree-grant copy path; older versions move
                // directly with Storage.move.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setmCopy();
                } else {
                    setShowDialogAndroidMin();
                }
            }
        });
        pathView = findViewById(R.id.mPathView);
        mRecyclerView = findViewById(R.id.recycler);
        mFilesAdapter = new FilesAdapter(this);
        mFilesAdapter.setListener(this);
        mRecyclerView.setAdapter(mFilesAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        showFiles(mStorage.getExternalStorageDirectory());
    }

    @SuppressLint("StaticFieldLeak")
    private void showFiles(final String path) {

        File p = new File(path);

        if (p.exists()) {

            new AsyncTask() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Clearing happens on the UI thread before doInBackground starts adding, so
                    // entries from the previous folder never mix in.
                    fileList.clear();
                    path.equals("/storage/emulated/0");
                    // The label changes before the listing finishes, and because the label is the
                    // only record of the current folder, later path lookups see the new path right
                    // away.
                    pathView.setText(path);
                }

                @Override
                protected Object doInBackground(Object[] objects) {

                    // A null result from getFiles leaves fileList empty, so the adapter shows an
                    // empty folder.
                    List<File> files = mStorage.getFiles(path);

                    if (files != null) {
                        // Collections.sort is stable, so sorting by name and then by
                        // folder-or-file keeps name order within each group. For example, with
                        // folders a and d, [b.txt, d, a, c.txt] becomes [a, b.txt, c.txt, d] and
                        // then [a, d, b.txt, c.txt].
                        Collections.sort(files, new SortFileName());
                        Collections.sort(files, new SortFolder());

                        boolean firstFile = true;
                        // Reset for every listing, so a folder without files does not inherit the
                        // previous folder's position.
                        firstFilePosition = 0;

                        for (int i = 0; i < files.size(); i++) {
                            // Names starting with a dot are skipped: they are neither listed nor
                            // counted toward firstFilePosition.
                            if (!files.get(i).getName().startsWith(".")) {
                                File file = new File(files.get(i).getPath());
                                if (!file.isDirectory() && firstFile) {
                                    // This is a one-based position for the first non-directory
                                    // entry among the listed ones. For example, with folders a and
                                    // b followed by file c, two entries are listed before it, this
                                    // gives 3, and setSetN receives 2.
                                    firstFilePosition = fileList.size() + 1;
                                    firstFile = false;
                                }

                                fileList.add(file);
                            }
                        }
                    }


                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    Log.d("TAG", "onPostExecute: " + fileList.size());
                    if (fileList.size() >= 0) {

                        mFilesAdapter.setFiles(fileList);
                        mRecyclerView.setAdapter(mFilesAdapter);
                        mFilesAdapter.notifyDataSetChanged();
                        // Receives the zero-based index of the first file, derived from the
                        // one-based value set during the listing.
                        mFilesAdapter.setSetN(firstFilePosition - 1);

                        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(ActivityFolder.this, R.anim.layout_animation_fall_down);
                        mRecyclerView.setLayoutAnimation(controller);

                    }
                }
            }.execute();

        }
    }


    @Override
    public void onClick(File file) {
        P2PFileInfo p2PFileInfo = new P2PFileInfo();
        p2PFileInfo.name = file.getName();
        p2PFileInfo.type = 2;
        // The size is read from disk at tap time, in bytes.
        p2PFileInfo.size = new File(file.getPath()).length();
        p2PFileInfo.path = file.getPath();
        if (Cache.selectedList.contains(p2PFileInfo)) {
            Cache.selectedList.remove(p2PFileInfo);
        } else {
            Cache.selectedList.add(p2PFileInfo);
        }

        // The move button is visible only while at least one item is selected.
        if (Cache.selectedList.size() > 0) {
            fabMove.show();
        } else {
            fabMove.hide();
        }
        // The whole list is refreshed so that the selection state of every row is redrawn.
        mFilesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClickFolder(File file) {

        if (file.isDirectory()) {
            mTreeSteps++;
            showFiles(file.getAbsolutePath());
        } else {
            P2PFileInfo p2PFileInfo = new P2PFileInfo();
            p2PFileInfo.name = file.getName();
            p2PFileInfo.type = 2;
            p2PFileInfo.size = new File(file.getPath()).length();
            p2PFileInfo.path = file.getPath();
            if (Cache.selectedList.contains(p2PFileInfo)) {
                Cache.selectedList.remove(p2PFileInfo);
            } else {
                Cache.selectedList.add(p2PFileInfo);
            }

            if (Cache.selectedList.size() > 0) {
                fabMove.show();
            } else {
                fabMove.hide();
            }
            mFilesAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onBackFolder() {
        String newPath = getPreviousPath();
        mTreeSteps = 0;
        showFiles(newPath);
    }

    private String getCurrentPath() {
        return pathView.getText().toString();
    }

    /**
     * Cuts the label text at its last separator; for example, /storage/emulated/0/DCIM becomes
     * /storage/emulated/0. From /storage the result is an empty string, which does not exist, so
     * showFiles leaves the view unchanged. Text with no separator is returned as it is.
     */
    private String getPreviousPath() {
        String fullPath = getCurrentPath();


        int separatorPosition = fullPath.lastIndexOf(File.separator);
        if (separatorPosition < 0) {
            return getCurrentPath();
        }
        return fullPath.substring(0, separatorPosition);
    }


    /**
     * Asks the user to pick the SD card root. Yes opens the system tree picker with request code
     * 42, and its result reaches onActivityResult, which persists the grant.
     */
    public void dialogAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.layout_item, null);
        builder.setMessage("Please choose SD Card to grant permission to move files... (root directory of SD card");
        builder.setTitle("Please select SD card");
        builder.setCancelable(true);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setView(layout);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, 42);
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });

        new Dialog(ActivityFolder.this, R.style.CustomDialog);
        AlertDialog alertDialog = builder.create();


        alertDialog.show();

    }


    /**
     * Confirmation dialog for the pre-M path. Pass moves every selected item into the SD card
     * root; Cancel clears the whole selection as well as closing the dialog.
     */
    public void setShowDialogAndroidMin() {
        View mDialog = getLayoutInflater().inflate(R.layout.dialog_move_files, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AppCompatButton btnCopy = mDialog.findViewById(R.id.btnPass);
        builder.setView(mDialog);
        Dialog dialogs = new Dialog(ActivityFolder.this, R.style.CustomDialog);
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle("Are you sure to MOVE the selected item?");
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {
                mMovingPath = getCurrentPath();
                for (int i = 0; i < Cache.selectedList.size(); i++) {
                    mMovingPath = Cache.getItemAtPosition(i).path;
                    // Only the file name is kept, so the folder structure is flattened:
                    // /storage/emulated/0/DCIM/a.jpg goes to <sdcard>/a.jpg.
                    String pathNew = pathSdcard() + File.separator + mStorage.getFile(mMovingPath).getName();

                    // The move is skipped when the source already sits at its destination.
                    if (!mMovingPath.equals(pathNew)) {
                        mStorage.move(mMovingPath, pathNew);
                    }

                }
                alertDialog.dismiss();
                // Request code 2231 is the one onActivityResult ignores, so returning from the
                // done screen is not taken as a tree pick.
                startActivityForResult(new Intent(ActivityFolder.this, ActivityDoneMove.class), 2231);
                // Relists the current folder so that moved entries disappear.
                showFiles(getCurrentPath());
            }
        });
        AppCompatButton btnCancel = mDialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Cache.selectedList.clear();
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Does nothing while the selection is empty. Without the stored grant flag it asks for a tree
     * grant instead, and onActivityResult calls back here once the grant is taken, so the
     * confirmation appears then.
     */
    public void setmCopy() {

        if (Cache.selectedList.size() > 0) {
            // This only reads a stored boolean. Whether a persisted grant actually covers the SD
            // card is checked later, inside copy.
            boolean isStoragePermissionGranted = PrefUtil.getBoolean(this, "check", false);
            if (!isStoragePermissionGranted) {
                dialogAlert();
            } else {
                View mDialog = getLayoutInflater().inflate(R.layout.dialog_move_files, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                AppCompatButton btnCopy = mDialog.findViewById(R.id.btnPass);
                builder.setView(mDialog);
                Dialog dialogs = new Dialog(ActivityFolder.this, R.style.CustomDialog);
                AlertDialog alertDialog = builder.create();
                alertDialog.setTitle("Are you sure to MOVE the selected item?");
                btnCopy.setOnClickListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onClick(View view) {
                        mMovingPath = getCurrentPath();
                        for (int i = 0; i < Cache.selectedList.size(); i++) {
                            String path = Cache.getItemAtPosition(i).path;
                            File source = new File(path);
                            // Every file goes straight into the SD card root under its own name,
                            // whatever folder it came from.
                            String dest = pathSdcard();
                            // Each source is deleted right after its copy is written to the SD
                            // card root, and kept when the copy failed.
                            if (copy(source, dest)) {
                                eventDeleteFile(path);
                            }
                        }
                        alertDialog.dismiss();
                        // Started without a request code, unlike the pre-M path, so
                        // onActivityResult is not reached on return.
                        startActivity(new Intent(ActivityFolder.this, ActivityDoneMove.class));
                        showFiles(getCurrentPath());


                    }
                });
                AppCompatButton btnCancel = mDialog.findViewById(R.id.btnCancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Cache.selectedList.clear();
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        }

    }


    public void eventDeleteFile(String path) {

        // Removes the source through Storage once its copy has been written.
        mStorage.deleteFile(path);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        if (requestCode != 2231) {
            if (resultCode == RESULT_OK) // chon thu muc sdcard thanh cong
            {

                Uri treeUri = returnedIntent.getData();

                int takeFlags = returnedIntent.getFlags();
                // Only the read and write grant bits are kept, because
                // takePersistableUriPermission accepts only those.
                takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                // The flag is stored before re-entering setmCopy, so this second call goes to the
                // confirmation dialog instead of asking again.
                PrefUtil.putBoolean(this, "check", true);
                setmCopy();
            }
        }

    }


    public static String mime(String url) {
        String type = "";
        String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(url);
        if (fileExtensionFromUrl != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl);
        }
        return type;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public boolean copy(File aSourceFile, String aTargetDir) {
        DocumentFile filesDir = getDocumentFileIfAllowedToWrite(new File(aTargetDir), this);
        Log.d("TAG", "copy: " + aSourceFile.getName());
        if (filesDir == null) {
            return false;
        }
        DocumentFile newFile = filesDir.createFile(mime(aSourceFile.toURI().toString()), aSourceFile.getName());

        FileInputStream is = null;
        OutputStream os = null;
        boolean copied = false;
        try {
            is = new FileInputStream(aSourceFile);
            os = getContentResolver().openOutputStream(newFile.getUri());
            // Data is copied in 16384-byte chunks; read returns -1 at end of file, which ends the
            // loop.
            byte[] buffer = new byte[16384];
            int read;
            while (true) {
                read = is.read(buffer);
                if (read == -1) {
                    break;
                }
                os.write(buffer, 0, read);
            }
            copied = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // the result is false when the copy or closing the streams failed
            try {
                if (is != null)
                    is.close();
                if (os != null)
                    os.close();
                return copied;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static DocumentFile getDocumentFileIfAllowedToWrite(File file, Context context) {
        List<UriPermission> permissionList = context.getContentResolver().getPersistedUriPermissions();
        for (UriPermission uriPermission : permissionList) {
            Uri uri = uriPermission.getUri();
            DocumentFile basisDocumentFile = DocumentFile.fromTreeUri(context, uri);
            String rootPath = FileUtil.getFullPathFromTreeUri(uri, context);
            if (rootPath != null && file.getAbsolutePath().startsWith(rootPath)) {
                List<String> segments = new ArrayList<>();
                // Climbs from the file up to the root, collecting names. For root /storage/X and
                // file /storage/X/Music/a, segments becomes [a, Music].
                while (!rootPath.equals(file.getAbsolutePath())) {
                    segments.add(file.getName());
                    file = file.getParentFile();
                }
                DocumentFile resultDocumentFile;
                if (segments.size() == 0) {
                    // Empty segments mean the file is the granted root itself.
                    resultDocumentFile = DocumentFile.fromTreeUri(context, basisDocumentFile.getUri());
                } else {
                    DocumentFile traversalDocumentFile = null;
                    // Walks the segments in reverse, from the root downward, with findFile; for
                    // the example above that is Music and then a. A missing step leaves null.
                    for (int i = segments.size() - 1; i >= 0; i--) {
                        if (traversalDocumentFile == null)
                            traversalDocumentFile = basisDocumentFile.findFile(segments.get(i));
                        else
                            traversalDocumentFile = traversalDocumentFile.findFile(segments.get(i));
                    }
                    resultDocumentFile = traversalDocumentFile;
                }
                // Null is returned both when the document cannot be found and when it cannot be
                // written.
                if (resultDocumentFile != null && resultDocumentFile.canWrite()) {
                    return resultDocumentFile;
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * On M and above, this takes the first removable external cache directory and cuts it at
     * "/Android". For example, /storage/1234-5678/Android/data/pkg/cache becomes
     * /storage/1234-5678. A removable directory overrides SECONDARY_STORAGE; below M only
     * SECONDARY_STORAGE is read. If it is empty, the primary external storage path is used.
     */
    public String pathSdcard() {
        String path = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // SECONDARY_STORAGE is read first, and the loop below overwrites it when it finds a
            // removable directory.
            path = System.getenv("SECONDARY_STORAGE");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (final File file : getExternalCacheDirs()) {
                    if (file != null && Environment.isExternalStorageRemovable(file)) {
                        path = file.getPath().split("/Android")[0];
                        break;
                    }
                }
            }

            if (path == null || path.length() == 0) {
                path = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
        } else {
            path = System.getenv("SECONDARY_STORAGE");
            if (path == null || path.length() == 0) {
                path = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
        }
        return path;
    }


    /**
     * String.compareTo is case-sensitive, so uppercase names sort first: Zeta comes before alpha.
     */
    public class SortFileName implements Comparator<File> {
        @Override
        public int compare(File o1, File o2) {
            return o1.getName().compareTo(o2.getName());
        }
    }

    /**
     * Directories sort before files. Two entries of the same kind compare equal, so the stable
     * sort keeps their earlier name order.
     */
    public class SortFolder implements Comparator<File> {
        @Override
        public int compare(File o1, File o2) {
            if (o1.isDirectory() == o2.isDirectory()) {
                return 0;
            } else if (o1.isDirectory() && !o2.isDirectory()) {
                return -1;
            } else {
                return 1;
            }
        }
    }


}

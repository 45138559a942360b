/*
 * Lists the files passed in the "listItem" extra, lets the user toggle them into
 * Cache.selectedList, and moves the selected files to the removable storage root when the floating
 * button is pressed. On Android M and later the move goes through the Storage Access Framework.
 * The first press asks the user to pick a directory tree, persists that grant and sets the "check"
 * pref. Later presses copy each file into a DocumentFile and delete the source once the copy
 * succeeds. Older versions move plain paths with Storage.move. Both paths end in ActivityDoneMove
 * with the task cleared, while cancelling clears the selection and reloads the list.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.ProgressBar;

import com.snatik.storage.Storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ListMoveSdCardActivity extends AppCompatActivity implements BigsAdapter.OnItemClickListener {
    BigsAdapter adapter;
    Storage storage;
    /**
     * Holds the entries shown by the adapter as plain Objects; setUpFileList rebuilds it.
     */
    List<Object> fileList = null;
    RecyclerView itemList;
    FloatingActionButton fab;
    ProgressBar progressBar;
    AppCompatTextView titleText;
    AppCompatImageView backButton;

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storage = new Storage(ListMoveSdCardActivity.this);
        setContentView(R.layout.activity_list_move_sdcard);

        fab = findViewById(R.id.fab);
        progressBar = findViewById(R.id.progressBar);
        itemList = findViewById(R.id.lvItem);

        adapter = new BigsAdapter(this, itemList);
        adapter.setOnItemClickListener(ListMoveSdCardActivity.this);
        adapter.setpCheck(false);

        backButton = findViewById(R.id.btnBack);
        titleText = findViewById(R.id.txtTitle);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From M on the document-tree copy path is used; below M the dialog moves files
                // directly by path.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    setmCopy();
                }else {
                    setShowDialogAndroidMin();
                }


            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        titleText.setText("Move SdCard");
        setUpFileList();
    }

    public void setUpFileList() {
        fileList = new ArrayList<>();
        Intent intent = getIntent();
        if (getIntent().getExtras() != null) {
            // The extra is read as a serialized List of Item objects.
            List<Item> items = (List<Item>) intent.getSerializableExtra("listItem");
            for (int i = 0; i < items.size(); i++) {
                Item item = items.get(i);
                // Only entries whose path contains "storage/emulated" are kept, as fresh Items
                // with name, date, path and directory copied; the level date, time and checked
                // flag go back to their defaults.
                if (item.getFilePath().contains("storage/emulated")) {
                    Item temp = new Item();
                    temp.setFileName(item.getFileName());
                    temp.setDateStorage(item.getDateStorage());
                    temp.setFilePath(item.getFilePath());
                    temp.setFileDirectory(item.getFileDirectory());
                    fileList.add(temp);
                }
            }
        }

        // When no entry passed the filter, the unfiltered list from the extra is shown instead.
        // For example, two entries whose paths both lack "storage/emulated" leave fileList empty,
        // so both originals are listed.
        if (fileList.size() > 0) {
            adapter.setList(fileList);
        } else {
            fileList = (List<Object>) intent.getSerializableExtra("listItem");
            adapter.setList(fileList);

        }

        itemList.setAdapter(adapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(ListMoveSdCardActivity.this);
        itemList.setLayoutManager(layoutManager);
        itemList.setHasFixedSize(true);
        itemList.setFocusable(false);
        adapter.notifyDataSetChanged();
        // The progress bar is hidden only once the list is bound.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(View view, int pos) {
        Item item = (Item) adapter.getItem(pos);
        // A new P2PFileInfo is built on every click, so the toggle below depends on equals
        // matching an earlier instance with the same fields.
        P2PFileInfo p2PFileInfo = new P2PFileInfo();
        p2PFileInfo.name = item.getFileName();
        // Type is fixed at 2 for entries from this list.
        p2PFileInfo.type = 2;
        File file = new File(item.getFilePath());
        // File.length gives 0 when the file does not exist, so a missing file is listed with size
        // 0.
        p2PFileInfo.size = file.length();
        p2PFileInfo.path = item.getFilePath();
        if (Cache.selectedList.contains(p2PFileInfo)) {
            Cache.selectedList.remove(p2PFileInfo);
        } else {
            Cache.selectedList.add(p2PFileInfo);
        }
        // The button is visible only while at least one file is selected.
        if (Cache.selectedList.size() > 0) {
            fab.show();
        } else if (Cache.selectedList.size() <= 0) {
            fab.hide();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Records the "bigsfilesls" flag in preferences each time the user leaves with back.
        PrefUtil.putBoolean(this, "bigsfilesls", true);
    }

    public void setmCopy() {
        // Does nothing when the selection is empty.
        if (Cache.selectedList.size() > 0) {
            // A false "check" pref means no tree has been granted yet, so the tree picker opens
            // first; its answer comes back to onActivityResult, which calls this method again.
            if (!PrefUtil.getBoolean(ListMoveSdCardActivity.this, "check", false)) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent,
                        42);
            } else {
                View customLayout = getLayoutInflater().inflate(R.layout.dialog_move_files, null);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ListMoveSdCardActivity.this);
                final AppCompatButton btnYes = customLayout.findViewById(R.id.btnPass);


                alertDialog.setView(customLayout);
                final Dialog alert = new Dialog(ListMoveSdCardActivity.this, R.style.CustomDialog);
                final AlertDialog dialog = alertDialog.create();
                dialog.setTitle("Are you sure to MOVE the selected item?");


                //Button Click
                btnYes.setOnClickListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onClick(View view) {
                        // Each selected file is copied into the sd card root, then its source is
                        // deleted once the copy succeeded.
                        for (int t = 0; t < Cache.selectedList.size(); t++) {
                            // Each index of the selection is resolved through
                            // Cache.getItemAtPosition to get the file's path.
                            String path = Cache.getItemAtPosition(t).path;
                            File file = new File(path);
                            // The destination is the removable storage root from pathSdcard; a
                            // failed copy leaves the source file in place.
                            if (copy(file,pathSdcard())) {
                                eventDeleteFile(path);
                            }
                        }
                        Intent intent = new Intent(ListMoveSdCardActivity.this, ActivityDoneMove.class);
                        // Clearing the task means back from the done screen does not return to
                        // this list.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });

                final AppCompatButton btnNo = customLayout.findViewById(R.id.btnCancel);

                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel drops the whole selection and reloads the list, not just the
                        // dialog.
                        Cache.selectedList.clear();
                        setUpFileList();
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        }
    }

    public void eventDeleteFile(String path){
        // Deletion is handed to the Storage library by path.
        storage.deleteFile(path);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent resultData) {
        // Only RESULT_OK is handled: the picked tree's grants are persisted so they outlast
        // restarts, "check" is set, and setmCopy runs again, this time reaching the confirm
        // dialog.
        if (resultCode == RESULT_OK) {
            Uri treeUri = resultData.getData();
            // Keeps only the read and write grant bits from the result flags, as these are the
            // bits a persistable grant takes.
            int takeFlags = (resultData.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            getContentResolver().takePersistableUriPermission(treeUri , takeFlags);
            PrefUtil.putBoolean(ListMoveSdCardActivity.this, "check", true);
            Log.d("ATG", "onActivityResult: "+resultData.getData());
            setmCopy();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static DocumentFile getDocumentFileIfAllowedToWrite(File file, Context context) {
        List<UriPermission> uriPermissionList = context.getContentResolver().getPersistedUriPermissions();
        for(UriPermission permission : uriPermissionList) {
            Uri treeUri = permission.getUri();
            DocumentFile treeFile = DocumentFile.fromTreeUri(context, treeUri);
            String fullTreePath = FileUtil.getFullPathFromTreeUri(treeUri, context);
            if(fullTreePath != null && file.getAbsolutePath().startsWith(fullTreePath)) {
                ArrayList<String> fileNames = new ArrayList<>();
                while (!fullTreePath.equals(file.getAbsolutePath())) {
                    fileNames.add(file.getName());
                    file = file.getParentFile();
                }
                DocumentFile documentFile = null;
                // When the file is the tree root itself, the document is the tree.
                if(fileNames.size() == 0) {
                    documentFile = DocumentFile.fromTreeUri(context, treeFile.getUri());
                } else {
                    // Any step that does not find its name leaves documentFile null, and the next
                    // step then searches from the tree root again.
                    for (int i = fileNames.size() - 1; i >= 0; i--) {
                        if (documentFile == null)
                            documentFile = treeFile.findFile(fileNames.get(i));
                        else
                            documentFile = documentFile.findFile(fileNames.get(i));
                    }
                }

                if (documentFile != null && documentFile.canWrite())
                    return documentFile;
                else
                    return null;
            }
        }
        // Reached only when no persisted tree covers the file.
        return null;
    }

    public static String mime(String url){
        // MimeTypeMap returns null for an extension it does not know, so the type passed to
        // createFile can be null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String type = "";
        if(extension != null)
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        return type;
    }

    /**
     * Creates a document with the source's name in the writable tree for desPath and streams the
     * bytes into it. Returns false when no granted tree is writable there or the copy fails.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public boolean copy(File srcFile, String desPath) {
        FileInputStream inputStream = null;
        OutputStream out = null;
        boolean copied = false;

        // The destination directory must lie inside a granted, writable tree; otherwise the method
        // returns false before any file is created.
        DocumentFile documentFileDES = getDocumentFileIfAllowedToWrite(new File(desPath), this);
        Log.d("TAG", "copy: "+srcFile.getName());
        if (documentFileDES == null)
            return false;
        DocumentFile document = documentFileDES.createFile(mime(srcFile.toURI().toString()), srcFile.getName());
        try {
            inputStream = new FileInputStream(srcFile);
            out = this.getContentResolver().openOutputStream(document.getUri());
            // Copies in 16 KiB chunks until read returns -1 at the end of the input.
            byte[] buffer = new byte[16384];
            int bytesRead;

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
            // Set only after the whole stream was written, so an exception during the loop leaves
            // the result false.
            copied = true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The result is false when the copy or closing the streams failed
            try {
                if (inputStream != null)
                    inputStream.close();
                if (out != null)
                    out.close();
                return copied;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    public String pathSdcard(){
        // From M on, the first external cache directory on removable storage wins, cut at
        // "/Android". For example, /storage/X/Android/data/app/cache becomes /storage/X. Otherwise
        // the SECONDARY_STORAGE variable is used, and the primary external storage path when that
        // is empty.
        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M){
            String extStorage = System.getenv("SECONDARY_STORAGE");
            String state = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                File[] cacheDirs = getExternalCacheDirs();
                for (File file1 : cacheDirs) {
                    if (file1 != null && Environment.isExternalStorageRemovable(file1)) {
                        String[] folders = file1.getPath().split("/Android");
                        state = folders[0];
                        break;
                    }
                }
                if (state != null) {
                    extStorage = state;
                }
            }
            if (extStorage == null || extStorage.length() == 0) {
                extStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            return extStorage;
        }else {
            // Below M only the SECONDARY_STORAGE variable is consulted, falling back to primary
            // external storage.
            String extStorage = System.getenv("SECONDARY_STORAGE");
            return extStorage == null || extStorage.length() == 0 ? Environment.getExternalStorageDirectory().getAbsolutePath() : extStorage;
        }
    }
    /**
     * Confirm dialog for versions below M: each selected file is moved by path with Storage.move
     * into the pathSdcard root under its own name.
     */
    public void setShowDialogAndroidMin() {
        View customLayout = getLayoutInflater().inflate(R.layout.dialog_move_files, null);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ListMoveSdCardActivity.this);
        final AppCompatButton btnYes = customLayout.findViewById(R.id.btnPass);


        alertDialog.setView(customLayout);
        final Dialog alert = new Dialog(ListMoveSdCardActivity.this, R.style.CustomDialog);
        final AlertDialog dialog = alertDialog.create();
        dialog.setTitle("Are you sure to MOVE the selected item?");

        btnYes.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {
                for (int t = 0; t < Cache.selectedList.size(); t++) {
                    String movingDir = Cache.getItemAtPosition(t).path;
                    String name = Cache.getItemAtPosition(t).name;
                    // For example, the name a.mp4 with the root /storage/X gives /storage/X/a.mp4.
                    String resultPath = pathSdcard()+File.separator+name;

                        // A file already at its target path is skipped rather than moved onto
                        // itself.
                        if(!movingDir.equals(resultPath)){
                            Log.d("TAG", "mMovingPath"+movingDir);
                            Log.d("TAG", "mMovingPath:"+resultPath);
                            storage.move(movingDir, resultPath);
                        }

                }
                Intent intent = new Intent(ListMoveSdCardActivity.this, ActivityDoneMove.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        final AppCompatButton btnNo = customLayout.findViewById(R.id.btnCancel);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As in the M path, cancel clears the selection and rebuilds the list before
                // closing.
                Cache.selectedList.clear();
                setUpFileList();
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}

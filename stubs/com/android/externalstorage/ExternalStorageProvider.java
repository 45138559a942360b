/*
 * Stand-in for the phone's external-storage documents provider (authority
 * "com.android.externalstorage.documents"), which the system serves and into which the document
 * tree picker's grants point. It serves each mounted volume that StorageManager knows by its uuid,
 * with document ids "<volume uuid>:<path on the volume>", for the calls DocumentFile makes on a
 * granted tree: a document and a folder's children (query), creating a file or folder (call) and
 * opening a file (openFile). It is a plain ContentProvider, not a DocumentsProvider, because
 * Robolectric's resolver queries through the five-argument query that DocumentsProvider refuses;
 * it checks no grant. The tests register it; the app's manifest never names it.
 */
package com.android.externalstorage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ExternalStorageProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";
    // DocumentsContract's own names for the create call, its argument and its answer.
    private static final String METHOD_CREATE_DOCUMENT = "android:createDocument";
    private static final String EXTRA_URI = "uri";

    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE,
            Document.COLUMN_DISPLAY_NAME, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS, Document.COLUMN_SIZE};

    @Override
    public boolean onCreate() {
        return true;
    }

    /** A document's row, or with ".../children" the rows of a folder's children. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        String documentId = DocumentsContract.getDocumentId(uri);
        try {
            File file = file(documentId);
            if ("children".equals(uri.getLastPathSegment())) {
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        addRow(cursor, childId(documentId, child.getName()), child);
                    }
                }
            } else if (file.exists()) {
                addRow(cursor, documentId, file);
            }
        } catch (FileNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        return cursor;
    }

    /** Creates a file (or a folder for Document.MIME_TYPE_DIR) in a folder, as DocumentsContract.createDocument asks. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!METHOD_CREATE_DOCUMENT.equals(method)) {
            return super.call(method, arg, extras);
        }
        Uri parent = extras.getParcelable(EXTRA_URI);
        String parentId = DocumentsContract.getDocumentId(parent);
        String name = extras.getString(Document.COLUMN_DISPLAY_NAME);
        try {
            File file = new File(file(parentId), name);
            boolean made = Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE))
                    ? file.mkdir() : file.createNewFile();
            if (!made) {
                throw new IllegalStateException("Failed to create " + file);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Bundle out = new Bundle();
        out.putParcelable(EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent, childId(parentId, name)));
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        try {
            return mimeType(file(DocumentsContract.getDocumentId(uri)));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Insert not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Delete not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Update not supported");
    }

    private static String childId(String parentId, String name) {
        return parentId.endsWith(":") ? parentId + name : parentId + "/" + name;
    }

    /** The file of "<uuid>:<path>" on the mounted volume with that uuid. */
    private File file(String documentId) throws FileNotFoundException {
        int colon = documentId.indexOf(':');
        if (colon >= 0) {
            String uuid = documentId.substring(0, colon);
            for (StorageVolume volume : getContext().getSystemService(StorageManager.class).getStorageVolumes()) {
                if (uuid.equals(volume.getUuid()) && volume.getDirectory() != null) {
                    return new File(volume.getDirectory(), documentId.substring(colon + 1));
                }
            }
        }
        throw new FileNotFoundException("No volume for " + documentId);
    }

    private static String mimeType(File file) {
        return file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream";
    }

    private static void addRow(MatrixCursor cursor, String documentId, File file) {
        int flags = Document.FLAG_SUPPORTS_DELETE
                | (file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE);
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, documentId)
                .add(Document.COLUMN_MIME_TYPE, mimeType(file))
                .add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_LAST_MODIFIED, file.lastModified())
                .add(Document.COLUMN_FLAGS, flags)
                .add(Document.COLUMN_SIZE, file.isDirectory() ? null : file.length());
    }
}

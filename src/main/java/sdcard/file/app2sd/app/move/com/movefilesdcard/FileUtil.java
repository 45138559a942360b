package sdcard.file.app2sd.app.move.com.movefilesdcard;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Maps a granted document tree back to the file-system path it stands for, so a file path can be
 * matched against the persisted tree grants.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";
    private static final String PRIMARY_VOLUME_NAME = "primary";

    /**
     * The tree's document id names a volume and a folder on it: "primary:Music" gives
     * /storage/emulated/0/Music, "ABCD-1234:" gives /storage/ABCD-1234 and "ABCD-1234:Music"
     * gives /storage/ABCD-1234/Music. A removable volume's root is the same path pathSdcard()
     * gives for it. The result never ends with a separator. Returns null when the uri is not a
     * tree, or its volume is not mounted or not known to StorageManager.
     */
    public static String getFullPathFromTreeUri(Uri treeUri, Context context) {
        if (treeUri == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        String documentId;
        try {
            documentId = DocumentsContract.getTreeDocumentId(treeUri);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "getFullPathFromTreeUri: not a tree " + treeUri);
            return null;
        }
        // The volume id comes before the first ':' and the folder path after it, which may be
        // empty for the volume's root.
        int colon = documentId.indexOf(':');
        String volumeId = colon >= 0 ? documentId.substring(0, colon) : documentId;
        String documentPath = colon >= 0 ? documentId.substring(colon + 1) : "";

        String volumePath = getVolumePath(volumeId, context);
        if (volumePath == null) {
            return null;
        }
        String fullPath = trimEndSeparator(volumePath);
        documentPath = trimEndSeparator(documentPath);
        if (documentPath.length() > 0) {
            if (documentPath.startsWith(File.separator)) {
                fullPath = fullPath + documentPath;
            } else {
                fullPath = fullPath + File.separator + documentPath;
            }
        }
        return fullPath;
    }

    /**
     * "primary" is the shared storage; any other id is a volume uuid, looked up among the
     * volumes StorageManager knows. Before API 24 the volume list is only reachable through
     * reflection.
     */
    private static String getVolumePath(String volumeId, Context context) {
        if (PRIMARY_VOLUME_NAME.equals(volumeId)) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (storageManager == null) {
            return null;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                for (StorageVolume volume : storageManager.getStorageVolumes()) {
                    if (volumeId.equals(volume.getUuid())) {
                        return getVolumeDirectory(volume);
                    }
                }
            } else {
                Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
                Object[] volumes = (Object[]) getVolumeList.invoke(storageManager);
                if (volumes != null) {
                    for (Object volume : volumes) {
                        Method getUuid = volume.getClass().getMethod("getUuid");
                        if (volumeId.equals(getUuid.invoke(volume))) {
                            Method getPath = volume.getClass().getMethod("getPath");
                            return (String) getPath.invoke(volume);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "getVolumePath: " + e);
        }
        return null;
    }

    /**
     * From API 30 the volume tells its directory, null while it is not mounted; before that the
     * hidden getPath gives the mount point.
     */
    private static String getVolumeDirectory(StorageVolume volume) throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            File directory = volume.getDirectory();
            return directory != null ? directory.getPath() : null;
        }
        Method getPath = StorageVolume.class.getMethod("getPath");
        return (String) getPath.invoke(volume);
    }

    private static String trimEndSeparator(String path) {
        while (path.length() > 0 && path.endsWith(File.separator)) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }
}

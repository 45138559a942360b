package sdcard.file.app2sd.app.move.com.movefilesdcard;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;

import com.android.externalstorage.ExternalStorageProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's removable SD card for the move tests: a folder made a mounted removable volume,
 * served by the system's external-storage documents provider, and the tree picker's answer. Test
 * classes using it name SdCard.Volumes among their shadows.
 */
public class SdCard {
    public static final String UUID = "1A2B-3C4D";

    /** Makes folder the card, as the phone mounts it, and registers the documents provider. */
    public static File insert(File folder) {
        folder.mkdirs();
        StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder(UUID, folder, "SD card",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).setFsUuid(UUID).build());
        ShadowEnvironment.setExternalStorageRemovable(cache(folder), true);
        ProviderInfo info = new ProviderInfo();
        info.authority = ExternalStorageProvider.AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(ExternalStorageProvider.class).create(info);
        return folder;
    }

    /** The grant the tree picker gives for the card's root. */
    public static Uri root() {
        return DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, UUID + ":");
    }

    /** Answers the tree picker the activity opened last: the card's root, or cancelled. */
    public static void pick(Activity activity, boolean root) {
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Intent answer = root ? new Intent().setData(root()).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) : null;
        shadowOf(activity).receiveResult(picker, root ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
    }

    /** Takes the card out: the phone lists its volume no more. */
    public static void eject() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).resetStorageVolumeList();
    }

    /** Makes each write to the named file in the card's root fail, as on a full card. */
    public static void failWrite(String name) {
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(
                DocumentsContract.buildDocumentUriUsingTree(root(), UUID + ":" + name), new OutputStream() {
                    @Override
                    public void write(int b) throws IOException {
                        throw new IOException("No space left on device");
                    }
                });
    }

    private static File cache(File volume) {
        return new File(volume, "Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/cache");
    }

    /** Each storage's Android/data/<package>/cache, the primary's first, as on a phone. */
    @Implements(Environment.class)
    public static class Volumes extends ShadowEnvironment {
        @Implementation
        protected static File[] buildExternalStorageAppCacheDirs(String packageName) {
            List<File> dirs = new ArrayList<>();
            dirs.add(cache(Environment.getExternalStorageDirectory()));
            for (StorageVolume volume : RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)
                    .getStorageVolumes()) {
                if (volume.isRemovable() && volume.getDirectory() != null) {
                    dirs.add(cache(volume.getDirectory()));
                }
            }
            for (File dir : dirs) {
                dir.mkdirs();
            }
            return dirs.toArray(new File[0]);
        }
    }
}

package sdcard.file.app2sd.app.move.com.movefilesdcard;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.Random;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the phone's system gives the app, for the tests and the start: storage over a folder,
 * the storage permissions, and time for the app's background work and timers to run.
 */
public class Phone {

    /**
     * Makes folder the external storage and gives both it and the data partition their sizes.
     * Called first, it also sets the phone's clock to the real time (Robolectric's starts in
     * 1970), so files made now are from today on the phone too.
     */
    public static File storage(File folder) {
        SystemClock.setCurrentTimeMillis(Math.max(SystemClock.uptimeMillis(), Instant.now().toEpochMilli()));
        folder.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(folder.toPath());
        register(folder);
        register(Environment.getDataDirectory());
        // Each AsyncTask runs its background part at once; its result still goes through the
        // main looper, as on a phone.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return folder;
    }

    private static void register(File path) {
        int block = ShadowStatFs.BLOCK_SIZE;
        File disk = path.exists() ? path : new File("/");
        ShadowStatFs.registerStats(path, (int) Math.min(Integer.MAX_VALUE, disk.getTotalSpace() / block),
                (int) Math.min(Integer.MAX_VALUE, disk.getFreeSpace() / block),
                (int) Math.min(Integer.MAX_VALUE, disk.getUsableSpace() / block));
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Lets the main looper's clock and the app's own threads run for the given time. */
    public static void wait(int millis) {
        for (int step = 0; step < millis; step += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that from started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Writes a file of the given size with random bytes. */
    public static File file(File folder, String name, int size) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }
}

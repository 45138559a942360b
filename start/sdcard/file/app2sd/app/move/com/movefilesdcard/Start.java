/*
 * Drives the app the way a launcher would and saves a picture of each screen it reaches. The
 * storage folder, either the one named by the storage property or a sample built by sample(), goes
 * to Phone with the storage permissions granted, and an SD card is inserted under the shots
 * folder. Each launcher activity of this package is then built, given time to settle, followed on
 * to the tabbed screen if it is Welcome, and drawn by shoot into shots/<activity simple name>.png.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The start: runs the app from its launcher entries as a phone would, over the storage folder
 * named by -Dstorage (none named: a small sample made here), with the storage permissions
 * granted and an SD card with its documents provider in place, and writes a PNG of each screen that comes up. Robolectric stands for the phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-hdpi", shadows = SdCard.Volumes.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The empty default means an unset property and an empty one both choose the generated
        // sample.
        String named = System.getProperty("storage", "");
        File folder = named.isEmpty() ? sample(new File(System.getProperty("shots"), "sample")) : new File(named);
        Phone.storage(folder);
        Phone.grantStorage();
        File card = SdCard.insert(new File(System.getProperty("shots"), "card"));
        System.out.println("Storage: " + folder.getAbsolutePath() + ", SD card: " + card.getAbsolutePath());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setPackage limits the query to this app's own launcher entries.
        List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        for (ResolveInfo entry : entries) {
            Intent intent = new Intent(launcher).setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
            // asSubclass throws ClassCastException if a launcher entry names a class that is not
            // an Activity.
            Activity activity = Robolectric.buildActivity(Class.forName(entry.activityInfo.name).asSubclass(Activity.class), intent)
                    .setup().get();
            // Three seconds covers the roughly two-second delay before Welcome starts the tabbed
            // screen, which the tests check.
            Phone.wait(3000);
            if (activity instanceof Welcome) {
                // The shot is taken of the tabbed screen, given its own three seconds, rather than
                // of Welcome.
                activity = Phone.next(activity, ActivityViewPagerMoveSdcard.class);
                Phone.wait(3000);
            }
            shoot(activity);
        }
    }

    private static void shoot(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size: w360dp by h800dp at hdpi (1.5 px per
        // dp) gives 540 by 1200 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("shots"), activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + activity.getClass().getSimpleName() + ": " + png.getAbsolutePath());
    }

    /** A few photos, videos, songs and documents, some over 1 MB, photos from several days. */
    private static File sample(File folder) throws IOException {
        // Milliseconds in a day, 86,400,000; the long literal keeps i * day in long arithmetic.
        long day = 24L * 60 * 60 * 1000;
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA};
        for (int i = 0; i < colors.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            // Even indices are JPEG and odd ones PNG: photo0.jpg, photo1.png, photo2.jpg,
            // photo3.png.
            File photo = new File(new File(folder, "DCIM/Camera"), "photo" + i + (i % 2 == 0 ? ".jpg" : ".png"));
            photo.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(photo)) {
                bitmap.compress(i % 2 == 0 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
            }
            // Photo i is dated i days back, so photo0 is now and photo3 is three days old.
            photo.setLastModified(System.currentTimeMillis() - i * day);
        }
        // Sizes are given as shifts: 3 << 20 is 3 MiB (3,145,728 bytes), 300 << 10 is 307,200
        // bytes, (3 << 20) / 2 is 1.5 MiB and 4 << 10 is 4,096 bytes.
        Phone.file(new File(folder, "Movies"), "holiday.mp4", 3 << 20);
        Phone.file(new File(folder, "Movies/Clips"), "party.mp4", 2 << 20);
        Phone.file(new File(folder, "Music"), "song.mp3", 2 << 20);
        Phone.file(new File(folder, "Music"), "ringtone.mp3", 300 << 10);
        Phone.file(new File(folder, "Documents"), "report.pdf", 2 << 20);
        Phone.file(new File(folder, "Download"), "archive.zip", (3 << 20) / 2);
        Phone.file(new File(folder, "Documents"), "notes.txt", 4 << 10);
        return folder;
    }
}

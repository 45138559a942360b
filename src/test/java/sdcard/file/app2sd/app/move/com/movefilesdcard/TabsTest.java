/*
 * Checks what each of the five tabs lists, over files that each test writes into a temporary
 * storage folder at chosen sizes, folders and modification times. Sizes fall on either side of a 1
 * MiB bound, and some files sit under Android/data/<package>/cache, so each test also shows which
 * files a tab leaves out. ShadowCoverArt replaces the media parser, so a song's cover comes from
 * the song file's own ID3 tag. Apps come from packages that install puts into the shadow package
 * manager, and the static helpers selectedPaths and set are also used by TabbedScreenTest.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.Html;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import sdcard.file.app2sd.app.move.com.movefilesdcard.new_version.object.GroupFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What each tab of the tabbed screen lists, over files the test makes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowCoverArt.class)
public class TabsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void otherListsDocumentsAndArchivesOverOneMegabyteOutsideCaches() throws IOException {
        // Only report.pdf (2 MiB) and archive.zip (3 << 19 = 1,572,864 bytes, in a nested folder)
        // should show. notes.txt is only 4 KiB, and exactly.docx at 1 << 20 = 1,048,576 bytes is
        // not over the bound. big.pdf lies in an app's cache, and song.mp3 is not a document.
        File storage = folder.newFolder("storage");
        Phone.file(new File(storage, "Documents"), "report.pdf", 2 << 20);
        Phone.file(new File(storage, "Download/Old"), "archive.zip", 3 << 19);
        Phone.file(new File(storage, "Documents"), "notes.txt", 4 << 10);
        Phone.file(new File(storage, "Documents"), "exactly.docx", 1 << 20);
        Phone.file(new File(storage, "Android/data/some.app/cache"), "big.pdf", 2 << 20);
        Phone.file(new File(storage, "Music"), "song.mp3", 2 << 20);

        Fragment other = Screen.tab(Screen.tabbed(storage), 0);

        assertEquals(set("report.pdf", "archive.zip"), new HashSet<>(Screen.texts(other.getView(), R.id.itemName)));
    }

    @Test
    public void musicsListsSongsOverOneMegabyteWithTheirCoverOrTheMusicIcon() throws IOException {
        File storage = folder.newFolder("storage");
        // cover.mp3 carries a blue PNG in its tag and plain.mp3 has no tag; ringtone.mp3 at 300
        // KiB is under the bound, and clip.mp4 is not a song.
        ShadowCoverArt.song(new File(storage, "Music"), "cover.mp3", png(Color.BLUE), 2 << 20);
        ShadowCoverArt.song(new File(storage, "Music"), "plain.mp3", null, 2 << 20);
        ShadowCoverArt.song(new File(storage, "Music"), "ringtone.mp3", null, 300 << 10);
        Phone.file(new File(storage, "Movies"), "clip.mp4", 2 << 20);

        Fragment musics = Screen.tab(Screen.tabbed(storage), 1);
        Phone.wait(500);

        View list = musics.getView();
        assertEquals(set("cover.mp3", "plain.mp3"), new HashSet<>(Screen.texts(list, R.id.itemName)));
        // The blue cover has to reach the row's image; the failure message shows the colour found,
        // in hex.
        int cover = Screen.colour(Screen.row(list, R.id.itemName, "cover.mp3").findViewById(R.id.itemPhoto));
        assertTrue(Integer.toHexString(cover), Screen.near(Color.BLUE, cover));
        // A song without a cover is expected to show the music icon, so the reference colour is
        // the average of that drawable's decoded bitmap.
        int icon = Screen.average(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.ic_home_mp3));
        int plain = Screen.colour(Screen.row(list, R.id.itemName, "plain.mp3").findViewById(R.id.itemPhoto));
        assertTrue(Integer.toHexString(plain) + " vs " + Integer.toHexString(icon), Screen.near(icon, plain));
    }

    @Test
    public void videosListsThemFlatOnTab1AndByFolderOnTab2WhereAGroupCheckSelectsItsFiles() throws IOException {
        File storage = folder.newFolder("storage");
        // Of these five videos, only three should count: short.mp4 is 500 KiB and ad.mp4 lies in
        // an app's cache.
        File holiday = Phone.file(new File(storage, "Movies"), "holiday.mp4", 3 << 20);
        File trip = Phone.file(new File(storage, "Movies"), "trip.mkv", 2 << 20);
        Phone.file(new File(storage, "Movies/Clips"), "party.mp4", 2 << 20);
        Phone.file(new File(storage, "Movies"), "short.mp4", 500 << 10);
        Phone.file(new File(storage, "Android/data/some.app/cache"), "ad.mp4", 2 << 20);
        ActivityViewPagerMoveSdcard screen = Screen.tabbed(storage);
        View videos = Screen.tab(screen, 2).getView();

        assertEquals(set("holiday.mp4", "trip.mkv", "party.mp4"), new HashSet<>(Screen.texts(videos, R.id.nameApp)));

        ((TabLayout) videos.findViewById(R.id.tabSortView)).getTabAt(1).select();
        Phone.wait(100);
        // The second sort tab lists one row per folder, named by the folder's last part, with its
        // count: Clips holds party.mp4, and Movies holds holiday and trip but not short.mp4.
        assertEquals(set("Movies", "Clips"), new HashSet<>(Screen.texts(videos, R.id.tvName)));
        assertEquals("1", Screen.text(Screen.row(videos, R.id.tvName, "Clips"), R.id.tvCount));
        View movies = Screen.row(videos, R.id.tvName, "Movies");
        assertEquals("2", Screen.text(movies, R.id.tvCount));

        // A group's check selects every video in that group at once: exactly the two files in
        // Movies, and nothing from Clips.
        movies.findViewById(R.id.imgCheck).performClick();
        assertEquals(2, Cache.selectedList.size());
        assertEquals(set(holiday.getPath(), trip.getPath()), selectedPaths());
        assertEquals(R.drawable.checked, Screen.drawable(Screen.row(videos, R.id.tvName, "Movies").findViewById(R.id.imgCheck)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottomLayout).getVisibility());

        // A second click unselects both files; an unticked group then shows the tick drawable, not
        // the outline circle that file rows use.
        Screen.row(videos, R.id.tvName, "Movies").findViewById(R.id.imgCheck).performClick();
        assertEquals(set(), selectedPaths());
        assertEquals(R.drawable.tick, Screen.drawable(Screen.row(videos, R.id.tvName, "Movies").findViewById(R.id.imgCheck)));
        assertEquals(View.GONE, screen.findViewById(R.id.bottomLayout).getVisibility());
    }

    @Test
    public void videosListTheSameWhenTheirViewsAreBuiltAgain() throws IOException {
        File storage = folder.newFolder("storage");
        Phone.file(new File(storage, "Movies"), "holiday.mp4", 3 << 20);
        Phone.file(new File(storage, "Movies"), "trip.mkv", 2 << 20);
        ActivityViewPagerMoveSdcard screen = Screen.tabbed(storage);
        Fragment videos = Screen.tab(screen, 2);
        TabLayout sort = videos.getView().findViewById(R.id.tabSortView);
        // Going to the by-folder list and back puts the flat list into the videos tab's frame
        // again, which the first rebuild below acts on.
        sort.getTabAt(1).select();
        sort.getTabAt(0).select();
        Phone.wait(100);

        // Tab1's list, given the videos before its view was built, builds its view again.
        rebuild(videos.getChildFragmentManager(), videos.getChildFragmentManager().findFragmentById(R.id.frameLayout));
        assertEquals(set("holiday.mp4", "trip.mkv"), new HashSet<>(Screen.texts(videos.getView(), R.id.nameApp)));

        // The Videos tab builds its view again, and so scans again.
        rebuild(screen.getSupportFragmentManager(), videos);
        ((TabLayout) videos.getView().findViewById(R.id.tabSortView)).getTabAt(1).select();
        Phone.wait(100);
        // After the rescan, the Movies group still counts its two videos.
        assertEquals("2", Screen.text(Screen.row(videos.getView(), R.id.tvName, "Movies"), R.id.tvCount));
    }

    @Test
    public void videosByFolderShowTheGroupsGivenBeforeTheirListIsBuilt() throws IOException {
        // The clip is written first; storage is then set two levels up, at the folder that holds
        // Movies.
        File clip = Phone.file(new File(folder.getRoot(), "storage/Movies"), "clip.mp4", 2 << 20);
        Phone.storage(clip.getParentFile().getParentFile());
        Phone.grantStorage();
        // create() alone: the by-folder fragment is added and given its groups before the activity
        // starts.
        ActivityController<ActivityViewPagerMoveSdcard> controller = Robolectric.buildActivity(ActivityViewPagerMoveSdcard.class).create();
        FragmentSdCardVideoGroup byFolder = new FragmentSdCardVideoGroup();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, byFolder).commitNow();
        GroupFile movies = new GroupFile();
        movies.name = clip;
        movies.count = 1;

        byFolder.setVideos(Collections.singletonMap(clip.getParent(), movies));
        controller.start().resume().visible();
        Phone.wait(100);
        // Once the activity runs, the group is shown by its folder's name.
        assertEquals(Collections.singletonList("Movies"), Screen.texts(byFolder.getView(), R.id.tvName));
    }

    @Test
    public void photosListsImagesNewestFirstUnderDayHeadersTwoToARow() throws IOException {
        File storage = folder.newFolder("storage");
        File camera = new File(storage, "DCIM/Camera");
        Calendar march = Calendar.getInstance();
        // set with these fields keeps the seconds and milliseconds of now; the result is noon on a
        // fixed date, which is expected to get a header of its own.
        march.set(2024, Calendar.MARCH, 5, 12, 0);
        // Today at 11:00 and 12:00 and yesterday at 12:00; the text file and the cache picture
        // below must not show.
        photo(camera, "green.png", Color.GREEN, at(0, 11));
        photo(camera, "red.png", Color.RED, at(0, 12));
        photo(camera, "yellow.png", Color.YELLOW, march.getTimeInMillis());
        photo(camera, "blue.png", Color.BLUE, at(-1, 12));
        Phone.file(camera, "notes.txt", 4 << 10);
        photo(new File(storage, "Android/data/some.app/cache"), "thumb.png", Color.BLACK, at(0, 13));

        RecyclerView grid = Screen.tab(Screen.tabbed(storage), 3).getView().findViewById(R.id.rcvItem);
        Phone.wait(500);

        // Each header by its text and each photo by its colour, in order.
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            View image = child.findViewById(R.id.im_item_image);
            // A child without an image view is a day header, named by its first text; a photo is
            // named by its colour.
            shown.add(image == null ? Screen.allTexts(child).get(0) : colourName(Screen.colour(image)));
            // A header takes the whole row, a photo half of it.
            assertEquals(image == null ? grid.getWidth() : grid.getWidth() / 2, child.getWidth(), 1);
        }
        // Newest first: red at 12:00 comes before green at 11:00 under Today, then yesterday's
        // blue, then the dated day's yellow.
        assertEquals(Arrays.asList("Today", "red", "green", "Yesterday", "blue", "05 Mar 2024", "yellow"), shown);
        View red = grid.getChildAt(1);
        View green = grid.getChildAt(2);
        // Index 0 is the Today header, so children 1 and 2 are red and green, sharing one row with
        // red on the left.
        assertEquals(red.getTop(), green.getTop());
        assertTrue(red.getLeft() < green.getLeft());
    }

    @Test
    public void appsListsTheUsersAppsAndATapOpensTheAppsDetailsWithTheHint() throws IOException {
        Drawable icon = new ColorDrawable(Color.GREEN);
        // The label is styled HTML text; the row is expected to show it as plain "Notes.apk", the
        // label followed by .apk.
        install("com.example.notes", Html.fromHtml("<b>Notes</b>", Html.FROM_HTML_MODE_LEGACY),
                Phone.file(folder.newFolder("notes"), "base.apk", 3 << 20), 0, icon);
        File game = new File(folder.newFolder("game"), "base.apk");
        try (RandomAccessFile apk = new RandomAccessFile(game, "rw")) {
            // 3L << 30 is 3,221,225,472 bytes; without the L, the int shift would wrap to
            // -1,073,741,824. setLength grows the file to that size without writing its bytes.
            apk.setLength(3L << 30);
        }
        install("com.example.game", "Game", game, 0, icon);
        install("com.example.services", "Services", Phone.file(folder.newFolder("services"), "base.apk", 2 << 20),
                ApplicationInfo.FLAG_SYSTEM, icon);
        ActivityViewPagerMoveSdcard screen = Screen.tabbed(folder.newFolder("storage"));
        View apps = Screen.tab(screen, 4).getView();

        assertFalse(Screen.texts(apps, R.id.nameApp).contains("Services.apk"));
        View notes = Screen.row(apps, R.id.nameApp, "Notes.apk");
        // The size follows the APK file's length: 3 MiB shows as "3.00M", and 3 GiB as "3.00G".
        assertEquals("3.00M", Screen.text(notes, R.id.txtSizeApp));
        assertSame(icon, ((ImageView) notes.findViewById(R.id.photo)).getDrawable());
        assertEquals("3.00G", Screen.text(Screen.row(apps, R.id.nameApp, "Game.apk"), R.id.txtSizeApp));

        // Tapping an app shows the move hint as a toast and opens the system's details page for
        // that package.
        notes.performClick();
        assertEquals(screen.getString(R.string.move_to_sd_toast_v23), ShadowToast.getTextOfLatestToast());
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.notes", details.getDataString());
    }

    /**
     * Both source paths point at apk, the file whose length the app's row is checked against, and
     * the icon is registered under the package name after the install.
     */
    private static void install(String name, CharSequence label, File apk, int flags, Drawable icon) {
        PackageInfo app = new PackageInfo();
        app.packageName = name;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = name;
        app.applicationInfo.nonLocalizedLabel = label;
        app.applicationInfo.sourceDir = apk.getPath();
        app.applicationInfo.publicSourceDir = apk.getPath();
        app.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setUnbadgedApplicationIcon(name, icon);
    }

    /** Destroys a fragment's view and builds it again, as a pager does with a page it leaves. */
    private static void rebuild(FragmentManager manager, Fragment fragment) {
        // Detach, then attach, each committed at once, so the view is destroyed and built again
        // within this call.
        manager.beginTransaction().detach(fragment).commitNow();
        manager.beginTransaction().attach(fragment).commitNow();
        Phone.wait(100);
    }

    /** A time on the day so many days from today, at the hour given. */
    private static long at(int days, int hour) {
        // Minutes are set to zero, but seconds and milliseconds stay those of now; add rolls over
        // month ends, so at(-1, 12) on the 1st gives noon on the last day of the month before.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, 0);
        return day.getTimeInMillis();
    }

    /** Writes a small picture of one colour, last changed at time. */
    private static void photo(File folder, String name, int colour, long time) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(colour));
        }
        // The Photos tab is expected to sort and group the pictures by this modification time.
        file.setLastModified(time);
    }

    private static String colourName(int colour) {
        // The first colour in this list that is near the given one wins; otherwise the hex value
        // is returned, so a failing assertion shows the colour that was found.
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.BLACK};
        String[] names = {"red", "green", "blue", "yellow", "black"};
        for (int i = 0; i < colours.length; i++) {
            if (Screen.near(colours[i], colour)) {
                return names[i];
            }
        }
        return Integer.toHexString(colour);
    }

    private static byte[] png(int colour) {
        // A 16 by 16 bitmap of one colour, compressed losslessly as PNG, is used both for photos
        // and for song covers.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static Set<String> selectedPaths() {
        // Paths of every entry in the shared static selection; as a set, it drops order and
        // duplicates.
        Set<String> paths = new HashSet<>();
        for (P2PFileInfo info : Cache.selectedList) {
            paths.add(info.path);
        }
        return paths;
    }

    static Set<String> set(String... items) {
        // With no items, this gives the empty set that an empty selection is compared against.
        return new HashSet<>(Arrays.asList(items));
    }
}

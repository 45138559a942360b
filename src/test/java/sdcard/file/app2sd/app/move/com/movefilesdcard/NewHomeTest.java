/*
 * Robolectric tests of the app's home screen and the lists it opens, run over a temporary folder
 * set up as external storage. They check the used share and the size of each kind, the kind cards
 * that open file lists, the app list with its details and uninstall actions, the folder browser
 * and the big-file list. Row taps must add an entry to the shared Cache.selectedList and show the
 * move button, and a second tap must clear both. The private helpers at the end read the screen:
 * view texts, the texts of each row, drawables and the action and data of started intents.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;
import sdcard.file.app2sd.app.move.com.movefilesdcard.new_version.ActivityFolder;
import sdcard.file.app2sd.app.move.com.movefilesdcard.new_version.NewHomeActivity;
import sdcard.file.app2sd.app.move.com.movefilesdcard.new_version.adapter.AdapterFile;
import sdcard.file.app2sd.app.move.com.movefilesdcard.new_version.adapter.AdapterNewMove;
import sdcard.file.app2sd.app.move.com.movefilesdcard.new_version.adapter.AdapterNewMoveMusic;
import sdcard.file.app2sd.app.move.com.movefilesdcard.new_version.adapter.AdapterSdCardVideos;
import sdcard.file.app2sd.app.move.com.movefilesdcard.new_version.new_file_intent.ActivityMoveFile;
import sdcard.file.app2sd.app.move.com.movefilesdcard.new_version.object.TabFiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewHomeTest {
    /**
     * A fresh folder for each test; setUp turns its "storage" subfolder into the external storage,
     * so files written there are what the app scans.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File storage;
    /**
     * JUnit builds a new instance for each test, so this holds the default zone from before that
     * test; tearDown puts it back after the Paris zone one test sets.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        // This must come before any activity is built: Phone.storage points external storage at
        // the folder, registers StatFs sizes and makes each AsyncTask's background part run
        // inline.
        storage = Phone.storage(folder.newFolder("storage"));
        Phone.grantStorage();
        // Cache.selectedList is static and outlives a test, so it is emptied here; assertToggles
        // relies on counting exactly 1 and then 0 entries.
        Cache.selectedList.clear();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void showsUsedShareFreeSpaceAndTheSizeOfEachKind() throws Exception {
        // File sizes are whole blocks, so the expected texts come out round; with Robolectric's
        // block of 4096 bytes, 100 blocks are 409600 bytes.
        int block = ShadowStatFs.BLOCK_SIZE;
        // Data partition: 1000 blocks with 900 free, so 100 are used, which gives the ring's 10
        // and the text "10".
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 900, 900);
        // Storage: 256 free blocks are 256 × 4096 = 1048576 bytes, shown as "1.00M". The kinds'
        // percentages are taken out of these 1000 blocks.
        ShadowStatFs.registerStats(storage, 1000, 256, 256);
        Phone.file(new File(storage, "DCIM"), "a.jpg", 100 * block);
        Phone.file(storage, "b.png", 100 * block);
        // Three images of 100 blocks are written, yet the photo row expects 800.00K (200 blocks,
        // or 819200 bytes) and 20%, so only two of them are counted.
        Phone.file(storage, "c.JPG", 100 * block);
        // 50 blocks of video are 204800 bytes, which reads "200.00K" and 5%. With no audio the
        // music row reads "0%", ".00B" and a bar of 0.
        Phone.file(new File(storage, "Movies"), "d.mp4", 50 * block);
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        // Gives the scan's results a second of looper time and real sleep to reach the views
        // before they are read.
        Phone.wait(1000);
        assertEquals(10, ((RingProgressBar) home.findViewById(R.id.progress_bar)).getProgress());
        assertEquals(Arrays.asList("10", "1.00M", "20%", "800.00K", 20, "5%", "200.00K", 5, "0%", ".00B", 0),
                Arrays.asList(text(home, R.id.txtPhanTram), text(home, R.id.txtSpace),
                text(home, R.id.txtTitlePhoto), text(home, R.id.txtSizePhoto), bar(home, R.id.mf_progress_bar_Photo),
                text(home, R.id.txtTitleVideo), text(home, R.id.txtSizeVideo), bar(home, R.id.mf_progress_bar_Video),
                text(home, R.id.txtTitleMusic), text(home, R.id.txtSizeMusic), bar(home, R.id.mf_progress_bar_Music)));
    }

    @Test
    public void kindCardsListTheirFilesAndACheckTogglesTheSelection() throws Exception {
        // A row's date must not depend on the zone's name.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        Phone.file(storage, "a.jpg", 10);
        Phone.file(storage, "b.mp4", 20);
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        // wait(0) only drains the main looper; that is enough here because the background part has
        // already run inline.
        Phone.wait(0);
        // Each card tap starts ActivityMoveFile. Phone.next builds that screen from the intent and
        // fails if another activity, or none, was started.
        home.findViewById(R.id.btnCardSelectItemMusic).performClick();
        ActivityMoveFile audio = Phone.next(home, ActivityMoveFile.class);
        assertEquals("Audio", text(audio, R.id.txtTitle));
        // An empty kind shows the not-found view and hides the move button.
        assertEquals(View.VISIBLE, audio.findViewById(R.id.btnNotFound).getVisibility());
        assertEquals(View.GONE, audio.findViewById(R.id.fab).getVisibility());
        home.findViewById(R.id.btnCardSelectItemVideo).performClick();
        ActivityMoveFile video = Phone.next(home, ActivityMoveFile.class);
        assertEquals("Video [b.mp4]", text(video, R.id.txtTitle) + " " + rows(video, R.id.rcvItem, R.id.itemName));
        home.findViewById(R.id.btnCardSelectItemPhoto).performClick();
        ActivityMoveFile photo = Phone.next(home, ActivityMoveFile.class);
        assertEquals("Photo [a.jpg]", text(photo, R.id.txtTitle) + " " + rows(photo, R.id.rcvItem, R.id.itemName));
        assertEquals(View.GONE, photo.findViewById(R.id.btnNotFound).getVisibility());
        // The first tap on the check mark selects the row; assertToggles then taps the same check
        // mark to clear it.
        row(photo, R.id.rcvItem).findViewById(R.id.imgCheck).performClick();
        assertToggles(photo, R.id.rcvItem, R.id.imgCheck, R.id.imgCheck, R.drawable.circle_outline);
    }

    @Test
    public void aKindCardOpensItsListOnlyOnceTheScanHasEnded() throws Exception {
        Phone.file(storage, "a.jpg", 10);
        List<Runnable> scan = new ArrayList<>();
        // Overrides setUp's inline executor: background parts are queued in scan rather than run,
        // so the scan stays unfinished until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(scan::add);
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        // A tap while the scan is still filling the list hands on no list.
        home.findViewById(R.id.btnCardSelectItemPhoto).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        // Runs the first queued background part; Phone.wait(0) then delivers its result through
        // the main looper before the card is tapped again.
        scan.get(0).run();
        Phone.wait(0);
        home.findViewById(R.id.btnCardSelectItemPhoto).performClick();
        ActivityMoveFile photo = Phone.next(home, ActivityMoveFile.class);
        assertEquals("[a.jpg]", rows(photo, R.id.rcvItem, R.id.itemName));
    }

    @Test
    public void fileListsShowAHeaderEntryAsARowOfItsOwn() throws Exception {
        // A bare activity that only hosts the RecyclerView built in shown.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // A header entry mixed with a file: each adapter must give the header a row of its own
        // holding item_header_file, so shown reports 1 and then the file's name.
        List<Object> files = Arrays.asList(new HeaderFile(new Date()), Phone.file(storage, "a.mp3", 10));
        AdapterNewMove other = new AdapterNewMove(screen);
        other.setFiles(files);
        AdapterNewMoveMusic music = new AdapterNewMoveMusic(screen);
        music.setFiles(files);
        AdapterFile cards = new AdapterFile(screen);
        // AdapterFile takes TabFiles cards instead of files, and their name view is txtName.
        cards.setFiles(Arrays.asList(new HeaderFile(new Date()), new TabFiles("Music", "10 B", "1%", 1, R.drawable.mp3)));
        assertEquals("1 [a.mp3]", shown(screen, other, R.id.itemName));
        assertEquals("1 [a.mp3]", shown(screen, music, R.id.itemName));
        assertEquals("1 [Music]", shown(screen, cards, R.id.txtName));
    }

    @Test
    public void fileListsShowASongTheyCannotReadAndAVideoOver2GiB() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        File notes = Phone.file(storage, "notes.mp3", 10);
        // The phone's media parser throws for a file that is no media.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(notes.getPath()), new IllegalArgumentException());
        // With the exception registered, the retriever throws for this path; the expected "0
        // [notes.mp3]" means the row is still shown by name, with no header row.
        AdapterNewMoveMusic music = new AdapterNewMoveMusic(screen);
        music.setFiles(Arrays.asList(notes));
        assertEquals("0 [notes.mp3]", shown(screen, music, R.id.itemName));
        File film = new File(storage, "film.mp4");
        try (RandomAccessFile out = new RandomAccessFile(film, "rw")) {
            // 3L << 30 is 3221225472 bytes, above Integer.MAX_VALUE (2147483647); the long shift
            // avoids the int result -1073741824, and the row must read "3.00G".
            out.setLength(3L << 30);
        }
        AdapterSdCardVideos videos = new AdapterSdCardVideos(screen);
        videos.setList(Arrays.asList(film));
        assertEquals("0 [3.00G]", shown(screen, videos, R.id.txtSized));
    }

    @Test
    public void apkCardListsTheUsersAppsARowOpensDetailsItsLabelUninstalls() throws Exception {
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        notes.applicationInfo.nonLocalizedLabel = "Notes";
        // A 3000-byte file outside storage serves as the app's apk.
        notes.applicationInfo.sourceDir = Phone.file(folder.newFolder("app"), "base.apk", 3000).getPath();
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Installed beside the app under test, which also appears in the list, so the list expects
        // two apps.
        packages.installPackage(notes);
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        home.findViewById(R.id.btnCardSelectItemApk).performClick();
        // The apk card starts ActivityApk; the wait lets its app loading finish.
        ActivityApk apk = Phone.next(home, ActivityApk.class);
        Phone.wait(1000);
        // This app itself is one of the user's apps too.
        assertEquals("Application: 2 (Apk) [Notes.apk, SD Card Mover.apk]",
                text(apk, R.id.txtSize) + " " + rows(apk, R.id.lvItem, R.id.nameApp));
        // A row tap opens the system details screen of its package; started() reads the action and
        // data of the intent.
        row(apk, R.id.lvItem).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.example.notes", started(apk));
        assertEquals("Uninstall", ((TextView) row(apk, R.id.lvItem).findViewById(R.id.btnOpenfile)).getText().toString());
        // The row's button reads "Uninstall" and its tap starts ACTION_DELETE for the package.
        row(apk, R.id.lvItem).findViewById(R.id.btnOpenfile).performClick();
        assertEquals(Intent.ACTION_DELETE + " package:com.example.notes", started(apk));
        // The uninstall screen returns once the app is gone; only then is the list reloaded.
        Phone.wait(1000);
        // The package is removed before the result is fed back, as when an uninstall is done.
        // Returning RESULT_OK for the intent started for result must make the list reload to one
        // app.
        packages.removePackage(notes.packageName);
        shadowOf(apk).receiveResult(shadowOf(apk).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Phone.wait(1000);
        assertEquals("Application: 1 (Apk) [SD Card Mover.apk]", text(apk, R.id.txtSize) + " " + rows(apk, R.id.lvItem, R.id.nameApp));
    }

    @Test
    public void folderCardBrowsesFoldersFirstWithoutHiddenOnesAndTogglesFiles() throws Exception {
        // 3000 bytes inside Music make the folder read 3000 / 1024 = 2.93K.
        Phone.file(new File(storage, "Music"), "song.mp3", 3000);
        new File(storage, "Alpha").mkdirs();
        // A folder whose name starts with a dot must not be listed.
        new File(storage, ".thumbnails").mkdirs();
        Phone.file(storage, "b.txt", 1024);
        // a.txt is written after b.txt yet is expected first, and folders come before files. A
        // 1024-byte file reads "1.00 KB", while the empty folder Alpha reads ".00B".
        Phone.file(storage, "a.txt", 10);
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        home.findViewById(R.id.btnCardSelectItemFolder).performClick();
        ActivityFolder browser = Phone.next(home, ActivityFolder.class);
        assertEquals("[Alpha .00B, Music 2.93K, a.txt 10 B, b.txt 1.00 KB]",
                rows(browser, R.id.recycler, R.id.name, R.id.size));
        ((RecyclerView) browser.findViewById(R.id.recycler)).getChildAt(1).findViewById(R.id.itemLayout).performClick();
        Phone.wait(0);
        assertEquals(new File(storage, "Music").getPath() + " [song.mp3]",
                text(browser, R.id.mPathView) + " " + rows(browser, R.id.recycler, R.id.name));
        // The first tap, on itemLayout, selects the song; assertToggles clears it with a second
        // tap on the check view.
        row(browser, R.id.recycler).findViewById(R.id.itemLayout).performClick();
        assertToggles(browser, R.id.recycler, R.id.apps_select_check, R.id.apps_select_check,
                R.drawable.select_item_uncheck_view);
    }

    @Test
    public void bigFilesListsThoseOnThePhoneElseAllAndATapTogglesTheSelection() throws Exception {
        // The path ends in storage/emulated/0, which marks this file as on the phone; the card's
        // file sits in a folder without that path.
        Item phone = item(Phone.file(new File(folder.getRoot(), "phone/storage/emulated/0"), "big.zip", 5000));
        Item card = item(Phone.file(folder.newFolder("card"), "old.zip", 3000));
        // With no item on the phone, every item is listed.
        assertEquals("[old.zip]", rows(bigs(card), R.id.lvItem, R.id.name));
        ListMoveSdCardActivity list = bigs(card, phone);
        // With both items only the phone's file remains; 5000 / 1024 = 4.88K.
        assertEquals("[big.zip 4.88K]", rows(list, R.id.lvItem, R.id.name, R.id.size));
        row(list, R.id.lvItem).performClick();
        // NO_ID makes assertToggles tap the row itself the second time.
        assertToggles(list, R.id.lvItem, View.NO_ID, R.id.apps_select_check, R.drawable.select_item_uncheck_view);
    }

    /**
     * After a first tap on the first row: it is selected, checked, and the move button is shown;
     * a second tap (on the view tap, or the row itself) clears it and hides the button.
     */
    private void assertToggles(Activity screen, int list, int tap, int check, int unchecked) {
        // 300 ms lets the tap's main-looper work and timers finish before the selection is read.
        Phone.wait(300);
        assertEquals(1, Cache.selectedList.size());
        assertEquals(R.drawable.checked, drawable(row(screen, list), check));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fab).getVisibility());
        View row = row(screen, list);
        (tap == View.NO_ID ? row : row.findViewById(tap)).performClick();
        Phone.wait(300);
        assertEquals(0, Cache.selectedList.size());
        assertEquals(unchecked, drawable(row(screen, list), check));
        assertEquals(View.GONE, screen.findViewById(R.id.fab).getVisibility());
    }

    /**
     * Starts the big-file list with the items as an ArrayList under the key "listItem".
     */
    private static ListMoveSdCardActivity bigs(Item... items) {
        return Robolectric.buildActivity(ListMoveSdCardActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ListMoveSdCardActivity.class).putExtra("listItem", new ArrayList<>(Arrays.asList(items)))).setup().get();
    }

    /**
     * Only the name and path are set, and the list reads nothing else.
     */
    private static Item item(File file) {
        Item item = new Item();
        item.setFileName(file.getName());
        item.setFilePath(file.getPath());
        return item;
    }

    /** How many header rows the adapter's list shows on screen, then its rows' texts of id. */
    private static String shown(Activity screen, RecyclerView.Adapter<?> adapter, int id) {
        // Without a measure and layout the RecyclerView creates no child rows. A 540 × 1200 area
        // is room enough for these few rows.
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        list.setAdapter(adapter);
        screen.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 540, 1200);
        // Screen.rows counts the visible rows that hold item_header_file; Screen.texts then lists
        // the id's text from the rows that hold that id.
        return Screen.rows(list, R.id.item_header_file).size() + " " + Screen.texts(list, id);
    }

    private static String started(Activity screen) {
        // Expects an activity to have been started, and takes that start off the shadow's record
        // so the next call reads a later one.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        return intent.getAction() + " " + intent.getDataString();
    }

    private static View row(Activity screen, int list) {
        // The first laid-out child, i.e. the top row on screen.
        return ((RecyclerView) screen.findViewById(list)).getChildAt(0);
    }

    /** Each row's texts of the given views, joined by spaces. */
    private static String rows(Activity screen, int list, int... ids) {
        // Only the rows laid out on screen are read, and each id must name a TextView in every
        // row; for example "[big.zip 4.88K]".
        RecyclerView rows = screen.findViewById(list);
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                row.append(row.length() > 0 ? " " : "").append(((TextView) rows.getChildAt(i).findViewById(id)).getText());
            }
            texts.add(row.toString());
        }
        return texts.toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int bar(Activity screen, int id) {
        return ((ProgressBar) screen.findViewById(id)).getProgress();
    }

    private static int drawable(View row, int id) {
        // getCreatedFromResId gives the resource the drawable was loaded from, which callers
        // compare with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}

/*
 * Drives the tabbed move screen under Robolectric, each test over files it writes into a temporary
 * storage folder. The first test starts the screen without storage permission and reports the
 * grant through the screen's result callback. The other tests open the screen ready through the
 * Screen helpers and tick files by the check views in their rows. Every tick lands in the one
 * static Cache.selectedList, read back through TabsTest.selectedPaths, and the bottom bar is
 * expected to show only while that list has entries.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sdcard.file.app2sd.app.move.com.movefilesdcard.TabsTest.selectedPaths;
import static sdcard.file.app2sd.app.move.com.movefilesdcard.TabsTest.set;

/** The tabbed screen as a whole: its permissions, the shared selection, Delete and Back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabbedScreenTest {
    /**
     * A fresh folder for each test, deleted after it, so files from one test never show in another
     * test's tabs.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void withoutPermissionsAsksForThemAndBuildsTheFiveTabsOnceBothAreGranted() throws IOException {
        Phone.storage(folder.newFolder("storage"));
        ActivityViewPagerMoveSdcard screen = Robolectric.buildActivity(ActivityViewPagerMoveSdcard.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // Both storage permissions are asked for in one request; comparing them as sets ignores
        // their order.
        assertEquals(set(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                set(asked.requestedPermissions));
        TabLayout tabs = screen.findViewById(R.id.send_file_tab);
        // Before the grant, no tab is built at all.
        assertEquals(0, tabs.getTabCount());

        Phone.grantStorage();
        // The grant reaches the screen through its own callback, with the request code and
        // permissions from the recorded request and both results granted.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Phone.wait(100);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        // Five titles in this fixed order, Other first and Apps last.
        assertEquals(Arrays.asList("Other", "Musics", "Videos", "Photos", "Apps"), titles);
        assertTrue(Screen.tab(screen, 4) instanceof FragmentSdCardApps);
    }

    @Test
    public void tickingAFileInAnyTabTogglesItInTheSelectionAndItsCheckAtOnce() throws IOException {
        File storage = folder.newFolder("storage");
        // Sizes are shifts: 2 << 20 is 2,097,152 bytes, 3 << 20 is 3 MiB and 4 << 10 is 4,096
        // bytes; there is one file for each of the four file tabs.
        File report = Phone.file(new File(storage, "Documents"), "report.pdf", 2 << 20);
        File song = Phone.file(new File(storage, "Music"), "song.mp3", 2 << 20);
        File holiday = Phone.file(new File(storage, "Movies"), "holiday.mp4", 3 << 20);
        File photo = Phone.file(new File(storage, "DCIM"), "photo.jpg", 4 << 10);
        ActivityViewPagerMoveSdcard screen = Screen.tabbed(storage);
        View bottomBar = screen.findViewById(R.id.bottomLayout);
        // Each tab's check for its one file: Other, Musics, Videos (Tab1), Photos.
        List<View> checks = Arrays.asList(
                Screen.row(Screen.tab(screen, 0).getView(), R.id.itemName, "report.pdf").findViewById(R.id.imgCheck),
                Screen.row(Screen.tab(screen, 1).getView(), R.id.itemName, "song.mp3").findViewById(R.id.imgCheck),
                Screen.row(Screen.tab(screen, 2).getView(), R.id.nameApp, "holiday.mp4").findViewById(R.id.imgCheck),
                Screen.rows(Screen.tab(screen, 3).getView(), R.id.imgCheck).get(0).findViewById(R.id.imgCheck));
        // Lined up with checks by index, so files.get(i) is the file whose check is checks.get(i).
        List<File> files = Arrays.asList(report, song, holiday, photo);
        assertEquals(View.GONE, bottomBar.getVisibility());

        // The first click on each check adds its file, turns its drawable to checked at once and
        // shows the bar.
        for (int i = 0; i < checks.size(); i++) {
            checks.get(i).performClick();
            assertTrue(selectedPaths().contains(files.get(i).getPath()));
            assertEquals(R.drawable.checked, Screen.drawable(checks.get(i)));
            assertEquals(View.VISIBLE, bottomBar.getVisibility());
        }
        // Four ticks made in four different tabs add up in one list, which is what makes the
        // selection shared.
        assertEquals(4, Cache.selectedList.size());
        // A second click on the same check removes the file and restores the outline circle; once
        // the last file is removed, the bar hides.
        for (int i = 0; i < checks.size(); i++) {
            checks.get(i).performClick();
            assertFalse(selectedPaths().contains(files.get(i).getPath()));
            assertEquals(R.drawable.circle_outline, Screen.drawable(checks.get(i)));
        }
        assertEquals(Collections.emptySet(), selectedPaths());
        assertEquals(View.GONE, bottomBar.getVisibility());
    }

    @Test
    public void deleteRemovesTheSelectedFilesAndComingBackClearsTheSelectionAndRebuildsTheTabs() throws IOException {
        File storage = folder.newFolder("storage");
        File report = Phone.file(new File(storage, "Documents"), "report.pdf", 2 << 20);
        File keep = Phone.file(new File(storage, "Documents"), "keep.pdf", 2 << 20);
        File holiday = Phone.file(new File(storage, "Movies"), "holiday.mp4", 3 << 20);
        ActivityViewPagerMoveSdcard screen = Screen.tabbed(storage);
        Fragment other = Screen.tab(screen, 0);
        // One file is ticked in Other and one in Videos, so Delete has to count across tabs.
        Screen.row(other.getView(), R.id.itemName, "report.pdf").findViewById(R.id.imgCheck).performClick();
        Screen.row(Screen.tab(screen, 2).getView(), R.id.nameApp, "holiday.mp4").findViewById(R.id.imgCheck).performClick();

        screen.findViewById(R.id.btnDeleteFile).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation counts both selected files.
        assertEquals("Delete 2 file ?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the positive button queued on the main thread, so the files are gone
        // before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(report.exists());
        assertFalse(holiday.exists());
        // keep.pdf was never ticked, so it has to survive.
        assertTrue(keep.exists());

        Activity done = Phone.next(screen, ActivityDoneMove.class);
        done.onBackPressed();
        // The done screen's Back returns to the tabbed screen as a cancelled result for the intent
        // that started it.
        shadowOf(screen).receiveResult(done.getIntent(), Activity.RESULT_CANCELED, null);
        Phone.wait(300);
        assertEquals(Collections.emptySet(), selectedPaths());
        assertEquals(View.GONE, screen.findViewById(R.id.bottomLayout).getVisibility());
        Fragment rebuilt = Screen.tab(screen, 0);
        // A different fragment at index 0 shows that the tabs were built anew; it lists only the
        // surviving file, and the Videos list is empty.
        assertNotSame(other, rebuilt);
        assertEquals(Collections.singletonList("keep.pdf"), Screen.texts(rebuilt.getView(), R.id.itemName));
        assertEquals(Collections.emptyList(), Screen.texts(Screen.tab(screen, 2).getView(), R.id.nameApp));
    }

    @Test
    public void backWaitsForTheExitAdsLoadToEndThenCloses() throws IOException {
        File storage = folder.newFolder("storage");
        Phone.file(new File(storage, "Documents"), "report.pdf", 2 << 20);
        ActivityViewPagerMoveSdcard screen = Screen.tabbed(storage);
        Screen.row(Screen.tab(screen, 0).getView(), R.id.itemName, "report.pdf").findViewById(R.id.imgCheck).performClick();

        // With a file still selected, Back first shows a loading dialog and keeps the screen open.
        screen.onBackPressed();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertFalse(screen.isFinishing());

        // Running the main looper ends the load: the dialog goes, the screen finishes and the
        // selection is emptied.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
        assertTrue(screen.isFinishing());
        assertEquals(Collections.emptySet(), selectedPaths());
    }
}

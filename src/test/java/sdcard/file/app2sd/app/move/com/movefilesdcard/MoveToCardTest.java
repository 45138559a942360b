package sdcard.file.app2sd.app.move.com.movefilesdcard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.externalstorage.ExternalStorageProvider;
import com.snatik.storage.Storage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.Function;

import sdcard.file.app2sd.app.move.com.movefilesdcard.new_version.ActivityFolder;
import sdcard.file.app2sd.app.move.com.movefilesdcard.new_version.new_file_intent.ActivityMoveFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each moving screen asks for the card's root, then moves the selected file onto the card. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SdCard.Volumes.class)
public class MoveToCardTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File phone;
    private File card;

    @Before
    public void phoneWithCard() throws Exception {
        phone = Phone.storage(folder.newFolder("phone"));
        Phone.grantStorage();
        card = SdCard.insert(folder.newFolder("card"));
        Cache.selectedList.clear();
    }

    @Test
    public void tabbedScreenMovesTheTickedDocumentShowingProgress() throws Exception {
        File file = Phone.file(new File(phone, "Documents"), "report.pdf", 3 << 19);
        byte[] bytes = Files.readAllBytes(file.toPath());
        ActivityViewPagerMoveSdcard screen = tabbed(file);
        screen.findViewById(R.id.btnMoveSdcard).performClick();
        pickCard(screen, true);
        dialog().findViewById(R.id.btnPass).performClick();
        assertTrue(screen.moveProgressDialog.isShowing());
        Phone.wait(2000);
        assertFalse(screen.moveProgressDialog.isShowing());
        assertEquals(file.getPath(), ((TextView) screen.moveProgressDialog.findViewById(R.id.file_name)).getText().toString());
        assertEquals(100, ((ProgressBar) screen.moveProgressDialog.findViewById(R.id.pgFile)).getProgress());
        moved(file, bytes, screen);
    }

    @Test
    public void fileListMovesTheSelectedFile() throws Exception {
        File file = Phone.file(new File(phone, "Movies"), "holiday.mp4", 3000);
        byte[] bytes = Files.readAllBytes(file.toPath());
        ActivityMoveFile screen = fileList(file);
        screen.findViewById(R.id.fab).performClick();
        pickCard(screen, true);
        dialog().findViewById(R.id.btnPass).performClick();
        moved(file, bytes, screen);
    }

    @Test
    public void folderBrowserMovesTheTappedFile() throws Exception {
        File file = Phone.file(phone, "notes.txt", 3000);
        byte[] bytes = Files.readAllBytes(file.toPath());
        ActivityFolder screen = folderBrowser(file);
        screen.findViewById(R.id.fab).performClick();
        pickCard(screen, true);
        dialog().findViewById(R.id.btnPass).performClick();
        moved(file, bytes, screen);
    }

    @Test
    public void bigFilesListMovesTheTappedFile() throws Exception {
        File file = Phone.file(new File(phone, "Download"), "archive.zip", 3000);
        byte[] bytes = Files.readAllBytes(file.toPath());
        ListMoveSdCardActivity screen = bigFilesList(file);
        screen.findViewById(R.id.fab).performClick();
        // This screen opens the picker without asking first.
        SdCard.pick(screen, true);
        dialog().findViewById(R.id.btnPass).performClick();
        moved(file, bytes, screen);
    }

    @Test
    public void cancelledPickMovesNothing() throws Exception {
        File file = Phone.file(new File(phone, "Movies"), "holiday.mp4", 3000);
        ActivityMoveFile screen = fileList(file);
        screen.findViewById(R.id.fab).performClick();
        pickCard(screen, false);
        assertTrue(file.exists());
        assertFalse(new File(card, file.getName()).exists());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void treeGrantGivesThePathOfTheCardOrOfItsFolder() {
        ActivityMoveFile screen = Robolectric.buildActivity(ActivityMoveFile.class, new Intent()).setup().get();
        assertEquals(screen.pathSdcard(), FileUtil.getFullPathFromTreeUri(SdCard.root(), screen));
        assertEquals(new File(card, "Music").getPath(), FileUtil.getFullPathFromTreeUri(DocumentsContract
                .buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, SdCard.UUID + ":Music"), screen));
        assertEquals(new File(phone, "Music").getPath(), FileUtil.getFullPathFromTreeUri(DocumentsContract
                .buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, "primary:Music"), screen));
    }

    // A copy that fails, because the card refuses the bytes or was taken out, leaves the file where
    // it was; a ticked file that is gone by then stops nothing. Each move ends on the done screen.

    @Test
    public void tabbedScreenKeepsTheFileWhenTheCardWriteFails() throws Exception {
        cardWriteFails(MoveToCardTest::tabbed);
    }

    @Test
    public void fileListKeepsTheFileWhenTheCardWriteFails() throws Exception {
        cardWriteFails(MoveToCardTest::fileList);
    }

    @Test
    public void folderBrowserKeepsTheFileWhenTheCardWriteFails() throws Exception {
        cardWriteFails(MoveToCardTest::folderBrowser);
    }

    @Test
    public void bigFilesListKeepsTheFileWhenTheCardWriteFails() throws Exception {
        cardWriteFails(MoveToCardTest::bigFilesList);
    }

    @Test
    public void tabbedScreenKeepsTheFileWhenTheCardIsTakenOut() throws Exception {
        cardTakenOut(MoveToCardTest::tabbed);
    }

    @Test
    public void fileListKeepsTheFileWhenTheCardIsTakenOut() throws Exception {
        cardTakenOut(MoveToCardTest::fileList);
    }

    @Test
    public void folderBrowserKeepsTheFileWhenTheCardIsTakenOut() throws Exception {
        cardTakenOut(MoveToCardTest::folderBrowser);
    }

    @Test
    public void bigFilesListKeepsTheFileWhenTheCardIsTakenOut() throws Exception {
        cardTakenOut(MoveToCardTest::bigFilesList);
    }

    @Test
    public void fileListGoesOnWhenTheTickedFileIsGone() throws Exception {
        fileGone(MoveToCardTest::fileList);
    }

    @Test
    public void folderBrowserGoesOnWhenTheTickedFileIsGone() throws Exception {
        fileGone(MoveToCardTest::folderBrowser);
    }

    /** The card takes the file's name but refuses its bytes, as a full card does. */
    private void cardWriteFails(Function<File, Activity> screenOver) throws Exception {
        File file = Phone.file(phone, "report.pdf", 3 << 19);
        byte[] bytes = Files.readAllBytes(file.toPath());
        SdCard.failWrite(file.getName());
        Activity screen = screenOver.apply(file);
        grantCard(screen);
        confirm(screen);
        kept(file, bytes, screen);
    }

    /** The card's root is granted, then the card is taken out before the move is confirmed. */
    private void cardTakenOut(Function<File, Activity> screenOver) throws Exception {
        File file = Phone.file(phone, "report.pdf", 3 << 19);
        byte[] bytes = Files.readAllBytes(file.toPath());
        Activity screen = screenOver.apply(file);
        grantCard(screen);
        SdCard.eject();
        confirm(screen);
        kept(file, bytes, screen);
    }

    /** The ticked file is deleted elsewhere before the move is confirmed. */
    private void fileGone(Function<File, Activity> screenOver) throws Exception {
        File file = Phone.file(phone, "report.pdf", 3 << 19);
        Activity screen = screenOver.apply(file);
        grantCard(screen);
        assertTrue(file.delete());
        confirm(screen);
        Phone.next(screen, ActivityDoneMove.class);
    }

    /** The tabbed screen, with file ticked in the Other tab. */
    private static ActivityViewPagerMoveSdcard tabbed(File file) {
        ActivityViewPagerMoveSdcard screen = Robolectric.buildActivity(ActivityViewPagerMoveSdcard.class).setup().get();
        Phone.wait(100);
        Screen.row(Screen.tab(screen, 0).getView(), R.id.itemName, file.getName()).findViewById(R.id.imgCheck).performClick();
        return screen;
    }

    /** The folder browser over the phone's storage, with file, its first row, tapped. */
    private static ActivityFolder folderBrowser(File file) {
        ActivityFolder screen = Robolectric.buildActivity(ActivityFolder.class).setup().get();
        Phone.wait(100);
        row(screen.findViewById(R.id.recycler), 0).findViewById(R.id.itemLayout).performClick();
        return screen;
    }

    /** The big files list over file, with its row tapped. */
    private static ListMoveSdCardActivity bigFilesList(File file) {
        Item item = new Item();
        item.setFilePath(file.getPath());
        item.setFileName(file.getName());
        ListMoveSdCardActivity screen = Robolectric.buildActivity(ListMoveSdCardActivity.class,
                new Intent().putExtra("listItem", new ArrayList<>(Collections.singletonList(item)))).setup().get();
        row(screen.findViewById(R.id.lvItem), 0).performClick();
        return screen;
    }

    /** Taps the screen's move button and grants the card's root, which brings up the confirmation. */
    private static void grantCard(Activity screen) {
        screen.findViewById(screen instanceof ActivityViewPagerMoveSdcard ? R.id.btnMoveSdcard : R.id.fab).performClick();
        if (screen instanceof ListMoveSdCardActivity) {
            SdCard.pick(screen, true);
        } else {
            pickCard(screen, true);
        }
    }

    /** Confirms the move and lets the tabbed screen's own thread run it. */
    private static void confirm(Activity screen) {
        dialog().findViewById(R.id.btnPass).performClick();
        if (screen instanceof ActivityViewPagerMoveSdcard) {
            Phone.wait(2000);
        }
    }

    /** The file list over file, with file ticked through its row's check. */
    private static ActivityMoveFile fileList(File file) {
        ActivityMoveFile screen = Robolectric.buildActivity(ActivityMoveFile.class,
                new Intent().putExtra("ITEM", new ArrayList<>(Collections.singletonList(file)))).setup().get();
        row(screen.findViewById(R.id.rcvItem), 0).findViewById(R.id.imgCheck).performClick();
        return screen;
    }

    /** Says yes to the card prompt, then picks the card's root in the tree picker or cancels it. */
    private static void pickCard(Activity screen, boolean root) {
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SdCard.pick(screen, root);
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static View row(View list, int position) {
        return ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The file is still in its folder with its bytes, and the move went on to the done screen. */
    private static void kept(File file, byte[] bytes, Activity from) throws Exception {
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
        Phone.next(from, ActivityDoneMove.class);
    }

    /** The file is gone from its folder, on the card with its bytes, and named on the done screen. */
    private void moved(File file, byte[] bytes, Activity from) throws Exception {
        assertFalse(file.exists());
        File onCard = new File(card, file.getName());
        assertArrayEquals(bytes, Files.readAllBytes(onCard.toPath()));
        ActivityDoneMove done = Phone.next(from, ActivityDoneMove.class);
        View row = row(done.findViewById(R.id.lvItem), 1);
        assertEquals(file.getName(), ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(new Storage(done).getReadableSize(onCard), ((TextView) row.findViewById(R.id.size)).getText().toString());
    }
}

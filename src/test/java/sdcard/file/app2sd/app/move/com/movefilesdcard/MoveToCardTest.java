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
        ActivityViewPagerMoveSdcard screen = Robolectric.buildActivity(ActivityViewPagerMoveSdcard.class).setup().get();
        Phone.wait(100);
        Screen.row(Screen.tab(screen, 0).getView(), R.id.itemName, file.getName()).findViewById(R.id.imgCheck).performClick();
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
        ActivityFolder screen = Robolectric.buildActivity(ActivityFolder.class).setup().get();
        Phone.wait(100);
        row(screen.findViewById(R.id.recycler), 0).findViewById(R.id.itemLayout).performClick();
        screen.findViewById(R.id.fab).performClick();
        pickCard(screen, true);
        dialog().findViewById(R.id.btnPass).performClick();
        moved(file, bytes, screen);
    }

    @Test
    public void bigFilesListMovesTheTappedFile() throws Exception {
        File file = Phone.file(new File(phone, "Download"), "archive.zip", 3000);
        byte[] bytes = Files.readAllBytes(file.toPath());
        Item item = new Item();
        item.setFilePath(file.getPath());
        item.setFileName(file.getName());
        ListMoveSdCardActivity screen = Robolectric.buildActivity(ListMoveSdCardActivity.class,
                new Intent().putExtra("listItem", new ArrayList<>(Collections.singletonList(item)))).setup().get();
        row(screen.findViewById(R.id.lvItem), 0).performClick();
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

/*
 * Robolectric tests of how Welcome moves on to the tabbed screen, with the storage permissions
 * already granted and without them. Phone prepares a storage folder under the JUnit temporary
 * folder, grants the permissions and lets time pass, and Phone.next supplies the tabbed screen
 * Welcome started. The second test walks the whole refusal path: the permission request, a denial
 * with no rationale left, the dialog that opens the app's settings page, and the return from that
 * page, then checks that Welcome finishes only once the tabbed screen hands back a result.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WelcomeTest {
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void withPermissionsOpensTheTabbedScreenAfterTwoSeconds() throws Exception {
        Phone.storage(folder.newFolder("storage"));
        Phone.grantStorage();
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        // The two waits bracket the delay: nothing is started by 1500 ms, but the tabbed screen is
        // started by 2200 ms.
        Phone.wait(1500);
        assertNull(shadowOf(welcome).getNextStartedActivity());
        Phone.wait(700);
        Phone.next(welcome, ActivityViewPagerMoveSdcard.class);
    }

    @Test
    public void withoutPermissionsAsksAndGoesOnOnceTheyAreGrantedInSettings() throws Exception {
        Phone.storage(folder.newFolder("storage"));
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(welcome).getLastRequestedPermission();
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(asked.requestedPermissions));
        // Robolectric also records the permission request as a started activity; reading it here
        // takes it off the queue, so the next getNextStartedActivity returns the settings intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(welcome).getNextStartedActivity().getAction());

        // Denied with "don't ask again" (no rationale to show any more): the settings dialog.
        for (String permission : STORAGE) {
            // With no rationale to show for either permission, the denial below counts as
            // permanent, which is the case that leads to the settings dialog.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        }
        // One result per requested permission, in the order of STORAGE.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        welcome.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the button click posted to the main thread before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + welcome.getPackageName(), settings.getDataString());

        // Granted there; back on Welcome it goes on as with the permissions, then closes when the
        // tabbed screen returns.
        Phone.grantStorage();
        // Result code 0 carries no answer, so the test passes only if Welcome checks the
        // now-granted permissions again itself.
        shadowOf(welcome).receiveResult(settings, 0, null);
        // 2100 ms is past the same delay seen in the first test.
        Phone.wait(2100);
        ActivityViewPagerMoveSdcard tabbed = Phone.next(welcome, ActivityViewPagerMoveSdcard.class);
        // Welcome stays open while the tabbed screen runs and finishes only when that screen's
        // result comes back.
        assertFalse(welcome.isFinishing());
        tabbed.finish();
        shadowOf(welcome).receiveResult(tabbed.getIntent(), 0, null);
        assertTrue(welcome.isFinishing());
    }
}

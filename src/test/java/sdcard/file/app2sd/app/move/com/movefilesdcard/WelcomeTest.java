package sdcard.file.app2sd.app.move.com.movefilesdcard;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void withPermissionsOpensTheTabbedScreenAfterTwoSeconds() throws Exception {
        Phone.storage(folder.newFolder("storage"));
        Phone.grantStorage();
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        Phone.wait(1500);
        assertNull(shadowOf(welcome).getNextStartedActivity());
        Phone.wait(700);
        Phone.next(welcome, ActivityViewPagerMoveSdcard.class);
    }
}

/*
 * Stand-in for the outside permissions library (pub.devrel:easypermissions 1.x/2.x, not served;
 * 3.x needs androidx). A framework AlertDialog saying the app needs permissions that were turned
 * down for good: OK opens the app's page in the system settings, Cancel closes the dialog. The
 * texts are fixed English. As in the library, the settings page is started for a result under
 * DEFAULT_SETTINGS_REQ_CODE, so the activity's onActivityResult hears when the user comes back.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppSettingsDialog {

    /** The request code the settings page is started under, the library's own value. */
    public static final int DEFAULT_SETTINGS_REQ_CODE = 16061;

    private final Activity activity;

    private AppSettingsDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle("Permissions required")
                .setMessage("This app may not work correctly without the requested permissions. "
                        + "Open the app settings screen to grant them.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, DEFAULT_SETTINGS_REQ_CODE);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static class Builder {

        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(activity);
        }
    }
}

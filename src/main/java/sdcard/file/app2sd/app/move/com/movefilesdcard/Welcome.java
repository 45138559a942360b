package sdcard.file.app2sd.app.move.com.movefilesdcard;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class Welcome extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    private static final int RC_STORAGE_PERM = 125;
    private LinearLayout adView;
    private LinearLayout nativeAdContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        storageTask();
        showNativeAd();

    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Once the user has chosen "don't ask again", only the system settings screen can grant
        // the permission.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results must reach EasyPermissions, or neither the callbacks nor the annotated retry of
        // storageTask will run.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
    /**
     * EasyPermissions calls this method again once every permission asked for under RC_STORAGE_PERM
     * is granted, so the granted callback can stay empty.
     */
    @AfterPermissionGranted(RC_STORAGE_PERM)
    public void storageTask() {
        String[] per = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, per)) {
            // Have permissions, do the thing!
            new CountDownTimer(2000,1000){

                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {

                    // Starts after a 2000 ms delay. The returned result is what ends this screen.
                    startActivityForResult(new Intent(Welcome.this, ActivityViewPagerMoveSdcard.class),3002);

                }
            }.start();

        } else {
            // Ask for both permissions
            EasyPermissions.requestPermissions(this, "You may need to give the app permission to access specific capabilities or information on your device",
                    RC_STORAGE_PERM, per);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            // Back from the app's settings page: goes on if the permissions were granted there,
            // otherwise asks for them again.
            storageTask();
            return;
        }
        // The tabbed screen has returned: this screen closes.
        finish();
    }

    private  void showNativeAd()
    {

    }
}

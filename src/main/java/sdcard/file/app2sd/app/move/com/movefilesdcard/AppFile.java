package sdcard.file.app2sd.app.move.com.movefilesdcard;

import android.graphics.drawable.Drawable;

/**
 * An installed app as a file entry: BaseFile holds the name, the APK path and its size; this
 * adds the launcher icon and the package name. The icon is not parcelled.
 */
public class AppFile extends BaseFile {
    private Drawable appIcon;
    private String pkgName;

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}

/*
 * Application class that stores itself in a static field at startup, so code with no Context, such
 * as ActivityApk.getApp, can reach the package manager through getInstance. SCREEN_WIDTH keeps the
 * shorter display side, for example 1080 on a 1080x1920 screen in either orientation.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard;

import android.content.Context;
import android.graphics.Point;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.view.Display;
import android.view.WindowManager;

public class AppConfig extends MultiDexApplication {
    public static int SCREEN_WIDTH;
    private static AppConfig instance;

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        instance = this;

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        SCREEN_WIDTH = Math.min(size.x, size.y);
    }

    public static AppConfig getInstance() {
        return instance;
    }
}

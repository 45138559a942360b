package sdcard.file.app2sd.app.move.com.movefilesdcard;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists user-installed apps as APK entries. Tapping a row's open label starts the system uninstall
 * dialog for that package.
 */
public class ActivityApk extends AppCompatActivity implements ApkAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private ApkAdapter adapter;
    /**
     * The adapter keeps this same list object, so it is cleared and refilled in place and never
     * replaced.
     */
    private List<Object> appList = new ArrayList<Object>();
    private static PackageManager pkManager;
    private ProgressBar progressBar;
    Toolbar toolbar;
    AppCompatTextView sizeText;
    RelativeLayout titleLayout;
    AppCompatImageView backButton;
    private AppListHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apk);
        toolbar = findViewById(R.id.toolbar);
        sizeText = findViewById(R.id.txtSize);
        titleLayout = findViewById(R.id.titleApk);
        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        handler = new AppListHandler(this);
        recyclerView = findViewById(R.id.lvItem);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ApkAdapter(this, appList);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        progressBar = findViewById(R.id.pLoading);

        if (appList.size() > 0) {
            progressBar.setVisibility(View.GONE);
        }
        adapter.setpCheck(false);

        getAppInfo();
    }

    private void getAppInfo() {
        // Package queries run on a worker thread. The apps found go in the handler message with
        // what == 1, and the adapter's list is refilled from it on the main thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = getApp();
                handler.sendMessage(msg);
            }
        };
        thread.start();
    }

    /**
     * Static, and holds only a weak reference, so a pending message does not keep the activity
     * alive. Messages for a collected or finishing activity are dropped.
     */
    private static class AppListHandler extends Handler {
        private WeakReference<ActivityApk> weakReference;

        public AppListHandler(ActivityApk activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivityApk activity = weakReference.get();
            if (activity == null) {
                return;
            }
            if (activity != null) {
                if (activity.isFinishing()) {
                    return;
                }
                // what == 1 carries the reloaded list. It refills the rows, hides the spinner
                // and shows the count, e.g. 12 apps gives "Application: 12 (Apk)".
                if (msg.what == 1) {
                    activity.appList.clear();
                    activity.appList.addAll((List<AppFile>) msg.obj);
                    activity.adapter.notifyDataSetChanged();
                    activity.progressBar.setVisibility(View.GONE);
                    activity.titleLayout.setVisibility(View.VISIBLE);
                    activity.sizeText.setText("Application: " + activity.appList.size() + " (Apk)");
                }
            }
        }
    }

    /**
     * Returns non-system apps sorted by display label. Entries are skipped when null, and also
     * when already present by AppFile equality. Shared with FragmentSdCardApps; it queries the
     * package manager, so call it off the main thread.
     */
    static List<AppFile> getApp() {
        pkManager = AppConfig.getInstance().getPackageManager();
        List<ApplicationInfo> apps = pkManager
                .getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        Collections.sort(apps, new ApplicationInfo.DisplayNameComparator(pkManager));

        List<AppFile> appInfo = new ArrayList<AppFile>();
        appInfo.clear();

        for (ApplicationInfo info : apps) {
            // FLAG_SYSTEM is a single bit, so the masked value is 0 exactly when the app is not a
            // system app.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                AppFile sa = getAppInfo(info);
                if (sa != null && !appInfo.contains(sa)) {
                    appInfo.add(sa);
                }
            }
        }
        return appInfo;
    }

    /**
     * The name is the label passed through DeviceUtils.removeSpecial, with ".apk" appended.
     * Returns null when the package lookup fails or the APK file length is 0. File.length gives 0
     * for a missing file.
     */
    private static AppFile getAppInfo(ApplicationInfo applicationInfo) {
        AppFile sa = new AppFile();
        sa.setFileName(DeviceUtils.removeSpecial(applicationInfo.loadLabel(pkManager).toString())+".apk");
        sa.setAppIcon(applicationInfo.loadIcon(pkManager));
        sa.setPkgName(applicationInfo.packageName);
        String sourceDir = null;
        try {
            // The package is looked up again by name with flags 0 to read sourceDir.
            // NameNotFoundException leaves sourceDir null, so the entry is dropped.
            ApplicationInfo info = AppConfig.getInstance()
                    .getPackageManager().getApplicationInfo(
                            applicationInfo.packageName, 0);
            sourceDir = info.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (sourceDir == null)
            return null;
        sa.setFilePath(sourceDir);
        long length = new File(sourceDir).length();
        if (length <= 0)
            return null;
        sa.setFileSize(length);
        return sa;
    }

    @Override
    public void onItemClick(View view, int position) {
        // The "apkactivity" preference is set to false on the first tap and left unchanged after
        // that.
        boolean open = PrefUtil.getBoolean(this, "apkactivity", true);
        if (open) {
            PrefUtil.putBoolean(this, "apkactivity", false);
        }
        String pkg = ((AppFile) appList.get(position)).getPkgName();
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
                Uri.parse("package:" + pkg));
        // Started for a result, the uninstall screen returns once the uninstall has ended.
        startActivityForResult(uninstallIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the uninstall screen: the list is reloaded without the removed app.
        getAppInfo();
    }

}

/*
 * Binds a shared list of Objects to rows, and only AppFile entries become rows of type ITEM. The
 * list is kept by reference, so its owner changes it and then calls notifyDataSetChanged. Each row
 * shows the app icon, the name, the on-disk size and an action label, which is hidden while pCheck
 * is true. Tapping the row shows a repeating toast and opens the system app details screen for
 * that package. Tapping the label, when a listener is set, passes the row's current position to
 * OnItemClickListener. Static helpers read an APK file's label and build the details intent for
 * the running Android version.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.util.List;

public class ApkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Object> list;
    private Context context;
    private static final int ITEM = 0;
    private static final int NATIVE_AD = 1;
    /**
     * When true, onBindViewHolder hides each row's action label; when false, it shows the label.
     */
    private boolean pCheck;
    private OnItemClickListener onItemClickListener;
    private Toast mToastToShow;
    private CountDownTimer toastCountDown;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public ApkAdapter(Context context, List<Object> list) {
        this.context = context;
        this.list = list;
    }

    public boolean ispCheck() {
        return pCheck;
    }

    public void setpCheck(boolean pCheck) {
        this.pCheck = pCheck;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == ITEM) {
            View v1 = inflater.inflate(R.layout.item_view_apk, parent, false);
            viewHolder = new MyViewHolder(v1);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows whose type is not ITEM fall through the switch and are left unbound.
        switch (getItemViewType(position)) {
            case ITEM:
                final MyViewHolder myViewHolder = (MyViewHolder) holder;
                final AppFile appFile = (AppFile) list.get(position);
                // If setting the icon throws, the error is logged and binding goes on with the
                // name and size.
                try {
                    myViewHolder.icon.setImageDrawable(appFile.getAppIcon());
                } catch (Exception e) {
                    Log.d("TAG", "onBindViewHolder: " + e);
                } finally {
                    Log.d("TAG", "onBindViewHolder: ");
                }

                myViewHolder.nameText.setText(appFile.getFileName());
                // The size is read from disk at bind time, not taken from the stored fileSize.
                long s = new File(appFile.getFilePath()).length();
                myViewHolder.sizeText.setText("" + DeviceUtils.convertByte(s));
                // Both branches set visibility because a recycled holder keeps the state of the
                // row it showed before.
                if (ispCheck()) {
                    myViewHolder.openButton.setVisibility(View.GONE);
                } else if (!ispCheck()) {
                    myViewHolder.openButton.setVisibility(View.VISIBLE);
                }
                myViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showToast();
                        context.startActivity(newAppDetailsIntent(context, appFile.getPkgName()));
                    }
                });
                // Without a listener, the label keeps the layout's text and gets no click handler.
                // getAdapterPosition is read at click time, so the index matches the current list
                // even after rows have moved.
                if (onItemClickListener != null) {
                    myViewHolder.openButton.setText(R.string.uninstall);
                    myViewHolder.openButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onItemClickListener.onItemClick(view, myViewHolder.getAdapterPosition());
                        }
                    });
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is not an AppFile gets -1, which no case in onBindViewHolder handles.
        if (list.get(position) instanceof AppFile) {
            return ITEM;
        }
        return -1;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView icon;
        AppCompatTextView nameText, sizeText, openButton;
        RelativeLayout itemLayout;

        public MyViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.photo);
            nameText = itemView.findViewById(R.id.nameApp);
            openButton = itemView.findViewById(R.id.btnOpenfile);
            itemLayout = itemView.findViewById(R.id.rlLayout);
            sizeText = itemView.findViewById(R.id.txtSizeApp);
        }
    }

    /**
     * Each call stops the earlier timer, then builds a new toast and timer and replaces
     * mToastToShow. Showing it on every 1000 ms tick for 12000 ms keeps it visible about 12 s,
     * longer than one LENGTH_LONG.
     */
    public void showToast() {
        if (toastCountDown != null) {
            toastCountDown.cancel();
        }
        mToastToShow = Toast.makeText(context, context.getResources().getString(R.string.move_to_sd_toast_v23), Toast.LENGTH_LONG);
        // Re-show the toast every second for 12 seconds
        toastCountDown = new CountDownTimer(12000, 1000 /*Tick duration*/) {
            public void onTick(long millisUntilFinished) {
                mToastToShow.show();
            }

            public void onFinish() {
                mToastToShow.cancel();
            }
        };
        // Show the toast and starts the countdown
        mToastToShow.show();
        toastCountDown.start();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Reads the label from an APK file on disk rather than from an installed package. It returns
     * null when the archive cannot be parsed or has no label.
     */
    public static String getAppLabel(PackageManager pm, String apkPath) {
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, 0);
        if (packageInfo == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            // Point the archive's info at the file so its resources can be loaded
            packageInfo.applicationInfo.sourceDir = apkPath;
            packageInfo.applicationInfo.publicSourceDir = apkPath;
        }
        CharSequence label = pm.getApplicationLabel(packageInfo.applicationInfo);
        if (label != null) {
            return label.toString();
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // The count includes every entry in the shared list, whether or not it is an AppFile.
        return list.size();
    }

    /**
     * Returns the raw entry; callers cast it, as onBindViewHolder does with AppFile.
     */
    public Object getItem(int i) {
        return list.get(i);
    }

    /**
     * Chooses the settings screen by SDK level. From SDK 9 up it uses
     * ACTION_APPLICATION_DETAILS_SETTINGS with a package: URI. Below that it targets the
     * InstalledAppDetails activity, and the extra key holding the package name differs between SDK
     * 8 and older versions.
     */
    public static Intent newAppDetailsIntent(Context context, String packageName) {
        // To open a particular package's App Details Screen passed its package name
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // 2.3 Gingerbread and above
            Intent intentDetails = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // FLAG_ACTIVITY_NEW_TASK lets this intent be started from a Context that is not an
            // Activity.
            intentDetails.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentDetails.setData(Uri.parse("package:" + packageName));
            return intentDetails;
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
            // 2.2 Froyo
            Intent intentFroyo = new Intent(Intent.ACTION_VIEW);
            intentFroyo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentFroyo.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intentFroyo.putExtra("pkg", packageName);
            return intentFroyo;
        }
        // 2.1 Eclair and below
        else {
            Intent intentEclair = new Intent(Intent.ACTION_VIEW);
            intentEclair.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentEclair.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intentEclair.putExtra("com.android.settings.ApplicationPkgName", packageName);
            return intentEclair;
        }
    }
}

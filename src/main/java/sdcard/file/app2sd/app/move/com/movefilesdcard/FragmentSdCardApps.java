package sdcard.file.app2sd.app.move.com.movefilesdcard;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The "Apps" tab: the user's installed apps, listed by ActivityApk.getApp, in ApkAdapter rows. A
 * row's tap opens the app's system details, where the app is moved to the card. The list is
 * loaded again each time the tab comes back, so a moved app shows its new size.
 */
public class FragmentSdCardApps extends Fragment {
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ApkAdapter adapter;
    /**
     * The adapter keeps this same list object, so it is refilled in place and never replaced.
     */
    private final List<Object> appList = new ArrayList<Object>();
    private LoadAppsTask loadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sd_card_apps, container, false);
        recyclerView = v.findViewById(R.id.lvItem);
        progressBar = v.findViewById(R.id.pLoading);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ApkAdapter(getActivity(), appList);
        adapter.setpCheck(false);
        recyclerView.setAdapter(adapter);
        progressBar.setVisibility(appList.size() > 0 ? View.GONE : View.VISIBLE);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadApps();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadTask != null) {
            loadTask.cancel(false);
            loadTask = null;
        }
    }

    /**
     * Package queries run on a worker thread; a load still running is left to finish and no
     * second one is started.
     */
    private void loadApps() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        loadTask = new LoadAppsTask(this);
        loadTask.execute();
    }

    private void showApps(List<AppFile> apps) {
        appList.clear();
        appList.addAll(apps);
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Static, and holds only a weak reference, so a running load does not keep the fragment
     * alive. The result is dropped when the fragment is gone or has lost its view.
     */
    private static class LoadAppsTask extends AsyncTask<Void, Void, List<AppFile>> {
        private final WeakReference<FragmentSdCardApps> weakReference;

        LoadAppsTask(FragmentSdCardApps fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        protected List<AppFile> doInBackground(Void... voids) {
            return ActivityApk.getApp();
        }

        @Override
        protected void onPostExecute(List<AppFile> apps) {
            FragmentSdCardApps fragment = weakReference.get();
            if (fragment == null || !fragment.isAdded() || fragment.getView() == null) {
                return;
            }
            fragment.showApps(apps);
        }
    }
}

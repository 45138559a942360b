/*
 * Scans the primary external storage in the background for video files larger than one MB and
 * shows them through one of two child fragments chosen by a two-tab bar: a flat list, or groups by
 * parent directory. onCreateView sets up the tabs, which installs the first child, and then starts
 * setData. On each tab change a fresh child is built, and checkTabToSetData pushes the current
 * files list or groups map into it. When the scan ends, its results replace both fields and are
 * pushed to whichever child is shown. Check-box taps toggle entries in the shared
 * Cache.selectedList and notify the host activity.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.snatik.storage.Storage;
import com.snatik.storage.helpers.SizeUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdcard.file.app2sd.app.move.com.movefilesdcard.new_version.adapter.AdapterSdCardVideos;
import sdcard.file.app2sd.app.move.com.movefilesdcard.new_version.object.GroupFile;

public class FragmentSdCardVideo extends Fragment implements AdapterSdCardVideos.OnFileItemListener {


    Storage storage;
    ArrayList<Object> files  = null;
    LottieAnimationView animationView;
    private InterfaceMoveFileSdcard selectionListener;
    private TabLayout tabSortVideo;
    /**
     * The child now in frameLayout; checkTabToSetData uses its type to choose between the list and
     * the map.
     */
    private Fragment currentFragment;
    /**
     * Keyed by parent directory path. Each background scan fills a new map through groupFile, and
     * it takes this field's place when the scan ends.
     */
    Map<String, GroupFile> groups = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sd_card_video, container, false);
        tabSortVideo = view.findViewById(R.id.tabSortView);
        storage = new Storage(getActivity());
        // Set before setupTabLayout runs, so the first child receives an empty list rather than
        // null until the scan finishes.
        files = new ArrayList<>();
        animationView = view.findViewById(R.id.animation_view);
        animationView.setVisibility(View.VISIBLE);
        animationView.playAnimation();
        setupTabLayout();
        setData();
        return view;
    }

    private void setupTabLayout() {
        tabSortVideo.addTab(tabSortVideo
                .newTab()
                .setCustomView(customTab("Tab1", R.drawable.bg_radius_left)));
        tabSortVideo.addTab(tabSortVideo
                .newTab()
                .setCustomView(customTab("Tab2", R.drawable.bg_radius_right)));

        // The first added tab is selected before the listener below exists, so the flat-list child
        // is installed here by hand.
        currentFragment = new FragmentSdCardVideoFull();
        checkTabToSetData();
        // replace swaps the child shown in frameLayout, and commitAllowingStateLoss does not throw
        // if the state was already saved.
        getChildFragmentManager().beginTransaction().replace(R.id.frameLayout, currentFragment).addToBackStack(null).commitAllowingStateLoss();

        tabSortVideo.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is the flat list and any other position shows the directory groups; a
                // new child is built on each change and gets its data from checkTabToSetData
                // before the transaction is committed.
                if (tab.getPosition() == 0) {
                    currentFragment = new FragmentSdCardVideoFull();
                } else {
                    currentFragment = new FragmentSdCardVideoGroup();
                }
                checkTabToSetData();
                getChildFragmentManager().beginTransaction().replace(R.id.frameLayout, currentFragment).addToBackStack(null).commitAllowingStateLoss();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private View customTab(String title, int background) {
        // tabSortVideo is passed only for layout parameters; attachToRoot is false because the tab
        // takes the view through setCustomView.
        AppCompatTextView textView = (AppCompatTextView) LayoutInflater.from(getContext()).inflate(R.layout.tab_item, tabSortVideo, false);
        textView.setText(title);
        textView.setBackground(ResourcesCompat.getDrawable(getResources(), background, null));

        return textView;
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            selectionListener = (InterfaceMoveFileSdcard) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onAttach(activity);
    }

    @SuppressLint({"StaticFieldLeak"})
    public void setData() {
        // The scan fills a list and map of its own, so the children never get them half filled.
        final ArrayList<Object> found = new ArrayList<>();
        final Map<String, GroupFile> foundGroups = new HashMap<>();
        new AsyncTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Object doInBackground(Object[] objects) {
                List<File> nestedFiles = storage.getNestedFiles(storage.getExternalStorageDirectory());

                for (int i = 0; i < nestedFiles.size(); i++) {
                    File file = new File(nestedFiles.get(i).getPath());
                    // Files of one MB or less, as Storage.getSize reports in MB, are dropped
                    // before the path and extension checks.
                    if (storage.getSize(file, SizeUnit.MB) > 1.0) {
                        if (!file.getPath().contains("cache")) {
                            // Extensions match exactly and case-sensitively, and found keeps the
                            // order getNestedFiles returns because nothing sorts it.
                            if (getExtension(file.getAbsolutePath()).equals("mp4") || getExtension(file.getAbsolutePath()).equals("3gp") || getExtension(file.getAbsolutePath()).equals("avi") || getExtension(file.getAbsolutePath()).equals("flv") || getExtension(file.getAbsolutePath()).equals("m4v") || getExtension(file.getAbsolutePath()).equals("mkv") || getExtension(file.getAbsolutePath()).equals("mov") || getExtension(file.getAbsolutePath()).equals("mpeg") || getExtension(file.getAbsolutePath()).equals("ogv") || getExtension(file.getAbsolutePath()).equals("wmv") || getExtension(file.getAbsolutePath()).equals("webm")) {
                                File temp = new File(file.getPath());
                                found.add(temp);
                                groupFile(foundGroups, temp);
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // Both fields are replaced on the main thread and the shown child then gets the
                // new data; a child built later gets it through checkTabToSetData at the tab
                // change.
                files = found;
                groups = foundGroups;
                animationView.setVisibility(View.GONE);
                checkTabToSetData();
            }
        }.execute();
    }

    private void checkTabToSetData() {
        // A child of any other type receives nothing.
        if (currentFragment instanceof FragmentSdCardVideoFull) {
            ((FragmentSdCardVideoFull) currentFragment).setVideos(files);
        } else if (currentFragment instanceof FragmentSdCardVideoGroup) {
            ((FragmentSdCardVideoGroup) currentFragment).setVideos(groups);
        }
    }

    @Override
    public void onClick(File file) {
    }

    public String getExtension(String url) {
        return url.substring(url.lastIndexOf(".") + 1, url.length());
    }

    @Override
    public void onSelectCheckBox(String path) {
        P2PFileInfo info = new P2PFileInfo();
        File file = new File(path);
        info.name = file.getName();
        info.size = new File(file.getPath()).length();
        info.path = file.getPath();
        // Each tap builds a new P2PFileInfo, so removing it on a second tap depends on how
        // P2PFileInfo compares in contains and remove.
        if(Cache.selectedList.contains(info)){
            Cache.selectedList.remove(info);
        }else{
            Cache.selectedList.add(info);
        }
        selectionListener.onItemClicked(file);
    }

    /**
     * Adds the file to the GroupFile of its parent directory, creating that entry on first sight:
     * "/v/a.mp4" then "/v/b.mkv" give one entry under "/v" whose name is a.mp4, whose count is 2,
     * and whose files hold both.
     */
    private void groupFile(Map<String, GroupFile> groups, File file) {
        if (groups.get(file.getParent()) == null) {
            GroupFile groupFile = new GroupFile();
            // name keeps the first file seen in the directory and is not changed by later files.
            groupFile.name = file;
            groupFile.count = 1;
            P2PFileInfo p2PFileInfo = new P2PFileInfo();
            p2PFileInfo.name = file.getName();
            p2PFileInfo.size = new File(file.getPath()).length();
            p2PFileInfo.path = file.getPath();
            groupFile.files.add(p2PFileInfo);
            groups.put(file.getParent(), groupFile);
        } else {
            GroupFile groupFile = groups.get(file.getParent());
            groupFile.count++;
            P2PFileInfo p2PFileInfo = new P2PFileInfo();
            p2PFileInfo.name = file.getName();
            p2PFileInfo.size = new File(file.getPath()).length();
            p2PFileInfo.path = file.getPath();
            groupFile.files.add(p2PFileInfo);
        }
    }
}

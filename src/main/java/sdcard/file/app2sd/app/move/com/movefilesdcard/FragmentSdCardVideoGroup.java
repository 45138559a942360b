/*
 * Shows video files grouped in an expandable list and turns clicks on a group or on a single file
 * into changes of the shared Cache.selectedList. The map of groups may arrive before or after the
 * view exists. onViewCreated builds the adapter from whatever map is stored, and setVideos pushes
 * later maps into that adapter. After each selection change, the host activity, which onAttach
 * stores as an InterfaceMoveFileSdcard, hears of it through onItemClicked: with null for a whole
 * group, or with the clicked file otherwise.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import sdcard.file.app2sd.app.move.com.movefilesdcard.new_version.GroupVideoAdapter;
import sdcard.file.app2sd.app.move.com.movefilesdcard.new_version.object.GroupFile;

public class FragmentSdCardVideoGroup extends Fragment implements GroupVideoAdapter.ClickListener {
    private GroupVideoAdapter groupVideoAdapter;
    private InterfaceMoveFileSdcard selectionListener;
    /**
     * Starts as an empty map, so onViewCreated can build the adapter even when setVideos was never
     * called.
     */
    Map<String, GroupFile> groupFiles = new HashMap<>();

    /**
     * Stores the map; the adapter is refreshed only once built, otherwise onViewCreated builds it
     * from the stored map.
     */
    public void setVideos(Map<String, GroupFile> groupFiles) {
        this.groupFiles = groupFiles;
        if (groupVideoAdapter != null) {
            groupVideoAdapter.setData(groupFiles);
            groupVideoAdapter.notifyDataSetChanged();
        }

    }


    @Override
    public void onAttach(Activity activity) {
        try {
            // The host is expected to implement InterfaceMoveFileSdcard, because both click
            // handlers report through it; a failed cast is only printed.
            selectionListener = (InterfaceMoveFileSdcard) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The whole view is one ExpandableListView built in code, which is why onViewCreated can
        // cast the view it receives.
        return new ExpandableListView(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ExpandableListView exlvTabFiles = (ExpandableListView) view;
        // A new adapter is made each time the view is created; keeping it in the field is what
        // lets setVideos refresh it later.
        groupVideoAdapter = new GroupVideoAdapter(groupFiles, this);
        exlvTabFiles.setAdapter(groupVideoAdapter);
    }


    @Override
    public void onGroupClickListener(int groupPosition, boolean isCheck) {
        // The group is found by its index among the map's values, in the order toArray returns
        // them.
        Object[] objects = groupFiles.values().toArray();
        GroupFile groupFile = (GroupFile) objects[groupPosition];
        if (isCheck) {
            // Files of the group ticked one by one before are not added a second time.
            for (P2PFileInfo file : groupFile.files) {
                if (!Cache.selectedList.contains(file)) {
                    Cache.selectedList.add(file);
                }
            }
        } else {
            // Unticking a group removes every file of that group from the selection, including
            // files that were ticked one by one.
            Cache.selectedList.removeAll(groupFile.files);
        }
        // Null is passed because a group change has no single file to report.
        selectionListener.onItemClicked(null);
    }

    @Override
    public void onItemClickListener(int position, P2PFileInfo fileInfo) {
        // Toggles the file in the selection; contains and remove compare with P2PFileInfo's
        // equals.
        if (Cache.selectedList.contains(fileInfo)) {
            Cache.selectedList.remove(fileInfo);
        } else {
            Cache.selectedList.add(fileInfo);
        }
        selectionListener.onItemClicked(new File(fileInfo.path));
    }

}

/*
 * Displays the videos in a RecyclerView built in code with a vertical linear layout. The list may
 * arrive before or after the view exists, so setVideos stores it and refreshes an adapter only
 * once onViewCreated has made one. Check-box taps toggle the file in Cache.selectedList and are
 * forwarded to the host activity.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.snatik.storage.Storage;

import java.io.File;
import java.util.ArrayList;

import sdcard.file.app2sd.app.move.com.movefilesdcard.new_version.adapter.AdapterSdCardVideos;

/**
 * Shows a flat list of videos that the parent fragment pushes in through setVideos.
 */
public class FragmentSdCardVideoFull extends Fragment implements AdapterSdCardVideos.OnFileItemListener {

    RecyclerView recyclerView;
    AdapterSdCardVideos adapter = null;
    Storage storage;
    ArrayList<Object> files = null;
    private InterfaceMoveFileSdcard selectionListener;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The whole view is a bare RecyclerView, which onViewCreated casts back.
        return new RecyclerView(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view;
        adapter = new AdapterSdCardVideos(getActivity());
        // This uses the list stored by the last setVideos call, each time the view is
        // built.
        adapter.setList(files);
        adapter.setOnItemClickListener(this);
        storage = new Storage(getActivity());

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // A host that does not implement InterfaceMoveFileSdcard leaves selectionListener null
            // after the printed error.
            selectionListener = (InterfaceMoveFileSdcard) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onAttach(activity);
    }

    @Override
    public void onClick(File file) {
    }

    @Override
    public void onSelectCheckBox(String path) {
        P2PFileInfo info = new P2PFileInfo();
        File file = new File(path);
        info.name = file.getName();
        // file.length() is 0 when the path does not exist, so such an entry records size 0.
        info.size = file.length();
        info.path = file.getPath();
        if (Cache.selectedList.contains(info)) {
            Cache.selectedList.remove(info);
        } else {
            Cache.selectedList.add(info);
        }
        selectionListener.onItemClicked(file);
    }

    public void setVideos(ArrayList<Object> files) {
        this.files = files;
        // Before onViewCreated there is no adapter, so the list is only stored and picked up when
        // the view is built; afterwards the adapter is refreshed at once.
        if (adapter != null) {
            adapter.setList(files);
            adapter.notifyDataSetChanged();
        }

    }
}

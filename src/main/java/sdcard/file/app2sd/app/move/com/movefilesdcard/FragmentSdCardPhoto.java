/*
 * Scans the primary external storage in the background for image files, sorts them newest first,
 * and shows them in a two-column grid where each calendar day starts with a full-width HeaderFile
 * row. onCreateView builds the grid, adapter and Storage, starts the loading animation and then
 * calls setData. The task started by setData fills the files field off the main thread and hands
 * it to the adapter in onPostExecute. Check-box taps from the adapter toggle a P2PFileInfo in the
 * shared Cache.selectedList and notify the host activity through InterfaceMoveFileSdcard.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import com.airbnb.lottie.LottieAnimationView;
import com.snatik.storage.Storage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import sdcard.file.app2sd.app.move.com.movefilesdcard.new_version.adapter.AdapterNewMovePhoto;

public class FragmentSdCardPhoto extends Fragment implements AdapterNewMovePhoto.OnFileItemListener {

    /**
     * Column count of the grid; header rows span all of these columns, so each day label sits on
     * its own line.
     */
    private static int COLUMN_IMAGE = 2;
    AdapterNewMovePhoto adapter = null;
    RecyclerView recyclerView;
    Storage storage;
    ArrayList<Object> files  = null;
    LottieAnimationView animationView;
    private InterfaceMoveFileSdcard selectionListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sd_card_photo, container, false);
        recyclerView = view.findViewById(R.id.rcvItem);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), COLUMN_IMAGE);
        recyclerView.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Header rows take COLUMN_IMAGE spans and all other rows take one, so with 2 columns a
            // header fills a line and images pair up beneath it; before an adapter exists every
            // position counts as one span.
            public int getSpanSize(int i) {
                if (adapter != null) {
                    return adapter.getItemViewType(i) != AdapterNewMovePhoto.HEADER_FILE ? 1 : FragmentSdCardPhoto.COLUMN_IMAGE;
                } else {
                    return 1;
                }
            }
        });
        adapter = new AdapterNewMovePhoto(getActivity());
        adapter.setOnItemClickListener(this);
        storage = new Storage(getActivity());
        files = new ArrayList<>();
        animationView  = view.findViewById(R.id.animation_view);
        animationView.setVisibility(View.VISIBLE);
        animationView.playAnimation();
        adapter.setListener(this);
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
        // Starts the background scan; the animation shown above stays visible until the task's
        // onPostExecute hides it.
        setData();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // If the activity does not implement InterfaceMoveFileSdcard the cast throws, the
            // error is only printed, and selectionListener stays null.
            selectionListener = (InterfaceMoveFileSdcard)activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onAttach(activity);
    }

    @SuppressLint({"StaticFieldLeak"})
    public void setData() {
        files = new ArrayList<>();
        new AsyncTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                // Runs on a worker thread, so it only builds the files list and leaves all view
                // work to onPostExecute.
                List<File> nestedFiles = storage.getNestedFiles(storage.getExternalStorageDirectory());
                // newest first
                Collections.sort(nestedFiles, (obj1, obj2) -> {
                    long f1 = obj1.lastModified();
                    long f2 = obj2.lastModified();
                    // Descending by lastModified: a file changed at time 200 sorts before one
                    // changed at 100, so newer files and their day headers come first.
                    return f1 > f2 ? -1 : f1 == f2 ? 0 : 1;
                });

                File last = null;
                for (int i = 0; i < nestedFiles.size(); i++) {
                    File file = new File(nestedFiles.get(i).getPath());
                    // Any path containing "cache" anywhere, in a folder or a file name, is
                    // skipped.
                    if (!file.getPath().contains("cache")) {
                        // Extension matching is exact and case-sensitive, so "a.JPG" yields "JPG"
                        // and is not listed.
                        if (getExtension(file.getAbsolutePath()).equals("png") || getExtension(file.getAbsolutePath()).equals("jpg") || getExtension(file.getAbsolutePath()).equals("bmp") || getExtension(file.getAbsolutePath()).equals("gif") || getExtension(file.getAbsolutePath()).equals("tiff") || getExtension(file.getAbsolutePath()).equals("tga") || getExtension(file.getAbsolutePath()).equals("ico") || getExtension(file.getAbsolutePath()).equals("jp2")) {
                            Date lastDate = new Date(file.lastModified());
                            Date lastDateOfLastElement = new Date((last == null) ? 0 : last.lastModified());
                            // a header starts each new day
                            if (last == null || lastDate.getDate() != lastDateOfLastElement.getDate()
                                    || lastDate.getMonth() != lastDateOfLastElement.getMonth()
                                    || lastDate.getYear() != lastDateOfLastElement.getYear()) {
                                files.add(new HeaderFile(lastDate));
                            }
                            files.add(new File(file.getPath()));
                            // Only kept images update last, so skipped files never split or start
                            // a day group.
                            last = file;
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                animationView.setVisibility(View.GONE);
                adapter.setFiles(files);
                recyclerView.setAdapter(adapter);
                // Loading the layout animation needs a Context, so it is set only while the
                // fragment is still attached when the scan ends.
                if (getActivity() != null) {
                    LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
                    recyclerView.setLayoutAnimation(controller);
                }
            }
        }.execute();
    }

    @Override
    public void onClick(File file) {
    }

    /**
     * Returns the text after the last '.'. "/a/b.jpg" gives "jpg", and a path
     * with no dot returns the whole path, because lastIndexOf returns -1.
     */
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

    public String pathSdcard() {
        String absolutePath;
        // On Android M and later, starts from the SECONDARY_STORAGE environment value and replaces
        // it with the first removable external cache directory cut at "/Android", so
        // "/storage/card/Android/data/app/cache" gives "/storage/card".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            absolutePath = System.getenv("SECONDARY_STORAGE");
            for (File file : getContext().getExternalCacheDirs()) {
                if (Environment.isExternalStorageRemovable(file)) {
                    absolutePath = file.getPath().split("/Android")[0];
                    break;
                }
            }
            // A null or empty result falls back to the primary external storage path, which older
            // versions always return.
            return (absolutePath == null || absolutePath.length() == 0) ? Environment.getExternalStorageDirectory().getAbsolutePath() : absolutePath;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}

/*
 * Lists audio files larger than 1 MB from external storage and records which ones the user checks.
 * onCreateView builds the adapter and Storage, starts a loading animation and calls setData.
 * setData walks storage on a background thread, keeping files with known audio extensions. On the
 * UI thread it then hides the animation and gives the list to the adapter. Checkbox taps reach
 * onSelectCheckBox, which toggles an entry in the shared Cache.selectedList and tells the hosting
 * activity through InterfaceMoveFileSdcard.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import com.airbnb.lottie.LottieAnimationView;
import com.snatik.storage.Storage;
import com.snatik.storage.helpers.SizeUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import sdcard.file.app2sd.app.move.com.movefilesdcard.new_version.adapter.AdapterNewMoveMusic;

public class FragmentSdCardMusic extends Fragment implements AdapterNewMoveMusic.OnFileItemListener {
    AdapterNewMoveMusic adapter = null;
    /**
     * Replaced with a new empty list by setData, filled during the background scan, then passed to
     * the adapter in showFiles.
     */
    ArrayList<Object> files = null;
    Storage storage ;
    RecyclerView recyclerView;
    LottieAnimationView animationView;

    /**
     * Set to the hosting activity in onAttach; every checkbox toggle is forwarded to it.
     */
    private InterfaceMoveFileSdcard selectionListener ;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sd_card_music, container, false);
        recyclerView = v.findViewById(R.id.rcvItem);

        adapter = new AdapterNewMoveMusic(getActivity());
        animationView = v.findViewById(R.id.animation_view);
        animationView.setVisibility(View.VISIBLE);
        animationView.playAnimation();

        // Storage is created before setData, because collectFiles reads it on the worker thread.
        storage = new Storage(getActivity());
        files = new ArrayList<>();
        // Only the checkbox listener is registered on this adapter; taps on a row reach onClick,
        // which does nothing.
        adapter.setListener(FragmentSdCardMusic.this);
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
        setData();

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // If the activity does not implement InterfaceMoveFileSdcard, the cast failure is
            // printed and selectionListener stays unset.
            selectionListener = (InterfaceMoveFileSdcard) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onAttach(activity);
    }

    public void setData(){
        files = new ArrayList<>();

        // doInBackground does the slow storage walk off the UI thread, and onPostExecute runs
        // showFiles back on the UI thread once the list is complete.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... param ) {
                collectFiles();
                return null;
            }

            @Override
            protected void onPostExecute(Void result ) {
                showFiles();
            }

            // Collects audio files larger than 1 MB, skipping cache paths
            private Void collectFiles() {
                    List<File> items = storage.getNestedFiles(storage.getExternalStorageDirectory());

                    for (int i = 0; i < items.size(); i++) {
                        File file = new File(items.get(i).getPath());

                        // Skips any path containing "/." (a hidden file or folder), files getSize
                        // reports as 1 MB or less, and any path containing "cache". A file is then
                        // kept only if its extension exactly equals one of the lowercase audio
                        // names, so "track.mp3" is kept but "Track.MP3" is not.
                        if (file.getPath().contains("/.") || storage.getSize(file, SizeUnit.MB) <= 1) {
                            // doing nothing
                        } else if (file.getPath().contains("cache")) {
                            // doing nothing
                        }
                        else if
                        (
                                (
                                        getExtension(file.getAbsolutePath()).equals("mp3")
                                        || getExtension(file.getAbsolutePath()).equals("aac")
                                        || getExtension(file.getAbsolutePath()).equals("ac3")
                                                || getExtension(file.getAbsolutePath()).equals("aiff")
                                                || getExtension(file.getAbsolutePath()).equals("amr")
                                                || getExtension(file.getAbsolutePath()).equals("ape")
                                                || getExtension(file.getAbsolutePath()).equals("au")
                                                || getExtension(file.getAbsolutePath()).equals("flac")
                                                || getExtension(file.getAbsolutePath()).equals("m4a")
                                                || getExtension(file.getAbsolutePath()).equals("mka")
                                                || getExtension(file.getAbsolutePath()).equals("mpc")
                                                || getExtension(file.getAbsolutePath()).equals("ogg")
                                                || getExtension(file.getAbsolutePath()).equals("wav")
                                                || getExtension(file.getAbsolutePath()).equals("wma")
                                ))
                        {
                            // A fresh File is built from the path and stored as an Object, which
                            // matches the list's element type.
                            files.add(new File(file.getPath()));
                        }

                    }
                return null;
            }

            private void showFiles() {

                animationView.setVisibility(View.GONE);
                adapter.setFiles(files);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setAdapter(adapter);
                // getActivity is null after the fragment detaches, so the animation is loaded only
                // while an activity exists.
                if(getActivity() != null){
                    LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
                    recyclerView.setLayoutAnimation(animation);
                }
            }
        }.execute();
    }

    /**
     * Returns everything after the last dot, e.g. "/music/song.flac" gives "flac"; a path with no
     * dot is returned whole, since lastIndexOf gives -1.
     */
    public String getExtension(String url) {
        return url.substring(url.lastIndexOf(".") + 1, url.length());
    }

    @Override
    public void onSelectCheckBox(String path) {

        P2PFileInfo fileInfo = new P2PFileInfo();
        File folder = new File(path);

        fileInfo.name = folder.getName();
        // The size is File.length in bytes, which is 0 when the path does not exist.
        fileInfo.size = new File(folder.getPath()).length();
        fileInfo.path = folder.getPath();

        // A second tap on the same path removes the entry the first tap added; the match is
        // decided by P2PFileInfo's equals.
        if (Cache.selectedList.contains(fileInfo)) {
            Cache.selectedList.remove(fileInfo);
        } else {
            Cache.selectedList.add(fileInfo);
        }
        // The activity is called after the shared list changes, so it sees the current selection.
        selectionListener.onItemClicked(folder);
    }


    @Override
    public void onClick(File file) {

    }
}

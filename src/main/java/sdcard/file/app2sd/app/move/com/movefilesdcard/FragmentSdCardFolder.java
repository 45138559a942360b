/*
 * Lists large document, spreadsheet, presentation, text, PDF and archive files from external
 * storage and records which ones the user checks. onCreateView builds the adapter and Storage,
 * starts a loading animation and calls setData. setData scans storage on a background thread, then
 * on the UI thread hides the animation and hands the results to the adapter. Checkbox taps from
 * the adapter arrive in onSelectCheckBox, which toggles an entry in the shared Cache.selectedList
 * and passes the file to the hosting activity through InterfaceMoveFileSdcard.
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

import sdcard.file.app2sd.app.move.com.movefilesdcard.new_version.adapter.AdapterNewMove;

public class FragmentSdCardFolder extends Fragment implements AdapterNewMove.OnFileItemListener{
    AdapterNewMove adapter = null;
    /**
     * The background scan fills this list, and it is then handed to the adapter; setData swaps in
     * a new empty list before each scan.
     */
    ArrayList<Object> files = null;
    Storage storage ;
    RecyclerView recyclerView;
    LottieAnimationView animationView;

    /**
     * Set to the hosting activity in onAttach; it is told about every checkbox toggle.
     */
    private InterfaceMoveFileSdcard selectionListener ;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sd_card_folder, container, false);
        recyclerView = v.findViewById(R.id.rcvItem);

        adapter = new AdapterNewMove(getActivity());
        animationView = v.findViewById(R.id.animation_view);
        animationView.setVisibility(View.VISIBLE);
        animationView.playAnimation();

        adapter.setOnItemClickListener(this);
        // storage must exist before setData runs, because the background scan reads it.
        storage = new Storage(getActivity());
        files = new ArrayList<>();
        adapter.setListener(FragmentSdCardFolder.this);
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
        setData();

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // If the activity does not implement InterfaceMoveFileSdcard, the cast failure is only
            // printed and this field is left unset.
            selectionListener = (InterfaceMoveFileSdcard) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onAttach(activity);
    }

    public void setData(){
        files = new ArrayList<>();

        // The walk over external storage runs in doInBackground, off the UI thread. onPostExecute
        // then runs showFiles on the UI thread, so the adapter and views are touched only there.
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

            // Collects document and archive files larger than 1 MB, skipping cache paths
            private Void collectFiles() {
                    List<File> items = storage.getNestedFiles(storage.getExternalStorageDirectory());

                    for (int i = 0; i < items.size(); i++) {
                        File file = new File(items.get(i).getPath());

                        // Skips any path containing "/." (a hidden file or folder), anything
                        // getSize reports as 1 MB or less, and any path containing "cache"
                        // anywhere, such as a folder named "webcache". Of what remains, a file is
                        // kept only if its extension exactly equals one of the lowercase names
                        // below, so "Report.PDF" is not kept.
                        if (file.getPath().contains("/.") || storage.getSize(file, SizeUnit.MB) <= 1) {
                            // doing nothing
                        } else if (file.getPath().contains("cache")) {
                            // doing nothing
                        }  else if
                        (!(getExtension(file.getAbsolutePath()).equals("doc")
                                || getExtension(file.getAbsolutePath()).equals("csv")
                                || getExtension(file.getAbsolutePath()).equals("docx")
                                || getExtension(file.getAbsolutePath()).equals("pps")
                                || getExtension(file.getAbsolutePath()).equals("ppsx")
                                || getExtension(file.getAbsolutePath()).equals("ppt")
                                || getExtension(file.getAbsolutePath()).equals("pptx")
                                || getExtension(file.getAbsolutePath()).equals("txt")
                                || getExtension(file.getAbsolutePath()).equals("xls")
                                || getExtension(file.getAbsolutePath()).equals("xlsx")
                                || getExtension(file.getAbsolutePath()).equals("rar")
                                || getExtension(file.getAbsolutePath()).equals("zip")
                                || getExtension(file.getAbsolutePath()).equals("7z")
                                || getExtension(file.getAbsolutePath()).equals("jar")
                                || getExtension(file.getAbsolutePath()).equals("pdf"))){
                            // doing nothing
                        }
                    else files.add(new File(file.getPath()));
                    }
                return null;
            }

            private void showFiles() {

                animationView.setVisibility(View.GONE);
                adapter.setFiles(files);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setAdapter(adapter);
                // getActivity returns null once the fragment is detached, so the layout animation
                // is loaded only while an activity is present.
                if(getActivity() != null){
                    LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
                    recyclerView.setLayoutAnimation(animation);
                }
            }
        }.execute();
    }

    /**
     * Returns the text after the last dot, e.g. "/storage/emulated/0/a/notes.txt" gives "txt".
     * With no dot at all, lastIndexOf gives -1, so the whole path comes back.
     */
    public String getExtension(String url) {
        return url.substring(url.lastIndexOf(".") + 1, url.length());
    }

    @Override
    public void onClick(File file) {

    }

    @Override
    public void onSelectCheckBox(String path) {

        P2PFileInfo fileInfo = new P2PFileInfo();
        File folder = new File(path);

        fileInfo.name = folder.getName();
        // size is the byte length from File.length, which is 0 when nothing exists at the path.
        fileInfo.size = new File(folder.getPath()).length();
        fileInfo.path = folder.getPath();

        // Toggles the entry, so a second tap on the same path removes what the first tap added;
        // List.contains and remove decide a match with P2PFileInfo's equals.
        if (Cache.selectedList.contains(fileInfo)) {
            Cache.selectedList.remove(fileInfo);
        } else {
            Cache.selectedList.add(fileInfo);
        }
        // The activity is notified after the shared list has been updated, so it sees the new
        // selection.
        selectionListener.onItemClicked(folder);
    }
}

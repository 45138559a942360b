/*
 * Lists File entries, mixed with HeaderFile rows, showing name, readable size, last-modified time,
 * an icon chosen by extension and a selection check. Selection lives in the shared
 * Cache.selectedList, not in the adapter: each bind wraps the file in a P2PFileInfo and looks it
 * up there to draw the check, and check taps go to the listener from setOnItemClickListener.
 * getItemViewType drives both the layout chosen in onCreateViewHolder and the casts in
 * onBindViewHolder. getMusicThumb, folderSize, convertByte and getExtension use only their
 * arguments.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard.new_version.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.snatik.storage.Storage;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import sdcard.file.app2sd.app.move.com.movefilesdcard.Cache;
import sdcard.file.app2sd.app.move.com.movefilesdcard.HeaderFile;
import sdcard.file.app2sd.app.move.com.movefilesdcard.P2PFileInfo;
import sdcard.file.app2sd.app.move.com.movefilesdcard.R;
import sdcard.file.app2sd.app.move.com.movefilesdcard.anim.SpringAnimationType;
import sdcard.file.app2sd.app.move.com.movefilesdcard.anim.SpringyAnimator;

public  class AdapterNewMove extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Entries must be File or HeaderFile to get a real row. The list is held by reference from
     * setFiles and is null until then, which counts as zero items.
     */
    private List<Object> mFiles;
    private Storage mStorage;
    private static final int HEADER_FILE = 2;
    private static final int NATIVE_AD = 1;
    private Context context;
    private  OnFileItemListener mListener;
    public String title;
    public int getSetN() {
        return setN;
    }
    public void setSetN(int setN) {
        this.setN = setN;
    }
    public  int setN;
    private static final int ITEM = 0;

    /**
     * The mStorage built here formats the size text in each bind.
     */
    public AdapterNewMove(Context context) {
        mStorage = new Storage(context);
        this.context = context;
    }
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        switch (viewType) {
            case ITEM:
                view = inflater.inflate(R.layout.item_rcv_layout, viewGroup, false);
                viewHolder = new FileViewHolder(view);
                break;

            case HEADER_FILE:
            default:
                view = inflater.inflate(R.layout.item_header_file, viewGroup, false);
                viewHolder = new ViewHolderFile(view);
                break;

        }
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        switch (getItemViewType(i)) {
            case ITEM:
                final FileViewHolder fileViewHolder = (FileViewHolder) viewHolder;
                final File dataModelObject = (File) mFiles.get(i);
                // Built anew on each bind and captured by the click handler, so the redraw after a
                // tap tests the same name, size and path as the first draw.
                final P2PFileInfo info = new P2PFileInfo();
                info.name = dataModelObject.getName();
                File file = new File(dataModelObject.getPath());
                // Reads the length from disk through the path; a missing file gives 0.
                info.size = file.length();
                info.path =dataModelObject.getPath();
                // Runs on every bind so a holder recycled from another row loses that row's check
                // state.
                updateCheckbox(info,  fileViewHolder);

                fileViewHolder.nameText.setText(dataModelObject.getName() + "");
                fileViewHolder.sizeText.setText(mStorage.getReadableSize(dataModelObject) + "");
                Date date = new Date(dataModelObject.lastModified());
                // Shows minute precision in the device's default time zone; a new formatter is
                // made per bind.
                String cur = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
                fileViewHolder.dateText.setText(cur + "");
                // Order on tap: report the path to onItemClickListener, play the spring, then
                // redraw. The icon therefore reflects Cache.selectedList after onSelectCheckBox
                // returns. setOnItemClickListener must be called before any check is tapped;
                // setListener fills mListener, which this class never calls.
                fileViewHolder.checkImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClickListener.onSelectCheckBox(dataModelObject.getPath());
                        new SpringyAnimator(SpringAnimationType.SCALEXY, 4.0, 2.5, 1.2f, 1.0f)
                                .startSpring(view);
                        updateCheckbox(info, fileViewHolder);
                    }
                });

                // Extension matching is case-sensitive, so "ZIP" or "Pdf" match nothing. An
                // unmatched file gets the layout's txt icon.
                if ((getExtension(info.path).equals("rar")
                        ||  getExtension(info.path).equals("jar")
                        || getExtension(info.path).equals("zip")
                        || getExtension(info.path).equals("7z"))) {

                    // All four archive extensions share this generic file icon.
                    fileViewHolder.photoImage.setImageResource(R.drawable.ic_home_file);
                } else if (getExtension(info.path).equals("pdf")) {
                    fileViewHolder.photoImage.setImageResource(R.drawable.pdf);
                } else if (getExtension(info.path).equals("doc") || getExtension(info.path).equals("docx")) {
                    fileViewHolder.photoImage.setImageResource(R.drawable.docs);
                } else {
                    fileViewHolder.photoImage.setImageResource(R.drawable.txt);
                }

                break;

            case HEADER_FILE:

                break;
        }


    }

    /**
     * List.contains compares with equals, and info is a new object each bind. A row therefore
     * shows as checked only when P2PFileInfo's equality matches an entry that whoever fills
     * Cache.selectedList put there.
     */
    private void updateCheckbox(P2PFileInfo file, FileViewHolder holder) {
        if (Cache.selectedList.contains(file)) {
            holder.checkImage.setImageResource(R.drawable.checked);
        } else {
            holder.checkImage.setImageResource(R.drawable.circle_outline);
        }
    }

    /**
     * Decodes a media file's embedded picture. It returns null when there is none, when
     * setDataSource or decoding throws, or when memory runs out. The finally block releases the
     * retriever on every path, including after the returns inside try and catch.
     */
    public Bitmap getMusicThumb(String path) {
        Bitmap bm = null;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            byte[] data = mmr.getEmbeddedPicture();
            if (data != null)
                bm = BitmapFactory.decodeByteArray(data, 0, data.length);
            return bm;
        } catch (Exception e) {
            System.gc();
            return null;
        } catch (OutOfMemoryError oome) {
            System.gc();
            return null;
        } finally {
            try {
                mmr.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * File maps to ITEM and HeaderFile to HEADER_FILE. Anything else yields -1, which gets an
     * empty header row as HEADER_FILE does.
     */
    @Override
    public int getItemViewType(int position) {
        Object recyclerViewItem = mFiles.get(position);
        if (recyclerViewItem instanceof File) {
            return ITEM;
        } else if (recyclerViewItem instanceof HeaderFile) {
            return HEADER_FILE;
        }
        return -1;
    }
    /**
     * Recursive byte total of all plain files below directory; a directory that cannot be listed,
     * or a plain file passed in, adds 0. A folder with one 4096-byte file and an empty subfolder
     * gives 4096.
     */
    public long folderSize(File directory) {
        long length = 0;
        if (directory.listFiles() != null) {
            for (File file : directory.listFiles())
            {
                if (file.isFile())
                    length += file.length();
                else
                    length += folderSize(file);
            }
        }

        return length;
    }

    /**
     * Steps by 1024. For example, 5242880 is at least 1048576, so it shows as 5.00M, and 1023
     * stays in bytes as 1023.00B.
     */
    public String convertByte(long count) {
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        if (count < 1024) return decimalFormat.format(count) + "B";
        if (count < 1048576) return decimalFormat.format(count / 1024d) + "K";
        if (count < 1073741824) return decimalFormat.format(count / 1048576d) + "M";
        return decimalFormat.format(count / 1073741824d) + "G";
    }

    /**
     * Feeds the icon choice in onBindViewHolder. A name without a dot comes back whole, matches
     * none of the listed extensions and so gets the txt icon.
     */
    public static String getExtension(String url) {
        return url.substring(url.lastIndexOf(".") + 1, url.length());
    }

    @Override
    public int getItemCount() {
        if (mFiles != null) {
            return mFiles.size();
        }
        return 0;
    }

    /**
     * Stores the list by reference without notifying, so the caller must call a notify method
     * after replacing or editing it.
     */
    public void setFiles(List<Object> files) {
        mFiles = files;
    }

    public void setListener (OnFileItemListener listener) {
        mListener = listener;
    }

    /**
     * The listener set here is the one the check tap calls, with the file's getPath string.
     */
    public void setOnItemClickListener(OnFileItemListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private OnFileItemListener onItemClickListener;

    public interface OnFileItemListener {
        void onSelectCheckBox(String i);
        void onClick(File file);


    }

    /**
     * Fails before setFiles or for a position outside the list.
     */
    public Object getItem (int position) {
        return mFiles.get(position);
    }
    private class ViewHolderFile extends RecyclerView.ViewHolder {
        protected ViewHolderFile(View itemView) {
            super(itemView);
        }
    }
    /**
     * WrongViewCast is suppressed, so lint no longer checks that the found views match the field
     * types. A mismatch in item_rcv_layout would surface as a ClassCastException when the holder
     * is created.
     */
    class FileViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView photoImage,checkImage;
        AppCompatTextView nameText;
        AppCompatTextView sizeText;
        AppCompatTextView dateText;
        AppCompatImageView selectCheck;
        RelativeLayout selectedBackground,itemSelectLayout;
        @SuppressLint("WrongViewCast")
        FileViewHolder(View v) {
            super(v);
            checkImage = v.findViewById(R.id.imgCheck);
            photoImage = v.findViewById(R.id.itemPhoto);
            nameText = v.findViewById(R.id.itemName);
            sizeText = v.findViewById(R.id.size);
            dateText = v.findViewById(R.id.date);
            selectCheck = v.findViewById(R.id.apps_select_check);
            selectedBackground = v.findViewById(R.id.bg_item_selected);
            itemSelectLayout = v.findViewById(R.id.itemSelect);

        }
    }

}

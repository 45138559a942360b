/*
 * Backs a RecyclerView with a caller-supplied List<Object>. getItemViewType turns each entry's
 * class into a view type; onCreateViewHolder uses that type to choose a layout, and
 * onBindViewHolder works it out again to choose its casts. Card rows copy text, progress, icon and
 * size from their TabFiles entry and pass taps on as positions to the listener from setListener.
 * setFiles must run before rows appear, and setListener before a card is tapped. folderSize,
 * convertByte and getExtension work only on their arguments.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard.new_version.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.snatik.storage.Storage;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

import sdcard.file.app2sd.app.move.com.movefilesdcard.HeaderFile;
import sdcard.file.app2sd.app.move.com.movefilesdcard.R;
import sdcard.file.app2sd.app.move.com.movefilesdcard.new_version.object.TabFiles;

/**
 * Shows a mixed list of TabFiles rows and HeaderFile entries. Only TabFiles rows get a card
 * layout; every other view type gets an empty header row.
 */
public class AdapterFile extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference from setFiles, with no copy and no change notification, so the caller must
     * notify the adapter after replacing or editing it. It is null until then, which getItemCount
     * reports as zero items.
     */
    private List<Object> mFiles;
    private Storage mStorage;
    private static final int HEADER_FILE = 2;

    private static final int NATIVE_AD = 1;
    private Context context;
    /**
     * Set by setListener and called directly from the card click handler, so it must be set before
     * any card can be tapped.
     */
    private  OnFileItemListener mListener;
    private static final int NATIVE_APP_INSTALL_AD_VIEW_TYPE = 5;
    private static final int NATIVE_CONTENT_AD_VIEW_TYPE = 6;
    public int setN;
    private static final int ITEM = 0;
    public int getSetN() {
        return setN;
    }
    public void setSetN(int setN) {
        this.setN = setN;
    }


    public AdapterFile(Context context) {
        mStorage = new Storage(context);
        this.context = context;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        switch (viewType) {
            case ITEM:
                view = inflater.inflate(R.layout.item_card_layout, viewGroup, false);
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
        // The view type is worked out again from the item at i. A TabFiles entry therefore always
        // reaches the ITEM branch, where the FileViewHolder and TabFiles casts line up.
        switch (getItemViewType(i)) {
            case ITEM:
                final FileViewHolder fileViewHolder = (FileViewHolder) viewHolder;
                final TabFiles dataModelObject = (TabFiles) mFiles.get(i);
                fileViewHolder.titleText.setText(dataModelObject.getTxtProgress());
                // Appending an empty string forces the text overload of setText with the value's
                // string form; a null name shows as the word null.
                fileViewHolder.nameText.setText(dataModelObject.getName() + "");
                fileViewHolder.progressBar.setProgress(dataModelObject.getProgress());
                fileViewHolder.photoImage.setImageResource(dataModelObject.getIvPhoto());
                // A fresh listener replaces the old one on every bind, so a recycled card reports
                // its new row. The position i is fixed at bind time and stays stale if items move
                // without a rebind.
                fileViewHolder.selectCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mListener.onSelectItem(i);
                    }
                });
                fileViewHolder.sizeText.setText(dataModelObject.getSize() + "");
                break;

            case HEADER_FILE:
                break;
        }

    }
    /**
     * TabFiles maps to ITEM and HeaderFile to HEADER_FILE. Any other object yields -1, which
     * falls to the default branch of onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        Object recyclerViewItem = mFiles.get(position);
        if (recyclerViewItem instanceof TabFiles) {
            return ITEM;
        } else if (recyclerViewItem instanceof HeaderFile) {
            return HEADER_FILE;
        }
        return -1;
    }

    /**
     * Sums file lengths under directory, recursing into every entry that is not a plain file.
     * listFiles gives null for a plain file or an unreadable folder, which counts as 0. For
     * example, files of 100 and 200 bytes plus a subfolder holding 50 bytes give 350.
     */
    public long folderSize(File directory) {
        long length = 0;
        if (directory.listFiles() != null) {
            for (File file : directory.listFiles()) {
                if (file.isFile())
                    length += file.length();
                else
                    length += folderSize(file);
            }
        }
        return length;
    }

    /**
     * Picks the unit by powers of 1024 (1024, 1024 squared, 1024 cubed). The #.00 pattern always
     * prints two decimals and drops a leading zero: 1536 gives 1.50K, 500 gives 500.00B and 0
     * gives .00B.
     */
    public String convertByte(long count) {
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        if (count < 1024) return decimalFormat.format(count) + "B";
        if (count < 1048576) return decimalFormat.format(count / 1024.0) + "K";
        if (count < 1073741824) return decimalFormat.format(count / 1048576.0) + "M";
        return decimalFormat.format(count / 1073741824.0) + "G";
    }
    /**
     * Returns the text after the last dot. With no dot, lastIndexOf yields -1, so the whole string
     * comes back. A dot in a folder name also counts, so a/b.c/d gives c/d.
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

    public void setFiles(List<Object> files) {
        mFiles = files;
    }
    public void setListener (OnFileItemListener listener) {
        mListener = listener;
    }

    public Object getItem (int position) {
        return mFiles.get(position);
    }

    public interface OnFileItemListener {
        void onClick(File file);
        void onClickFolder(File file);
        void onSelectItem(int i);
    }

  private class ViewHolderFile extends RecyclerView.ViewHolder {
        protected ViewHolderFile(View itemView) {
            super(itemView);
        }
    }
    class FileViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView photoImage;
        AppCompatTextView nameText;
        AppCompatTextView sizeText;
        AppCompatTextView titleText;
        ProgressBar progressBar;
        CardView selectCard;
        /**
         * Finds the card's child views once so each bind only sets values; item_card_layout must
         * contain all six ids or the matching field stays null.
         */
        FileViewHolder(View v) {
            super(v);
            photoImage = v.findViewById(R.id.ivImage);
            nameText = v.findViewById(R.id.txtName);
            titleText = v.findViewById(R.id.txtTitle);
            progressBar = v.findViewById(R.id.mf_progress_bar);
            selectCard = v.findViewById(R.id.btnCardSelectItem);
            sizeText = v.findViewById(R.id.txtSize);

        }
    }

}

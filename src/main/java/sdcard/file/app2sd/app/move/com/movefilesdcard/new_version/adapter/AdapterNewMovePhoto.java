/*
 * A RecyclerView adapter that shows one list mixing photo files and date headers, choosing each
 * row's view type from the runtime class of its element. File rows show a Glide thumbnail, a
 * readable size and a check mark that is on when a P2PFileInfo built from the file is found in the
 * shared Cache.selectedList. Tapping the mark springs it, passes the file path to the listener set
 * by setOnItemClickListener, and redraws the mark from that shared list. Header rows show their
 * date as "Today", "Yesterday" or a formatted day.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard.new_version.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.snatik.storage.Storage;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

import sdcard.file.app2sd.app.move.com.movefilesdcard.Cache;
import sdcard.file.app2sd.app.move.com.movefilesdcard.HeaderFile;
import sdcard.file.app2sd.app.move.com.movefilesdcard.P2PFileInfo;
import sdcard.file.app2sd.app.move.com.movefilesdcard.R;
import sdcard.file.app2sd.app.move.com.movefilesdcard.anim.SpringAnimationType;
import sdcard.file.app2sd.app.move.com.movefilesdcard.anim.SpringyAnimator;

public class AdapterNewMovePhoto extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int NATIVE_AD = 1;
    private static final int ITEM = 0;
    /**
     * View type code that getItemViewType returns for HeaderFile elements.
     */
    public static final int HEADER_FILE = 2;

    /**
     * Holds File and HeaderFile elements in display order, and stays null until setFiles is
     * called.
     */
    private List<Object> mFiles;
    private Storage mStorage;
    private OnFileItemListener mListener;
    private Context context;

    /**
     * Called on every check-mark tap, so it must be set before any row can be tapped.
     */
    private OnFileItemListener onItemClickListener;
    public void setOnItemClickListener(OnFileItemListener onClickListener) {
        this.onItemClickListener = onClickListener;
    }

    public String title;
    public int setN;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSetN() {
        return setN;
    }

    public void setSetN(int setN) {
        this.setN = setN;
    }

    public AdapterNewMovePhoto(Context context) {
        mStorage = new Storage(context);
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view;
        // Each type gets its own layout and holder: ITEM inflates view_pic_item into a
        // FileViewHolder, and HEADER_FILE inflates item_header into a ViewHolderFile.
        if (viewType == ITEM) {
            view = layoutInflater.inflate(R.layout.view_pic_item, parent, false);
            return new FileViewHolder(view);
        } else if (viewType == HEADER_FILE) {
            view = layoutInflater.inflate(R.layout.item_header, parent, false);
            return new ViewHolderFile(view);
        }
        return null;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        int viewType = getItemViewType(position);
        if (viewType == ITEM) {
            final FileViewHolder fileHolder = (FileViewHolder) holder;
            final File file = (File) mFiles.get(position);
            // The file's name, size and path go into a P2PFileInfo so it can be looked up in
            // Cache.selectedList, and the match depends on how P2PFileInfo compares entries.
            final P2PFileInfo info = new P2PFileInfo();
            info.name = file.getName();
            info.size = new File(file.getPath()).length();
            info.path = file.getPath();

            // Both branches set the mark on every bind because holders are recycled, so a reused
            // row must not keep the previous file's mark.
            if (Cache.selectedList.contains(info)) {
                fileHolder.checkImage.setImageResource(R.drawable.checked);
            } else {
                fileHolder.checkImage.setImageResource(R.drawable.circle_outline);
            }

            fileHolder.sizeText.setText("" + mStorage.getReadableSize(file));

            Glide.with(context).load(info.path).into(fileHolder.thumbnail);
            fileHolder.checkImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SpringyAnimator(SpringAnimationType.SCALEXY,
                            4.0,
                            2.5,
                            1.2f,
                            1.0f).startSpring(v);
                    // The mark is read back from Cache.selectedList after this callback, so it
                    // shows whatever selection the listener leaves behind.
                    onItemClickListener.onSelectCheckBox(file.getPath());
                    if (Cache.selectedList.contains(info)) {
                        fileHolder.checkImage.setImageResource(R.drawable.checked);
                    } else {
                        fileHolder.checkImage.setImageResource(R.drawable.circle_outline);
                    }

                }
            });

        } else if (viewType == HEADER_FILE) {
            // A header element carries a Date, which dateFormat turns into the header text.
            HeaderFile headerFile = (HeaderFile) mFiles.get(position);
            ((ViewHolderFile) holder).headerText.setText(dateFormat(headerFile.header));
        }

    }

    private String dateFormat(Date date) {
        // A date is "Today" when it falls on the current day, and "Yesterday" when adding one day
        // moves it onto the current day. Otherwise it uses the pattern of two-digit day, short
        // month name and four-digit year.
        if (DateUtils.isToday(date.getTime())) {
            return "Today";
        } else if (DateUtils.isToday(date.getTime() + DateUtils.DAY_IN_MILLIS)) {
            return "Yesterday";
        } else {
            return DateFormat.format("dd MMM yyyy", date).toString();
        }

    }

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
     * Adds up the lengths of plain files and recurses into everything else. A null listFiles
     * result, for a plain file or an unreadable directory, adds nothing, so a plain file passed in
     * directly gives 0.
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
     * The thresholds are 1024, 1024² and 1024³. For example, 1536 is at least 1024 but below
     * 1048576, so 1536 / 1024.0 = 1.5 gives "1.50K". The "#.00" pattern drops a leading zero, so 0
     * gives ".00B".
     */
    public String convertByte(long size) {
        String hrSize = "";
        DecimalFormat dec = new DecimalFormat("#.00");
        if (size < 1024) {
            hrSize = dec.format(size).concat("B");
        } else if (size < 1048576) {
            hrSize = dec.format(size / 1024.0).concat("K");
        } else if (size < 1073741824) {
            hrSize = dec.format(size / 1048576.0).concat("M");
        } else {
            hrSize = dec.format(size / 1073741824.0).concat("G");
        }
        return hrSize;
    }

    /**
     * Returns the text after the last dot, so "photo.jpg" gives "jpg". With no dot, lastIndexOf is
     * -1 and the whole string comes back.
     */
    public static String getExtension(String url) {
        return url.substring(url.lastIndexOf(".") + 1, url.length());
    }

    @Override
    public int getItemCount() {

        // Reports no rows until setFiles has supplied a list.
        if (mFiles != null) {
            return mFiles.size();
        } else {
            return 0;
        }
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up here once the
     * RecyclerView is notified.
     */
    public void setFiles(List<Object> files) {
        mFiles = files;
    }

    /**
     * The check-mark tap calls the listener from setOnItemClickListener, not this one.
     */
    public void setListener(OnFileItemListener listener) {
        mListener = listener;
    }

    public Object getItem(int position) {
        return mFiles.get(position);
    }


    public interface OnFileItemListener {
        void onClick(File f);

        void onSelectCheckBox(String path);
    }

    /**
     * The item_header layout's root view is cast directly to TextView, so that root must be a
     * TextView.
     */
    private class ViewHolderFile extends RecyclerView.ViewHolder {
        TextView headerText;

        ViewHolderFile(View itemView) {
            super(itemView);
            headerText = (TextView) itemView;
        }
    }

    class FileViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView sizeText;

        ImageView checkImage;

        @SuppressLint("WrongViewCast")
        FileViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.im_item_image);
            sizeText = itemView.findViewById(R.id.txtSize);
            checkImage = itemView.findViewById(R.id.imgCheck);
        }
    }
}

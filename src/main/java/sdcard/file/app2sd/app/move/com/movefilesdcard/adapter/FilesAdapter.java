/*
 * Turns a list of entries into RecyclerView rows, choosing each row's type from the runtime class
 * of its entry and inflating a matching layout. A file row builds a P2PFileInfo from the file and
 * looks it up in Cache.selectedList to show or hide its selected state. Clicks are forwarded to
 * the OnFileItemListener: the check icon goes to onClick, the row body to onClickFolder, and the
 * back row to onBackFolder. setFiles supplies the rows, and setListener must be called before any
 * row is clicked. Folder sizes come from a recursive walk formatted by convertByte; plain files
 * use Storage's readable size.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.snatik.storage.Storage;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

import sdcard.file.app2sd.app.move.com.movefilesdcard.Cache;
import sdcard.file.app2sd.app.move.com.movefilesdcard.HeaderFile;
import sdcard.file.app2sd.app.move.com.movefilesdcard.HeaderFolder;
import sdcard.file.app2sd.app.move.com.movefilesdcard.P2PFileInfo;
import sdcard.file.app2sd.app.move.com.movefilesdcard.R;

public class FilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These codes are returned by getItemViewType and switched on by onCreateViewHolder and
     * onBindViewHolder, which handle ITEM, HEADER_FILE, HEADER_FOLDER and BackFolder.
     */
    private static final int ITEM = 0;
    private static final int NATIVE_AD = 1;
    private static final int HEADER_FILE = 2;
    private static final int HEADER_FOLDER = 3;
    private static final int BackFolder = 4;

    /**
     * setFiles stores the caller's list itself, so the caller's later edits reach the adapter;
     * getItemCount reports 0 while this is null.
     */
    private List<File> mFiles;
    private OnFileItemListener mListener;
    private Storage mStorage;
    private Context context;
    /**
     * The row at this position has its viewItem hidden. As an int field it starts at 0, so row 0
     * hides it until another value is set.
     */
    public int setN;

    public FilesAdapter(Context context) {
        mStorage = new Storage(context);
        this.context = context;
    }

    public int getSetN() {
        return setN;
    }

    public void setSetN(int setN) {
        this.setN = setN;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater takes the parent's context, and each layout is inflated without attaching,
        // which RecyclerView requires.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == ITEM) {
            View view = inflater.inflate(R.layout.file_line_view, parent, false);
            return new FileViewHolder(view);
        } else if (viewType == HEADER_FOLDER) {
            View view = inflater.inflate(R.layout.item_header_folder, parent, false);
            return new ViewHolderFolder(view);
        } else if (viewType == HEADER_FILE) {
            View view = inflater.inflate(R.layout.item_header_file, parent, false);
            return new ViewHolderFile(view);
        } else if (viewType == BackFolder) {
            View view = inflater.inflate(R.layout.file_line_back, parent, false);
            return new ViewBackFolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Cast targets follow the type code, so each holder class must match the layout
        // onCreateViewHolder made for that code.
        final int type = getItemViewType(position);
        if (type == ITEM) {
            final FileViewHolder holder = (FileViewHolder) viewHolder;
            final File file = mFiles.get(position);
            Log.d("TAG", "onBindViewHolder: " + file.getPath());
            // List.contains compares by equals, so a selected entry is found only if P2PFileInfo's
            // equals treats this new object, built from these four fields, as equal to the stored
            // one.
            P2PFileInfo p2PFileInfo = new P2PFileInfo();
            p2PFileInfo.name = file.getName();
            p2PFileInfo.type = 2;
            p2PFileInfo.size = new File(file.getPath()).length();
            p2PFileInfo.path = file.getPath();
            // Both branches set the image and the visibility, because a recycled holder keeps the
            // previous row's state.
            if (Cache.selectedList.contains(p2PFileInfo)) {
                holder.selectCheck.setImageResource(R.drawable.checked);
                holder.selectedBackground.setVisibility(View.VISIBLE);
            } else {
                holder.selectCheck.setImageResource(R.drawable.select_item_uncheck_view);
                holder.selectedBackground.setVisibility(View.GONE);
            }
            // The listeners are rebuilt on each bind, capturing this row's file, so a recycled
            // holder reports the file it now shows.
            holder.selectCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onClick(file);
                }
            });

            // The row body calls onClickFolder for plain files as well as folders; the listener
            // must tell them apart.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onClickFolder(file);
                }
            });
            holder.name.setText(file.getName());

            if (file.isDirectory()) {
                holder.iconFolder.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.GONE);
            } else {
                holder.iconFolder.setVisibility(View.GONE);
                holder.icon.setVisibility(View.VISIBLE);
                // A recycled holder may still be loading an earlier row's thumbnail, in its crop.
                Glide.clear(holder.icon);
                // Each branch resets scale type and padding because a recycled view may still
                // carry the CENTER_CROP and zero padding of an image row.
                holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The match is case-sensitive: "photo.JPG" yields "JPG", fails every test and
                // falls through to the txt icon.
                if (getExtension(file.getPath()).equals("doc")) {
                    holder.icon.setImageResource(R.drawable.doc);
                    holder.icon.setPadding(12, 12, 12, 12);
                } else if (getExtension(file.getPath()).equals("pdf")) {
                    holder.icon.setImageResource(R.drawable.pdf);
                    holder.icon.setPadding(12, 12, 12, 12);
                } else if (getExtension(file.getPath()).equals("zip") || getExtension(file.getPath()).equals("rar")) {
                    holder.icon.setImageResource(R.drawable.zip);
                    holder.icon.setPadding(12, 12, 12, 12);
                } else if (getExtension(file.getPath()).equals("png") || getExtension(file.getPath()).equals("jpg") || getExtension(file.getPath()).equals("mp4")) {
                    // Only the Glide branch crops, and it loads a thumbnail straight from the
                    // path.
                    Glide.with(context).load(file.getPath()).into(holder.icon);
                    holder.icon.setPadding(0, 0, 0, 0);
                    holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else if (getExtension(file.getPath()).equals("mp3")) {
                    holder.icon.setImageResource(R.drawable.mp3);
                    holder.icon.setPadding(12, 12, 12, 12);
                } else if (getExtension(file.getPath()).equals("apk")) {
                    holder.icon.setImageResource(R.drawable.apk);
                    holder.icon.setPadding(12, 12, 12, 12);
                } else {
                    holder.icon.setImageResource(R.drawable.txt);
                    holder.icon.setPadding(12, 12, 12, 12);
                }
            }

            // The folder's whole subtree is walked on every bind, so the cost grows with the
            // folder's contents.
            if (file.isDirectory()) {
                holder.size.setText("" + convertByte(folderSize(file)));
            } else
                holder.size.setText(mStorage.getReadableSize(file));
            // Only the row whose position equals setN loses its viewItem; every other row shows
            // it.
            if (getSetN() == position)
                holder.viewItem.setVisibility(View.GONE);
            else
                holder.viewItem.setVisibility(View.VISIBLE);

        } else if (type == HEADER_FILE) {
            // Header titles are fixed strings and need no listener.
            ViewHolderFile headerFile = (ViewHolderFile) viewHolder;
            headerFile.title.setText("FILE");
        } else if (type == HEADER_FOLDER) {
            ViewHolderFolder headerFolder = (ViewHolderFolder) viewHolder;
            headerFolder.title.setText("FOLDER");
        } else if (type == BackFolder) {
            ViewBackFolder backFolder = (ViewBackFolder) viewHolder;
            // The back row holds no file; its button only tells the listener to go up.
            backFolder.btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onBackFolder();
                }
            });
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in this order, and any other class yields -1, which matches no layout in
        // onCreateViewHolder.
        Object object = mFiles.get(position);

        if (object instanceof File) {
            return ITEM;
        } else if (object instanceof HeaderFile) {
            return HEADER_FILE;
        } else if (object instanceof HeaderFolder) {
            return HEADER_FOLDER;
        } else if (object instanceof ObjectFolder) {
            return BackFolder;
        }
        return -1;
    }

    /**
     * Regular files add their length and anything else is recursed into; a null listing adds
     * nothing. Example: a 100-byte file plus a subfolder holding a 50-byte file gives 150.
     */
    public long folderSize(File directory) {
        long length = 0;
        File[] files = directory.listFiles();
        if (files != null) {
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
     * The units step at 1024, 1048576 and 1048576*1024, a product that fits in an int. Example:
     * 1536 is at least 1024 and below 1048576, so 1536/1024 = 1.5 formats as "1.50K". Because "#"
     * prints no leading zero, 0 becomes ".00B".
     */
    public String convertByte(long s) {
        DecimalFormat formatter = new DecimalFormat("#.00");
        String size = "";
        if (s < 1024) {
            size = formatter.format((double) s) + "B";
        } else {
            if (s < 1048576) {
                size = formatter.format((double) s / 1024) + "K";
            } else {
                if (s < 1048576 * 1024) {
                    size = formatter.format((double) s / 1048576) + "M";
                } else {
                    size = formatter.format((double) s / (1073741824)) + "G";
                }
            }
        }
        return size;
    }

    // Returns the text after the last dot, or the whole path when there is none
    public static String getExtension(String url) {
        return url.substring(url.lastIndexOf(".") + 1, url.length());
    }

    @Override
    public int getItemCount() {
        // A list that was never set gives an empty view rather than failing.
        if (mFiles != null)
            return mFiles.size();
        return 0;
    }

    public void setFiles(List<File> files) {
        mFiles = files;
    }

    /**
     * The listener is called from click handlers without a null check, so it must be set before
     * any row is clicked.
     */
    public void setListener(OnFileItemListener listener) {
        mListener = listener;
    }

    /**
     * The subviews are looked up once per holder and reused on every bind.
     */
    class FileViewHolder extends RecyclerView.ViewHolder {
        ImageView iconFolder;
        TextView name;
        TextView size;
        ImageView icon;
        RelativeLayout itemLayout;
        AppCompatImageView selectCheck;
        View viewItem;
        RelativeLayout selectedBackground;

        FileViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            size = itemView.findViewById(R.id.size);
            icon = itemView.findViewById(R.id.icon);
            itemLayout = itemView.findViewById(R.id.itemLayout);
            selectCheck = itemView.findViewById(R.id.apps_select_check);
            viewItem = itemView.findViewById(R.id.viewItem);
            selectedBackground = itemView.findViewById(R.id.bg_item_selected);
            iconFolder = itemView.findViewById(R.id.iconFolder);
        }
    }

    private class ViewBackFolder extends RecyclerView.ViewHolder {
        RelativeLayout btnBack;

        ViewBackFolder(View itemView) {
            super(itemView);
            btnBack = itemView.findViewById(R.id.btnBack);
        }
    }

    private class ViewHolderFolder extends RecyclerView.ViewHolder {
        AppCompatTextView title;

        ViewHolderFolder(View itemView) {
            super(itemView);
            // Both header holders find the same view id; the title text is what tells them apart
            // in onBindViewHolder.
            title = itemView.findViewById(R.id.item_header_file);
        }
    }

    private class ViewHolderFile extends RecyclerView.ViewHolder {
        AppCompatTextView title;

        ViewHolderFile(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_header_file);
        }
    }

    public interface OnFileItemListener {
        void onClick(File file);

        void onClickFolder(File file);


        void onBackFolder();
    }

    /**
     * This returns the raw entry; an index outside the list makes List.get throw
     * IndexOutOfBoundsException.
     */
    public Object getItem(int position) {
        return mFiles.get(position);
    }
}

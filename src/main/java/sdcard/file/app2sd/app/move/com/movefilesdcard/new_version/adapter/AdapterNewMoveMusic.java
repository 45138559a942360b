/*
 * Lists media File entries, mixed with HeaderFile rows, with name, readable size, last-modified
 * time, a selection check and cover art. Each bind wraps the file in a P2PFileInfo to draw the
 * check from the shared Cache.selectedList, and a check tap sends the path to the listener from
 * setListener and then redraws. Cover art comes from coverpicture, which falls back to a bundled
 * icon and scales to 100x100; the result is PNG-encoded and given to Glide as bytes.
 * getItemViewType picks the layout and the casts, while folderSize, convertByte and getExtension
 * use only their arguments.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard.new_version.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.snatik.storage.Storage;

import java.io.ByteArrayOutputStream;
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

public  class AdapterNewMoveMusic extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Entries must be File or HeaderFile to get a real row, and every File row has its art read
     * during bind. The list is held by reference from setFiles and is null until then.
     */
    private List<Object> mFiles;
    private Storage mStorage;
    private static final int HEADER_FILE = 2;

    private static final int NATIVE_AD = 1;
    private Context context;
    /**
     * Receives check taps with the file's path; setListener must fill it before any check is
     * tapped.
     */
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
     * The context is kept for Glide.with and for decoding the fallback drawable in coverpicture.
     */
    public AdapterNewMoveMusic(Context context) {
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
                final File dataModelObject =  (File) mFiles.get(i);
                final P2PFileInfo info = new P2PFileInfo();
                info.name = dataModelObject.getName();
                File file = new File(dataModelObject.getPath());
                info.size = file.length();
                info.path =dataModelObject.getPath();
                // Redrawn on every bind so a recycled holder drops the previous row's check state.
                updateCheckbox(info,  fileViewHolder);
                fileViewHolder.nameText.setText(dataModelObject.getName() + "");
                fileViewHolder.sizeText.setText(mStorage.getReadableSize(dataModelObject) + "");
                Date date = new Date(dataModelObject.lastModified());
                String  cur = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
                fileViewHolder.dateText.setText( cur+"");
                // The listener runs before the redraw, so the icon shows Cache.selectedList as the
                // listener left it.
                fileViewHolder.checkImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mListener.onSelectCheckBox(dataModelObject.getPath());
                        new SpringyAnimator(SpringAnimationType.SCALEXY, 4.0, 2.5, 1.2f, 1.0f)
                                .startSpring(view);
                        updateCheckbox (info, fileViewHolder);
                    }
                });
                // Each bind reads the file's art, scales it and re-encodes it as PNG before Glide
                // sees it. Glide then decodes these bytes again, and DiskCacheStrategy.ALL lets it
                // keep both the source and the resized result on disk.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                Bitmap bitmap =coverpicture(dataModelObject.getPath());
                // PNG is lossless, so the quality value 5 does not lower image quality.
                bitmap.compress(Bitmap.CompressFormat.PNG, 5, stream);
                // Glide.with(context) ties the request to that context's lifecycle, and into
                // replaces any earlier load on the recycled image view.
                Glide.with(context).load(stream.toByteArray()).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(fileViewHolder.photoImage);

                break;

            case HEADER_FILE:

                break;
        }
    }
    /**
     * release() runs before decoding because only the byte array is needed afterwards. Both
     * branches pass through getResizedBitmap, so every cover comes out at 100x100. A file the
     * retriever cannot read, or art that does not decode, gets the ic_home_mp3 drawable too.
     */
    public Bitmap coverpicture(String url) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        byte[] art = null;
        try {
            mmr.setDataSource(url);
            art = mmr.getEmbeddedPicture();
        } catch (RuntimeException e) {
            // setDataSource throws for a file it cannot read or parse.
            e.printStackTrace();
        }
        try {
            mmr.release();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        Bitmap songImage = art != null ? BitmapFactory.decodeByteArray(art, 0, art.length) : null;
        if (songImage != null) {
            return getResizedBitmap(songImage, 100, 100);
        } else {
            songImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_home_mp3);
            return getResizedBitmap(songImage, 100, 100);
        }
    }
    /**
     * Parameters come height first, then width. Each axis is scaled by new over old size, so the
     * aspect ratio is not kept: a 400x200 image gets factors 0.25 and 0.5 and comes out 100x100.
     * Passing filter false skips bilinear smoothing.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    }
    /**
     * contains uses equals, and info is rebuilt on every bind, so the check shows only if
     * P2PFileInfo's equality matches a stored entry.
     */
    private void updateCheckbox (P2PFileInfo file, FileViewHolder holder) {
        if (Cache.selectedList.contains(file)) {
            holder.checkImage.setImageResource(R.drawable.checked);
        } else {
            holder.checkImage.setImageResource(R.drawable.circle_outline);
        }
    }

    /**
     * File maps to ITEM and HeaderFile to HEADER_FILE. Any other object yields -1, which gets
     * an empty header row as HEADER_FILE does.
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
     * Adds plain-file lengths below directory, recursing into anything else; an unlistable
     * directory adds 0. Files of 10 and 20 bytes in nested folders total 30.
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
     * Uses 1024-based steps. 2147483648 passes every threshold and prints 2.00G, while 1024 itself
     * becomes 1.00K.
     */
    public String convertByte(long count) {
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        if (count < 1024) return decimalFormat.format(count) + "B";
        if (count < 1048576) return decimalFormat.format(count / 1024d) + "K";
        if (count < 1073741824) return decimalFormat.format(count / 1048576d) + "M";
        return decimalFormat.format(count / 1073741824d) + "G";
    }
    /**
     * Returns everything after the last dot, or the whole string when there is none; song.mp3
     * gives mp3.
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
     * No notify is sent, so the caller must tell the RecyclerView after replacing or editing the
     * list.
     */
    public void setFiles(List<Object> files) {
        mFiles = files;
    }

    public void setListener (OnFileItemListener listener) {
        mListener = listener;
    }
    /**
     * onSelectCheckBox gets the path string from getPath, not a position.
     */
    public interface OnFileItemListener {
        void onSelectCheckBox(String i);
        void onClick(File file);
    }

    /**
     * Fails before setFiles or for an index outside the list.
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
     * WrongViewCast is suppressed, so type mismatches between these fields and item_rcv_layout's
     * views only show as a ClassCastException when a holder is built.
     */
    class FileViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView photoImage,checkImage;
        AppCompatTextView nameText;
        AppCompatTextView sizeText;
        AppCompatTextView dateText;
        @SuppressLint("WrongViewCast")
        FileViewHolder(View v) {
            super(v);
            photoImage = v.findViewById(R.id.itemPhoto);
            nameText = v.findViewById(R.id.itemName);
            sizeText = v.findViewById(R.id.size);
            dateText = v.findViewById(R.id.date);
            checkImage = v.findViewById(R.id.imgCheck);

        }
    }

}

/*
 * A RecyclerView adapter that shows a list of video files. Each File element becomes a row with a
 * Glide thumbnail, its name, its last-modified date, a size from DeviceUtils.convertByte, and a
 * check mark that is on when its P2PFileInfo is in the shared Cache.selectedList. Tapping the mark
 * passes the path to the listener, springs the mark and redraws it. Tapping the thumbnail opens
 * ActivityPlayVideo with the path. The list starts empty and is replaced by setList.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard.new_version.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import sdcard.file.app2sd.app.move.com.movefilesdcard.ActivityPlayVideo;
import sdcard.file.app2sd.app.move.com.movefilesdcard.Cache;
import sdcard.file.app2sd.app.move.com.movefilesdcard.DeviceUtils;
import sdcard.file.app2sd.app.move.com.movefilesdcard.P2PFileInfo;
import sdcard.file.app2sd.app.move.com.movefilesdcard.R;
import sdcard.file.app2sd.app.move.com.movefilesdcard.anim.SpringAnimationType;
import sdcard.file.app2sd.app.move.com.movefilesdcard.anim.SpringyAnimator;

public class AdapterSdCardVideos extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int NATIVE_AD = 1;
    private static final int ITEM = 0;
    /**
     * Starts as an empty list so getItemCount returns 0 before setList. setList needs a non-null
     * list because it logs the new size.
     */
    private List<Object> list = new ArrayList<>();
    Context context;

    public AdapterSdCardVideos(Context context) {
        this.context = context;
    }

    public List<Object> getList() {
        return list;
    }

    public void setList(List<Object> list) {
        this.list = list;
        Log.d("wtf", "setList: " + this.list.size());
    }

    OnFileItemListener listener;

    boolean pCheck;

    public void setOnItemClickListener(OnFileItemListener listener) {
        this.listener = listener;
    }

    public boolean ispCheck() {
        return pCheck;
    }

    public void setpCheck(boolean pCheck) {
        this.pCheck = pCheck;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view;
        // Only ITEM has a layout, the one that MyViewHolder expects.
        if (viewType == ITEM) {
            view = layoutInflater.inflate(R.layout.item_view_videos, parent, false);
            return new MyViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        MyViewHolder vh;
        if (viewType == ITEM) {
            vh = (MyViewHolder) holder;
            final File file = (File) list.get(position);
            // Built from name, size and path so it can be matched against entries in
            // Cache.selectedList.
            final P2PFileInfo info = new P2PFileInfo();
            info.name = file.getName();
            info.size = file.length();
            info.path = file.getPath();
            // Runs on every bind so a recycled holder does not keep the previous file's check
            // mark.
            updateCheckImage(info, vh);

            vh.nameText.setText(file.getName());
            File fileVideo = new File(file.getPath());
            // The pattern writes month, day and four-digit year joined by dashes, and the long
            // millisecond value from lastModified is formatted as a number.
            SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy");
            vh.dateText.setText(formatter.format(fileVideo.lastModified()) + "");
            long file_size = fileVideo.length();
            vh.sizeText.setText(DeviceUtils.convertByte(file_size));

            // The listener must already be set. It runs before the redraw, so the mark reflects
            // any selection change the callback made.
            vh.checkImage.setOnClickListener(view -> {
                listener.onSelectCheckBox(fileVideo.getPath());
                new SpringyAnimator(SpringAnimationType.SCALEXY,
                        4.0,
                        2.5,
                        1.2f,
                        1.0f).startSpring(view);
                updateCheckImage(info, vh);
            });

            vh.roundedImage.setOnClickListener(view -> {
                Intent intent = new Intent(context, ActivityPlayVideo.class);
                // The player receives the file path under the "urlvideo" extra.
                intent.putExtra("urlvideo", fileVideo.getPath());
                context.startActivity(intent);
            });

            Glide.with(context).load(file.getPath()).into(vh.roundedImage);
        }
    }

    /**
     * Static so that both the bind and the tap handler can redraw a holder's mark from the shared
     * selection list.
     */
    static void updateCheckImage(P2PFileInfo info, MyViewHolder holder) {
        if (Cache.selectedList.contains(info)) {
            holder.checkImage.setImageResource(R.drawable.checked);
        } else {
            holder.checkImage.setImageResource(R.drawable.circle_outline);
        }
    }
    @Override
    public int getItemViewType(int position) {
        // Non-File elements give -1, a type for which onCreateViewHolder builds no holder.
        Object recyclerViewItem = getList().get(position);
        if (recyclerViewItem instanceof File) {
            return ITEM;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        if (getList() == null) {
            return 0;
        } else {
            return getList().size();
        }
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public Object getItem(int position) {
        return getList().get(position);
    }

    public interface OnFileItemListener {
        void onClick(File f);

        void onSelectCheckBox(String s);
    }

    /**
     * Looks up each row's views by id once, so binding does not repeat the lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView roundedImage;
        RelativeLayout selectedBg, changeLogBtn;
        AppCompatTextView nameText, dateText, sizeText;

        AppCompatImageView playIcon, checkImage;

        public MyViewHolder(View itemView) {
            super(itemView);
            roundedImage = itemView.findViewById(R.id.round);
            nameText = itemView.findViewById(R.id.nameApp);
            sizeText = itemView.findViewById(R.id.txtSized);
            dateText = itemView.findViewById(R.id.txtModifiled);
            selectedBg = itemView.findViewById(R.id.bg_item_selected);
            changeLogBtn = itemView.findViewById(R.id.btnChangeLog);
            playIcon = itemView.findViewById(R.id.playVideo);
            checkImage = itemView.findViewById(R.id.imgCheck);
        }
    }
}

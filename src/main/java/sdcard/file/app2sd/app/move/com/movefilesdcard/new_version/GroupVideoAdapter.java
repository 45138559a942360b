/*
 * Shows video files grouped into expandable sections, one section per GroupFile in the map, with a
 * header row per group and a child row per file. Groups and children are found by position: the
 * map's values, or a group's files, are turned into an array and indexed. Check icons on both row
 * types read the static Cache.selectedList, and the adapter itself never changes that list. Taps
 * are handed to the ClickListener, and notifyDataSetChanged then redraws every row from Cache.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard.new_version;

import android.annotation.SuppressLint;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Map;

import sdcard.file.app2sd.app.move.com.movefilesdcard.Cache;
import sdcard.file.app2sd.app.move.com.movefilesdcard.P2PFileInfo;
import sdcard.file.app2sd.app.move.com.movefilesdcard.R;
import sdcard.file.app2sd.app.move.com.movefilesdcard.anim.SpringAnimationType;
import sdcard.file.app2sd.app.move.com.movefilesdcard.anim.SpringyAnimator;
import sdcard.file.app2sd.app.move.com.movefilesdcard.new_version.object.GroupFile;
import sdcard.file.app2sd.app.move.com.movefilesdcard.utils.FileUtil;

public class GroupVideoAdapter extends BaseExpandableListAdapter {
    /**
     * Group order is the map's iteration order, and each call rebuilds an array from values(), so
     * a position means the same group only while the map is not changed between getGroupCount and
     * the view calls.
     */
    private Map<String, GroupFile> mapData;
    ClickListener clickListener;


    public GroupVideoAdapter(Map<String, GroupFile> mapData, ClickListener clickListener) {
        this.mapData = mapData;

        this.clickListener = clickListener;
    }

    /**
     * Only the reference is swapped; the caller must call notifyDataSetChanged afterwards for the
     * list to redraw.
     */
    public void setData(Map<String, GroupFile> mapData) {
        this.mapData = mapData;
    }

    @Override
    public int getGroupCount() {
        return mapData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count comes from the group's files collection, while the header shows
        // groupFile.count, so the two can differ.
        return ((GroupFile) mapData.values().toArray()[groupPosition]).files.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_group, parent, false);
        }
        TextView nameDirectoryParent = convertView.findViewById(R.id.tvName);
        TextView countItem = convertView.findViewById(R.id.tvCount);
        GroupFile groupFile = (GroupFile) mapData.values().toArray()[groupPosition];
        // The header shows the name of the directory holding groupFile.name, e.g. a name of
        // /sdcard/DCIM/Camera/a.mp4 shows "Camera".
        nameDirectoryParent.setText(groupFile.name.getParentFile().getName());
        countItem.setText(String.valueOf(groupFile.count));
        ImageView imgCheck = convertView.findViewById(R.id.imgCheck);

        imgCheck.setOnClickListener(v -> {
            // containsAll on an empty files collection returns true, so an empty group counts as
            // fully selected and a tap reports select=false.
            if (Cache.selectedList.containsAll(groupFile.files)) {

                clickListener.onGroupClickListener(groupPosition, false);
                imgCheck.setImageResource(R.drawable.tick);
            } else {
                clickListener.onGroupClickListener(groupPosition, true);
                imgCheck.setImageResource(R.drawable.checked);
            }

            new SpringyAnimator(SpringAnimationType.SCALEXY, 4, 2.5, 1.2f, 1f).startSpring(v);
            // The redraw runs getGroupView again, and the check at the end of this method sets the
            // icon from Cache once more, so the icon chosen above lasts only until then.
            notifyDataSetChanged();
        });


        // This runs on every bind because convertView may be a recycled row that still shows
        // another group's icon.
        if (Cache.selectedList.containsAll(groupFile.files)) {
            imgCheck.setImageResource(R.drawable.checked);
        } else {
            imgCheck.setImageResource(R.drawable.tick);
        }
        return convertView;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {

            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_child, parent, false);
        }
        // Children are indexed through the files collection's iteration order, the same collection
        // getChildrenCount measures.
        P2PFileInfo fileInfo = (P2PFileInfo) (((GroupFile) mapData.values().toArray()[groupPosition]).files.toArray()[childPosition]);

        TextView file_name = convertView.findViewById(R.id.tvName);
        TextView detail = convertView.findViewById(R.id.tvInfo);
        ImageView imageView = convertView.findViewById(R.id.ivImage);

        File file = new File(fileInfo.path);
        // Glide decodes a thumbnail from the local file and falls back to the file_bigs drawable
        // if it cannot load it.
        Glide.with(convertView.getContext()).load(file).error(R.drawable.file_bigs).into(imageView);
        file_name.setText(fileInfo.name);
        convertView.findViewById(R.id.imgCheck).setOnClickListener(v -> new SpringyAnimator(SpringAnimationType.SCALEXY, 4, 2.5, 1.2f, 1f).startSpring(v));

        // In Android's DateFormat, "HH" is the hour of day from 0 to 23, so a file changed just
        // after midnight shows 00:05:00.
        detail.setText(DateFormat.format("HH:mm:ss", file.lastModified()).toString() + "・" + FileUtil.getStringSizeLengthFile(fileInfo.size));

        ImageView imgCheck = convertView.findViewById(R.id.imgCheck);

        // This listener replaces the one set just above on the same view, so a tap both animates
        // and reports the file.
        imgCheck.setOnClickListener(v -> {
            new SpringyAnimator(SpringAnimationType.SCALEXY, 4, 2.5, 1.2f, 1f).startSpring(v);

            // The listener is called before Cache is read, so the icon shows the selection state
            // after the listener has handled the tap.
            clickListener.onItemClickListener(groupPosition, fileInfo);
            if (Cache.selectedList.contains(fileInfo)) {

                ((ImageView) v).setImageResource(R.drawable.checked);
            } else {

                ((ImageView) v).setImageResource(R.drawable.tick);
            }

            notifyDataSetChanged();
        });

        // Set on every bind so a recycled row drops the previous file's check state.
        if (Cache.selectedList.contains(fileInfo)) {
            imgCheck.setImageResource(R.drawable.checked);
        } else {
            imgCheck.setImageResource(R.drawable.tick);
        }

        convertView.setOnClickListener(v -> {
            Toast.makeText(v.getContext(), "toi cho day", Toast.LENGTH_LONG).show();
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Both callbacks pass the group position; onGroupClickListener's flag is true when the group
     * was not fully selected before the tap.
     */
    public interface ClickListener {
        void onItemClickListener(int position, P2PFileInfo fileInfo);

        void onGroupClickListener(int position, boolean select);
    }
}

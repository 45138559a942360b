package sdcard.file.app2sd.app.move.com.movefilesdcard;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * Rows for the Item entries of ListMoveSdCardActivity: name, size on disk and whether the file
 * is in Cache.selectedList. The list is the caller's own object, so callers must notify the
 * adapter after changing it or the selection.
 */
public class BigsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM = 0;
    private List<Object> list;
    private Context context;
    private RecyclerView recyclerView;
    private boolean pCheck;
    private OnItemClickListener onItemClickListener;

    public BigsAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    public void setList(List<Object> list) {
        this.list = list;
    }

    /**
     * pCheck true hides the check mark of every row, false shows it.
     */
    public void setpCheck(boolean pCheck) {
        this.pCheck = pCheck;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_bigs, parent, false);
        final ItemViewHolder holder = new ItemViewHolder(view);
        // One listener per row view. The position is read from the list at tap time, so a row
        // that was rebound to another item reports its current position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = recyclerView.getChildAdapterPosition(v);
                if (position != RecyclerView.NO_POSITION && onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) != ITEM) {
            return;
        }
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        Item item = (Item) list.get(position);
        // Built the same way as ListMoveSdCardActivity builds the entry it adds, with the size
        // read from disk, so contains() finds it by value.
        File file = new File(item.getFilePath());
        P2PFileInfo info = new P2PFileInfo();
        info.name = item.getFileName();
        info.type = 2;
        info.size = file.length();
        info.path = item.getFilePath();

        holder.name.setText(item.getFileName());
        holder.size.setText(DeviceUtils.convertByte(info.size));
        holder.icon.setImageResource(R.drawable.file_bigs);
        if (Cache.selectedList.contains(info)) {
            holder.selectCheck.setImageResource(R.drawable.checked);
        } else {
            holder.selectCheck.setImageResource(R.drawable.select_item_uncheck_view);
        }
        holder.selectCheck.setVisibility(pCheck ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemViewType(int position) {
        if (list.get(position) instanceof Item) {
            return ITEM;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        // Before setList is called, or after it is given null, the list shows no rows.
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView size;
        ImageView icon;
        AppCompatImageView selectCheck;

        ItemViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            size = itemView.findViewById(R.id.size);
            icon = itemView.findViewById(R.id.icon);
            selectCheck = itemView.findViewById(R.id.apps_select_check);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}

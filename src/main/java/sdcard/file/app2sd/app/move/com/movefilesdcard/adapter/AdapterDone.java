/*
 * Adapter for a mixed list of plain Objects, where each entry's runtime type picks its row: an
 * ObjectCheckBox gets a check-box row and an Item gets a summary row. The summary row does not
 * read its own entry. It shows the first one or two entries of a separately set list of Items,
 * picking an icon by file extension and reading each size from the file of the same name under the
 * removable card root. Callers must call setFiles before the list is laid out, because the row
 * count is zero until then. They must also call setArrayList with at least one Item before any
 * Item row binds.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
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
import java.util.ArrayList;
import java.util.List;

import sdcard.file.app2sd.app.move.com.movefilesdcard.Item;
import sdcard.file.app2sd.app.move.com.movefilesdcard.R;
import sdcard.file.app2sd.app.move.com.movefilesdcard.RecyclerViewAnimator;

public class AdapterDone extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These four values are the row types returned by getItemViewType and matched in
     * onCreateViewHolder; getItemViewType only produces CHECK_BOX and HEADER_FOLDER.
     */
    private static final int CHECK_BOX = 0;
    private static final int NATIVE_AD = 1;
    private static final int HEADER_FILE = 2;
    private static final int HEADER_FOLDER = 3;
    /**
     * Decides the row count and, through each element's class, the type of each row; it stays null
     * until setFiles is called.
     */
    private List<Object> mFiles;

    private OnFileItemListener mListener;
    private RecyclerViewAnimator mAnimator;
    private Storage mStorage;
    private  Context context;
/**
 * Holds the entries drawn inside every HEADER_FOLDER row: index 0 is required and index 1 is shown
 * only when present.
 */
private ArrayList<Item> arrayList=null;
public  int setN;

    public ArrayList<Item> getArrayList() {
        return arrayList;
    }

    public void setArrayList(ArrayList<Item> arrayList) {
        this.arrayList = arrayList;
    }

    public int getSetN() {
        return setN;
    }

    public void setSetN(int setN) {
        this.setN = setN;
    }

    /**
     * The Storage instance formats the file sizes shown in rows, and the animator receives every
     * inflated row view.
     */
    public AdapterDone(final Context context, final RecyclerView recyclerView) {
        mStorage = new Storage(context);
        this.context=context;
        mAnimator = new RecyclerViewAnimator(recyclerView);

    }



    public interface OnFileItemListener {

        public void onClick(File file);
        public void onClickFolder(File file);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType == CHECK_BOX) {
            View view = layoutInflater.inflate(R.layout.item_layout_check_box, parent, false);
            // Each branch passes the new view to the animator before wrapping it in the holder
            // type that onBindViewHolder will cast to.
            mAnimator.onCreateViewHolder(view);
            return new FileViewHolder(view);
        }
        if (viewType == HEADER_FOLDER) {
            View view = layoutInflater.inflate(R.layout.item_layout_move_notifi, parent, false);
            mAnimator.onCreateViewHolder(view);
            return new ViewHolderFolder(view);
        }


       else if (viewType == HEADER_FILE) {
            View view = layoutInflater.inflate(R.layout.item_layout_new_move, parent, false);
            mAnimator.onCreateViewHolder(view);
            return new ViewHolderNewMove(view);
        }


        return null;
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder fileHolder, int position)
    {

        // The type is recomputed from mFiles so the cast below matches the holder that
        // onCreateViewHolder built for the same type.
        int viewType = getItemViewType(position);
       if (viewType == HEADER_FILE) {
            final ViewHolderNewMove viewHolder = (ViewHolderNewMove) fileHolder;

            viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

        } else if (viewType == HEADER_FOLDER) {



           final ViewHolderFolder viewHolderFile = (ViewHolderFolder) fileHolder;
            Log.d("TAG", "onBindViewHolder: "+arrayList.size());


           // Always reads index 0, whatever the position, so every HEADER_FOLDER row shows the
           // same entries; a null or empty arrayList throws, already at the size log above.
           final Item item = arrayList.get(0);
           Log.d("TAFG", "onBindViewHolder: "+item.getFilePath());


           // Matching is case-sensitive, so "PDF" or "JPG" hits no branch and no icon is set for
           // this bind.
           if (getExtension(item.getFilePath()).equals("doc")) {
               viewHolderFile.icon.setImageResource(R.drawable.doc);
               viewHolderFile.icon.setPadding(12, 12, 12, 12);
           } else if (getExtension(item.getFilePath()).equals("pdf")) {
               viewHolderFile.icon.setImageResource(R.drawable.pdf);
               viewHolderFile.icon.setPadding(12, 12, 12, 12);
           } else if (getExtension(item.getFilePath()).equals("txt")) {
               viewHolderFile.icon.setImageResource(R.drawable.txt);
               viewHolderFile.icon.setPadding(12, 12, 12, 12);
           } else if (getExtension(item.getFilePath()).equals("zip")||getExtension(item.getFilePath()).equals("rar")) {
               viewHolderFile.icon.setImageResource(R.drawable.zip);
               viewHolderFile.icon.setPadding(12, 12, 12, 12);
           } else if (getExtension(item.getFilePath()).equals("png")||getExtension(item.getFilePath()).equals("jpg")||getExtension(item.getFilePath()).equals("mp4")){

               // Pictures and mp4 files get a Glide-loaded preview with no padding and a centre
               // crop; every other matched type gets a fixed drawable with 12 pixels of padding.
               Glide.with(context).load(item.getFilePath()).into(viewHolderFile.icon);
               viewHolderFile.icon.setPadding(0, 0, 0, 0);
               viewHolderFile.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
           } else if (getExtension(item.getFilePath()).equals("mp3")){
               viewHolderFile.icon.setImageResource(R.drawable.mp3);
               viewHolderFile.icon.setPadding(12, 12, 12, 12);
           } else if (getExtension(item.getFilePath()).equals("apk")){
               viewHolderFile.icon.setImageResource(R.drawable.apk);
               viewHolderFile.icon.setPadding(12, 12, 12, 12);
           }

           viewHolderFile.name.setText(item.getFileName());

           // The size comes from the file with this name directly under the card root, not from
           // the item's own path.
           File file= new File(pathSdcard() +"/"+item.getFileName());
           viewHolderFile.fileSize.setText(mStorage.getReadableSize(file));

// With a single entry this block is skipped and the second slot's visibility is left as the layout
// or an earlier bind set it.
if (arrayList.size()>=2)
{
   viewHolderFile.secondContainer.setVisibility(View.VISIBLE);
    viewHolderFile.itemsLabel.setVisibility(View.VISIBLE);
    final Item item2 = arrayList.get(1);
    if (getExtension(item2.getFilePath()).equals("doc")) {
        viewHolderFile.secondIcon.setImageResource(R.drawable.doc);
        viewHolderFile.secondIcon.setPadding(12, 12, 12, 12);
    } else if (getExtension(item2.getFilePath()).equals("pdf")) {
        viewHolderFile.secondIcon.setImageResource(R.drawable.pdf);
        viewHolderFile.secondIcon.setPadding(12, 12, 12, 12);
    } else if (getExtension(item2.getFilePath()).equals("txt")) {
        viewHolderFile.secondIcon.setImageResource(R.drawable.txt);
        viewHolderFile.secondIcon.setPadding(12, 12, 12, 12);
    } else if (getExtension(item2.getFilePath()).equals("zip")||getExtension(item2.getFilePath()).equals("rar")) {
        viewHolderFile.secondIcon.setImageResource(R.drawable.zip);
        viewHolderFile.secondIcon.setPadding(12, 12, 12, 12);
    } else if (getExtension(item2.getFilePath()).equals("png")||getExtension(item2.getFilePath()).equals("jpg")||getExtension(item2.getFilePath()).equals("mp4")){

        Glide.with(context).load(item2.getFilePath()).into(viewHolderFile.secondIcon);
        viewHolderFile.secondIcon.setPadding(0, 0, 0, 0);
        viewHolderFile.secondIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
    } else if (getExtension(item2.getFilePath()).equals("mp3")){
        viewHolderFile.secondIcon.setImageResource(R.drawable.mp3);
        viewHolderFile.secondIcon.setPadding(12, 12, 12, 12);
    } else if (getExtension(item2.getFilePath()).equals("apk")){
        viewHolderFile.secondIcon.setImageResource(R.drawable.apk);
        viewHolderFile.secondIcon.setPadding(12, 12, 12, 12);
    }
    viewHolderFile.secondName.setText(item2.getFileName());

    File file2= new File(pathSdcard() +"/"+item2.getFileName());
    viewHolderFile.secondSize.setText(mStorage.getReadableSize(file2));
}

        }
    }
    /**
     * An ObjectCheckBox maps to CHECK_BOX and an Item to HEADER_FOLDER; any other element yields
     * -1.
     */
    @Override
    public int getItemViewType(int position)
    {
        Object item = mFiles.get(position);
        if (item instanceof ObjectCheckBox) {
            return CHECK_BOX;
        } else if (item instanceof Item) {
            return HEADER_FOLDER;
        }

        return -1;
    }
    /**
     * Adds up file lengths, recursing into each subdirectory. When listFiles returns null, for a
     * plain file or an unreadable folder, the result is 0.
     */
    public long folderSize(File directory) {
        long length = 0;
        if (directory.listFiles()!=null) {
            for (File file : directory.listFiles()) {
                if (file.isFile())
                    length += file.length();
                else

                    length += folderSize(file);

            }
            return length;
        }
        else {
            return 0;
        }
    }

    /**
     * The unit is picked by thresholds and the value keeps two decimals. For example, 1536 bytes
     * gives 1536/1024 = 1.5 and is shown as "1.50K", and 500 bytes is shown as "500.00B". Because
     * the pattern "#.00" has no integer digit, 512 bytes over 1024 would print as ".50". The first
     * assignment is always overwritten by one of the branches.
     */
    public String convertByte(long bytes)
    {
        DecimalFormat decfor = new DecimalFormat("#.00");

        String sizee = decfor.format((bytes / (1024.0 * 1024.0))) + "M";

        if (bytes<1024)
        {
            sizee = decfor.format(bytes) + "B";
        }
        else if (bytes<(1024*1024))
        {
            sizee = decfor.format(bytes/1024.0) + "K";
        }
        else if (bytes<(1024*1024*1024))
        {
            sizee = decfor.format(bytes/(1024.0*1024.0)) + "M";
        }
        else
        {
            sizee = decfor.format(bytes/(1024.0*1024.0*1024.0)) + "G";
        }
        return sizee;
    }

    /**
     * Returns the text after the last dot: "a/b.tar.gz" gives "gz". With no dot, lastIndexOf
     * returns -1 and the whole string comes back. A dot only in a folder name, as in "/x.y/file",
     * gives "y/file".
     */
    public static String getExtension(String url) {
        return url.substring(url.lastIndexOf(".") + 1, url.length());
    }
    /**
     * Stays at zero until setFiles supplies a list.
     */
    @Override
    public int getItemCount()
    {
        if (mFiles != null) {
            return mFiles.size();
        }

        return 0;
    }


    public void setFiles(List<Object> files) {
        this.mFiles = files;
    }

    public void setListener(OnFileItemListener listener) {
        this.mListener = listener;
    }
    /**
     * Reads mFiles directly, with no null or range check.
     */
    public Object getItem(int position) {
        return mFiles.get(position);
    }

    class FileViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView checkBox;


        FileViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.circle_check_box);
        }
    }


/**
 * Holds both slots of the summary row: the first entry's name, size and icon, and a second
 * container that is revealed only for a second entry.
 */
private class ViewHolderFolder extends RecyclerView.ViewHolder {
    TextView name;
    TextView fileSize;
    ImageView icon;
    AppCompatImageView selectCheck;
    RelativeLayout secondContainer;
    AppCompatTextView itemsLabel;

    TextView secondName;
        TextView secondSize;
        ImageView secondIcon;
        AppCompatImageView secondSelectCheck;
    View secondItemView;



    public ViewHolderFolder(View view) {
        super(view);

        name = view.findViewById(R.id.name);
        fileSize = view.findViewById(R.id.size);
        icon = view.findViewById(R.id.icon);
        selectCheck = view.findViewById(R.id.apps_select_check);
        itemsLabel = view.findViewById(R.id.viewiTEMSBS);
        secondName = view.findViewById(R.id.name1);
        secondSize = view.findViewById(R.id.size1);
        secondIcon = view.findViewById(R.id.icon1);
        secondItemView = view.findViewById(R.id.viewItem1);
        secondSelectCheck = view.findViewById(R.id.apps_select_check1);
        secondContainer = view.findViewById(R.id.layout_withd);
    }
}
    private class  ViewHolderNewMove extends RecyclerView.ViewHolder
    {
        CardView cardView;

        ViewHolderNewMove(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_view);
        }
    }
    /**
     * Starts from the SECONDARY_STORAGE environment value. On Android M and later, the first
     * removable external cache directory replaces it, cut at "/Android". For example,
     * "/storage/1234-ABCD/Android/data/pkg/cache" becomes "/storage/1234-ABCD".
     */
    public String pathSdcard()
    {

        String sdCardRoot = System.getenv("SECONDARY_STORAGE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            File[] file = context.getExternalCacheDirs();
            for (File file1 : file) {
                if (file1 != null && Environment.isExternalStorageRemovable(file1)) {
                    sdCardRoot = file1.getPath().split("/Android")[0];
                    break;
                }
            }
        }

        // Fall back to the primary external storage when no removable card is found
        if (sdCardRoot == null || sdCardRoot.length() == 0) {
            // Covers both a missing environment value and an empty one left after the split.
            sdCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return sdCardRoot;
    }
}

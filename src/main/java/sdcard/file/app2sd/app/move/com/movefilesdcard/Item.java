/*
 * A file entry with path, name, directory, two date strings, a stored Date, a long timeAbout and a
 * checked flag, which can be passed both as a Parcelable and as a Serializable. The parcel form
 * writes and reads seven fields in one fixed order and leaves out dateStorage, so an Item rebuilt
 * from a Parcel has a null dateStorage. Java serialization covers every field, including the Date.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

public class Item implements Parcelable, Serializable {
    private String filePath;
    private String fileName;
    private String fileDirectory;
    private String fileDate;
    private String levelDate;
    private Date dateStorage;
    private long timeAbout = 0;
    private boolean isChecked = false;

    public Item() {
    }

    public long getTimeAbout() {
        return timeAbout;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other would put values into the wrong fields.
     */
    protected Item(Parcel in) {
        filePath=in.readString();
        fileName=in.readString();
        fileDirectory=in.readString();
        fileDate=in.readString();
        levelDate=in.readString();
        timeAbout=in.readLong();
        // Any non-zero byte reads as true, which matches the 1 or 0 that writeToParcel writes.
        isChecked=in.readByte() != 0;
    }

    public void setTimeAbout(long timeAbout) {
        this.timeAbout = timeAbout;
    }

    public String getLevelDate() {
        // Falls back to "a" when no level date was set, so callers never receive null.
        return levelDate != null ? levelDate : "a";
    }

    public void setLevelDate(String levelDate) {
        this.levelDate = levelDate;
    }

    public Date getDateStorage() {
        return dateStorage;
    }

    public void setDateStorage(Date dateStorage) {
        this.dateStorage = dateStorage;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getFileDate() {
        return fileDate;
    }

    public void setFileDate(String fileDate) {
        this.fileDate = fileDate;
    }

    public String getFileDirectory() {
        return fileDirectory;
    }

    public void setFileDirectory(String fileDirectory) {
        this.fileDirectory = fileDirectory;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Parcelable requires this factory to rebuild single Items and Item arrays from a Parcel.
     */
    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeString(fileName);
        dest.writeString(fileDirectory);
        dest.writeString(fileDate);
        // Strings may be null here; writeString accepts null, and readString gives null back.
        dest.writeString(levelDate);
        dest.writeLong(timeAbout);
        dest.writeByte((byte) (isChecked ? 1 : 0));

    }

    @Override
    public int describeContents() {
        // 0, as the parcel holds no file descriptors.
        return 0;
    }
}

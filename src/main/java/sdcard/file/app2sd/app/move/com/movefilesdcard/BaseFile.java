/*
 * Parcelable record of one file: size, type, id, name, path, a selection flag and a format, with
 * getters and setters. Parceling writes and reads the fields in one fixed order. fileSizeString is
 * not part of it, so it is null after a round trip through a Parcel.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseFile implements Parcelable {
    private String fileSizeString;
    private long fileSize;
    protected int fileType;
    protected int fileId;
    protected String fileName;
    protected String filePath;
    protected boolean selected;
    protected String format;

    public void setFileSizeString(String fileSizeString) {
        this.fileSizeString = fileSizeString;
    }

    public BaseFile() {
    }

    /**
     * Reads in the same order writeToParcel writes: long, int, int, string, string, byte, string.
     * Changing either method alone shifts every field after the change.
     */
    protected BaseFile(Parcel in) {
        fileSize = in.readLong();
        fileType = in.readInt();
        fileId = in.readInt();
        fileName = in.readString();
        filePath = in.readString();
        selected = in.readByte() != 0;
        format = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(fileSize);
        dest.writeInt(fileType);
        dest.writeInt(fileId);
        dest.writeString(fileName);
        dest.writeString(filePath);
        // selected is stored as one byte, 1 for true and 0 for false, and any nonzero value reads
        // back as true.
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(format);
    }

    @Override
    public int describeContents() {
        // Returning 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild BaseFile objects, and arrays of them, from a Parcel.
     */
    public static final Creator<BaseFile> CREATOR = new Creator<BaseFile>() {
        @Override
        public BaseFile createFromParcel(Parcel in) {
            return new BaseFile(in);
        }

        @Override
        public BaseFile[] newArray(int size) {
            return new BaseFile[size];
        }
    };

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isSelect() {
        return selected;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setSelect(boolean selected) {
        this.selected = selected;
    }
}

package sdcard.file.app2sd.app.move.com.movefilesdcard.new_version.object;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import sdcard.file.app2sd.app.move.com.movefilesdcard.P2PFileInfo;

/**
 * The videos of one folder. name is the first video found there (its parent is the folder shown),
 * count the number of videos and files their entries, in the order they were found.
 */
public class GroupFile {
    public File name;
    public int count;
    public List<P2PFileInfo> files = new ArrayList<>();
}

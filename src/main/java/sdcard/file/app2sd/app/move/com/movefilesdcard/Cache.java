package sdcard.file.app2sd.app.move.com.movefilesdcard;

import java.util.ArrayList;
import java.util.List;

/**
 * The file selection shared by every screen. It lives for the whole process, so each screen
 * clears it when a move, a delete or a cancel is done with it.
 */
public class Cache {
    public static List<P2PFileInfo> selectedList = new ArrayList<>();

    /**
     * The selected file at index i, in the order the files were selected.
     */
    public static P2PFileInfo getItemAtPosition(int i) {
        return selectedList.get(i);
    }
}

/*
 * Keeps one static, mutable list of selected AppFile entries that any class can read or change.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard.new_version.new_file_intent;

import java.util.ArrayList;
import java.util.List;

import sdcard.file.app2sd.app.move.com.movefilesdcard.AppFile;

public class CacheAppManager {

    public static List<AppFile> selectedList = new ArrayList<>();

}

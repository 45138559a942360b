/*
 * Callback a host implements to learn of a selection change, receiving the file involved.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard;

import java.io.File;

public interface InterfaceMoveFileSdcard {
    void onItemClicked(File file);
}

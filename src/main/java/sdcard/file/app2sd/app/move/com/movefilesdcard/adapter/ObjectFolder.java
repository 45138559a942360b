/*
 * An empty class; getItemViewType maps instances of it to back-folder rows.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard.adapter;

public class ObjectFolder {
}

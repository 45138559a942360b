/*
 * An empty class with no fields or methods, carrying no data.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard.adapter;

public class ObjectItemMove {
}

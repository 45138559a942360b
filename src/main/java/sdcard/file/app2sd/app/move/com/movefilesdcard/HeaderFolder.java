/*
 * Holds one String header in a public field, with no constructor logic.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard;

public class HeaderFolder {
    public String Header;
}

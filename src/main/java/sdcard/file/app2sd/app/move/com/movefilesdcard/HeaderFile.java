/*
 * Holds one Date in a public field, for use as a header.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard;

import java.util.Date;

public class HeaderFile {
    public Date header;

    public HeaderFile (Date header){
        this.header = header;
    }
}

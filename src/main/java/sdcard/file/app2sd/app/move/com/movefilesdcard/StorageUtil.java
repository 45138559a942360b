package sdcard.file.app2sd.app.move.com.movefilesdcard;

/**
 * Storage sizes as text for the home screen.
 */
public class StorageUtil {

    /**
     * Same text as DeviceUtils.convertByte, e.g. 1536 bytes gives "1.50K".
     */
    public static String convertStorage(long size) {
        return DeviceUtils.convertByte(size);
    }
}

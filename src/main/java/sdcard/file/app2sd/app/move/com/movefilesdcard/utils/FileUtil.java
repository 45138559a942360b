package sdcard.file.app2sd.app.move.com.movefilesdcard.utils;

import sdcard.file.app2sd.app.move.com.movefilesdcard.DeviceUtils;

/**
 * File helpers for the grouped video list.
 */
public class FileUtil {

    /**
     * A file length as text, the same as DeviceUtils.convertByte: 2097152 gives "2.00M".
     */
    public static String getStringSizeLengthFile(long size) {
        return DeviceUtils.convertByte(size);
    }
}

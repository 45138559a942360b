package sdcard.file.app2sd.app.move.com.movefilesdcard;

import android.os.Build;

import java.text.DecimalFormat;

/**
 * Device name, file-name cleaning and the readable size text that StorageUtil and
 * utils.FileUtil hand on to.
 */
public class DeviceUtils {
    /**
     * Characters that FAT/exFAT cards and common file systems refuse in a file name.
     */
    private static final String FORBIDDEN_CHARS = "\\/:*?\"<>|";

    /**
     * Manufacturer and model with the first letter upper-cased, e.g. "Samsung SM-G960F". The
     * manufacturer is left out when the model already starts with it, so "HTC" with "HTC One"
     * gives "HTC One".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER != null ? Build.MANUFACTURER : "";
        String model = Build.MODEL != null ? Build.MODEL : "";
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    private static String capitalize(String text) {
        if (text.length() == 0) {
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * Makes an app label fit for a file name: drops control characters and \ / : * ? " < > |,
     * then trims spaces and dots from both ends (a leading dot hides the file, trailing ones are
     * dropped by FAT cards). For example "Maps: Go / Lite" gives "Maps Go  Lite". Null gives "".
     */
    public static String removeSpecial(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x20 || c == 0x7f || FORBIDDEN_CHARS.indexOf(c) >= 0) {
                continue;
            }
            builder.append(c);
        }
        int start = 0;
        int end = builder.length();
        while (start < end && (builder.charAt(start) == ' ' || builder.charAt(start) == '.')) {
            start++;
        }
        while (end > start && (builder.charAt(end - 1) == ' ' || builder.charAt(end - 1) == '.')) {
            end--;
        }
        return builder.substring(start, end);
    }

    /**
     * Binary steps of 1024 with the "#.00" pattern, like the adapters: 1536 gives "1.50K", 500
     * gives "500.00B" and 0 gives ".00B".
     */
    public static String convertByte(long count) {
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        if (count < 1024) return decimalFormat.format(count) + "B";
        if (count < 1048576) return decimalFormat.format(count / 1024d) + "K";
        if (count < 1073741824) return decimalFormat.format(count / 1048576d) + "M";
        return decimalFormat.format(count / 1073741824d) + "G";
    }
}

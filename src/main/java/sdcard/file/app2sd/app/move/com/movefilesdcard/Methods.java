package sdcard.file.app2sd.app.move.com.movefilesdcard;

/**
 * Arithmetic helpers for the home screen's usage figures.
 */
public class Methods {

    /**
     * Whole percent of part in total, rounded down: 1 of 3 gives 33. A total of 0 gives 0.
     */
    public static int calculatePercentage(long part, long total) {
        if (total == 0) {
            return 0;
        }
        return (int) (part * 100 / total);
    }
}

package sdcard.file.app2sd.app.move.com.movefilesdcard;

import android.content.Context;

/**
 * The video player's source of local media. ActivityPlayVideo builds one with its own context and
 * hands it to the player, which opens what it plays through that context.
 */
public class DataSource {
    private final Context context;

    public DataSource(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}

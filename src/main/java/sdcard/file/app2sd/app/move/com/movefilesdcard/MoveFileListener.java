package sdcard.file.app2sd.app.move.com.movefilesdcard;

/**
 * Progress of one file copy. total is the file's length in bytes and pro the bytes written so
 * far; i is the index passed by the copier (0 for a single file).
 */
public interface MoveFileListener {
    void process(int i, long total, long pro);
}

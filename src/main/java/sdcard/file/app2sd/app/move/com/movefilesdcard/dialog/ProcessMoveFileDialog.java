/*
 * Shows a non-cancellable dialog reporting the progress of a file move: the current file name, a
 * total-files text, and two progress bars, one for the current file and one for the whole batch.
 * onCreate binds the four views. Until it has run, each setter finds its view null and returns
 * without doing anything.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import sdcard.file.app2sd.app.move.com.movefilesdcard.R;

public class ProcessMoveFileDialog extends Dialog {

    private static final String TAG = "ProcessMoveFileDialog";

    /**
     * These four view fields stay null until onCreate binds them, and every setter checks for
     * that.
     */
    private TextView tvFileName;
    private TextView tvTotalFile;
    private ProgressBar pgFileTranfer;
    private ProgressBar pgTotalFileTranfer;

    public ProcessMoveFileDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");

        setContentView(R.layout.dialog_copy_process);

        // With back-key cancel and outside-touch cancel both turned off, only code can close this
        // dialog.
        setCancelable(false);

        setCanceledOnTouchOutside(false);

        tvFileName = findViewById(R.id.file_name);
        tvTotalFile = findViewById(R.id.total_file);
        pgFileTranfer = findViewById(R.id.pgFile);
        pgTotalFileTranfer = findViewById(R.id.pgFileMoved);
    }

    public void setFileName(String fileName) {
        Log.d(TAG, "setFileName: ");
        // Calls made before the dialog has been shown return here, and the text is dropped rather
        // than kept for later.
        if (tvFileName == null) {
            return;
        }

        tvFileName.setText(fileName);
    }

    public void setTotalFile(String totalFile) {
        Log.d(TAG, "setTotalFile: ");
        if (tvTotalFile == null) {
            return;
        }

        tvTotalFile.setText(totalFile);
    }

    public void setPercentFileTranfer(int percentFileTranfer) {
        Log.d(TAG, "setPercentFileTranfer: ");
        if (pgFileTranfer == null) {
            return;
        }

        // The value is not clamped here; ProgressBar.setProgress limits it to the bar's own range.
        pgFileTranfer.setProgress(percentFileTranfer);
    }

    public void setPercentTotalFileTranfer(int percentTotalFileTranfer) {
        Log.d(TAG, "setPercentTotalFileTranfer: ");
        if (pgTotalFileTranfer == null) {
            return;
        }

        pgTotalFileTranfer.setProgress(percentTotalFileTranfer);
    }
}

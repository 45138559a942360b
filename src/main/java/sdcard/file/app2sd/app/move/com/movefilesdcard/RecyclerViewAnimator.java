package sdcard.file.app2sd.app.move.com.movefilesdcard;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Entry animation for the rows of a list: the rows of the first screenful slide up from the
 * bottom edge of the list and fade in, one after another. Rows made later, while scrolling or
 * after a data change, appear without animation.
 */
public class RecyclerViewAnimator {
    private static final int DURATION = 500;
    private static final int STEP_DELAY = 80;

    private final RecyclerView recyclerView;
    private boolean firstFill = true;
    private int startDelay = 0;

    public RecyclerViewAnimator(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Called by the adapter with each newly inflated row view. The first screenful is made in a
     * single layout pass, so a message posted with the first row ends the entry phase right
     * after that pass.
     */
    public void onCreateViewHolder(View item) {
        if (!firstFill) {
            return;
        }
        if (startDelay == 0) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    firstFill = false;
                }
            });
        }
        // Before the list is laid out its height is 0; the screen height then serves as the
        // distance.
        int distance = recyclerView.getHeight();
        if (distance <= 0) {
            distance = item.getResources().getDisplayMetrics().heightPixels;
        }
        item.setTranslationY(distance);
        item.setAlpha(0f);
        item.animate()
                .translationY(0f)
                .alpha(1f)
                .setStartDelay(startDelay)
                .setDuration(DURATION)
                .setInterpolator(new DecelerateInterpolator(3f))
                .start();
        startDelay += STEP_DELAY;
    }
}

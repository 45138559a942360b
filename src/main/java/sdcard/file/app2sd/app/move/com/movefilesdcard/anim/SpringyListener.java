/*
 * A callback pair, called when a spring starts and when it stops.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard.anim;

public interface SpringyListener {
    void onSpringStart();

    void onSpringStop();
}

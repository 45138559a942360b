/*
 * Names nine spring animation kinds: translation, rotation, scale, alpha and rotation.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard.anim;

public enum SpringAnimationType {
    TRANSLATEX,
    TRANSLATEY,
    ROTATEX,
    ROTATEY,
    SCALEXY,
    SCALEX,
    SCALEY,
    ALPHA,
    ROTATION
}

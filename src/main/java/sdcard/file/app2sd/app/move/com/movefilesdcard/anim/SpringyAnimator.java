package sdcard.file.app2sd.app.move.com.movefilesdcard.anim;

import android.view.View;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

/**
 * Springs one property of a view from a start value to an end value with Rebound. Tension and
 * friction are Origami values, e.g. SCALEXY with 4, 2.5, 1.2f, 1f makes a checkbox pop: it
 * jumps to 120% and wobbles back to its size. Each startSpring runs a spring of its own.
 */
public class SpringyAnimator {
    private final SpringAnimationType animationType;
    private final double tension;
    private final double friction;
    private final float startValue;
    private final float endValue;

    public SpringyAnimator(SpringAnimationType animationType, double tension, double friction,
                           float startValue, float endValue) {
        this.animationType = animationType;
        this.tension = tension;
        this.friction = friction;
        this.startValue = startValue;
        this.endValue = endValue;
    }

    /**
     * Sets the property to the start value at once and springs it to the end value on the
     * following frames. Must run on the main thread.
     */
    public void startSpring(final View view) {
        Spring spring = SpringSystem.create().createSpring();
        spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(tension, friction));
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                apply(view, (float) spring.getCurrentValue());
            }
        });
        spring.setCurrentValue(startValue);
        spring.setEndValue(endValue);
    }

    private void apply(View view, float value) {
        switch (animationType) {
            case TRANSLATEX:
                view.setTranslationX(value);
                break;
            case TRANSLATEY:
                view.setTranslationY(value);
                break;
            case ROTATEX:
                view.setRotationX(value);
                break;
            case ROTATEY:
                view.setRotationY(value);
                break;
            case SCALEXY:
                view.setScaleX(value);
                view.setScaleY(value);
                break;
            case SCALEX:
                view.setScaleX(value);
                break;
            case SCALEY:
                view.setScaleY(value);
                break;
            case ALPHA:
                view.setAlpha(value);
                break;
            case ROTATION:
                view.setRotation(value);
                break;
        }
    }
}

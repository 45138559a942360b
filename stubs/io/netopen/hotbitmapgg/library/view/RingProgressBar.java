/*
 * Stand-in for the outside ring progress view library (io.netopen.hotbitmapgg, not served by any
 * registry). It draws a grey full ring and, over it, a coloured arc covering the progress percent
 * (0 to 100), starting at the top and going clockwise. It reads no custom XML attributes and draws
 * no text. With wrap_content it is 100dp square.
 */
package io.netopen.hotbitmapgg.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RingProgressBar extends View {

    private static final int DEFAULT_SIZE_DP = 100;
    private static final int STROKE_DP = 8;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public RingProgressBar(Context context) {
        this(context, null);
    }

    public RingProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float stroke = STROKE_DP * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(0xFF2196F3);
    }

    /** Sets the percent shown (kept within 0..100) and redraws. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /** The percent shown. */
    public int getProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        float half = ringPaint.getStrokeWidth() / 2f;
        float diameter = Math.min(width, height) - 2 * half;
        if (diameter <= 0) {
            return;
        }
        float cx = left + width / 2f;
        float cy = top + height / 2f;
        bounds.set(cx - diameter / 2f, cy - diameter / 2f, cx + diameter / 2f, cy + diameter / 2f);
        canvas.drawArc(bounds, 0f, 360f, false, ringPaint);
        if (progress > 0) {
            canvas.drawArc(bounds, -90f, 360f * progress / 100f, false, arcPaint);
        }
    }
}

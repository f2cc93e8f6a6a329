package com.jwtian.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel: hue runs clockwise round the circle from red at 3 o'clock, saturation grows from
 * white at the centre to the full hue at the rim (value is always full). A touch or drag picks the
 * colour from its angle and distance to the centre and reports it to the listener.
 */
public class ColorPickerView extends View {
    private static final int[] HUES = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF,
            0xFFFF00FF, 0xFFFF0000};
    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float markerRadius;
    private float cx, cy, radius;
    /** Hue, saturation and value of the picked colour. A negative saturation hides the marker. */
    private final float[] hsv = {0f, -1f, 1f};
    private OnColorChangedListener listener;

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerRadius = 8 * getResources().getDisplayMetrics().density;
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(markerRadius / 3);
        markerPaint.setColor(0xFF444444);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /** Moves the marker to the colour's hue and saturation and reports the colour to the listener. */
    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
        if (listener != null) {
            listener.onColorChanged(color);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square by default: as wide as allowed, and no taller than the height allows.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int side = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? w : Math.min(w, h);
        setMeasuredDimension(resolveSize(side, widthMeasureSpec), resolveSize(side, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        cx = w / 2f;
        cy = h / 2f;
        // The marker must fit inside the view even at the rim.
        radius = Math.max(1f, Math.min(w, h) / 2f - markerRadius - markerPaint.getStrokeWidth());
        wheelPaint.setShader(new SweepGradient(cx, cy, HUES, null));
        // White fading out linearly over the hue gives exactly the HSV colour with full value.
        whitePaint.setShader(new RadialGradient(cx, cy, radius, Color.WHITE, 0x00FFFFFF,
                Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(cx, cy, radius, wheelPaint);
        canvas.drawCircle(cx, cy, radius, whitePaint);
        if (hsv[1] >= 0) {
            double a = Math.toRadians(hsv[0]);
            float d = radius * hsv[1];
            canvas.drawCircle(cx + d * (float) Math.cos(a), cy + d * (float) Math.sin(a), markerRadius,
                    markerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling or paging parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - cx;
                float dy = event.getY() - cy;
                // Screen y points down, so atan2 grows clockwise like the sweep gradient.
                hsv[0] = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
                hsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / radius);
                hsv[2] = 1f;
                invalidate();
                if (listener != null) {
                    listener.onColorChanged(Color.HSVToColor(hsv));
                }
                break;
            default:
                break;
        }
        return true;
    }
}

package com.jwtian.widget.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and dragged upright, with 0 at the bottom. Touches are handled here rather than
 * by SeekBar, so the ordinary OnSeekBarChangeListener only gets onProgressChanged; the start and
 * stop of a drag go to the OnTraditionalSeekBarChangeListener alone.
 */
public class VerticalSeekBar extends SeekBar {
    private OnTraditionalSeekBarChangeListener traditionalListener;

    public interface OnTraditionalSeekBarChangeListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTraditionalSeekBarChangeListener(OnTraditionalSeekBarChangeListener listener) {
        traditionalListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                getParent().requestDisallowInterceptTouchEvent(true);
                if (traditionalListener != null) {
                    traditionalListener.onStartTrackingTouch(this);
                }
                // fall through
            case MotionEvent.ACTION_MOVE:
                // The SeekBar's left padding lies at the bottom once rotated.
                int track = getHeight() - getPaddingLeft() - getPaddingRight();
                float pos = (getHeight() - getPaddingLeft() - event.getY()) / track;
                int old = getProgress();
                setProgress(Math.round(pos * getMax()));
                // SeekBar places the thumb by its unrotated width; lay it out again along the height.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                if (traditionalListener != null && getProgress() != old) {
                    traditionalListener.onProgressChanged(this, getProgress(), true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (traditionalListener != null) {
                    traditionalListener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        return true;
    }
}

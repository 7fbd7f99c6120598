// Replacement for the BubbleSeekBar library (com.xw.repo), written for this app's callers: a seek
// bar from min to max (the layout's bsb_min, bsb_max and bsb_progress; 0, 100 and 0 by default)
// that shows its value beside it. setProgress reports the change to the listener as not from the
// user; a drag reports each change and, on release, the value once more.
package com.xw.repo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Built from a stock SeekBar and a TextView, so values are whole numbers: min, max and progress
 * are rounded, and progressFloat is the same int, while the library can hold fractional values.
 */
public class BubbleSeekBar extends LinearLayout {
    private final SeekBar bar;
    private final TextView value;
    private int min = 0;
    private OnProgressChangedListener listener;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        bar = new SeekBar(context);
        value = new TextView(context);
        addView(bar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(value, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        float max = 100;
        float progress = 0;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("bsb_min".equals(name)) {
                min = Math.round(attrs.getAttributeFloatValue(i, 0));
            } else if ("bsb_max".equals(name)) {
                max = attrs.getAttributeFloatValue(i, max);
            } else if ("bsb_progress".equals(name)) {
                progress = attrs.getAttributeFloatValue(i, 0);
            }
        }
        bar.setMax(Math.round(max) - min);
        bar.setProgress(Math.round(progress) - min);
        value.setText(String.valueOf(getProgress()));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                value.setText(String.valueOf(getProgress()));
                if (listener != null) {
                    listener.onProgressChanged(BubbleSeekBar.this, getProgress(), getProgress(), fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.getProgressOnActionUp(BubbleSeekBar.this, getProgress(), getProgress());
                    listener.getProgressOnFinally(BubbleSeekBar.this, getProgress(), getProgress(), true);
                }
            }
        });
    }

    public int getProgress() {
        return bar.getProgress() + min;
    }

    public void setProgress(float progress) {
        bar.setProgress(Math.round(progress) - min);
        if (listener != null) {
            listener.getProgressOnFinally(this, getProgress(), getProgress(), false);
        }
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }
}

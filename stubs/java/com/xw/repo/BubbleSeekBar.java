// Replacement for the BubbleSeekBar library (com.xw.repo), written for this app's callers: a seek
// bar from min to max (0 to 100 unless set through getConfigBuilder) that shows its value beside
// it. setProgress reports the change to the listener as not from the user; a drag reports each
// change and, on release, the value once more.
package com.xw.repo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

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
        bar.setMax(100);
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

    public ConfigBuilder getConfigBuilder() {
        return new ConfigBuilder();
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    /** Collects min, max and progress; build() applies them to the bar. */
    public class ConfigBuilder {
        private float min = BubbleSeekBar.this.min;
        private float max = bar.getMax() + BubbleSeekBar.this.min;
        private float progress = getProgress();

        public ConfigBuilder min(float min) {
            this.min = min;
            return this;
        }

        public ConfigBuilder max(float max) {
            this.max = max;
            return this;
        }

        public ConfigBuilder progress(float progress) {
            this.progress = progress;
            return this;
        }

        public void build() {
            BubbleSeekBar.this.min = Math.round(min);
            bar.setMax(Math.round(max) - BubbleSeekBar.this.min);
            bar.setProgress(Math.round(progress) - BubbleSeekBar.this.min);
            value.setText(String.valueOf(getProgress()));
        }
    }
}

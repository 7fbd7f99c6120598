// Replacement for the Slider library (com.komi.slider), written for this app's callers: puts the
// activity's content in a panel that follows a drag to the right (from the left edge only when
// "edge" is set) and finishes the activity when the drag passes a third of the width.
package com.komi.slider;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SliderUtils {
    public static void attachActivity(Activity activity, SliderConfig config) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        decor.addView(new Panel(activity, content, config));
    }

    @SuppressLint("ViewConstructor")
    private static class Panel extends FrameLayout {
        private final Activity activity;
        private final View content;
        private final SliderConfig config;
        private final int touchSlop;
        private float downX;
        private float downY;
        private boolean tracking;
        private boolean sliding;

        Panel(Activity activity, View content, SliderConfig config) {
            super(activity);
            this.activity = activity;
            this.content = content;
            this.config = config;
            touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
            setBackgroundColor(config.secondaryColor);
            addView(content);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                downY = ev.getY();
                tracking = !config.edge || downX < 24 * getResources().getDisplayMetrics().density;
                sliding = false;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && tracking && !sliding) {
                float dx = ev.getX() - downX;
                sliding = dx > touchSlop && dx > Math.abs(ev.getY() - downY);
            }
            return sliding;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    return onInterceptTouchEvent(ev) || tracking;
                case MotionEvent.ACTION_MOVE:
                    if (!sliding) {
                        onInterceptTouchEvent(ev);
                    }
                    if (sliding) {
                        content.setTranslationX(Math.max(0, ev.getX() - downX));
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (sliding && content.getTranslationX() > getWidth() / 3f) {
                        activity.finish();
                        activity.overridePendingTransition(0, 0);
                        return true;
                    }
                    content.setTranslationX(0);
                    sliding = false;
                    return true;
                default:
                    content.setTranslationX(0);
                    sliding = false;
                    return true;
            }
        }
    }
}

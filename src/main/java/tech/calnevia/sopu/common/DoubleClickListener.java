/*
 * Tells single clicks from double clicks: a click within 1000 ms of the previous one calls
 * onDoubleClick, and any other click calls onSingleClick.
 */
package tech.calnevia.sopu.common;

import android.view.View;

/**
 * 区分单击与双击
 */

public abstract class DoubleClickListener implements View.OnClickListener {

    private static final long DOUBLE_TIME = 1000;
    /**
     * Static, so the timing is shared by every instance and view: a click on view A at 0 ms and
     * then on view B at 500 ms counts as a double click on B.
     */
    private static long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis-lastClickTime < DOUBLE_TIME) {
            // 双击
            onDoubleClick(v);
        } else {
            // 单击
            onSingleClick(v);
        }

        // Updated after every click, so three clicks 400 ms apart give single, double, double.
        lastClickTime = currentTimeMillis;
    }

    public abstract void onSingleClick(View v);

    public abstract void onDoubleClick(View v);

}

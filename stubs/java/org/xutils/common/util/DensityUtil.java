// Replacement for the xUtils3 library (org.xutils), written for this app's callers: dp to pixels
// with the density of the application given to x.Ext.init.
package org.xutils.common.util;

import org.xutils.x;

public class DensityUtil {
    public static int dip2px(float dpValue) {
        return (int) (dpValue * x.app().getResources().getDisplayMetrics().density + 0.5f);
    }
}

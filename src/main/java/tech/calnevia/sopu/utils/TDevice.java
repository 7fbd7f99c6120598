/*
 * Converts text and layout sizes to and from pixels, using the display metrics of the given
 * resources.
 */
package tech.calnevia.sopu.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class TDevice {
    /**
     * sp 转 px
     */
    public static float spToPx(Resources res, float sp){
        // Sp values also scale with the user's font size setting.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, res.getDisplayMetrics());
    }

    /**
     * dp 转 px
     */
    public static float dipToPx(Resources res, float dip){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, res.getDisplayMetrics());
    }

    /**
     * px 转 dp
     */
    public static float pxTodip(Resources res, float px){
        // Divides by density, so with a density of 2.0, 300 px gives 150 dp. It reverses dipToPx,
        // not spToPx.
        return px / res.getDisplayMetrics().density;
    }
}

/*
 * Turns drawables into bitmaps, and crops bitmaps to a circle or a rounded rectangle. Both crops
 * paint a shape onto a new ARGB_8888 bitmap using shaderPaint. That paint fills the shape from the
 * source through a translated bitmap shader, so no pixels are copied by hand. A null drawable or
 * bitmap gives null.
 */
package tech.calnevia.sopu.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Conversions between drawables and bitmaps, and round crops. A null bitmap gives null.
 */
public class BitmapTools {

    public static Bitmap drawable2Bitmap(Resources resources, int resId) {
        return drawable2Bitmap(resources.getDrawable(resId));
    }

    public static Bitmap drawable2Bitmap(Drawable drawable) {
        if (drawable == null) return null;
        // A BitmapDrawable's own bitmap is returned as the same instance, so drawing on it also
        // changes the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, such as a ColorDrawable. Raising the size
        // to 1 keeps createBitmap from throwing on a non-positive size.
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Drawable bitmap2Drawable(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
    }

    /** The largest centred circle of the bitmap. */
    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Both offsets are zero or negative and centre the crop. Example: 300×200 gives size 200,
        // left -50 and top 0. The bitmap then shifts 50 pixels left, and the circle of radius 100
        // covers the middle 200 columns.
        float left = (size - bitmap.getWidth()) / 2f;
        float top = (size - bitmap.getHeight()) / 2f;
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, shaderPaint(bitmap, left, top));
        return out;
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        if (bitmap == null) return null;
        // The output keeps the input size, and corners outside the rounded rectangle stay
        // transparent. radius is used for both axes.
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(rect, radius, radius, shaderPaint(bitmap, 0, 0));
        return out;
    }

    private static Paint shaderPaint(Bitmap bitmap, float dx, float dy) {
        // CLAMP would repeat edge pixels beyond the bitmap, but both shapes stay inside it.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setTranslate(dx, dy);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        return paint;
    }
}

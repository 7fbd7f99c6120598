/*
 * Decodes image files into smaller bitmaps in two passes. The first pass reads only the size, and
 * the second decodes with an inSampleSize worked out from that size. One method aims at a short
 * side of about 100 pixels; the other aims at a requested width and height.
 */
package tech.calnevia.sopu.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

public class BitmapUtil {



    /**
     * For example, a 1200x800 image has a short side of 800, which gives 800/100 = 8, so the
     * decode runs at 1/8 scale. A short side of 100 or less always uses 2.
     */
    public static Bitmap decodeSampledBitmap(String filePath){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // If the file can't be read, both sizes stay at -1, the ratio falls to 2, and the second
        // decode returns null.
        int minSideLength = Math.min(options.outHeight, options.outWidth);
        options.inSampleSize = minSideLength > 100 ? (int)(minSideLength / 100f) : 2;
        options.inJustDecodeBounds = false;
        Bitmap bm = BitmapFactory.decodeFile(filePath, options);

        if (bm != null) {
            Log.w("bm=", "size: "+bm.getByteCount()+" width: "+bm.getWidth()+" heigth:"+bm.getHeight());
        }

        return bm;
    }

    /**
     * The caller needs reqWidth and reqHeight to be positive, because they are divided into the
     * image size.
     */
    public static Bitmap decodeSampledBitmapFromResource(String filePath,
                                                         int reqWidth, int reqHeight) {

        // 首先解码Bitmap对象的边界，而不是为了加载到内存
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath ,options);

        // 计算值 inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // 解码Bitmap对象
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath ,options);
    }

    /**
     * For example, a 3000x2000 image with a request of 1000x1000 gives a height ratio of
     * round(2000/1000) = 2 and a width ratio of round(3000/1000) = 3, and it returns 2.
     */
    private static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 输入参数的原始尺寸
        final int height = options.outHeight;
        final int width = options.outWidth;

        // 计算具有最接近请求高度/宽度的比率输入
        final int heightRatio = Math.round((float)height / reqHeight);
        final int widthRatio = Math.round((float)width / reqWidth);

        // 取较小的比率
        return heightRatio < widthRatio ? heightRatio : widthRatio;
    }




}

/*
 * Asset helpers for choosing instrument icons. getTypeEn maps a Chinese category label to an
 * English folder key. getIcon lowercases a type, lists the assets under "icons/<type>" and returns
 * a random file path from there. getAssetImg decodes an asset path, such as the one getIcon
 * returns, into a Bitmap. Failures give an empty string or null instead of an exception.
 */
package tech.calnevia.sopu.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;

public class IconTools {
    public static String getIcon(String type, Context context) {
        String icon = "";
        String typeEn = type.toLowerCase();
        AssetManager mAssetManager = context.getAssets();//得到AssetManager
        try {
            String[] strs = mAssetManager.list("icons/" + typeEn);//得到assets目录下我们要用的文件列表
            // The index is worked out before the length check: with 3 files and a random value of
            // 0.7 it is 2. With 0 files it is 0 but never used.
            int index = (int) (Math.random() * strs.length);
            if (strs.length == 0) {
            } else {
                return "icons/" + typeEn + "/" + strs[index];
            }
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
        return icon;
    }

    /**
     * Returns null when the asset can't be opened or decoded, because the exception is swallowed
     * and bitmap keeps its initial value.
     */
    public static Bitmap getAssetImg(Context context, String path) {
        AssetManager mAssetManager = context.getAssets();//得到AssetManager
        Bitmap bitmap = null;
        try {
            InputStream is = mAssetManager.open(path);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * The first matching keyword wins, so a label containing both "吉他" and "钢琴" returns "guitar".
     * Labels with "简谱" and labels with no keyword both map to "others".
     */
    public static String getTypeEn(String type) {
        if (type.contains("吉他")) {
            return "guitar";
        } else if (type.contains("钢琴")) {
            return "piano";
        } else if (type.contains("提琴")) {
            return "violin";
        } else if (type.contains("手风琴")) {
            return "accordion";
        } else if (type.contains("萨克斯")) {
            return "sax";
        } else if (type.contains("古琴")) {
            return "gu";
        } else if (type.contains("胡琴")) {
            return "hu";
        } else if (type.contains("笛箫")) {
            return "flute";
        } else if (type.contains("琵琶")) {
            return "pipa";
        } else if (type.contains("鼓")) {
            return "drum";
        } else if (type.contains("简谱")) {
            return "others";
        } else if (type.contains("口琴")) {
            return "harmonica";
        } else if (type.contains("葫芦丝")) {
            return "hulusi";
        } else if (type.contains("陶笛")) {
            return "ocarina";
        } else if (type.contains("管乐器")) {
            return "wind";
        } else if (type.contains("戏曲")) {
            return "opera";
        } else if (type.contains("总谱")) {
            return "all";
        } else {
            return "others";
        }
    }
}

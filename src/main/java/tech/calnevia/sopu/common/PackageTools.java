/*
 * Reads the running app's own package data: version code, version name, label and icon. A failed
 * package lookup gives 0 for the code and "" for the name. The icon goes through
 * BitmapTools.drawable2Bitmap, which returns a BitmapDrawable's own bitmap and draws any other
 * drawable into a new one.
 */
package tech.calnevia.sopu.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

/**
 * What the installed package says of itself: name, version and icon.
 */
public class PackageTools {

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 fetch only the basic fields, which include the version code and name.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Returning null lets each getter fall back to its default.
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static String getAppName(Context context) {
        // loadLabel resolves the application label through the PackageManager.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static Bitmap getAppIconBitmap(Context context) {
        return BitmapTools.drawable2Bitmap(context.getApplicationInfo().loadIcon(context.getPackageManager()));
    }
}

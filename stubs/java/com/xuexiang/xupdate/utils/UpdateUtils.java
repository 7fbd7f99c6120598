// Replacement for the XUpdate library (com.xuexiang.xupdate), written for this app's callers: the
// installed version code, and the text that describes an update in its prompt.
package com.xuexiang.xupdate.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.format.Formatter;

import com.xuexiang.xupdate.entity.UpdateEntity;

public class UpdateUtils {
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static String getDisplayUpdateInfo(Context context, UpdateEntity entity) {
        String info = "";
        if (entity.getSize() > 0) {
            info += "新版本大小：" + Formatter.formatShortFileSize(context, entity.getSize() * 1024) + "\n\n";
        }
        return info + entity.getUpdateContent();
    }
}

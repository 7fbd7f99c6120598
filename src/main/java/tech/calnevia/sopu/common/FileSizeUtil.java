package tech.calnevia.sopu.common;

import android.util.Log;

import java.io.File;

/**
 * The size of a file, or of a folder with all it holds, in a given unit.
 */
public class FileSizeUtil {

    /**
     * sizeType: 1 bytes, 2 KB, 3 MB, 4 GB. A path that can't be read gives 0.
     */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        long size = 0;
        try {
            size = getSize(new File(filePath));
        } catch (Exception e) {
            Log.e("FileSizeUtil", "getFileOrFilesSize: " + e);
        }
        switch (sizeType) {
            case 2:
                return size / 1024.0;
            case 3:
                return size / 1048576.0;
            case 4:
                return size / 1073741824.0;
            default:
                return size;
        }
    }

    private static long getSize(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }
}

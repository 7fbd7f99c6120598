// Replacement for the XUpdate library (com.xuexiang.xupdate), written for this app's callers: the
// progress of an APK download. onCompleted returns true to have the APK installed.
package com.xuexiang.xupdate.service;

import java.io.File;

public interface OnFileDownloadListener {
    void onStart();

    void onProgress(float progress, long total);

    boolean onCompleted(File file);

    void onError(Throwable throwable);
}

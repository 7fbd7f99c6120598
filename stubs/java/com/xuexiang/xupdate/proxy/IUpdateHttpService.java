// Replacement for the XUpdate library (com.xuexiang.xupdate), written for this app's callers: the
// network side of the update flow, which the app supplies (XUpdate.setIUpdateHttpService). Results
// are expected on the main thread.
package com.xuexiang.xupdate.proxy;

import java.io.File;
import java.util.Map;

public interface IUpdateHttpService {
    /** Fetches url with params added as query parameters. */
    void asyncGet(String url, Map<String, Object> params, Callback callback);

    /** Saves url's body as path/fileName. */
    void download(String url, String path, String fileName, DownloadCallback callback);

    interface Callback {
        void onSuccess(String result);

        void onError(Throwable error);
    }

    interface DownloadCallback {
        void onStart();

        /** progress from 0 to 1 of total bytes. */
        void onProgress(float progress, long total);

        void onSuccess(File file);

        void onError(Throwable error);
    }
}

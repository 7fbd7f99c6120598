// Replacement for the XUpdate library (com.xuexiang.xupdate), written for this app's callers: what
// a prompter may ask of the update run.
package com.xuexiang.xupdate.proxy;

import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.service.OnFileDownloadListener;

public interface IUpdateProxy {
    /** Downloads the entity's APK; when the listener's onCompleted returns true it is installed. */
    void startDownload(UpdateEntity updateEntity, OnFileDownloadListener listener);
}

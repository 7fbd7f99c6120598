// Replacement for the XUpdate library (com.xuexiang.xupdate), written for this app's callers: the
// hooks that UpdateManager calls right before an update check is sent and when its answer (or
// error) arrives. The app overrides them to show and hide its loading dialog.
package com.xuexiang.xupdate.proxy.impl;

public class DefaultUpdateChecker {
    public void onBeforeCheck() {
    }

    public void onAfterCheck() {
    }
}

// Replacement for the SmartRefreshLayout library (com.scwang.smartrefresh), written for this app's
// callers: the view shown at the top while a refresh runs.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {
    View getView();
}

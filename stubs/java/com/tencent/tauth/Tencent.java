// Stand-in for the QQ SDK (com.tencent.tauth), not rebuilt: QQ is not available here, so a share
// reports that through the listener's onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    public static final int QQ_NOT_AVAILABLE = -1;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(QQ_NOT_AVAILABLE, "QQ is not available"));
    }

    /** No QQ screen was started, so no result comes back. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

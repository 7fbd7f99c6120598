// Stand-in for the HX ad SDK (com.qq.e.o.ads.v2), not rebuilt: the native ad callbacks the app
// implements. The stand-in only ever calls onFailed.
package com.qq.e.o.ads.v2.ads.nativ;

import android.view.View;

import com.qq.e.o.ads.v2.error.AdError;

public interface NativeADListener {
    void onSuccess(int index, View view);

    void onFailed(int code, AdError error);

    void onADPresent();

    void onADClicked();

    void onADClosed();

    void onPreload();
}

// Stand-in for the HX ad SDK (com.qq.e.o.ads.v2), not rebuilt: the banner callbacks the app
// implements. The stand-in only ever calls onFailed.
package com.qq.e.o.ads.v2.ads.banner;

import com.qq.e.o.ads.v2.error.AdError;

public interface BannerADListener {
    void onADPresent();

    void onADClicked();

    void onADClosed();

    void onSuccess(int time);

    void onFailed(int code, AdError error);
}

// Stand-in for the HX ad SDK (com.qq.e.o.ads.v2), not rebuilt: a native ad whose load always
// answers "no ad" through the listener's onFailed; show and destroy do nothing.
package com.qq.e.o.ads.v2.ads.nativ;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.o.ads.v2.ads.banner.BannerAD;
import com.qq.e.o.ads.v2.error.AdError;

public class NativeAD {
    private final NativeADListener listener;

    public NativeAD(Activity activity, ViewGroup container, int widthDp, int heightDp, int style,
                    NativeADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        listener.onFailed(BannerAD.NO_AD, new AdError(BannerAD.NO_AD, "no ad (ad stand-in)"));
    }

    public void showAD() {
    }

    public void destroy() {
    }
}

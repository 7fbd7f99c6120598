// Stand-in for the HX ad SDK (com.qq.e.o.ads.v2), not rebuilt: a banner whose load always answers
// "no ad" through the listener's onFailed; show and destroy do nothing.
package com.qq.e.o.ads.v2.ads.banner;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.o.ads.v2.error.AdError;

public class BannerAD {
    public static final int NO_AD = 501;
    private final BannerADListener listener;

    public BannerAD(Activity activity, ViewGroup container, int displayTime, BannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        listener.onFailed(NO_AD, new AdError(NO_AD, "no ad (ad stand-in)"));
    }

    public void showAD() {
    }

    public void destroy() {
    }
}

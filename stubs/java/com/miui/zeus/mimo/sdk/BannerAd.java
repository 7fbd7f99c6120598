// Stand-in for the Xiaomi MiMo ad SDK (com.miui.zeus.mimo.sdk), not rebuilt: a banner whose load
// always answers "no ad" through onAdLoadFailed; show and destroy do nothing.
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.view.ViewGroup;

public class BannerAd {
    public BannerAd(Context context) {
    }

    public void loadAd(String posId, BannerLoadListener listener) {
        listener.onAdLoadFailed(-1, "no ad (ad stand-in)");
    }

    public void showAd(ViewGroup container, BannerInteractionListener listener) {
    }

    public void destroy() {
    }

    public interface BannerLoadListener {
        void onBannerAdLoadSuccess();

        void onAdLoadFailed(int errorCode, String errorMessage);
    }

    public interface BannerInteractionListener {
        void onAdClick();

        void onAdShow();

        void onAdDismiss();

        void onRenderSuccess();

        void onRenderFail(int code, String message);
    }
}

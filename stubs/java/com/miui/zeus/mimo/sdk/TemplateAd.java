// Stand-in for the Xiaomi MiMo ad SDK (com.miui.zeus.mimo.sdk), not rebuilt: a template ad whose
// load always answers "no ad" through onAdLoadFailed; show does nothing.
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.view.ViewGroup;

public class TemplateAd {
    public TemplateAd(Context context) {
    }

    public void load(String posId, TemplateAdLoadListener listener) {
        listener.onAdLoadFailed(-1, "no ad (ad stand-in)");
    }

    public void show(ViewGroup container, TemplateAdInteractionListener listener) {
    }

    public interface TemplateAdLoadListener {
        void onAdLoaded();

        void onAdLoadFailed(int errorCode, String errorMessage);
    }

    public interface TemplateAdInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdDismissed();

        void onAdRenderFailed(int code, String message);
    }
}

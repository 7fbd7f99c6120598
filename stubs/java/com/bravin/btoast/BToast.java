// Replacement for the BToast library (com.bravin.btoast), written for this app's callers: a plain
// toast with the given text for each kind (error, warning, info, success).
package com.bravin.btoast;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class BToast {
    private final Context context;
    private String text = "";

    private BToast(Context context) {
        this.context = context;
    }

    public static BToast error(Context context) {
        return new BToast(context);
    }

    public static BToast warning(Context context) {
        return new BToast(context);
    }

    public static BToast info(Context context) {
        return new BToast(context);
    }

    public static BToast success(Context context) {
        return new BToast(context);
    }

    public BToast text(String text) {
        this.text = text;
        return this;
    }

    /** The plain toast has no animation. */
    public BToast animate(boolean animate) {
        return this;
    }

    /** The plain toast shows at the usual place, not beside the view. */
    public BToast target(View target) {
        return this;
    }

    public void show() {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static class Config {
        private static final Config INSTANCE = new Config();

        public static Config getInstance() {
            return INSTANCE;
        }

        /** The plain toasts need no settings. */
        public void apply(Application application) {
        }
    }
}

// Replacement for the xUtils3 library (org.xutils), written for this app's callers: keeps the
// application that DensityUtil reads its screen density from.
package org.xutils;

import android.app.Application;

public class x {
    private static Application app;

    public static Application app() {
        return app;
    }

    public static class Ext {
        public static void init(Application application) {
            app = application;
        }
    }
}

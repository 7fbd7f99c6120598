package tech.calnevia.sopu.common;

/**
 * Shared helpers of the screens.
 */
public class common {

    /**
     * Points an outside URL at the server named by the system property "sopu.server":
     * "https://host/path?q" becomes "&lt;sopu.server&gt;/host/path?q". Unset, the URL stays as written.
     */
    public static String mapUrl(String url) {
        String server = System.getProperty("sopu.server");
        if (server == null || server.isEmpty() || url == null) return url;
        int start = url.indexOf("://");
        return start < 0 ? url : server + "/" + url.substring(start + 3);
    }

    /**
     * Whether a service of the given class name is running in this app.
     */
    public static boolean isServiceRunning(android.content.Context context, String className) {
        android.app.ActivityManager manager = (android.app.ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        for (android.app.ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}

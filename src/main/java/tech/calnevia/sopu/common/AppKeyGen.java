/*
 * Builds a timestamped app key: the SecuritySHA1Utils.shaEncode result over appId, appSec and the
 * current millisecond time joined by "UZ", then "." and that same time, or an empty string when
 * encoding throws.
 */
package tech.calnevia.sopu.common;

import android.util.Log;

public class AppKeyGen {
    public static  String appId = "YOUR_APP_ID";
    private static String appSec = "YOUR_APP_KEY";

    public static String genAppKey() {

        long now = System.currentTimeMillis();
        System.out.println("now:" + now);
        try {
            return SecuritySHA1Utils.shaEncode(appId + "UZ" + appSec + "UZ" + now) + "." + now;
        } catch (Exception e) {
            Log.i("e:", e.toString());
        }
        return "";
    }
    public void AppKeyGen(){
    }
}

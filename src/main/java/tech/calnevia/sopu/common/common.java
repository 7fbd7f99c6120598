package tech.calnevia.sopu.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Toast;

import com.miui.zeus.mimo.sdk.BannerAd;
import com.miui.zeus.mimo.sdk.TemplateAd;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import tech.calnevia.sopu.ChatActivity;

/**
 * Shared helpers of the screens.
 */
public class common {

    /**
     * Points an outside URL at the server named by the system property "sopu.server":
     * "https://host/path?q" becomes "&lt;sopu.server&gt;/host/path?q". Unset, the URL stays as written.
     * Characters that a URL can't carry as they are (the raw JSON filters, spaces, Chinese words)
     * are percent-encoded, since the JDK's HTTP stack sends them raw and its server refuses them.
     */
    public static String mapUrl(String url) {
        String server = System.getProperty("sopu.server");
        if (server == null || server.isEmpty() || url == null) return url;
        int start = url.indexOf("://");
        if (start < 0) return url;
        StringBuilder mapped = new StringBuilder();
        for (byte b : (server + "/" + url.substring(start + 3)).getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            mapped.append(c <= 32 || c > 126 || "\"<>\\^`{|}".indexOf(c) >= 0 ? String.format("%%%02X", c) : String.valueOf((char) c));
        }
        return mapped.toString();
    }

    /**
     * Whether a service of the given class name is running in this app.
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    private static final String ZY_BANNER_POS_ID = "YOUR_BANNER_POS_ID";
    private static final String ZY_TEMPLATE_POS_ID = "YOUR_TEMPLATE_AD_POS_ID";

    /**
     * Shows an interstitial ad over the activity's content.
     */
    public static void openInterstitialAD(Activity activity) {
        openZYInterstitialAD(activity, activity.findViewById(android.R.id.content));
    }

    /**
     * Loads a template ad and shows it in the container once it arrives.
     */
    public static void openZYInterstitialAD(Activity activity, final ViewGroup container) {
        final TemplateAd templateAd = new TemplateAd(activity);
        templateAd.load(ZY_TEMPLATE_POS_ID, new TemplateAd.TemplateAdLoadListener() {
            @Override
            public void onAdLoaded() {
                templateAd.show(container, null);
            }

            @Override
            public void onAdLoadFailed(int errorCode, String errorMessage) {
            }
        });
    }

    /**
     * Loads a banner ad and shows it in the container once it arrives.
     */
    public static void loadZYBannerAD(Activity activity, final ViewGroup container) {
        final BannerAd bannerAd = new BannerAd(activity);
        bannerAd.loadAd(ZY_BANNER_POS_ID, new BannerAd.BannerLoadListener() {
            @Override
            public void onBannerAdLoadSuccess() {
                bannerAd.showAd(container, null);
            }

            @Override
            public void onAdLoadFailed(int errorCode, String errorMessage) {
            }
        });
    }

    /**
     * A user is logged in when the "data" preferences hold the uid that login stored.
     */
    public static boolean checkLogin(Context context) {
        return !context.getSharedPreferences("data", Context.MODE_PRIVATE).getString("uid", "").isEmpty();
    }

    /**
     * Opens the screen that offers the app's QQ groups.
     */
    public static void showJoinQQGroup(Activity activity) {
        activity.startActivity(new Intent(activity, ChatActivity.class));
    }

    /**
     * Asks QQ to join the group of this key; false, with a toast, when no QQ takes the request.
     */
    public static boolean joinQQGroup(Context context, String key) {
        return startQQ(context, "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key);
    }

    /**
     * Asks QQ to show the group of this number.
     */
    public static boolean openQQGroup(Context context, String groupNumber) {
        return startQQ(context, "mqqapi://card/show_pslcard?src_type=internal&version=1&uin=" + groupNumber + "&card_type=group&source=qrcode");
    }

    private static boolean startQQ(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Toast.makeText(context, "未安装手机QQ或安装的版本不支持", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Shows a data cloud time ("2020-01-01T08:00:00.000Z", UTC) as local "yyyy-MM-dd HH:mm";
     * a text that isn't such a time is shown as it is.
     */
    public static String parseDate(String date) {
        try {
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(utc.parse(date));
        } catch (Exception e) {
            return date == null ? "" : date;
        }
    }
}

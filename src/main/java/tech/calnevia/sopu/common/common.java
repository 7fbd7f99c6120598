package tech.calnevia.sopu.common;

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
        for (byte b : (server + "/" + url.substring(start + 3)).getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            mapped.append(c <= 32 || c > 126 || "\"<>\\^`{|}".indexOf(c) >= 0 ? String.format("%%%02X", c) : String.valueOf((char) c));
        }
        return mapped.toString();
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

    private static final String ZY_BANNER_POS_ID = "YOUR_BANNER_POS_ID";
    private static final String ZY_TEMPLATE_POS_ID = "YOUR_TEMPLATE_AD_POS_ID";

    /**
     * Shows an interstitial ad over the activity's content.
     */
    public static void openInterstitialAD(android.app.Activity activity) {
        openZYInterstitialAD(activity, (android.view.ViewGroup) activity.findViewById(android.R.id.content));
    }

    /**
     * Loads a template ad and shows it in the container once it arrives.
     */
    public static void openZYInterstitialAD(android.app.Activity activity, final android.view.ViewGroup container) {
        final com.miui.zeus.mimo.sdk.TemplateAd templateAd = new com.miui.zeus.mimo.sdk.TemplateAd(activity);
        templateAd.load(ZY_TEMPLATE_POS_ID, new com.miui.zeus.mimo.sdk.TemplateAd.TemplateAdLoadListener() {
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
    public static void loadZYBannerAD(android.app.Activity activity, final android.view.ViewGroup container) {
        final com.miui.zeus.mimo.sdk.BannerAd bannerAd = new com.miui.zeus.mimo.sdk.BannerAd(activity);
        bannerAd.loadAd(ZY_BANNER_POS_ID, new com.miui.zeus.mimo.sdk.BannerAd.BannerLoadListener() {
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
    public static boolean checkLogin(android.content.Context context) {
        return !context.getSharedPreferences("data", android.content.Context.MODE_PRIVATE).getString("uid", "").isEmpty();
    }

    /**
     * Opens the screen that offers the app's QQ groups.
     */
    public static void showJoinQQGroup(android.app.Activity activity) {
        activity.startActivity(new android.content.Intent(activity, tech.calnevia.sopu.ChatActivity.class));
    }

    /**
     * Asks QQ to join the group of this key; false, with a toast, when no QQ takes the request.
     */
    public static boolean joinQQGroup(android.content.Context context, String key) {
        return startQQ(context, "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key);
    }

    /**
     * Asks QQ to show the group of this number.
     */
    public static boolean openQQGroup(android.content.Context context, String groupNumber) {
        return startQQ(context, "mqqapi://card/show_pslcard?src_type=internal&version=1&uin=" + groupNumber + "&card_type=group&source=qrcode");
    }

    private static boolean startQQ(android.content.Context context, String uri) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(uri));
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            android.widget.Toast.makeText(context, "未安装手机QQ或安装的版本不支持", android.widget.Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Shows a data cloud time ("2020-01-01T08:00:00.000Z", UTC) as local "yyyy-MM-dd HH:mm";
     * a text that isn't such a time is shown as it is.
     */
    public static String parseDate(String date) {
        try {
            java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US);
            utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US).format(utc.parse(date));
        } catch (Exception e) {
            return date == null ? "" : date;
        }
    }
}

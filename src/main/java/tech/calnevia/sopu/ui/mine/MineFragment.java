/*
 * Builds the "mine" tab: a menu of rows that open profile, favourites, published items, feedback,
 * chat and agreement screens, a login/logout button, an update check, an about dialog and banner
 * ads. onCreateView stores the context, creates the loading dialog and Volley queue, reads app
 * info, then wires views, ads and a login broadcast receiver. The login state comes from
 * common.checkLogin and the "data" SharedPreferences file, and the button label is refreshed both
 * on click and when the login-complete broadcast arrives. The receiver registered during view
 * creation is unregistered in onDestroy, so the two calls must stay paired.
 */
package tech.calnevia.sopu.ui.mine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.qq.e.o.ads.v2.ads.banner.BannerAD;
import com.qq.e.o.ads.v2.ads.banner.BannerADListener;
import com.qq.e.o.ads.v2.error.AdError;
import com.umeng.analytics.MobclickAgent;
import com.xuexiang.xupdate.UpdateManager;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.proxy.impl.DefaultUpdateChecker;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tech.calnevia.sopu.AnPActivity;
import tech.calnevia.sopu.ChatActivity;
import tech.calnevia.sopu.MyFavActivity;
import tech.calnevia.sopu.MyPubActivity;
import tech.calnevia.sopu.PersonalInfoSettingActivity;
import tech.calnevia.sopu.R;
import tech.calnevia.sopu.SuggestionActivity;
import tech.calnevia.sopu.common.BitmapTools;
import tech.calnevia.sopu.common.CustomUpdateParser;
import tech.calnevia.sopu.common.CustomUpdatePrompter;
import tech.calnevia.sopu.common.MyRecyclerAdapter;
import tech.calnevia.sopu.common.PackageTools;
import tech.calnevia.sopu.common.StringRequestWithAuth;
import tech.calnevia.sopu.common.common;
import tech.calnevia.sopu.ui.login.LoginActivity;

public class MineFragment extends Fragment {
    private MineViewModel mineViewModel;
    private RecyclerView mRecyclerView;
    private MyRecyclerAdapter mMyAdapter;
    private LinearLayoutManager mLayoutManager;
    private List<String> list;
    private LinearLayout personalInfo;
    private LinearLayout myFav;
    private LinearLayout myPub;
    private LinearLayout suggestion;
    private LinearLayout version;
    private LinearLayout aboutUs;
    private LinearLayout joinQQ;
    private LinearLayout anpBtn;
    private Context context;
    private AlertDialog.Builder builder;
    private ZLoadingDialog dialog = null;
    private RequestQueue queue;
    private boolean isLogin = false;
    Button logBtn;
    TextView policyBtn;
    TextView agreementBtn;
    WebView webView;
    ViewGroup mineADCon;
    FrameLayout mineZYInterADCon;
    FrameLayout mineZYBannerADCon;

    /**
     * Relabels the login button whenever another screen broadcasts a finished login, so the label
     * matches common.checkLogin without waiting for this fragment to be rebuilt.
     */
    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override

        public void onReceive(Context context, Intent intent) {
            Log.e("revcived", intent.getStringExtra("data"));
            if (common.checkLogin(context)) {
                logBtn.setText("退出登录");
            } else {
                logBtn.setText("登录/注册");
            }
        }
    };

    /**
     * Registers on the host context rather than the fragment, which is why onDestroy must
     * unregister the same receiver instance from the same context.
     */
    private void initBroadcastReceiver() {
        context.registerReceiver(receiver, new IntentFilter("BROADCAST_LOGIN_COMPLETE"));
    }

    /**
     * Filled once by getAppinfo and reused by the about, version and "already latest" dialogs.
     */
    private String appName = "";
    private int appVersionCode = 0;
    private String appVersionName = "";
    private Drawable appIcon = null;
    View root;

    /**
     * One listener shared by every menu row; it dispatches on the clicked view's id, so a new row
     * needs both a case here and a setOnClickListener call in initBtns.
     */
    private View.OnClickListener itemOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Profile, favourites and published items are gated on login: a logged-out user is
                // sent to LoginActivity instead of the target screen.
                case R.id.personalInfo:
                    if (common.checkLogin(context)) {
                        showPersonalInfo();
                    } else {
                        toLogin();
                    }
                    break;
                case R.id.myFav:
                    if (common.checkLogin(context)) {
                        showMyFav();
                    } else {
                        toLogin();
                    }
                    break;
                case R.id.myPub:
                    if (common.checkLogin(context)) {
                        showPubFav();
                    } else {
                        toLogin();
                    }
                    break;
                case R.id.suggestion:
                    showSuggestion();
                    break;
                case R.id.version:
                    checkUpdate();
                    break;
                case R.id.aboutUs:
                    showAboutUs();
                    break;
                case R.id.joinQQ:
                    Intent chatIntent;
                    chatIntent = new Intent(context, ChatActivity.class);
                    startActivity(chatIntent);
                    break;
                // The same AnPActivity shows two documents, selected by the "type" extra
                // ("agreement" or "policy").
                case R.id.anpBtn:
                    showAnP("agreement");
                    break;
                case R.id.policyBtn:
                    showAnP("policy");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Username read from the "data" preferences in initLogBtn; empty string when none is stored.
     */
    String spUsername = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The observer does nothing with the text; the ViewModel is only created and observed.
        mineViewModel = ViewModelProviders.of(this).get(MineViewModel.class);
        root = inflater.inflate(R.layout.fragment_mine, container, false);
        mineViewModel.getText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {

            }
        });
        // context must be set before the dialog, request queue, getAppinfo and initViews, since
        // each of them uses it.
        context = getContext();
        dialog = new ZLoadingDialog(context);
        queue = Volley.newRequestQueue(context);

        getAppinfo();
        initViews();
        return root;
    }

    /**
     * Reads the app name, version code, version name and launcher icon through PackageTools,
     * converting the icon bitmap to a Drawable for dialog headers.
     */
    private void getAppinfo() {
        appName = PackageTools.getAppName(context);
        appVersionCode = PackageTools.getVersionCode(context);
        appVersionName = PackageTools.getVersionName(context);
        appIcon = BitmapTools.bitmap2Drawable(PackageTools.getAppIconBitmap(context));
    }

    /**
     * Order matters only in that initAD and initBroadcastReceiver need root and context, which
     * onCreateView has already set.
     */
    private void initViews() {
        initLogBtn();
        initBtns();
        initLoading();
        initAD();
        initBroadcastReceiver();
    }

    /**
     * Configures a JavaScript- and DOM-storage-enabled WebView with zoom but hidden zoom buttons,
     * then loads a fixed page into it.
     */
    private void initWebView() {
        webView = root.findViewById(R.id.mineWebView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.getUserAgentString();
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webView.canGoForward();
        webView.canGoBack();
        WebChromeClient webChromeClient = new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        };
        webView.setWebChromeClient(webChromeClient);
        // Returning false from shouldOverrideUrlLoading keeps link navigation inside this WebView
        // instead of handing it to another app.
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {

            }

            @Override
            public void onPageFinished(WebView webView, String s) {

            }
        };
        webView.setWebViewClient(webViewClient);
        webView.loadUrl("https://4g.baizhan.net/05/");

    }


    /**
     * Loads three ad placements; any exception from them is swallowed so ad failures never stop
     * the fragment's view from being built.
     */
    private void initAD() {
        mineADCon = root.findViewById(R.id.mineADCon);
        // ads are skipped on Android 8.1 (API 27)
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
            try {
                loadHXAD(mineADCon);
                loadZYBannerAD();
                loadZYInterAD();
            } catch (Exception e) {

            }
        }
    }
    /**
     * Finds the interstitial container in root and hands it with the host activity to
     * common.openZYInterstitialAD.
     */
    private void loadZYInterAD() {
        mineZYInterADCon = root.findViewById(R.id.mineZYInterADCon);
        common.openZYInterstitialAD(getActivity(), mineZYInterADCon);
    }

    private void loadZYBannerAD() {
        mineZYBannerADCon = root.findViewById(R.id.mineZYBannerADCon);
        common.loadZYBannerAD(getActivity(), mineZYBannerADCon);
    }

    /**
     * Styles the shared ZLoadingDialog once; checkUpdate and doUpdate only show and cancel it.
     */
    private void initLoading() {
        dialog.setLoadingBuilder(Z_TYPE.DOUBLE_CIRCLE)
                .setLoadingColor(Color.WHITE)
                .setHintText("加载中...")
                .setHintTextSize(16)
                .setHintTextColor(Color.GRAY)
                .setDurationTime(0.5)
                .setDialogBackgroundColor(Color.parseColor("#CC111111"));
    }

    private void toLogin() {
        Intent loginIntent = new Intent(context, LoginActivity.class);
        startActivity(loginIntent);
    }

    /**
     * type is passed through unchanged as the "type" extra for AnPActivity to interpret.
     */
    private void showAnP(String type) {
        Intent anpIntent = new Intent(context, AnPActivity.class);
        anpIntent.putExtra("type", type);
        startActivity(anpIntent);
    }

    private void showMyFav() {
        Intent myFavIntent = new Intent(context, MyFavActivity.class);
        startActivity(myFavIntent);
    }

    private void showPubFav() {
        Intent myPubIntent = new Intent(context, MyPubActivity.class);
        startActivity(myPubIntent);
    }

    private void showPersonalInfo() {
        Intent personalInfoIntent = new Intent(context, PersonalInfoSettingActivity.class);
        startActivity(personalInfoIntent);
    }

    private void showSuggestion() {
        Intent suggestionIntent = new Intent(context, SuggestionActivity.class);
        startActivity(suggestionIntent);
    }

    /**
     * Shows the current version with a button that runs checkUpdate; the negative button's dialog
     * parameter shadows the loading-dialog field, so dismiss closes this alert only.
     */
    private void showVersion() {
        builder = new AlertDialog.Builder(context).setIcon(appIcon)
                .setTitle("版本更新").setMessage("当前版本：" + appVersionName);

        builder.setPositiveButton("检查新版本",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkUpdate();
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });
        builder.create().show();

    }

    /**
     * Asks the update endpoint for its records sorted by versionCode descending with limit 1, so
     * the response is at most the newest release, and compares it with the installed version code.
     */
    private void checkUpdate() {
        String updateUrl = common.mapUrl("https://d.apicloud.com/mcm/api/update" + "?" + "filter={\"where\":{},\"skip\":0,\"order\":\"versionCode DESC\",\"limit\":1}");
        StringRequestWithAuth stringRequest = new StringRequestWithAuth(Request.Method.GET, updateUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // If parsing fails or the array is empty, getJSONObject or getInt throws,
                        // cloudVersion stays 0, and the user is told the installed version is
                        // current.
                        JSONArray res = new JSONArray();
                        JSONObject res0 = new JSONObject();
                        int versionCode = PackageTools.getVersionCode(context);
                        int cloudVersion = 0;

                        try {
                            res = new JSONArray(response);
                            if (res.length() >= 0) {
                                res0 = res.getJSONObject(0);
                            }
                            cloudVersion = res0.getInt("versionCode");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Example: installed versionCode 12 and a response of [{"versionCode":13}]
                        // gives 12 < 13, so doUpdate runs; a response of 12 or lower shows the
                        // "latest version" dialog.
                        if (versionCode < cloudVersion) {
                            // 发现新版本
                            doUpdate();
                        } else {
                            new AlertDialog.Builder(context)
                                    .setTitle(String.format("版本更新", versionCode))
                                    .setMessage("当前版本：" + appVersionName + "为最新版本,未发现新版本！")
                                    .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) { }
                                    })
                                    .setNegativeButton("返回", null)
                                    .setCancelable(true)
                                    .create()
                                    .show();
                        }
                        // Here dialog is the loading-dialog field, shown just before the request
                        // was queued; it is cancelled on both the success and error paths.
                        dialog.cancel();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", error.toString());
                dialog.cancel();
            }
        });
        // Timeout of 500000 ms with 0 retries and a backoff multiplier of 1, so a slow server gets
        // one long attempt and is never retried.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1f));
        // Shown before queuing so the spinner is visible for the whole request; the listeners
        // cancel it.
        dialog.show();
        queue.add(stringRequest);
    }

    /**
     * Hands the same query URL to XUpdate, which fetches it again and uses CustomUpdateParser to
     * read it and CustomUpdatePrompter to show the prompt.
     */
    private void doUpdate() {
        String updateUrl = common.mapUrl("https://d.apicloud.com/mcm/api/update" + "?" + "filter={\"where\":{},\"skip\":0,\"order\":\"versionCode DESC\",\"limit\":1}");
        UpdateManager.Builder updateBuild = XUpdate.newBuild(context);
        updateBuild.updateUrl(updateUrl);
        updateBuild.updateParser(new CustomUpdateParser());
        updateBuild.updatePrompter(new CustomUpdatePrompter(context));
        // Wraps the default checker only to show the loading dialog before the check and cancel it
        // afterwards.
        updateBuild.updateChecker(new DefaultUpdateChecker() // 扩展版本校验
        {
            @Override
            public void onBeforeCheck() {
                super.onBeforeCheck();
                dialog.show();
            }

            @Override
            public void onAfterCheck() {
                super.onAfterCheck();
                int versionCode = PackageTools.getVersionCode(context);
                dialog.cancel();
            }
        });
        // With background update disabled, the download is not offered as a background task.
        updateBuild.supportBackgroundUpdate(false);
        updateBuild.update();


    }

    /**
     * Shows app name and version from the values cached by getAppinfo; the OK button has no action
     * beyond the alert's own dismissal.
     */
    private void showAboutUs() {

        builder = new AlertDialog.Builder(context).setIcon(appIcon)
                .setTitle("关于我们")
                .setMessage(appName + "App" + "\n版本：" + appVersionName + "\n\nAll Rights Reserved by Sample Studio");

        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create().show();
    }

    /**
     * Binds each menu row to the shared itemOnClickListener; every id bound here needs a matching
     * case in that listener's switch.
     */
    private void initBtns() {
        personalInfo = root.findViewById(R.id.personalInfo);
        myFav = root.findViewById(R.id.myFav);
        myPub = root.findViewById(R.id.myPub);
        suggestion = root.findViewById(R.id.suggestion);
        version = root.findViewById(R.id.version);
        aboutUs = root.findViewById(R.id.aboutUs);
        joinQQ = root.findViewById(R.id.joinQQ);
        anpBtn = root.findViewById(R.id.anpBtn);

        personalInfo.setOnClickListener(itemOnClickListener);
        myFav.setOnClickListener(itemOnClickListener);
        myPub.setOnClickListener(itemOnClickListener);
        suggestion.setOnClickListener(itemOnClickListener);
        version.setOnClickListener(itemOnClickListener);
        aboutUs.setOnClickListener(itemOnClickListener);
        joinQQ.setOnClickListener(itemOnClickListener);
        anpBtn.setOnClickListener(itemOnClickListener);
    }

    /**
     * Builds three placeholder items and attaches the adapter; the layout manager is created with
     * reverse layout set to true.
     */
    private void initRecycleView() {
        initData();
        mMyAdapter = new MyRecyclerAdapter(context, list);
        mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true);
        mRecyclerView.setAdapter(mMyAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
    }

    /**
     * The loop bound is inclusive, so i runs 0, 1, 2 and the list holds "Item 0", "Item 1" and
     * "Item 2".
     */
    private void initData() {
        list = new ArrayList<String>();
        for (int i = 0; i <= 2; i++) {
            list.add("Item " + i);
        }
    }

    /**
     * The label is set from common.checkLogin at creation; the receiver and the click handler keep
     * it in step later.
     */
    private void initLogBtn() {
        logBtn = root.findViewById(R.id.logoutBtn);
        SharedPreferences shPre = context.getSharedPreferences("data", context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = shPre.edit();
        spUsername = shPre.getString("username", "");
        if (common.checkLogin(context)) {
            logBtn.setText("退出登录");
        } else {
            logBtn.setText("登录/注册");
        }
        logBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging out clears every key in the "data" preferences file, the stored username
                // included, then resets the label to the login text.
                if (common.checkLogin(context)) {
                    logBtn.setText("退出登录");
                    editor.clear();
                    editor.apply();
                    editor.commit();
                    Toast.makeText(context, "已退出登录！", Toast.LENGTH_LONG).show();
                    logBtn.setText("登录/注册");
                } else {
                    // When logged out the button opens LoginActivity; the label changes later
                    // through the login-complete broadcast.
                    Intent i = new Intent(context, LoginActivity.class);
                    startActivity(i);
                }
            }
        });
    }

    /**
     * Pairs the analytics pause with the resume call below so MobclickAgent can time this screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getContext());
    }

    /**
     * Nested preferences screen that inflates its entries from the root_preferences XML resource,
     * starting at rootKey.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
        }
    }

    /**
     * Kept as a field so a later load can destroy the previous banner and the success callback can
     * show the current one.
     */
    BannerAD bannerAD = null;

    /**
     * The listener only acts on success by showing the banner; clicks, close and failures are
     * ignored. The context is cast to Activity, so it must be the host activity.
     */
    private void loadHXAD(ViewGroup adContainer) {
        BannerADListener listener = new BannerADListener() {
            @Override
            public void onADClicked() {

            }

            @Override
            public void onSuccess(int i) {
                bannerAD.showAD();
            }

            @Override
            public void onFailed(int i, AdError adError) {
            }

            @Override
            public void onADPresent() {

            }

            @Override
            public void onADClosed() {

            }
        };
        // Destroying the old banner first means repeated calls, such as through showAD, leave a
        // single live banner in the container.
        if (bannerAD != null) {
            bannerAD.destroy();
        }
        bannerAD = new BannerAD((Activity) context, adContainer, 0, listener);
        bannerAD.loadAD();
    }

    /**
     * Public entry point that reruns the whole ad setup, including the API-level check and the
     * swallowed exceptions in initAD.
     */
    public void showAD() {
        initAD();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        context.unregisterReceiver(receiver);
    }
}

/*
 * Shows a web page, passed in the "url" extra, inside a WebView created in code, with a progress
 * bar and a banner ad. initViews runs in a fixed order: initIntent reads and rewrites the URL and
 * works out videoTitle, then the action bar is set, the progress bar is found, the WebView is
 * configured and loads the URL, and finally a banner is requested. fetchAd tries the first banner
 * SDK and falls back to the second SDK's BannerAD in the same container when loading fails. Back
 * steps through web history before closing, and onDestroy tears the WebView down.
 */
package tech.calnevia.sopu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.miui.zeus.mimo.sdk.BannerAd;
import com.qq.e.o.ads.v2.ads.banner.BannerAD;
import com.qq.e.o.ads.v2.ads.banner.BannerADListener;
import com.qq.e.o.ads.v2.error.AdError;

import org.json.JSONArray;
import org.json.JSONException;

import tech.calnevia.sopu.common.common;

public class WebViewActivity extends AppCompatActivity {
    private String TAG = "WebViewActivity";
    private ProgressBar loadingProgressBar;
    /**
     * Replaced in initIntent by the intent's "url" extra after it passes through parseURL.
     */
    private String url = "https://yule.sohu.com/";
    private String title = "";
    WebView webView;
    FrameLayout webViewCon;
    /**
     * Title of the entry at position in listData, or the plain title extra when no list is passed;
     * it stays empty if the list fails to parse.
     */
    private String videoTitle= "";
    Button next_button;
    Button current_btn;
    Button previous_button;
    /**
     * Index into listData chosen by the caller; defaults to 0.
     */
    int position = 0;
    JSONArray listData = null;
    ActionBar actionBar = null;
    ViewGroup webViewBannerCon;

    private static final String BANNER_POS_ID = "YOUR_BANNER_POS_ID";

    private BannerAd.BannerInteractionListener mBannerInteractionListener = new BannerAd.BannerInteractionListener() {
        @Override
        public void onAdClick() {
            // 广告被点击时回调

        }

        @Override
        public void onAdShow() {
            // 广告展示时回调
        }

        @Override
        public void onAdDismiss() {
            // 广告关闭时回调
        }

        @Override
        public void onRenderSuccess() {
            // Banner广告加载和渲染成功时回调
        }

        @Override
        public void onRenderFail(int errorCode, String errorMessage) {
            // 自渲染Banner广告加载或渲染失败时回调
            // 模板胃渲染广告渲染失败时回调
        }
    };
    /**
     * Banner from the first ad SDK; fetchAd destroys any previous instance before making a new
     * one.
     */
    BannerAd mBannerAd;

    /**
     * Fallback banner, created only when the first banner fails to load.
     */
    BannerAD HXBannerAD = null;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);
        initViews();

    }

    private void initViews(){
        // initIntent must run before initWebView, which loads the url it sets, and initLoading
        // must run before the WebView clients that update loadingProgressBar.
        initIntent();
        initActionBar();
        initLoading();
        initWebView();
        initADCon();

    }

    /**
     * 初始化广告容器
     */
    private void initADCon(){
        webViewBannerCon = findViewById(R.id.webViewBannerCon);
        fetchAd(webViewBannerCon);
    }

    /**
     * 初始化Intent
     */
    private void initIntent(){
        Intent intent = getIntent();
        // The "url" extra must be present, since parseURL calls split on it.
        url = intent.getStringExtra("url");
        url = parseURL(url);
        title = intent.getStringExtra("title");
        position = intent.getIntExtra("position",0);
        String listDataStr = intent.getStringExtra("listdata");
        if(listDataStr != null){
            try {
                listData = new JSONArray(listDataStr);
                // Needs a JSON array with an object at position that carries "title"; otherwise
                // the exception is printed and videoTitle stays empty.
                videoTitle = listData.getJSONObject(position).getString("title");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            videoTitle = title;
        }
    }

    /**
     * 解析http URL
     * @param oldURL 原URL
     * @return 正确URL
     */
    private String parseURL(String oldURL){
        String returnURL = "";
        int index = 0; //index == 0 地址头
        String[] array = oldURL.split("//");
        for(int i=0;i<array.length;i++){
            if(index==0){
                returnURL += "http://";
            }else if(index!=array.length-1){
                returnURL += array[i]+"//";
            }else{
                returnURL += array[i];
            }
            index++;
        }
        return returnURL;
    }

    private void initLoading(){
        loadingProgressBar = findViewById(R.id.wevViewLoading);
    }

    private void initWebView(){

        //默认的设置
        webViewCon = findViewById(R.id.webViewCon);
        // Created in code with the application context and attached to webViewCon so it fills the
        // container; onDestroy detaches and destroys it.
        webView = new WebView(getApplicationContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        webViewCon.addView(webView);
        WebSettings webSetting = webView.getSettings();
        webSetting.setBuiltInZoomControls(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setDisplayZoomControls(false); // 隐藏原生的缩放按钮
        webSetting.setUseWideViewPort(true); //将图片调整到适合webView的大小
        webSetting.setLoadWithOverviewMode(true); // 缩放至屏幕的大小



        webSetting.setSavePassword(true);
        webSetting.setSaveFormData(true);
        // JavaScript and DOM storage are on so that script-driven pages work, but scripts cannot
        // open windows by themselves.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(false);
        String  newUA = webSetting.getUserAgentString();

        webSetting.setDomStorageEnabled(true);
        // No window is created for a link that asks for a new one, so it opens in this WebView.
        webSetting.setSupportMultipleWindows(false);


        webView.canGoForward();
        webView.canGoBack();

        //设置WebChromeClient类
        WebChromeClient wvccClient = new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress runs from 0 to 100 and drives the bar, which the WebViewClient below
                // shows when a page starts and hides when it finishes.
                loadingProgressBar.setProgress(newProgress);
            }
        };
        webView.setWebChromeClient(wvccClient);

        //设置WebViewClient类
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingProgressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load every clicked link itself instead of
                // handing it to another app.
                return false;
            }
        });

        webView.loadUrl(url);
    }

    private void initActionBar(){
        actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle("新闻资讯");
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history; only when there is no earlier page does the
        // default handling close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();// 返回前一个页面
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView!=null) {
            // The content is blanked and the history cleared first, then the view is detached from
            // its parent before destroy(), since a WebView must be out of the view hierarchy when
            // destroyed; setting it to null marks it gone.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    //子线程载入url
    public void loadurlLocalMethod(final WebView webView, final String url) {
        new Thread(new Runnable() {
            public void run() {
                webView.loadUrl(url);
            }
        });
    }


    /**
     * 加载Banner广告
     * @param viewGroup
     */
    private void fetchAd(ViewGroup viewGroup){
        // 销毁 Banner 广告
        if (mBannerAd != null) {
            // Only one first-SDK banner is kept at a time: a previous instance is destroyed before
            // a new one is made.
            mBannerAd.destroy();
        }
        mBannerAd = new BannerAd(this);
        mBannerAd.loadAd(BANNER_POS_ID, new BannerAd.BannerLoadListener(){


            @Override
            public void onBannerAdLoadSuccess() {
                // Banner广告加载成功时回调
                // 展示Banner广告
                showAd(viewGroup);
            }

            // On a load failure the same container is handed to the fallback SDK instead.
            @Override
            public void onAdLoadFailed(int errorCode, String errorMessage) {
                // Banner广告加载失败的回调
                // 这里展示合乡联盟作为备选广告
                loadHXAD(viewGroup);
            }

        });
    }

    /**
     * 显示广告
     * @param viewGroup 展示广告的容器
     */
    private void showAd(ViewGroup viewGroup){
        // Called only after a successful load; attaches the loaded banner to viewGroup with the
        // interaction callbacks above.
        mBannerAd.showAd(viewGroup, mBannerInteractionListener);
    }

    /**
     * 合乡联盟一览广告
     * @param viewGroup
     */
    private void loadHXAD(ViewGroup viewGroup){
        BannerADListener bannerADListener = new BannerADListener() {
            @Override
            public void onSuccess(int rid) {
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADPresent() {
            }

            @Override
            public void onADClosed() {

            }

            @Override
            public void onFailed(int error, AdError adError) {
            }
        };
        // The fallback banner renders into the same container; its listener bodies are empty, so
        // no ad event changes this screen.
        HXBannerAD = new BannerAD(this, viewGroup, 0, bannerADListener);
        HXBannerAD.loadAD();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Each post-resume also asks the shared helper to open an interstitial ad.
        common.openInterstitialAD(this);
    }
}

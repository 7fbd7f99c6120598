/*
 * Sets up the app's main screen: a search bar, a login label, an add button, a floating circular
 * menu and a tabbed ViewPager whose pages come from the server. onCreate configures the helpers,
 * then initData posts one batch request; its callback caches score types, subtypes and keywords in
 * the "data" preferences, then initFragments fills mFragments and initTabLayout binds that list to
 * the pager and tabs. The "data" preferences file is the shared state: it holds the login name,
 * the last tab position and the cached arrays. In parallel, checkUpdate compares the installed
 * version code with the newest one on the server and calls doUpdate when a newer one exists.
 */
package tech.calnevia.sopu;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bravin.btoast.BToast;
import com.google.android.material.tabs.TabLayout;
import com.hitomi.cmlibrary.CircleMenu;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.qq.e.o.game.HXADFragmentGameList;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.OnUpdateFailureListener;
import com.xuexiang.xupdate.proxy.impl.DefaultUpdateChecker;
import com.xuexiang.xupdate.utils.UpdateUtils;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

import tech.calnevia.sopu.common.AppKeyGen;
import tech.calnevia.sopu.common.BitmapTools;
import tech.calnevia.sopu.common.CustomUpdateParser;
import tech.calnevia.sopu.common.CustomUpdatePrompter;
import tech.calnevia.sopu.common.JsonArrayRequestWithAuth;
import tech.calnevia.sopu.common.OKHttpUpdateHttpService;
import tech.calnevia.sopu.common.PackageTools;
import tech.calnevia.sopu.common.ScreenTools;
import tech.calnevia.sopu.common.StringRequestWithAuth;
import tech.calnevia.sopu.common.common;
import tech.calnevia.sopu.ui.SelectImageMainActivity;
import tech.calnevia.sopu.ui.login.LoginActivity;

public class MainActivity extends AppCompatActivity {

    /**
     * Hosts the pages; its adapter is attached only in initTabLayout, after the batch response has
     * arrived.
     */
    ViewPager mViewPager;
    /**
     * Page titles used only by MyAdapter, which serves both the page count and each title from
     * this array.
     */
    private String[] CONTENT = new String[] {
            "Recent","Artists","Albums","Songs","Playlists","test1","test2","test3","test4","test5","test6"
    };
    SearchView mSearchView;
    LinearLayout searchBar;
    /**
     * Volley queue created in onCreate; checkUpdate, initData and getAll all add their requests to
     * it, so it must exist before any of them run.
     */
    RequestQueue queue;
    TabLayout mTabLayout;
    Button addNewBtn;
    /**
     * Loading indicator, built with this activity at field initialisation and styled in onCreate;
     * initData and doUpdate's checker show it, and the response and error callbacks close it.
     */
    private ZLoadingDialog dialog = new ZLoadingDialog(this);
    private Dialog loadingDialog;
    Intent intent;
    CircleMenu circleMenu;
    /**
     * Passed as the third argument of Tencent.createInstance; it stays empty here.
     */
    String Authorities = "";
    Tencent mTencent;
    /**
     * Value of the "index" extra; when it is non-zero, initTabLayout jumps to page currIdx +
     * additionalCount instead of the saved tab.
     */
    int currIdx = 0;
    String TAG = "Tag";
    /**
     * Callback for the QQ share; onComplete hands the result to doComplete, and doComplete,
     * onError and onCancel all leave it unhandled.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            doComplete(response);
        }

        protected void doComplete(Object values) {

        }

        @Override
        public void onError(UiError e) {

        }

        @Override
        public void onCancel() {

        }

    }
    /**
     * Builds the share parameters for an image-and-text share (req_type 1) and passes them to
     * mTencent, so it needs the instance created in onCreate.
     */
    private void onClickShare(){
        Bundle params = new Bundle();
        params.putInt("req_type", 1);//分享的类型：图文分享
        params.putString("title", "要分享的标题");//分享的标题
        params.putString("summary", "要分享的摘要"); // 分享的摘要
        params.putString("targetUrl", "http://www.qq.com/"); //跳转的网址
        params.putString("imageUrl", "http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif");//图片地址
        params.putString("appName", "搜谱");//app的名称
        params.putString("cflag", "其他附加功能");
        mTencent.shareToQQ(this, params, new BaseUiListener());//分享到QQ
    }
    public MainActivity() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Passes results to the Tencent SDK first, so that share and login callbacks started
        // through mTencent reach their listeners.
        mTencent.onActivityResult(requestCode,resultCode,data);
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hide the action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        setContentView(R.layout.activity_main);
        // Created here rather than at field level because the application context is only usable
        // once the activity is attached.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",getApplicationContext(),Authorities);
        x.Ext.init(getApplication());
        System.out.println("Hello Sopu");
        // The queue must exist before checkUpdate and initData queue their requests further down.
        queue = Volley.newRequestQueue(MainActivity.this);
        dialog.setLoadingBuilder(Z_TYPE.DOUBLE_CIRCLE)
                .setLoadingColor(Color.WHITE)
                .setHintText("加载中...")
                .setHintTextSize(16)
                .setHintTextColor(Color.GRAY)
                .setDurationTime(0.5)
                .setDialogBackgroundColor(Color.parseColor("#CC111111"));
        // Sets global XUpdate settings, which the builder in doUpdate later relies on.
        initXUpdate();
        initBToast();
        initSearchBar();
        initAddNewBtn();
        initCircleFloatBtn();
//        初始化TABLAYOUT
        mTabLayout = findViewById(R.id.tabLayout);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        mViewPager = findViewById(R.id.viewpager);
//        进入页面时获取系统默认编码格式
        System.out.println("系统默认编码："+System.getProperty("file.encoding"));
//        获取系统默认字符编码 （获取的是与系统相关的默认字符编码方式）
        System.out.println("系统默认字符编码："+Charset.defaultCharset());
//        获取系统默认语言
        System.out.println("系统默认语言："+System.getProperty("user.language"));
        // On a swipe, onPageSelected sets the pager to the position it has just reached; the tabs
        // follow the pager through setupWithViewPager in initTabLayout.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Tab selection saves the position under "tabpos", so initTabLayout can restore it on the
        // next start, and reloads the data of score-list pages.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int currTabPos = tab.getPosition();
                // Written through the "data" file, the same file whose "tabpos" key initTabLayout
                // reads.
                SharedPreferences.Editor editor = getSharedPreferences("data", MODE_PRIVATE).edit();//存储本地
                editor.putInt("tabpos", currTabPos);
                editor.commit();
                editor.apply();
                SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
                int queryTabPos = sp.getInt("tabpos",0);
                System.out.println("tabSelected postion:"+tab.getPosition());
                // The game list and the news page are not MyFragment and are skipped; they sit at
                // positions 3 and 4, or the news page alone at 3 where the game page is left out.
                if(mFragments.get(tab.getPosition()).getFragment() instanceof MyFragment) {
                    ((MyFragment) mFragments.get(tab.getPosition()).getFragment()).initData();
                }
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting a tab scrolls its list to the top; only MyFragment pages support this.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int pos = tab.getPosition();
                if(mFragments.get(pos).getFragment() instanceof MyFragment)
                    ((MyFragment) mFragments.get(pos).getFragment()).ListScrollToTop();
            }
        });
        // Starts the batch request; pages and tabs are built later, in its response callback.
        initData();

//        获取当前应用版本号
        getVersion();
        checkUpdate();
        // Volley delivers responses on the main thread after onCreate returns, so currIdx is set
        // here before initTabLayout reads it, even though initData was queued first.
        initIntent();

    }

    /**
     * A missing "index" extra gives 0, which initTabLayout treats as "no jump".
     */
    private void initIntent() {
        intent = getIntent();
        currIdx =  intent.getIntExtra("index",0);
    }

    /**
     * Builds a bottom-right floating button with a circular sub-menu; one shared listener handles
     * every sub-button by comparing the clicked view with each button.
     */
    private void initCircleFloatBtn() {
        ImageView icon = new ImageView(this); // Create an icon
        icon.setImageResource(R.drawable.menu_white);
        FloatingActionButton actionButton = new FloatingActionButton.Builder(this)
                .setContentView(icon)
                .setBackgroundDrawable(R.drawable.action_btn_bg_selector)
                .setPosition(FloatingActionButton.POSITION_BOTTOM_RIGHT)
                .build();
        // One builder is reused; each build() call produces a separate button from the builder's
        // settings at that moment.
        SubActionButton.Builder itemBuilder = new SubActionButton.Builder(this);
        Drawable drawable = getDrawable(R.drawable.action_btn_bg_selector);
        // Raw pixels, not dp, so the sub-buttons' visual size varies with screen density.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(120, 120);
//设置子按钮
        ImageView settingIcon = new ImageView(this);
        settingIcon.setImageResource(R.mipmap.icon_setting);
        SubActionButton settingBtn = itemBuilder
                .setBackgroundDrawable(drawable)
                .setLayoutParams(params)
                .setContentView(settingIcon)
                .build();
        ImageView gameIcon = new ImageView(this);
        gameIcon.setImageResource(R.mipmap.icon_game);
        SubActionButton gameBtn = itemBuilder
                .setBackgroundDrawable(drawable)
                .setLayoutParams(params)
                .setContentView(gameIcon)
                .build();
        ImageView metronomeIcon = new ImageView(this);
        metronomeIcon.setImageResource(R.drawable.metronew);
        SubActionButton metronomeBtn = itemBuilder
                .setBackgroundDrawable(drawable)
                .setLayoutParams(params)
                .setContentView(metronomeIcon)
                .build();
        ImageView qqIcon = new ImageView(this);
        qqIcon.setImageResource(R.mipmap.icon_qq_48);
        SubActionButton QQBtn = itemBuilder
                .setBackgroundDrawable(drawable)
                .setLayoutParams(params)
                .setContentView(qqIcon)
                .build();
        ImageView searchIcon = new ImageView(this);
        Bitmap bmp = BitmapTools.drawable2Bitmap(getResources(),R.drawable.pu2);
        Bitmap circleBitmap = BitmapTools.getCircleBitmap(bmp);
        searchIcon.setImageResource(R.mipmap.icon_search);
        SubActionButton searchBtn = itemBuilder
                .setBackgroundDrawable(drawable)
                .setLayoutParams(params)
                .setContentView(searchIcon)
                .build();
        ImageView homeIcon = new ImageView(this);
        homeIcon.setImageResource(R.mipmap.icon_home);
        SubActionButton homeBtn = itemBuilder
                .setLayoutParams(params)
                .setContentView(homeIcon)
                .build();
        ImageView historyIcon = new ImageView(this);
        historyIcon.setImageResource(R.mipmap.icon_history_48);
        SubActionButton historyBtn = itemBuilder
                .setLayoutParams(params)
                .setContentView(historyIcon)
                .build();
        // The six added sub-buttons fan out around the main button on an arc from 165 to 285
        // degrees, at a radius of 310.
        FloatingActionMenu actionMenu = new FloatingActionMenu.Builder(this)
                .addSubActionView(homeBtn)
                .addSubActionView(searchBtn)
                .addSubActionView(historyBtn)
                .addSubActionView(QQBtn)
                .addSubActionView(metronomeBtn)
                .addSubActionView(gameBtn)
                .setStartAngle(165)
                .setEndAngle(285)
                .setRadius(310)
                .enableAnimations()
                .attachTo(actionButton)
                .build();
        // Every branch closes the menu with animation before navigating, so the menu is not left
        // open over the next screen.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v == homeBtn){
                    actionMenu.close(true);
                    // Page 0 is the "推荐" page, the first entry initFragments adds.
                    mViewPager.setCurrentItem(0);
                }else if(v == historyBtn){
                    actionMenu.close(true);
                    Intent intent = new Intent(MainActivity.this,ScoreHistoryActivity.class);
                    startActivity(intent);
                    // The same slide animation pair is used for every screen opened from this
                    // activity, except SelectImageMainActivity.
                    overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
                }else if(v == searchBtn){
                    actionMenu.close(true);
                    Intent intent = new Intent(MainActivity.this,SearchActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
                }else if(v==settingBtn){
                    actionMenu.close(true);
                    Intent intent = new Intent(MainActivity.this,WebViewActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
                }else if(v==QQBtn){
                    actionMenu.close(true);
                    common.showJoinQQGroup(MainActivity.this);
                }else if(v==metronomeBtn){
                    actionMenu.close(true);
                    Intent intent = new Intent(MainActivity.this,MetronomeActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
                }else if(v==gameBtn){
                    Log.e("gameBtn","gameBtn");
                    actionMenu.close(true);
                    // Position 3 is the game list only where initFragments added it; on API level
                    // O_MR1 the game page is skipped, and position 3 is the news page.
                    mViewPager.setCurrentItem(3);
                }
            }
        };

        homeBtn.setOnClickListener(onClickListener);
        historyBtn.setOnClickListener(onClickListener);
        searchBtn.setOnClickListener(onClickListener);
        settingBtn.setOnClickListener(onClickListener);
        QQBtn.setOnClickListener(onClickListener);
        metronomeBtn.setOnClickListener(onClickListener);
        gameBtn.setOnClickListener(onClickListener);


    }

    private void initBToast() {
        // Applies BToast's default configuration to the whole application.
        BToast.Config.getInstance().apply(getApplication());     // load default configuration
    }

    /**
     * Reads the installed version code and name into locals through PackageTools.
     */
    private void getVersion() {
        int versionCode = PackageTools.getVersionCode(this);
        String versionName = PackageTools.getVersionName(this);
    }


    //    初始化搜索栏
    private void initSearchBar() {
        searchBar = findViewById(R.id.search_bar);
        // 56 dp converted to pixels, so the bar has the same physical height on every density; for
        // example, at a density of 3.0 that is about 168 px.
        int searchBarheight= ScreenTools.dip2px(this,56);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,searchBarheight);
        searchBar.setLayoutParams(layoutParams);
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(MainActivity.this,SearchActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
            }
        });
//        用户登录头像
        LinearLayout loginBtn = findViewById(R.id.loginBtn);
        TextView loginText = findViewById(R.id.loginText);
        // Shows "登录" when no username is saved, otherwise a welcome text; onResume runs right
        // after onCreate and rewrites this same label, so its text is what ends up on screen.
        try {
            SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
            String spUsername = sp.getString("username","");
            SharedPreferences.Editor editor = sp.edit();

            if (spUsername.equals("")) {
                System.out.println("username is empty");
                loginText.setText("登录");
            } else {
                System.out.println("username is " + spUsername);
                loginText.setText("欢迎您," + spUsername);
            }
        } catch (Exception e) {

        }

        // The saved username is checked at click time, so logging in or out elsewhere changes the
        // target (LoginActivity or MineActivity) without a restart.
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("loginBtnClicked");
                try {
                    SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
                    String spUsername = sp.getString("username", "");
                    SharedPreferences.Editor editor = sp.edit();
                    if (spUsername.equals("")) {
                        System.out.println("spUsername is empty");
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    } else {
                        System.out.println("username is " + spUsername);
                        Intent intent = new Intent(MainActivity.this, MineActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    }
                }catch(Exception e){

                }
            }
        });
    }
    //    初始化添加新的内容的按钮
    private void initAddNewBtn() {
        // Opens image selection with the default transition, unlike the other navigation in this
        // activity.
        addNewBtn = findViewById(R.id.addNewBtn);
        addNewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(MainActivity.this,SelectImageMainActivity.class);
                startActivity(intent);
            }
        });
    }
    /*
        初始化更新
     */
    private void initXUpdate(){
       // Global update settings: debug output, any network type, GET requests, manual mode,
       // versionCode and the package name sent as default parameters, no silent install, and
       // OKHttpUpdateHttpService for the HTTP calls; the failure listener only reads the error
       // code.
       XUpdate.get()
                .debug(true)
                .isWifiOnly(false)               //不限于wifi下检查版本更新
                .isGet(true)                     //使用get请求检查版本
                .isAutoMode(false)               //非自动模式
                .param("versionCode",UpdateUtils.getVersionCode(this))//设置默认公共请求参数
                .param("appKey",getPackageName())
                .setOnUpdateFailureListener(new OnUpdateFailureListener() { //设置版本更新出错的监听
                    @Override
                    public void onFailure(UpdateError error) {
                        int code = error.getCode();
                    }
                })
                .supportSilentInstall(false)             //不支持静默安装
                .setIUpdateHttpService(new OKHttpUpdateHttpService())           //设置全局自定义网络请求
                .init(this.getApplication());
    }

    /**
     * Fetches the newest update record (sorted by versionCode descending, limit 1) and calls
     * doUpdate only when the server's code is higher; for example, installed 12 and server 13
     * triggers it, while server 12 does nothing.
     */
    private void checkUpdate() {

        String path ="https://d.apicloud.com/mcm/api/update";
        String paramStr="{\"where\":{},\"skip\":0,\"order\":\"versionCode DESC\",\"limit\":1}";
        // The filter JSON is appended as is, and common.mapUrl turns the final URL into what is
        // actually sent.
        path += "?filter="+paramStr;

        StringRequestWithAuth request = new StringRequestWithAuth
                (Request.Method.GET, common.mapUrl(path), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObj = new JSONObject();
                        int currVersionCode = PackageTools.getVersionCode(MainActivity.this); // 当前版本
                        int lastVersionCode = 0;
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // An empty array makes getJSONObject(0) throw; the catch then leaves
                            // lastVersionCode at 0, so no update runs.
                            jsonObj = jsonArray.length() >= 0 ? jsonArray.getJSONObject(0) : jsonObj;
                            lastVersionCode = jsonObj.getInt("versionCode");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (currVersionCode < lastVersionCode) {
                            doUpdate();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // 500000 ms timeout, zero retries and a backoff multiplier of 1.0, so a slow server is
        // waited on once and never asked again.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        queue.add(request);
    }
    /**
     * Runs the update through XUpdate against the same endpoint: CustomUpdateParser reads the
     * response, CustomUpdatePrompter shows the prompt, the loading dialog covers the check, and
     * background updating is turned off.
     */
    private void doUpdate() {
        String path ="https://d.apicloud.com/mcm/api/update";
        String paramStr="{\"where\":{},\"skip\":0,\"order\":\"versionCode DESC\",\"limit\":1}";
        path += "?filter="+paramStr;
        XUpdate.newBuild(this)
            .updateUrl(common.mapUrl(path))
        .updateParser(new CustomUpdateParser())
        .updatePrompter(new CustomUpdatePrompter(this))
        .updateChecker(new DefaultUpdateChecker() {

            @Override
            public void onBeforeCheck() {
                super.onBeforeCheck();
                dialog.show();
            }

            @Override
            public void onAfterCheck() {
                super.onAfterCheck();
                dialog.cancel();

            }
        })
        .supportBackgroundUpdate(false)
        .update();
    }
    private void test(){

        String appKey = AppKeyGen.genAppKey();
        System.out.println("appId:"+AppKeyGen.appId);
        System.out.println("appKey:"+appKey);

    }
    /**
     * Posts a single batch whose "requests" array holds three GET sub-requests: score types, score
     * subtypes ordered by "order" and search keywords, each with a limit of 100. The response
     * array answers them in the same order.
     */
    private void initData() {
        Log.e("w","MainInitData");
        JSONObject  batchBody = new JSONObject();
        JSONArray requests = new JSONArray();
        try {
//              https://d.apicloud.com/mcm/api/score_type?filter={"where":{},"skip":0,"limit":100}
                JSONObject typeRequest = new JSONObject();
                typeRequest.put("method","GET");
                String typeRequestPath = "https://d.apicloud.com/mcm/api/score_type?filter={\"where\":{},\"skip\":0,\"limit\":100}";
                typeRequest.put("path", typeRequestPath);
                requests.put(typeRequest);
//              https://d.apicloud.com/mcm/api/score_subtype?filter={"where":{},"order":"order ASC","skip":0,"limit":100}
            JSONObject subtypeRequest = new JSONObject();
            subtypeRequest.put("method","GET");
            String subtypeRequestPath = "https://d.apicloud.com/mcm/api/score_subtype?filter={\"where\":{},\"order\":\"order ASC\",\"skip\":0,\"limit\":100}";
            subtypeRequest.put("path", subtypeRequestPath);
            requests.put(subtypeRequest);
//              https://d.apicloud.com/mcm/api/search_keyword?filter={"where":{},"skip":0,"limit":100}
            JSONObject keywordRequest = new JSONObject();
            keywordRequest.put("method","GET");
            String keywordRequestPath = "https://d.apicloud.com/mcm/api/search_keyword?filter={\"where\":{},\"skip\":0,\"limit\":100}";
            keywordRequest.put("path", keywordRequestPath);
            requests.put(keywordRequest);
            batchBody.put("requests",requests);
        } catch (JSONException e) {
            e.printStackTrace();
            dialog.cancel();
        }
        Log.e("body",batchBody.toString());
        JsonArrayRequestWithAuth jsonArrayRequest = new JsonArrayRequestWithAuth(Request.Method.POST, common.mapUrl("https://d.apicloud.com/mcm/api/batch"), batchBody,
                new Response.Listener<JSONArray> () {
                    @Override
                    public void onResponse(JSONArray response) {
                    Log.e("MainRES", response.toString());
                    Log.e("MainRES len", response.length()+"");
                    // The dialog is closed before parsing, so a parse failure does not leave it on
                    // screen.
                    dialog.dismiss();
                    try{
                        // Index 0, 1 and 2 match the order in which the sub-requests were put into
                        // the batch above.
                        JSONArray scoreTypeJsonArr = response.getJSONArray(0);
                        JSONArray scoresubTypeJsonArr = response.getJSONArray(1);
                        JSONArray keywordJsonArr = response.getJSONArray(2);
                        Log.e("scoreTypeJsonArr",scoreTypeJsonArr.toString());
                        Log.e("keywordJsonArr",keywordJsonArr.toString());
//                        将scoreTypeJsonArr保存到本地共享内存
                        SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();//存储本地
                        // The raw arrays are cached as strings under "scoretype", "scoresubtype"
                        // and "keyword" in the "data" file.
                        editor.putString("scoretype", scoreTypeJsonArr.toString());
                        editor.putString("scoresubtype", scoresubTypeJsonArr.toString());
                        editor.putString("keyword", keywordJsonArr.toString());
                        editor.commit();
                        editor.apply();
//                        初始化Fragments
                        initFragments(scoreTypeJsonArr);
                        //                        初始化Tablayout
                        initTabLayout();

                    }catch (JSONException e){
                        // On a parse error no pages or tabs are built, and the pager stays without
                        // an adapter.
                        System.out.println(e.toString());
                    }
                }
            }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the dialog closes and the screen stays without pages.
                dialog.cancel();
                System.out.println("返回值error:"+error.toString());

            }
        });
        // Shown before queueing; the success and error callbacks are the only places that close
        // it.
        dialog.show();
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        queue.add(jsonArrayRequest);
    }
    /**
     * Builds one count sub-request per score type and posts them as a batch; the response only
     * closes the dialog and is printed, and pages and tabs are then built from the passed-in
     * types.
     */
    private void getAll(JSONArray result) {
        JSONObject body = new JSONObject();
        JSONObject postData = new JSONObject();
        JSONArray requests = new JSONArray();
        JSONObject dataObj = new JSONObject();
        try {
            for (int i = 0; i < result.length(); i++) {
                String typeID = result.getJSONObject(i).getString("id");
                JSONObject eachCountRequest = new JSONObject();
                eachCountRequest.put("method","GET");
                // For a type id "t1" the path becomes
                // /mcm/api/score/count?filter={"where":{"type":"t1"}}; unlike in initData, these
                // paths are relative.
                String countRequestPath = "/mcm/api/score/count?filter={\"where\":{\"type\":\"" + typeID + "\"}}";
                eachCountRequest.put("path", countRequestPath);
                requests.put(eachCountRequest);
            }
            body.put("requests", requests);
            postData.put("body", body);
            dataObj.put("data", postData);
        } catch (JSONException e) {
            e.printStackTrace();
            dialog.cancel();
        }
                JsonArrayRequestWithAuth jsonArrayRequest = new JsonArrayRequestWithAuth(Request.Method.POST, common.mapUrl("https://d.apicloud.com/mcm/api/batch"), body,
                new Response.Listener<JSONArray> () {
            @Override
            public void onResponse(JSONArray response) {
                dialog.cancel();
                try{
                    System.out.println("abcd"+response.toString());
                    JSONObject obj = new JSONObject();
                }catch (Exception e){
                    e.printStackTrace();
                    dialog.cancel();
                }
                initFragments(result);
//                初始化Tablayout
                initTabLayout();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the error text is shown as a toast, and no pages are built.
                Toast.makeText(getApplicationContext(),error.toString(), Toast.LENGTH_LONG).show();

                dialog.cancel();
            }
        });
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        queue.add(jsonArrayRequest);
    }
    /**
     * Replaced as a whole by initFragments; its order fixes both the page positions and the tab
     * titles.
     */
    private LinkedList<FragmentInfo> mFragments = new LinkedList<FragmentInfo>();
    /**
     * Offset from the "index" extra to a page position. With all five fixed pages present, index 1
     * maps to page 5, the first score type page; without the game page the offset is 3.
     */
    private int additionalCount = 4;
    /**
     * Lays out the fixed pages 推荐 (0), 热门 (1) and 最新 (2), then the optional game list, then 新闻,
     * then one MyFragment per score type. For example, with 5 types this gives 10 pages, or 9 on
     * API level O_MR1.
     */
    private void initFragments(JSONArray result) {
        int len = result.length();
        mFragments = new LinkedList<FragmentInfo>();
//        推荐
        Bundle recbundle = new Bundle();
        recbundle.putString("typeName", "推荐");
        recbundle.putString("typeID", "0");
        recbundle.putString("iconURL", "");
        mFragments.add(new FragmentInfo("推荐", MyFragment.newInstance(recbundle)));
//        热门
        Bundle hotbundle = new Bundle();
        hotbundle.putString("typeName", "热门");
        hotbundle.putString("typeID", "1");
        hotbundle.putString("iconURL", "");
        mFragments.add(new FragmentInfo("热门", MyFragment.newInstance(hotbundle)));
//        最新
        Bundle latestBundle = new Bundle();
        latestBundle.putString("typeName", "最新");
        latestBundle.putString("typeID", "2");
        latestBundle.putString("iconURL", "");
        mFragments.add(new FragmentInfo("最新", MyFragment.newInstance(latestBundle)));
//        游戏
        Bundle gameBundle = new Bundle();
        gameBundle.putString("typeName", "玩一玩");
        gameBundle.putString("typeID", "3");
        gameBundle.putString("iconURL", "");
        // The game list is added on every API level except O_MR1; when it is skipped,
        // additionalCount drops to 3, so index 1 still lands on the first score type page.
        if(Build.VERSION.SDK_INT!=Build.VERSION_CODES.O_MR1) {
            mFragments.add(new FragmentInfo("玩一玩", HXADFragmentGameList.newInstance()));
        } else {
            additionalCount = 3;
        }
//        新闻
        Bundle newsBundle = new Bundle();
        newsBundle.putString("typeName", "新闻");
        newsBundle.putString("typeID", "4");
        newsBundle.putString("iconURL", "");
        mFragments.add(new FragmentInfo("新闻", new WebViewFragment()));
        // Fields are read in order: name, id, then pic.url. If one is missing, the fields read
        // before it keep their values and the rest stay "", and the page is still added; for
        // example, a type without "pic" gets an empty iconURL.
        for(int i=0;i<len;i++){
            String typeName="",typeURL ="",typeID="";

            try {
                // Names arrive percent-encoded and are decoded as UTF-8 before they become tab
                // titles.
                typeName = URLDecoder.decode(result.getJSONObject(i).getString("name"), "utf-8");
                result.getJSONObject(i).getString("name");
                typeID = result.getJSONObject(i).getString("id");
                typeURL = result.getJSONObject(i).getJSONObject("pic").getString("url");
            }catch (JSONException | UnsupportedEncodingException e){
                System.out.println(e.toString());
            }

            Bundle eachTypeBundle = new Bundle();
            eachTypeBundle.putString("typeName", typeName);
            eachTypeBundle.putString("typeID", typeID);
            eachTypeBundle.putString("iconURL", typeURL);
            mFragments.add(new FragmentInfo(typeName, MyFragment.newInstance(eachTypeBundle)));
        }

    }
    /**
     * Position restored from "tabpos", which the tab listener writes on every selection.
     */
    private int lastVisitTabPos = 0;
    /**
     * Binds mFragments to the pager and tabs, restores the saved tab, then applies the "index"
     * jump when one was given.
     */
    private void initTabLayout(){
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), this, mFragments);
        // The limit equals the page count, so every page stays alive while swiping and keeps its
        // loaded list.
        mViewPager.setOffscreenPageLimit(adapter.getCount());
        SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
        lastVisitTabPos = sp.getInt("tabpos", 0);
        mViewPager.setCurrentItem(lastVisitTabPos);
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabsFromPagerAdapter(adapter);
        // Set again after the adapter is attached, since the pager can only move to a page its
        // adapter has.
        mViewPager.setCurrentItem(lastVisitTabPos);
        if(currIdx!=0) {
            // With currIdx 2 and additionalCount 4 this opens page 6, the second score type page;
            // on O_MR1 it opens page 5.
            mViewPager.setCurrentItem(currIdx+additionalCount);
        }
    }
    /**
     * Walks the tab strip (child 0 of the TabLayout) and each tab's child views, and loads the
     * asset typeface for every TextView found; both casts assume each of those children is a
     * ViewGroup.
     */
    private void changeTabsFont() {
        ViewGroup vg = (ViewGroup) mTabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    Typeface em = Typeface.createFromAsset(getAssets(), "fonts/MFYueYuan_Noncommercial-Regular.otf");
                }
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监听是否摁下返回键，如果按下退出
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called when the activity call onPause method.
     */
    @Override
    public void onPause() {
        super.onPause();

        //友盟统计
        MobclickAgent.onPause(this);
    }

    /**
     * Called when the activity will start interacting with the user.
     */
    @Override
    public void onResume() {
        super.onResume();

        //友盟统计
        MobclickAgent.onResume(this);

        //打开插屏广告
        common.openInterstitialAD(this);
//        初始化登录按钮
        TextView loginText = findViewById(R.id.loginText);
        try {
            SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
            String spUsername = sp.getString("username","");
            String spNickname = sp.getString("nickname","");
            // A nickname stored as the text "null" is treated as absent, so the username is shown
            // instead.
            if(!spNickname.isEmpty() && !spNickname.equals(null) && !spNickname.equals("null"))
                spUsername = spNickname;

            SharedPreferences.Editor editor = sp.edit();
            // Unlike initSearchBar, the name is shown without the welcome prefix; this text
            // replaces the one set in onCreate.
            if (spUsername.equals("") || spUsername.isEmpty()) {
                loginText.setText("登录");
            } else {
                loginText.setText(spUsername);
            }
        } catch (Exception e) {

        }
    }

    private void initCircleBtn() {
    }
    /**
     * Pages are plain TextViews labelled from CONTENT; instantiateItem adds the view to the
     * container and returns it as the page key, isViewFromObject compares by identity, and
     * destroyItem removes the view.
     */
    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return CONTENT.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return CONTENT[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            TextView textView = new TextView(MainActivity.this);

            textView.setText(CONTENT[position]);
            textView.setTextSize(25);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.GREEN);

            container.addView(textView);
            return textView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}

/*
 * Hosts the app's main screen: a pager of four tab fragments driven by a bottom navigation bar,
 * under a custom action bar whose title, search bar and add button change per tab. onCreate
 * prepares a loading dialog and a Volley queue. initViews then sets up the action bar, pager,
 * update library and bottom bar in that order and starts an update check. The check fetches the
 * newest version record with Volley and hands off to XUpdate only when the server's versionCode
 * exceeds the installed one. The bottom bar and pager keep each other in step through shared
 * indices 0 to 3 (home, score, discovery, mine), and the public changeView and changeDiscoveryView
 * let other classes adjust the bar and the discovery page.
 */
package tech.calnevia.sopu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bravin.btoast.BToast;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.qq.e.o.game.HXADGameH5;
import com.qq.e.o.game.interfaces.HXInterfaceGameInit;
import com.quads.show.QuadsSDKManager;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.OnUpdateFailureListener;
import com.xuexiang.xupdate.proxy.impl.DefaultUpdateChecker;
import com.xuexiang.xupdate.utils.UpdateUtils;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

import tech.calnevia.sopu.common.BitmapTools;
import tech.calnevia.sopu.common.CustomUpdateParser;
import tech.calnevia.sopu.common.CustomUpdatePrompter;
import tech.calnevia.sopu.common.OKHttpUpdateHttpService;
import tech.calnevia.sopu.common.PackageTools;
import tech.calnevia.sopu.common.StringRequestWithAuth;
import tech.calnevia.sopu.ui.SelectImageMainActivity;
import tech.calnevia.sopu.ui.adapter.BottomAdapter;
import tech.calnevia.sopu.ui.discovery.DiscoveryFragment;
import tech.calnevia.sopu.ui.home.HomeFragment;
import tech.calnevia.sopu.ui.mine.MineFragment;
import tech.calnevia.sopu.ui.score.ScorecataFragment;
import tech.calnevia.sopu.view.NoScrollViewPager;
import tech.calnevia.sopu.common.common;

public class DefaultActivity extends AppCompatActivity {

    private ActionBar actionBar;
    /**
     * Inflated custom action bar view, kept so later title changes can find its ActionBarTitle
     * TextView.
     */
    private LinearLayout defaultActionBar;
    private CardView searchBar;
    private Button addBtn;
    /**
     * Shown and cancelled by doUpdate's checker around the XUpdate request.
     */
    private ZLoadingDialog dialog = null;
    String Authorities = "";
    Tencent mTencent;
    /**
     * Pages are indexed 0 to 3 in adapter order, and the bottom bar uses the same indices.
     */
    NoScrollViewPager navViewPaper;
    BottomNavigationView bottomNavView;
    /**
     * Page fragments in adapter order; after a recreation initViewPaper replaces them with the
     * instances the fragment manager restored.
     */
    HomeFragment homeFragment;
    MineFragment mineFragment;
    ScorecataFragment scorecataFragment;
    DiscoveryFragment discoveryFragment;
    Fragment nav_host_fragment;
    /**
     * Refreshed from discoveryFragment on each back press while the discovery page is showing.
     */
    WebViewFragment webViewFragment;
    // 圆形悬浮按钮
    FloatingActionButton floatingActionButton;
    FloatingActionMenu actionMenu;
    /**
     * Created in onCreate before initViews, because checkUpdate adds its request here.
     */
    RequestQueue queue;

    String TAG = "DefaultActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        // Built before initViews so doUpdate's checker always has a dialog to show.
        dialog = new ZLoadingDialog(this);
        dialog.setLoadingBuilder(Z_TYPE.DOUBLE_CIRCLE)//设置类型
                .setLoadingColor(Color.BLACK)//颜色
                .setHintText("Loading...");
        queue = Volley.newRequestQueue(this);

        // The SDK, xUtils and toast setup run before any view is built.
        initTencent();
        initBToast();
        initViews();


    }

    private void initTencent() {
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this, Authorities);

        // Gives xUtils the Application context so the x helpers can be used afterward.
        x.Ext.init(getApplication());
    }

    private void initBToast(){
        BToast.Config.getInstance().apply(getApplication());
    }

    private void initViews() {
        initActionBar();
        initViewPaper();
        // initXUpdate must run before checkUpdate, because a newer remote version leads to
        // doUpdate, which builds on the global XUpdate setup.
        initXUpdate();
        checkUpdate();
        // Android 8.1 上不加载游戏数据
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
        } else {
            // Any exception from the game SDK init is swallowed, so initBottomView below still
            // runs.
            try{
                getGameData();
            }catch (Exception e){
            }
        }
        // The page listener set in initViewPaper reads bottomNavView, which is only assigned from
        // here on.
        initBottomView();


    }



    private void initActionBar() {
        actionBar = getSupportActionBar();
        defaultActionBar = (LinearLayout) LayoutInflater.
                from(this).inflate(R.layout.actionbar_default_layout, null);
        searchBar = defaultActionBar.findViewById(R.id.actionBarSearchView);
        addBtn = defaultActionBar.findViewById(R.id.addNewBtn);

        // SearchBar 跳转到searchActivity;
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentToSearch = new Intent(DefaultActivity.this, SearchActivity.class);
                startActivity(intentToSearch);
            }
        });
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentToSearch = new Intent(DefaultActivity.this, SelectImageMainActivity.class);
                startActivity(intentToSearch);
            }
        });
        // MATCH_PARENT in both directions makes the custom view fill the action bar.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        // Without a support ActionBar the view and its click listeners are still built, but
        // nothing is shown and no title is set.
        if (actionBar != null) {
            actionBar.setCustomView(defaultActionBar, params);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            TextView actionBarTitle = defaultActionBar.findViewById(R.id.ActionBarTitle);
            // The initial title matches page 0, the home page.
            actionBarTitle.setText("首页");
        }
    }


    /**
     * Sets the ActionBar's own title rather than the custom view's TextView, so it is only visible
     * while the bar is in title mode, which changeView sets for tabs other than 1.
     */
    private void setActionBarTitle(String title) {
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    private void initViewPaper() {
        navViewPaper = findViewById(R.id.navViewPaper);
        // Fresh instances are the default for a first launch.
        homeFragment = new HomeFragment();
        scorecataFragment = new ScorecataFragment();
        discoveryFragment = new DiscoveryFragment();
        mineFragment = new MineFragment();
        // After a recreation the pager shows the pages it restored, so the fields must name those.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof HomeFragment) homeFragment = (HomeFragment) restored;
            if (restored instanceof ScorecataFragment) scorecataFragment = (ScorecataFragment) restored;
            if (restored instanceof DiscoveryFragment) discoveryFragment = (DiscoveryFragment) restored;
            if (restored instanceof MineFragment) mineFragment = (MineFragment) restored;
        }
        // Adapter order defines the page indices: 0 home, 1 score, 2 discovery, 3 mine. The bottom
        // menu and every index check in this class rely on it.
        BottomAdapter bottomAdapter = new BottomAdapter(getSupportFragmentManager());
        bottomAdapter.addFragment(homeFragment);
        bottomAdapter.addFragment(scorecataFragment);
        bottomAdapter.addFragment(discoveryFragment);
        bottomAdapter.addFragment(mineFragment);
        // A limit equal to the page count (4) keeps every page retained while it is off screen
        // instead of destroyed.
        navViewPaper.setOffscreenPageLimit(bottomAdapter.getCount());
        navViewPaper.setAdapter(bottomAdapter);
        navViewPaper.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Mirrors the page into the bottom bar by position, so the menu item order must
                // match the adapter order.
                bottomNavView.getMenu().getItem(position).setChecked(true);
                if (position == 3) {
                    // 当选择到我的页面时展示广告
                    mineFragment.showAD();
                }
                Log.e("TAG", "onPageSelected: " + position);
                // 回收
                System.gc();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    private void initBottomView() {
        bottomNavView = findViewById(R.id.nav_view);
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home, R.id.navigation_score, R.id.navigation_discovery, R.id.navigation_mine)
                .build();
        // Maps each menu id to a title and a page index. setCurrentItem then goes through
        // onPageSelected, which handles the mine-page ad.
        bottomNavView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Log.e(TAG, "onNavigationItemSelected: onNavigationItemSelected");
                TextView actionBarTitle = defaultActionBar.findViewById(R.id.ActionBarTitle);
                int destId = item.getItemId();
                switch (destId) {
                    case R.id.navigation_discovery:
                        Log.e(TAG, "onNavigationItemSelected: R.id.navigation_discovery");
                        actionBarTitle.setText("发现");
                        navViewPaper.setCurrentItem(2);
                        break;
                    case R.id.navigation_home:
                        Log.e(TAG, "onNavigationItemSelected: R.id.navigation_home ");
                        actionBarTitle.setText("首页");
                        navViewPaper.setCurrentItem(0);
                        break;
                    case R.id.navigation_mine:
                        actionBarTitle.setText("我的");
                        Log.e(TAG, "onNavigationItemSelected: R.id.navigation_mine");
                        navViewPaper.setCurrentItem(3);
                        break;
                    case R.id.navigation_score:
                        Log.e(TAG, "onNavigationItemSelected: R.id.navigation_score");
                        actionBarTitle.setText("曲谱");
                        navViewPaper.setCurrentItem(1);
                        // Choosing page 1 from the bar asks the score fragment for its ad;
                        // onPageSelected does not do this for page 1.
                        scorecataFragment.getAD();
                        break;
                }

                // Returning true lets the bar show the tapped item as selected.
                return true;
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the key-down back press is handled here; other keys and key-up events fall through
        // to the default.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // On page 2 the press is always consumed by the discovery WebView, so back never
            // closes the activity from that page.
            if (navViewPaper.getCurrentItem() == 2) {
                //在发现页点击系统返回键时,WebView返回上一页面
                webViewFragment = discoveryFragment.webViewFragment;
                // The fragment's webViewFragment is read fresh on each press.
                webViewFragment.goBack();
                return true;
            }
            // On any other page, back closes the activity directly.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }




    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the MobclickAgent.onResume call below.
        MobclickAgent.onPause(this);
        //友盟统计
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Looked up in the whole view hierarchy on every resume, so the label is refreshed after
        // returning from another screen.
        TextView loginText = findViewById(R.id.loginText);
        // Any failure here, such as loginText not being found, leaves the label unchanged.
        try {
            SharedPreferences preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
            // Both keys default to empty when missing.
            String userName = preferences.getString("username", "");
            String nickname = preferences.getString("nickname", "");
            // A nickname overrides the username unless it is empty or the text null. For example,
            // username abc with nickname null still shows abc.
            if(!nickname.isEmpty() && !nickname.equals(null) && !nickname.equals("null")){
                userName = nickname;
            }
            SharedPreferences.Editor editor = preferences.edit();
            if (!userName.equals("") && !userName.isEmpty()) {
                loginText.setText(userName);
            } else {
                // With no stored name, the label asks the user to log in.
                loginText.setText("登录");
            }
        } catch (Exception e) {
        }
    }


    /**
     * 初始化XUpdate
     */
    private void initXUpdate() {
        // Global XUpdate setup; versionCode and appKey become default parameters of its update
        // requests.
        XUpdate.get()
                .debug(true)
                .isWifiOnly(false)                                      //不限制只在wifi下检查版本更新
                .isGet(true)                                            //使用get请求检查版本
                .isAutoMode(false)                                      //非自动模式
                .param("versionCode", UpdateUtils.getVersionCode(this))        //设置默认公共请求参数
                .param("appKey", getPackageName())
                .setOnUpdateFailureListener(new OnUpdateFailureListener() { //设置版本更新出错的监听
                    @Override
                    public void onFailure(UpdateError error) {
                        error.getCode();
                    }
                })
                .supportSilentInstall(false)                             //不支持静默安装
                .setIUpdateHttpService(new OKHttpUpdateHttpService())           //版本更新网络请求服务
                .init(getApplication());                                      //初始化
    }

    /**
     * 查询服务器上最新的版本号，比当前版本新时进行更新
     */
    private void checkUpdate() {
        // The filter asks for one record ordered by versionCode descending, which is the newest
        // release.
        String url = common.mapUrl("https://d.apicloud.com/mcm/api/update"
        + "?filter={\"where\":{},\"skip\":0,\"order\":\"versionCode DESC\",\"limit\":1}");
        StringRequestWithAuth request = new StringRequestWithAuth(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray tempList;
                        JSONObject tempObj = new JSONObject();
                        // Stays 0 if the response can't be parsed or holds no record (for "[]",
                        // getJSONObject(0) throws), and 0 is never larger than the installed code,
                        // so no update starts.
                        int remoteVersionCode = 0;
                        int appVersionCode = PackageTools.getVersionCode(DefaultActivity.this);
                        try {
                            tempList = new JSONArray(response);
                            if (tempList.length() >= 0) {
                                tempObj = tempList.getJSONObject(0);
                            }
                            remoteVersionCode = tempObj.getInt("versionCode");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Strictly newer only: installed 12 with remote 13 starts doUpdate, while
                        // 13 with 13 does nothing.
                        if (appVersionCode < remoteVersionCode){
                            doUpdate();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );
        // A 500000 ms (500 s) timeout with 0 retries gives a slow server one long attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        queue.add(request);
    }


    /**
     * Repeats the same query through XUpdate, which fetches the record again, parses it with
     * CustomUpdateParser and prompts with CustomUpdatePrompter. The Volley check only decides
     * whether to start this.
     */
    private void doUpdate() {
        String url = common.mapUrl("https://d.apicloud.com/mcm/api/update"
                + "?filter={\"where\":{},\"skip\":0,\"order\":\"versionCode DESC\",\"limit\":1}");
        XUpdate.newBuild(this)
                .updateUrl(url)
                .updateParser(new CustomUpdateParser())
                .updatePrompter(new CustomUpdatePrompter(this))
                .updateChecker(new DefaultUpdateChecker(){
                    // The loading dialog covers XUpdate's check: it is shown before the check and
                    // cancelled after it.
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


    /**
     * Builds a circular floating menu: a main button in the bottom-right corner, hidden at first,
     * that fans out sub-buttons.
     */
    private void initCircleFloatBtn() {
        ImageView icon = new ImageView(this); // Create an icon
        icon.setImageResource(R.drawable.menu_white);

        // A 180x180 pixel button with a 50 pixel right margin and a 200 pixel bottom margin.
        FloatingActionButton.LayoutParams p = new FloatingActionButton.LayoutParams(180, 180);
        p.setMargins(0,0,50,200);
        floatingActionButton = new FloatingActionButton.Builder(this)
                .setContentView(icon)
                .setBackgroundDrawable(R.drawable.action_btn_bg_selector)
                .setPosition(FloatingActionButton.POSITION_BOTTOM_RIGHT)
                .setLayoutParams(p)
                .build();
        floatingActionButton.setVisibility(View.GONE);
        // One builder is reused for every sub-button, each sized 120x120 pixels.
        SubActionButton.Builder itemBuilder = new SubActionButton.Builder(this);
        Drawable drawable = getDrawable(R.drawable.action_btn_bg_selector);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(120, 120);
        ImageView itemSetting = new ImageView(this);
        itemSetting.setImageResource(R.mipmap.icon_setting);
        SubActionButton settingBtn = itemBuilder
                .setBackgroundDrawable(drawable)
                .setLayoutParams(layoutParams)
                .setContentView(itemSetting)
                .build();

        ImageView itemGame = new ImageView(this);
        itemGame.setImageResource(R.mipmap.icon_game);
        SubActionButton gameBtn = itemBuilder
                .setBackgroundDrawable(drawable)
                .setLayoutParams(layoutParams)
                .setContentView(itemGame)
                .build();

        ImageView itemMetro = new ImageView(this);
        itemMetro.setImageResource(R.drawable.metronew);
        SubActionButton metronomeBtn = itemBuilder
                .setBackgroundDrawable(drawable)
                .setLayoutParams(layoutParams)
                .setContentView(itemMetro)
                .build();

        ImageView itemChat = new ImageView(this);
        itemChat.setImageResource(R.mipmap.icon_qq_48);
        SubActionButton QQBtn = itemBuilder
                .setBackgroundDrawable(drawable)
                .setLayoutParams(layoutParams)
                .setContentView(itemChat)
                .build();
        ImageView itemSearch = new ImageView(this);
        BitmapTools.getCircleBitmap(BitmapTools.drawable2Bitmap(getResources(), R.drawable.pu2));
        itemSearch.setImageResource(R.mipmap.icon_search);
        SubActionButton searchBtn = itemBuilder
                .setBackgroundDrawable(drawable)
                .setLayoutParams(layoutParams)
                .setContentView(itemSearch)
                .build();
        ImageView itemHome = new ImageView(this);
        itemHome.setImageResource(R.mipmap.icon_home);
        SubActionButton homeBtn = itemBuilder
                .setLayoutParams(layoutParams)
                .setContentView(itemHome)
                .build();



        ImageView itemHistory = new ImageView(this);
        itemHistory.setImageResource(R.mipmap.icon_history_48);
        SubActionButton historyBtn = itemBuilder
                .setLayoutParams(layoutParams)
                .setContentView(itemHistory)
                .build();


        // Six sub-buttons are spread over a 120 degree arc, from 165 to 285 degrees, at a radius
        // of 310.
        actionMenu = new FloatingActionMenu.Builder(this)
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
                .attachTo(floatingActionButton)
                .build();

        // One listener tells the buttons apart by reference and opens the matching screen.
        // History, search, settings and metronome also play the slide animation; QQ does not.
        View.OnClickListener listener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (v == homeBtn){
                }
                else if (v == historyBtn){
                    Intent intentToSearch = new Intent(DefaultActivity.this, ScoreHistoryActivity.class);
                    startActivity(intentToSearch);
                    //overridePendingTransition是定义动画
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
                else if (v == searchBtn){
                    Intent intentToSearch = new Intent(DefaultActivity.this, SearchActivity.class);
                    startActivity(intentToSearch);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
                else if (v == settingBtn){
                    Intent intentToSearch = new Intent(DefaultActivity.this, WebViewActivity.class);
                    startActivity(intentToSearch);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
                else if (v == QQBtn){
                    Intent intentToSearch = new Intent(DefaultActivity.this, ChatActivity.class);
                    startActivity(intentToSearch);
                }
                else if (v == metronomeBtn){
                    Intent intentToSearch = new Intent(DefaultActivity.this, MetronomeActivity.class);
                    startActivity(intentToSearch);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
                else if (v == gameBtn){
                    Log.e("gameBtn", "gameBtn");
                }

            }


        };
        homeBtn.setOnClickListener(listener);
        historyBtn.setOnClickListener(listener);
        searchBtn.setOnClickListener(listener);
        settingBtn.setOnClickListener(listener);
        QQBtn.setOnClickListener(listener);
        metronomeBtn.setOnClickListener(listener);
        gameBtn.setOnClickListener(listener);

    }

    /**
     * Initializes the H5 game SDK. Its callbacks only log, and nothing is kept from the result.
     */
    private void getGameData(){
        Log.e("getGameData","getGameData");
        HXADGameH5.getInstance().init(this, 2, new HXInterfaceGameInit() {
            @Override
            public void initSuccess(String s) {
                Log.e("getGameData","initSuccess");
                Log.e("getGameData",s);
            }

            @Override
            public void initFail() {
                Log.e("getGameData","initFail");
            }
        });

    }


    /**
     * Switches the action bar per tab. Tab 1 restores the custom view with its search bar, sets
     * the title 曲谱 and requests the score ad. Tab 3 shows the plain title 我的, and any other value
     * shows the plain title 搜谱.
     */
    public void changeView(int tab){
        if(tab == 1){
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            // Centers the custom view, unlike initActionBar, whose params set no gravity.
            params.gravity = Gravity.CENTER;
            actionBar.setCustomView(defaultActionBar, params);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // setDisplayOptions replaces all display flags at once, so after it only the custom
            // view shows, whatever the two calls above set.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            TextView actionBarTitle = defaultActionBar.findViewById(R.id.ActionBarTitle);
            actionBarTitle.setText("曲谱");
            scorecataFragment.getAD();
        }else if(tab == 3){
            setActionBarTitle("我的");
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            // Title-only mode hides the custom view, so the search bar and add button disappear on
            // these tabs.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        }else{
            setActionBarTitle("搜谱");
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        }
    }

    /**
     * Forwards the tab to the discovery page, which after a recreation is the restored instance
     * thanks to the loop in initViewPaper.
     */
    public void changeDiscoveryView(int tab){
        discoveryFragment.changeView(tab);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the Quads ad SDK's shared instance together with this activity.
        QuadsSDKManager.getInstance().destroy();
    }
}

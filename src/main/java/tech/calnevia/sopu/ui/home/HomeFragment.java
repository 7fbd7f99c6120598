/*
 * Builds the home screen from one inflated layout: an ad container, a carousel, a 5-column
 * navigation grid and two 2-column video grids, "hot" and "teach". onCreateView stores the context
 * and runs the setup steps in a fixed order, because the carousel needs the ad container that
 * initAD creates. Each video grid's adapter holds the same list object the fragment fills.
 * getBilibiliData fills it from the Bilibili search API on a callback, appends six results per
 * response and then notifies the adapter. The two grids share the page counters, so loading one
 * grid moves the page the other grid asks for next. Tapping a video opens WebViewActivity with the
 * whole list serialized as JSON.
 */
package tech.calnevia.sopu.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.alibaba.fastjson.JSON;
import com.bravin.btoast.BToast;
import com.qq.e.o.ads.v2.ads.banner.BannerAD;
import com.qq.e.o.ads.v2.ads.banner.BannerADListener;
import com.qq.e.o.ads.v2.ads.nativ.NativeAD;
import com.qq.e.o.ads.v2.ads.nativ.NativeADListener;
import com.qq.e.o.ads.v2.error.AdError;
import com.qq.e.o.game.HXADActivityGameList;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;

import tech.calnevia.sopu.AskActivity;
import tech.calnevia.sopu.ChatActivity;
import tech.calnevia.sopu.DefaultActivity;
import tech.calnevia.sopu.MainActivity;
import tech.calnevia.sopu.MetronomeActivity;
import tech.calnevia.sopu.NewsActivity;
import tech.calnevia.sopu.R;
import tech.calnevia.sopu.SearchActivity;
import tech.calnevia.sopu.SuggestionActivity;
import tech.calnevia.sopu.VideoActivity;
import tech.calnevia.sopu.WebViewActivity;
import tech.calnevia.sopu.common.ScreenTools;
import tech.calnevia.sopu.common.common;

/**
 * Fragment for the home tab; nearly all state lives in fields that init() fills once per
 * onCreateView.
 */
public class HomeFragment extends Fragment {

    private HomeViewModel homeViewModel;
    private RecyclerView navGridView;
    HomeNavAdapter adapter;
    View root;
    RecyclerView hotVideoCon;
    RecyclerView teachVideoCon;
    HomeHotVideoAdapter homeHotVideoAdapter;
    HomeHotVideoAdapter homeTeachVideoAdapter;
    /**
     * Backing list for the teach grid; each entry is a map with keys title, info, pic, url, from
     * and searchTitle, and the adapter reads this same object, so changes show after
     * notifyDataSetChanged.
     */
    List<Map<String, Object>> teachVideoList = new ArrayList<>();
    /**
     * Backing list for the hot grid, with the same map keys and sharing rules as teachVideoList.
     */
    List<Map<String, Object>> hotVideoList = new ArrayList<>();
    private LinearLayout hotRefreshBtn;
    ImageView hotRefreshImg;
    TextView hotRefreshText;
    LinearLayout teachRefreshBtn;
    ImageView teachRefreshImg;
    TextView teachRefreshText;
    private FrameLayout hotVideoBtn;
    FrameLayout teachVideoBtn;
    private List tmpList = new ArrayList<>();
    int loadCount = 0;
    /**
     * Page number reported by the last successful response; the next request asks for this value
     * plus one.
     */
    int biliCurrPage = 0;
    /**
     * Page count reported by the last response; loading starts again from page 1 once biliCurrPage equals it.
     */
    int biliNumPages = 10;
    /**
     * Desktop browser user agent, sent as the User-Agent header on every search request.
     */
    String ua = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/83.0.4103.97 Safari/537.36";
    Context context;
    String TAG = "HomeFragment";
    BannerAD bannerAD = null;
    /**
     * Carousel page that hosts the native ad; initAD creates it, 120 dp tall, and initSwipeLayout
     * adds it as the last page.
     */
    ViewGroup bannerADCon;
    WebView webView;
    List<Map<String, Object>> navList = new ArrayList<>();
    BGABanner swipeLayout;
    /**
     * Style values for the native ad; showXHNativeAD picks one of these five at random on each
     * load.
     */
    int styles[] = {2, 3, 6, 7, 9};

    FrameLayout homeZYInterADCon;

    private NativeAD nativeAD;

    /**
     * Set true when a native ad loads or is presented, and false on failure or close; the carousel
     * reloads the ad on its ad page only while this is false.
     */
    boolean isADShown = false;

    FrameLayout homeZYBannerADCon;

    /**
     * Base search terms; genKeyword picks one uniformly at random for each video request.
     */
    String[] keywords = {
            "吉他",
            "钢琴",
            "提琴",
            "手风琴",
            "萨克斯",
            "古筝",
            "古琴",
            "胡琴",
            "笛子",
            "箫",
            "琵琶",
            "鼓",
            "口琴",
            "葫芦丝",
            "陶笛",
            "",
            "管乐",
            "交响乐",
            "戏曲",
    };

    /**
     * Optional suffix terms; genKeyword adds one to the base term just over half the time.
     */
    String[] subKey = {
            "美女",
            "小姐姐",
    };


    /**
     * Builds the view hierarchy once and runs all setup before returning the root view.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        homeViewModel =
                ViewModelProviders.of(this).get(HomeViewModel.class);
        root = inflater.inflate(R.layout.fragment_home, container, false);
        // The context must be stored before init(), because initAD, the adapters and the intents
        // all read this field.
        context = getContext();
        init();
        return root;
    }

    private void init() {
        initViews();
    }

    /**
     * initAD must run before initSwipeLayout: it creates bannerADCon, which the carousel adds as a
     * page, so the reverse order would add a null view.
     */
    private void initViews() {
        initAD();
        initSwipeLayout();
        initNavGrid();
        initHotVideoGrid();
        initTeachVideoGrid();
    }

    private void initWebView() {
        webView = root.findViewById(R.id.homeWebView);
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);// 设置显示缩放按钮
        settings.setSupportZoom(true);// 支持缩放
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        // 自适应屏幕
        settings.setLoadWithOverviewMode(true);
        settings.setSavePassword(true);// 保存密码
        settings.setSaveFormData(true);// 保存表单数据
        settings.setJavaScriptEnabled(true);// 是否运行Js
        settings.setJavaScriptCanOpenWindowsAutomatically(false);//设置js是否可以自动打开窗口
        settings.getUserAgentString();//获取user-agent
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(true);
        webView.canGoForward();
        webView.canGoBack();
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        };
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        webView.loadUrl("https://www.toutiao.com/ch/news_entertainment/");

    }

    /**
     * Wires the teach grid: three refresh views share one listener, the header button opens the
     * video screen in teach mode, and the first load starts at the end.
     */
    private void initTeachVideoGrid() {
        teachRefreshBtn = root.findViewById(R.id.teachRefreshBtn);
        teachRefreshImg = root.findViewById(R.id.teachRefreshImg);
        teachRefreshText = root.findViewById(R.id.teachRefreshText);
        View.OnClickListener refreshVideoListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is cleared and the grid emptied at once; a response fills it again.
                teachVideoList.clear();
                homeTeachVideoAdapter.notifyDataSetChanged();
                getTeachVideoData();
            }
        };
        teachRefreshBtn.setOnClickListener(refreshVideoListener);
        teachRefreshImg.setOnClickListener(refreshVideoListener);
        teachRefreshText.setOnClickListener(refreshVideoListener);

        teachVideoBtn = root.findViewById(R.id.teachVideoBtn);
        teachVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, VideoActivity.class);
                intent.putExtra("type","teach");
                startActivity(intent);
            }
        });
        teachVideoCon = root.findViewById(R.id.teachVideoCon);
        StaggeredGridLayoutManager staggeredGridLayoutManagerTeach = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        GridLayoutManager gridLayoutManagerTeach = new GridLayoutManager(getContext(), 2);
        teachVideoCon.setLayoutManager(gridLayoutManagerTeach);
        // The adapter gets the teachVideoList object itself, so items appended in the response
        // callback appear once notifyDataSetChanged runs.
        homeTeachVideoAdapter = new HomeHotVideoAdapter(context, teachVideoList, gridLayoutManagerTeach);
        teachVideoCon.setAdapter(homeTeachVideoAdapter);
        homeTeachVideoAdapter.setOnItemClickListener(new HomeHotVideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                Log.e("hotVideoClick", "" + position);
                Intent intent = new Intent(context, WebViewActivity.class);
                // The position indexes teachVideoList directly; the whole list also goes along as
                // a fastjson string together with the position, so the target screen gets every
                // item and not just the tapped one.
                intent.putExtra("url", (String) teachVideoList.get(position).get("url"));
                intent.putExtra("title", (String) teachVideoList.get(position).get("title"));
                intent.putExtra("position", position);
                intent.putExtra("listdata", JSON.toJSON(teachVideoList).toString());
                startActivity(intent);
            }
        });
        getTeachVideoData();
    }

    /**
     * Builds a teaching query; for example, if genKeyword returns "古筝", the request keyword
     * becomes "古筝 教学".
     */
    private void getTeachVideoData() {
        loadCount = 0;
        String keyword = genKeyword();
        keyword += " 教学";
        tmpList.clear();
        getBilibiliData(keyword, teachVideoList, homeTeachVideoAdapter);
    }

    /**
     * Wires the hot grid the same way as the teach grid, but the header button sends no type extra
     * and the query has no suffix.
     */
    private void initHotVideoGrid() {
        hotRefreshBtn = root.findViewById(R.id.hotRefreshBtn);
        hotRefreshImg = root.findViewById(R.id.hotRefreshImg);
        hotRefreshText = root.findViewById(R.id.hotRefreshText);
        View.OnClickListener refreshVideoListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is cleared and the grid emptied at once; a response fills it again.
                hotVideoList.clear();
                homeHotVideoAdapter.notifyDataSetChanged();
                getHotVideoData();
            }
        };
        hotRefreshBtn.setOnClickListener(refreshVideoListener);
        hotRefreshImg.setOnClickListener(refreshVideoListener);
        hotRefreshText.setOnClickListener(refreshVideoListener);

        hotVideoBtn = root.findViewById(R.id.hotVideoBtn);
        hotVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, VideoActivity.class);
                startActivity(intent);
            }
        });
        hotVideoCon = root.findViewById(R.id.hotVideoCon);
        StaggeredGridLayoutManager staggeredGridLayoutManagerHot = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        GridLayoutManager gridLayoutManagerHot = new GridLayoutManager(getContext(), 2);
        hotVideoCon.setLayoutManager(gridLayoutManagerHot);
        homeHotVideoAdapter = new HomeHotVideoAdapter(context, hotVideoList, gridLayoutManagerHot);
        hotVideoCon.setAdapter(homeHotVideoAdapter);
        homeHotVideoAdapter.setOnItemClickListener(new HomeHotVideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                Log.e("hotVideoClick", "" + position);
                Intent intent = new Intent(context, WebViewActivity.class);
                // Reads the tapped item from hotVideoList; the intent extras have the same layout
                // as in the teach grid.
                intent.putExtra("url", (String) hotVideoList.get(position).get("url"));
                intent.putExtra("title", (String) hotVideoList.get(position).get("title"));
                intent.putExtra("position", position);
                intent.putExtra("listdata", JSON.toJSON(hotVideoList).toString());
                startActivity(intent);
            }
        });
        getHotVideoData();
    }


    /**
     * Requests one page of results for a random keyword and appends them to the hot list.
     */
    private void getHotVideoData() {
        loadCount = 0;
        String keyword = genKeyword();
        tmpList.clear();
        getBilibiliData(keyword, hotVideoList, homeHotVideoAdapter);
    }

    /**
     * Sends an asynchronous GET with page biliCurrPage + 1 and page size 20, with the URL passed
     * through common.mapUrl. On a response with code 0 it saves the page counters, takes the video
     * result group, appends six entries to the given list, shuffles it and notifies the given
     * adapter.
     */
    private void getBilibiliData(String keyword, List list, RecyclerView.Adapter reAdapter) {
        // biliCurrPage and biliNumPages are shared by the hot and teach grids; once a response
        // reports its last page, the next load or refresh of either grid starts again from page 1.
        if (biliCurrPage == biliNumPages) {
            biliCurrPage = 0;
        }
        loadCount++;
        // Example: with biliCurrPage at 0 the request asks for page=1; if that response reports
        // page 1, the next call asks for page=2.
        final String url = common.mapUrl("https://api.bilibili.com/x/web-interface/search/all/v2?keyword=" + keyword + "&page=" + (biliCurrPage + 1) + "&pagesize=20");
        OkHttpUtils
                .get()
                .addHeader("User-Agent", ua)
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }

                    // A failed request changes nothing, so after a refresh the grid stays empty
                    // until another refresh succeeds.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }
                    @Override
                    public void onResponse(String response, int id) {
                        JSONObject jsonObject;
                        JSONObject jsonObjectData;
                        JSONObject jsonObjectResult;
                        JSONArray jsonArray;
                        JSONArray jsonArrayData = new JSONArray();
                        try {
                            jsonObject = new JSONObject(response);
                            // A response with a nonzero code is ignored and leaves the list and
                            // the counters unchanged.
                            if (jsonObject.getInt("code") == 0) {
                                jsonObjectData = jsonObject.getJSONObject("data");
                                jsonArray = jsonObjectData.getJSONArray("result");
                                jsonObjectResult = jsonObject.getJSONObject("data");
                                // The page counters are saved before the results are read, so they
                                // move forward even if parsing fails later in this block.
                                biliCurrPage = jsonObjectResult.getInt("page");
                                biliNumPages = jsonObjectResult.getInt("numPages");
                                // Scans the result groups for the one whose result_type is
                                // "video"; if several match, the last one wins, and if none does,
                                // jsonArrayData stays an empty array.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject resultObject = jsonArray.getJSONObject(i);
                                    if (resultObject.getString("result_type").trim().equals("video")) {
                                        jsonArrayData = resultObject.getJSONArray("data");
                                    }
                                }
                                // Takes exactly six videos. If there are fewer, getJSONObject
                                // throws JSONException, which the catch below handles; entries
                                // added before that point stay in the list, but the shuffle and
                                // notify are skipped.
                                for (int i = 0; i < 6; i++) {
                                    JSONObject videoObject = jsonArrayData.getJSONObject(i);
                                    String title = videoObject.getString("title");
                                    String info = videoObject.getString("description");
                                    String img = videoObject.getString("pic");
                                    String theUrl = videoObject.getString("arcurl");
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("title", title);
                                    map.put("info", info);
                                    map.put("pic", "http:" + img);
                                    map.put("url", theUrl);
                                    map.put("from", "Bilibili");
                                    map.put("searchTitle", "");
                                    list.add(map);
                                }
                                // Shuffles the whole list, including entries from earlier
                                // responses, so cards already shown can move to new positions.
                                Collections.shuffle(list);
                                reAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void loadComplete(List list, RecyclerView.Adapter adapter) {
        loadCount--;
        Log.e("loadCount", "" + loadCount);

        Collections.shuffle(tmpList);
        for (int i = 0; i < tmpList.size(); i++) {
            HashMap item = (HashMap) tmpList.get(i);
            item.put("type", "video");
        }
        list.addAll(tmpList);
        adapter.notifyDataSetChanged();
    }


    /**
     * Creates the ad container only when the field is null, so later calls reuse it. It then loads
     * a native ad into it on every API level except 27 (O_MR1), and logs any exception instead of
     * letting setup fail.
     */
    private void initAD() {
        if (bannerADCon == null) {
            bannerADCon = new FrameLayout(context);
            // DensityUtil.dip2px converts 120 dp to pixels for the container height.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(120));
            // The colour int 0xffffff has a zero alpha byte, so the background is transparent.
            bannerADCon.setBackgroundColor(0xffffff);
            bannerADCon.setLayoutParams(layoutParams);
        }
        if(Build.VERSION.SDK_INT!=Build.VERSION_CODES.O_MR1) {
            try{
                showXHNativeAD(bannerADCon);
            }catch(Exception e){
                Log.e(TAG, "initAD: "+ e.getMessage());
            }

        }
    }

    private void loadZYInterAD() {
        Log.e(TAG, "loadZYInterAD: ");
        homeZYInterADCon = root.findViewById(R.id.homeZYInterADCon);
        common.openZYInterstitialAD(getActivity(), homeZYInterADCon);
    }

    private void loadZYBannerAD() {
        Log.e(TAG, "loadZYBannerAD: ");
        homeZYBannerADCon = root.findViewById(R.id.homeZYBannerADCon);
        common.loadZYBannerAD(getActivity(), homeZYBannerADCon);
    }

    private void loadHXAD(ViewGroup bannerContainer) {
        BannerADListener bannerADListener = new BannerADListener() {
            @Override
            public void onADPresent() {

            }

            @Override
            public void onADClicked() {

            }

            @Override
            public void onADClosed() {

            }

            @Override
            public void onSuccess(int index) {
                //广告成功
            }

            @Override
            public void onFailed(int index, AdError error) {
                //广告失败
            }
        };
        bannerAD = new BannerAD((Activity) context, bannerContainer, 0, bannerADListener);
        //调用载入广告
        bannerAD.loadAD();
    }


    /**
     * Sets up the 5-column navigation grid and maps each tapped position to a screen, then fills
     * the data.
     */
    private void initNavGrid() {
        navGridView = root.findViewById(R.id.navGridView);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 5);
        navGridView.setLayoutManager(gridLayoutManager);
        adapter = new HomeNavAdapter(context, navList, gridLayoutManager);
        adapter.setOnItemClickListener(new HomeNavAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                Log.e("clickPosition", "" + position);
                DefaultActivity parentActivity = (DefaultActivity) getActivity();
                // Cases follow the insertion order in initNavGridData, not the variable names
                // there; moving an entry in the data means moving its case too, or taps open the
                // wrong screen.
                switch (position) {
                    case 0: {
                        Intent intent = new Intent(context, MainActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 1: {
                        Intent intent = new Intent(context, VideoActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 2: {
                        // Position 2 is the third entry added (navData6) and opens the game list
                        // activity.
                        Intent intent = new Intent(context, HXADActivityGameList.class);
                        startActivity(intent);
                        break;
                    }
                    case 3: {
                        Intent intent = new Intent(context, VideoActivity.class);
                        intent.putExtra("type","teach");
                        startActivity(intent);
                        break;
                    }
                    case 4: {
                        Intent intent = new Intent(context, MetronomeActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 5: {
                        Intent intent = new Intent(context, SearchActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 6: {
                        Intent intent = new Intent(context, AskActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 7: {
                        Intent intent = new Intent(context, NewsActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 8: {
                        // Position 8 opens no screen and shows an error toast instead.
                        BToast.error(context).text("建设中，敬请期待").show();
                        break;
                    }
                    case 9: {
                        Intent intent = new Intent(context, ChatActivity.class);
                        startActivity(intent);
                        break;
                    }
                    // Any other position, which the ten entries added never produce, does nothing.
                    default: {
                        break;
                    }
                }
            }
        });
        navGridView.setAdapter(adapter);
        initNavGridData();
    }

    /**
     * Adds ten entries, each with a drawable resource id under "uri" and a label under "name";
     * list order decides both the grid position and the click case.
     */
    private void initNavGridData() {
        Map<String, Object> navData0 = new HashMap<>();
        navData0.put("uri", R.drawable.pu111);
        navData0.put("name", "曲谱");
        navList.add(navData0);
        Map<String, Object> navData1 = new HashMap<>();
        navData1.put("uri", R.drawable.videoplay);
        navData1.put("name", "视频");
        navList.add(navData1);
        Map<String, Object> navData6 = new HashMap<>();
        navData6.put("uri", R.drawable.game);
        navData6.put("name", "小游戏");
        navList.add(navData6);
        Map<String, Object> navData2 = new HashMap<>();
        navData2.put("uri", R.drawable.teach);
        navData2.put("name", "教学");
        navList.add(navData2);


        Map<String, Object> navData8 = new HashMap<>();
        navData8.put("uri", R.drawable.metro1);
        navData8.put("name", "节拍器");
        navList.add(navData8);
        Map<String, Object> navData4 = new HashMap<>();
        navData4.put("uri", R.drawable.ic_search);
        navData4.put("name", "搜谱");
        navList.add(navData4);
        Map<String, Object> navData5 = new HashMap<>();
        navData5.put("uri", R.drawable.ic_ask_nav);
        navData5.put("name", "求谱");
        navList.add(navData5);
        Map<String, Object> navData9 = new HashMap<>();
        navData9.put("uri", R.drawable.ic_news);
        navData9.put("name", "动态");
        navList.add(navData9);
        Map<String, Object> navData10 = new HashMap<>();
        navData10.put("uri", R.drawable.ic_discuss);
        navData10.put("name", "讨论");
        navList.add(navData10);
        Map<String, Object> navData11 = new HashMap<>();
        navData11.put("uri", R.drawable.ic_group);
        navData11.put("name", "群聊");
        navList.add(navData11);
    }


    /**
     * Builds the carousel from three pages: a group page that opens a dialog, a welcome page that
     * opens SuggestionActivity, and the ad container. It also reloads the ad when the ad page is
     * selected and no ad is showing.
     */
    private void initSwipeLayout() {
        swipeLayout = root.findViewById(R.id.swipeLayout);
        // 初始化轮播图的数据源
        List<View> views = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        titles.add("0");
        titles.add("1");
        titles.add("2");
        titles.add("广告");
        FrameLayout bannerAdmin = (FrameLayout) FrameLayout.inflate(context, R.layout.banner_admin_apaly_layout, null);
        views.add(bannerAdmin);
        FrameLayout bannerWelcome = (FrameLayout) FrameLayout.inflate(context, R.layout.banner_welcome_layout, null);
        views.add(bannerWelcome);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // View.equals is identity, so this branch matches only the inflated admin page
                // instance.
                if (v.equals(bannerAdmin)) {
                    try {
                        // Any exception from building or showing the dialog is caught and ignored,
                        // so a tap cannot crash the fragment.
                        ShowQQGroup();
                    } catch (Exception e) {

                    }
                } else if (v.equals(bannerWelcome)) {
                    Intent intent = new Intent(getContext(), SuggestionActivity.class);
                    startActivity(intent);
                }
            }
        };
        bannerAdmin.setOnClickListener(onClickListener);
        bannerWelcome.setOnClickListener(onClickListener);


        // The ad container is the last page; onPageSelected below finds it by reference comparison
        // with bannerADCon.
        views.add(bannerADCon);
        // 初始化轮播图的数据
        swipeLayout.setData(views);
        swipeLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the ad page reloads the native ad only if none is marked shown and the
                // API level is not 27; exceptions here are dropped.
                if (views.get(position) == bannerADCon) {
                    Log.e("isAdShown", String.valueOf(isADShown));
                    if (isADShown == false && Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
                        try{
                            showXHNativeAD(bannerADCon);
                        }catch (Exception e){

                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Shows a three-button dialog: the positive button calls common.openQQGroup with the group
     * number, the neutral one calls common.joinQQGroup with a key, and the negative one just
     * closes the dialog.
     */
    private void ShowQQGroup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.qq);
        builder.setTitle("加入QQ群");
        builder.setMessage("欢迎加入QQ群一起聊天,另各个版块管理招募中,加QQ群号：123456789");
        builder.setPositiveButton("打开QQ群", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                common.openQQGroup(context, "123456789");
            }
        });
        builder.setNeutralButton("申请加入", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                common.joinQQGroup(context, "YOUR_QQ_GROUP_KEY");
            }
        });
        builder.setNegativeButton("暂不加入", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Loads a native ad into the given container, at a width derived from the screen and a height
     * of 200, with a random style from the styles array. The listener shows the ad only after it
     * loads and keeps isADShown in sync.
     */
    private void showXHNativeAD(ViewGroup container) {
        NativeADListener nativeADListener = new NativeADListener() {
            @Override
            public void onSuccess(int index, View view) {
                Log.e("showXHNativeAD", "" + index);
                // showAD is called only from onSuccess, so the ad is displayed only after it has
                // loaded.
                nativeAD.showAD();
                isADShown = true;
            }

            @Override
            public void onFailed(int index, AdError adError) {
                Log.e("showXHNativeAD", index + " " + adError);
                isADShown = false;

            }

            @Override
            public void onADPresent() {
                Log.e("showXHNativeAD", "onADPresent");
                isADShown = true;

            }

            @Override
            public void onADClicked() {
                Log.e("showXHNativeAD", "onADClicked");

            }

            @Override
            public void onADClosed() {
                Log.e("showXHNativeAD", "onADClosed");
                isADShown = false;

            }

            @Override
            public void onPreload() {
                Log.e("showXHNativeAD", "onPreload");
            }
        };
        int screenW = ScreenTools.getScreenWidth(context);
        // Width in dp, less 10; for example, a 1080 px screen at density 3 gives 360 dp, so the ad
        // is 350 wide.
        int w = ScreenTools.px2dip(context, screenW) - 10;
        Random random = new Random();
        // nextInt(5) returns 0 to 4, so every index into styles is valid.
        int rn = random.nextInt(styles.length);
        Log.e("random", "" + rn);
        if (nativeAD != null) {
            // Destroys the previous ad before creating a new one, so repeated carousel visits do
            // not leave older ads attached to the container.
            nativeAD.destroy();
        }
        nativeAD = new NativeAD((Activity) context, container, w, 200, styles[rn], nativeADListener);
        nativeAD.loadAD();
    }

    /**
     * Picks a random base keyword and, in some cases, adds a space and a random suffix term.
     */
    private String genKeyword() {
        Double d = Math.random() * (keywords.length - 0) + 0;
        // Math.random() lies in [0, 1), so intValue() of it times the length gives an index from 0
        // to length - 1; with 19 keywords that is 0 to 18.
        int index = d.intValue();
        Double d1 = Math.random() * (subKey.length - 0) + 0;
        int subKeyIndex = d1.intValue();
        Double d2 = Math.random() * (100 - 0) + 0;
        // isAddSub is 0 to 99; values 51 to 99 (49 of 100) give the bare keyword, and 0 to 50 (51
        // of 100) add the suffix.
        int isAddSub = d2.intValue();
        String keyword = "";
        if (isAddSub > 50) {
            keyword = keywords[index];
        } else {
            // For example, index 0 and subKeyIndex 1 give "吉他 小姐姐".
            keyword = keywords[index] + " " + subKey[subKeyIndex];
        }
        return keyword;
    }

}

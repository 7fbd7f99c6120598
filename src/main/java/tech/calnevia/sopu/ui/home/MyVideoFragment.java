/*
 * Shows a pull-to-refresh list of video search results gathered from Youku, Bilibili, Tencent
 * Video and Sohu, with ad placeholder rows mixed in, and opens a tapped row in WebViewActivity.
 * Each round in loadVideoData sends one request per site that still has pages, and each response
 * handler appends HashMap rows to tmpList. The shared counter loadCount tracks outstanding
 * requests. The callback that brings it to zero shuffles tmpList, inserts ad rows, appends
 * everything to listData and ends the refresh or load-more animation. Per-site page counters and
 * has-more flags carry over between load-more rounds, and only a pull-to-refresh resets them.
 */
package tech.calnevia.sopu.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.qq.e.o.ads.v2.ads.banner.BannerAD;
import com.qq.e.o.ads.v2.ads.banner.BannerADListener;
import com.qq.e.o.ads.v2.error.AdError;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import tech.calnevia.sopu.R;
import tech.calnevia.sopu.WebViewActivity;
import tech.calnevia.sopu.ui.discovery.news.NewsAdapter;
import tech.calnevia.sopu.common.common;

public class MyVideoFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    View root;
    Context context;
    ListView videoList;
    RecyclerView videoListView;
    private ZLoadingDialog dialog;
    RefreshLayout refreshLayout = null;
    private NewsAdapter adapter;
    private ViewGroup adCon;
    private int currentPage = 0;
    /**
     * Either "refresh" or "loadmore"; loadComplete reads it to decide which RefreshLayout
     * animation to finish.
     */
    String action = "refresh";
    /**
     * Number of requests still outstanding in the current round. loadVideoData resets it to 0
     * before counting, so the initial 4 is never used as a count.
     */
    int loadCount = 4;

    /**
     * The same list instance is handed to NewsAdapter, so rows added here appear after
     * notifyDataSetChanged. Video rows carry title, info, pic, url, from, searchTitle and type
     * keys; ad rows carry isAD and type.
     */
    private LinkedList listData = new LinkedList();//视频列表数据
    /**
     * Cleared at the start of every round and merged into listData only when the round's last
     * request finishes.
     */
    private List tmpList = new ArrayList();//本次加载的临时数据

    String title = "";
    String type = "";
    String subtype = "";
    String ua = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/83.0.4103.97 Safari/537.36";

    /**
     * The Youku, QQ and Sohu counters hold the last page requested and are incremented before
     * sending, so the first request of a fresh state asks for page 1.
     */
    int youkuCurrPage = 0;
    boolean isYoukuHasMoreData = true;
    int biliCurrPage = 0;
    /**
     * Page count last reported by Bilibili. getBilibiliData stops once biliCurrPage equals it; the
     * starting value of 10 only needs to differ from 0 so the first request goes out.
     */
    int biliNumPages = 10;
    int qqCurrPage = 0;
    int qqNumPages = 5;
    boolean isQQHasMoreData = true;
    int sohuCurrPage = 0;
    boolean isSohuHasMoreData = true;
    /**
     * One ad row is inserted per full ten video rows of a round; see addAd.
     */
    int adSkip = 10;//广告位间隔
    BannerAD bannerAD = null;

    /**
     * Filled by getType from SharedPreferences; each stays null when its stored string is empty.
     */
    JSONArray typeJA = null;
    JSONArray subtypeJA = null;
    JSONArray keywordJA = null;
    String[] keywords = new String[]{"吉他", "钢琴", "提琴", "手风琴", "萨克斯", "古筝", "古琴", "胡琴", "笛子", "箫", "琵琶", "鼓", "口琴", "葫芦丝", "陶笛", "", "管乐", "交响乐", "戏曲"};
    String[] subKey = new String[]{"美女", "小姐姐"};
    String typeID = "";
    String typeName = "";

    /**
     * Only the value "teach" changes anything: genKeyword then appends a suffix to the search
     * term.
     */
    String videoType = "play";

    /**
     * Stores the strings under param1 and param2, which onCreate copies into mParam1 and mParam2.
     */
    public static MyVideoFragment newInstance(String param1, String param2) {
        MyVideoFragment fragment = new MyVideoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.fragment_video, container, false);
        // Kept for the dialog, preferences, adapter, intents and the banner, which casts it to
        // Activity.
        context = getContext();
        init();
        return root;
    }

    /**
     * initView must run first because it creates the dialog, refreshLayout and adapter that every
     * loading path uses, and getData must precede the typeName check. Loading starts here only
     * when typeName contains the first entry of keywords; other types rely on initData.
     */
    private void init() {
        initView();
        getData();
        if (typeName.contains("吉他")) {
            if (refreshLayout == null) {
                refreshLayout.autoRefresh();
            } else {
                // The dialog stays up until loadComplete cancels it at the end of the round.
                dialog.show();
                loadVideoData();
            }
        }
    }

    private void initRefreshLayout() {
        refreshLayout = root.findViewById(R.id.videoRefreshLayout);
        MaterialHeader header = new MaterialHeader(context);
        refreshLayout.setRefreshHeader(header);
        // A refresh resets every site's page counter and has-more flag and empties both lists, so
        // the next round starts again from page 1 of each site.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                currentPage = 0;
                action = "refresh";
                biliCurrPage = 0;
                qqCurrPage = 0;
                youkuCurrPage = 0;
                sohuCurrPage = 0;
                // Restoring 10 keeps the equality check in getBilibiliData from blocking the
                // request. Example: after reaching page 3 of 3, biliCurrPage becomes 0 and 0
                // differs from 10, so page 1 is fetched again.
                biliNumPages = 10;
                isYoukuHasMoreData = true;
                isQQHasMoreData = true;
                isSohuHasMoreData = true;
                listData.clear();
                tmpList.clear();
                loadVideoData();
            }
        });
        // Load-more keeps the counters and listData, so each site is asked for its next page and
        // the new rows are appended.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                action = "loadmore";
                loadVideoData();
            }
        });
    }

    private void initListView() {
        videoListView = root.findViewById(R.id.videoListView);
        videoListView.setNestedScrollingEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setSmoothScrollbarEnabled(false);
        videoListView.setLayoutManager(layoutManager);

        adapter = new NewsAdapter(context, listData);
        adapter.setOnItemClickListener(new NewsAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(View view, int position, int resId) {
                // position indexes listData, which holds ad rows as well as video rows. The whole
                // list is serialized with fastjson and passed as "listdata" together with
                // position.
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", (String) ((HashMap) listData.get(position)).get("url"));
                intent.putExtra("position", position);
                intent.putExtra("listdata", JSON.toJSON(listData).toString());
                startActivity(intent);
            }
        });
        videoListView.setAdapter(adapter);
    }

    private void initView() {
        initLoading();
        initRefreshLayout();
        initListView();
    }

    /**
     * Only configures the dialog; init shows it and loadComplete cancels it.
     */
    private void initLoading() {
        dialog = new ZLoadingDialog(context);
        dialog.setLoadingBuilder(Z_TYPE.ROTATE_CIRCLE)//设置类型
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("加载中...")
                .setHintTextSize(16) // 设置字体大小
                .setHintTextColor(Color.GRAY)  // 设置字体颜色
                .setDurationTime(0.5) // 设置动画时间百分比 - 0.5倍
                .setDialogBackgroundColor(Color.parseColor("#CC111111")); // 设置背景色


    }

    /**
     * Uses root, so it can run only after onCreateView has inflated the layout.
     */
    public void initAd() {
        adCon = root.findViewById(R.id.adCon);
        loadHXAD();
    }

    //    视频模块，目前支持优酷、B站、腾讯视频、搜狐视频
    private void loadVideoData() {
        loadCount = 0;
        tmpList.clear();
        // genKeyword is called once per site, so the four sites may search different terms in the
        // same round.
        getBilibiliData(genKeyword());
        getQQData(genKeyword());
        getSohuData(genKeyword());
        getYoukuData(genKeyword());
        // When every site has reported its end, no request was sent; the round finishes at once.
        if (loadCount == 0) {
            loadCount++;
            loadComplete();
        }
    }

    private void getYoukuData(String keyword) {
        // Once the parser has seen isEnd equal to 1, Youku is skipped without raising loadCount.
        if (!isYoukuHasMoreData) return;
        // The page advances before the request, so a failed request is not retried and the next
        // round asks for the following page.
        youkuCurrPage += 1;
        loadCount++;
        // Every site's URL passes through common.mapUrl before it is sent.
        String url = common.mapUrl("https://search.youku.com/api/search?keyword=" + keyword + "&userAgent=Mozilla%2F5.0+(Linux%3B+Android+6.0%3B+Nexus+5+Build%2FMRA58N)+AppleWebKit%2F537.36+(KHTML,+like+Gecko)+Chrome%2F83.0.4103.106+Mobile+Safari%2F537.36&site=1&aaid=YOUR_AAID&duration=0-0&categories=0&ftype=0&ob=0&cna=YOUR_CNA&pg=" + youkuCurrPage);
        OkHttpUtils.get()
                .addHeader("User-Agent", ua)
                .addHeader("cookie", "YOUR_YOUKU_COOKIE")
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loadComplete();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // parseYoukuJSONData catches its own JSONException, so loadComplete still
                        // runs exactly once for this request.
                        parseYoukuJSONData(response);
                        loadComplete();
                    }
                });
    }

    private void parseYoukuJSONData(String responseData) {
        Log.e("parseYoukuJSONData", responseData);
        try {
            JSONObject root = new JSONObject(responseData);
            JSONObject pageData = root.getJSONObject("pageData");
            // Marks the last page but still parses its items below.
            int isEnd = pageData.getInt("isEnd");
            if (isEnd == 1) {
                isYoukuHasMoreData = false;
            }
            JSONArray pageComponentList = root.getJSONArray("pageComponentList");
            // Only a component whose key list is exactly [1005] fills in the fields and adds an
            // entry. Any other component leaves the url empty and is skipped.
            for (int i = 0; i < pageComponentList.length(); i++) {
                String title = "";
                String description = "";
                String url = "";
                String pic = "";
                JSONObject pageComponent = pageComponentList.getJSONObject(i);
                JSONArray componentKeyList = pageComponent.getJSONArray("componentKeyList");
                JSONObject componentMap = pageComponent.getJSONObject("componentMap");
                // getJSONArray throws when componentKeyList is missing, which ends parsing of the
                // rest of the page; rows already added to tmpList stay.
                if (componentKeyList != null && componentKeyList.length() == 1) {
                    // 只解析单个视频组件（1005）
                    if (componentKeyList.getInt(0) == 1005) {

                        JSONObject videoObj = componentMap.getJSONObject("" + componentKeyList.getInt(0));
                        JSONArray videoArr = videoObj.getJSONArray("data");
                        // Only the first entry of the component's data array becomes a row.
                        JSONObject videoData = videoArr.getJSONObject(0);
                        Log.e("videoData", videoData.toString());
                        String videoId = videoData.getString("videoId");
                        title = videoData.getJSONObject("action").getJSONObject("report").getJSONObject("trackInfo").getString("object_title");
                        description = videoData.getString("userName");
                        pic = videoData.getJSONObject("screenShotDTO").getString("thumbUrl");
                        url = "https://v.youku.com/v_show/id_" + videoId;
                    }
                }
                Log.e("title", title);
                Log.e("description", description);
                Log.e("pic", pic);
                Log.e("url", url);
                if (url.isEmpty()) {
                    continue;
                }
                HashMap item = new HashMap();
                item.put("title", title);
                item.put("info", description);
                item.put("pic", pic);
                item.put("url", url);
                item.put("from", "优酷视频");
                item.put("searchTitle", "");
                tmpList.add(item);
            }
            Log.e("isEnd", isEnd + "");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getBilibiliData(String keyword) {
        // Bilibili stops once the page last reported by the server equals the reported page count.
        // Example: after page 5 of 5, biliCurrPage is 5 and biliNumPages is 5, so no request is
        // sent.
        if (biliCurrPage == biliNumPages) return;
        loadCount++;
        // Requests biliCurrPage + 1 without advancing the counter. The counter moves only from the
        // response's page field, so after an error the next round asks for the same page again.
        String url = common.mapUrl("https://api.bilibili.com/x/web-interface/search/all/v2?keyword=" + keyword + "&page=" + (biliCurrPage + 1) + "&pagesize=20");
        OkHttpUtils.get()
                .addHeader("User-Agent", ua)
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loadComplete();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        String title = "";
                        String info = "";
                        String url = "";
                        String pic = "";
                        JSONArray videoData = new JSONArray();
                        try {
                            JSONObject rootJO = new JSONObject(response);
                            int code = rootJO.getInt("code");
                            // A nonzero code adds no rows and leaves both page fields as they
                            // were.
                            if (code == 0) {
                                JSONObject data = rootJO.getJSONObject("data");
                                JSONArray result = data.getJSONArray("result");
                                JSONObject pageInfo = rootJO.getJSONObject("data");
                                biliCurrPage = pageInfo.getInt("page");
                                biliNumPages = pageInfo.getInt("numPages");
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject resultObj = result.getJSONObject(i);
                                    String result_type = resultObj.getString("result_type");
                                    // When several results have type video, the last one wins.
                                    // When none does, videoData stays an empty array and no rows
                                    // are added.
                                    if (result_type.trim().equals("video")) {
                                        videoData = resultObj.getJSONArray("data");
                                    }
                                }
                                for (int i = 0; i < videoData.length(); i++) {
                                    JSONObject video = videoData.getJSONObject(i);
                                    title = video.getString("title");
                                    info = video.getString("description");
                                    pic = video.getString("pic");
                                    url = video.getString("arcurl");


                                    HashMap item = new HashMap();
                                    item.put("title", title);
                                    item.put("info", info);
                                    item.put("pic", "http://" + pic);
                                    item.put("url", url);
                                    item.put("from", "Bilibili");
                                    item.put("searchTitle", "");
                                    tmpList.add(item);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Placed after the try block so a parse failure still counts the request
                        // as finished.
                        loadComplete();
                    }
                });
    }

    private void getQQData(String keyword) {
        if (!isQQHasMoreData) return;
        loadCount++;
        // The page is incremented before the request, as for Youku.
        qqCurrPage++;
        String url = common.mapUrl("https://v.qq.com/x/search/?q=" + keyword + "&cur=" + qqCurrPage);
        OkHttpUtils.get()
                .addHeader("User-Agent", ua)
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loadComplete();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        parseQQDoc(response);
                        loadComplete();
                    }
                });
    }

    private void parseQQDoc(String responseData) {

        Document doc = Jsoup.parse(responseData);
        Elements elements = doc.select(".result_item");
        Log.e("QQ elements", elements.html());
        // A page without result items is the only thing that marks Tencent Video as exhausted; the
        // return skips the loop.
        if (elements.size() <= 0) {
            isQQHasMoreData = false;
            return;
        }
        for (int i = 0; i < elements.size(); i++) {
            Element item = elements.get(i);
            Element resultLink = item.selectFirst(".result_title");
            resultLink = resultLink != null ? resultLink.selectFirst("a") : null;
            // An item without a title link has nothing to open and is left out.
            if (resultLink == null) {
                continue;
            }
            Element resultInfo = item.selectFirst(".result_info");
            resultInfo = resultInfo != null ? resultInfo.selectFirst(".info_item_desc") : null;
            if (resultInfo != null) {
                resultInfo = resultInfo.selectFirst(".desc_text");
            }
            // The picture comes from the first anchor in the item and its first img.
            Element resultPic = item.selectFirst("a");
            resultPic = resultPic != null ? resultPic.selectFirst("img") : null;
            // html() keeps any markup inside the description element.
            String info = resultInfo != null ? resultInfo.html() : "";

            String title = resultLink.text();
            String pic = resultPic != null ? resultPic.attr("src") : "";
            String url = resultLink.attr("href");

            HashMap vItem = new HashMap();
            vItem.put("title", title);
            vItem.put("info", info);
            // "http:" is prepended to the src attribute; a missing image yields just "http:".
            vItem.put("pic", "http:" + pic);
            vItem.put("url", url);
            vItem.put("from", "腾讯视频");
            vItem.put("searchTitle", "");
            tmpList.add(vItem);
        }

    }

    private void getSohuData(String keyword) {
        if (!isSohuHasMoreData) return;
        loadCount++;
        sohuCurrPage++;
        String url = common.mapUrl("http://so.tv.sohu.com/mts?box=1&wd=" + keyword + "&p=" + sohuCurrPage);
        Log.e("sohu url", url);
        OkHttpUtils.get()
                .addHeader("User-Agent", ua)
                .addHeader("cookie", "YOUR_SOHU_COOKIE")
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loadComplete();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        parseSohuDoc(response);
                        loadComplete();
                    }
                });
    }

    private void parseSohuDoc(String responseData) {

        Document doc = Jsoup.parse(responseData);

        Log.e("title", doc.title());
        Elements elements = doc.select(".list170");
        elements = elements.select("li");
        // Unlike the QQ parser, this does not return, but the loop below then runs zero times.
        if (elements.size() <= 0) {
            isSohuHasMoreData = false;
        }
        Log.e("sohu elements", elements.html());
        Log.e("sohu elements size", elements.size() + "");
        for (int i = 0; i < elements.size(); i++) {
            Element item = elements.get(i);
            Element resultLink = item.selectFirst(".lt-title");
            resultLink = resultLink != null ? resultLink.selectFirst("a") : null;
            // An item without a title link has nothing to open and is left out.
            if (resultLink == null) {
                continue;
            }
            Element resultInfo = item.selectFirst(".lt-info");
            resultInfo = resultInfo != null ? resultInfo.selectFirst("a") : null;
            Element resultPic = item.selectFirst(".pic170");
            resultPic = resultPic != null ? resultPic.selectFirst("a") : null;
            resultPic = resultPic != null ? resultPic.selectFirst("img") : null;
            String info = resultInfo != null ? resultInfo.html() : "";
            // The title comes from the link's title attribute, not its text.
            String title = resultLink.attr("title");
            String pic = resultPic != null ? resultPic.attr("src") : "";
            String url = resultLink.attr("href");

            HashMap vItem = new HashMap();
            vItem.put("title", title);
            vItem.put("info", info);
            vItem.put("pic", "http:" + pic);
            // The link's href is stored with "https:" prepended.
            vItem.put("url", "https:" + url);
            vItem.put("from", "搜狐视频");
            vItem.put("searchTitle", "");
            Log.e("sohu title", title);
            Log.e("sohu url", vItem.get("title").toString());
            tmpList.add(vItem);
        }
    }

    /**
     * Each source raises loadCount before sending its request, and every success or error callback
     * calls this exactly once. The merge below therefore runs only when the last outstanding
     * request of this round has finished. A source that skips itself (no more data) never raises
     * the count and is not waited for. If all four skip, no request is sent and loadVideoData
     * calls this once itself.
     */
    private void loadComplete() {
        loadCount--;
        Log.e("loadCount", loadCount + "");
        if (loadCount == 0) {
            if (action.equals("refresh")) {
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadMore();
            }
            // Shuffling mixes the sources before addAd runs, so ad rows land at fixed positions
            // among shuffled videos.
            Collections.shuffle(tmpList);
            for (int i = 0; i < tmpList.size(); i++) {
                ((HashMap) tmpList.get(i)).put("type", "video");
            }
            // Tagging runs before addAd, so only video rows get type "video" and ad rows keep
            // "AD".
            addAd();
            listData.addAll(tmpList);
            dialog.cancel();
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Inserts one shared ad map per full adSkip rows, at indices 0, adSkip, 2*adSkip and so on.
     * Because each insertion shifts later rows, there are adSkip - 1 videos between ads. Example:
     * 25 rows gives count 2; an ad goes to index 0, then another to index 10, leaving 9 videos
     * between them. Fewer than 10 rows gives no ads.
     */
    private void addAd() {
        Map item = new HashMap();
        item.put("isAD", true);
        item.put("type", "AD");
        int count = tmpList.size() / adSkip;//广告位间隔
        for (int i = 0; i < count; i++) {
            tmpList.add(i * adSkip, item);
        }
    }

    /**
     * Any previous banner is destroyed before a new one is created in adCon. The cast requires the
     * fragment to be attached to an Activity. The listener reads the bannerAD field when onSuccess
     * fires, which by then refers to the banner created below.
     */
    public void loadHXAD() {
        BannerADListener adListener = new BannerADListener() {
            @Override
            public void onADClosed() {

            }

            @Override
            public void onADClicked() {

            }

            @Override
            public void onADPresent() {

            }

            @Override
            public void onSuccess(int loadedTime) {
                bannerAD.showAD();
            }

            @Override
            public void onFailed(int loadedTime, AdError error) {

            }
        };
        if (bannerAD != null) {
            bannerAD.destroy();
        }
        bannerAD = new BannerAD((Activity) context, adCon, 0, adListener);
        bannerAD.loadAD();
    }

    /**
     * new Handler() binds to the calling thread's looper, so getType runs on that thread after
     * 3000 ms.
     */
    private void doGetType() {
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                getType();
            }
        };
        handler.postDelayed(runnable, 3000);
    }

    /**
     * Reads three JSON strings from the "data" preferences file. An empty string leaves the
     * matching field unchanged. A malformed string stops parsing at that key, so later keys are
     * not parsed.
     */
    private void getType() {

        SharedPreferences spf = context.getSharedPreferences("data", Activity.MODE_PRIVATE);
        String storageType = spf.getString("scoretype", "");
        String storageSubType = spf.getString("scoresubtype", "");
        String storageKeyword = spf.getString("keyword", "");
        try {
            if (!storageType.equals("")) {
                typeJA = new JSONArray(storageType);
                Log.e("typeJA", typeJA.toString());
            }
            if (!storageSubType.equals("")) {
                subtypeJA = new JSONArray(storageSubType);
            }
            if (!storageKeyword.equals("")) {
                keywordJA = new JSONArray(storageKeyword);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws an integer from 0 to 99; values 51 to 99 (49 of 100) use typeName alone, and the rest
     * use typeName, a space and an entry of subKey.
     */
    private String genKeyword() {

        int index = (int) (Math.random() * keywords.length);
        String ranKeyword = (index) + "";
        index = (int) (Math.random() * 100);
        if (index > 50) {
            ranKeyword = typeName;
        } else {
            int subIndex = (int) (Math.random() * (subKey.length - 1 - 0) + 0);
            ranKeyword = typeName + " " + subKey[subIndex];
        }
        // With videoType "teach", the term gets " 教学" appended, e.g. typeName alone becomes
        // typeName + " 教学".
        ranKeyword = ranKeyword + (videoType.equals("teach") ? " 教学" : "");
        Log.e("ranKeyword", ranKeyword);
        return ranKeyword;
    }

    /**
     * The bundle becomes the arguments as given; getData later reads typeID, typeName and
     * videotype from it.
     */
    public static MyVideoFragment newInstance(Bundle args) {
        MyVideoFragment f = new MyVideoFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Bundle.getString returns null for a missing key. The bundle must therefore carry typeName
     * and videotype, because init calls typeName.contains and genKeyword calls videoType.equals.
     * These keys are the ones newInstance(Bundle) callers supply. newInstance(String, String)'s
     * param1 and param2 are not read here.
     */
    private void getData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            typeID = bundle.getString("typeID");
            typeName = bundle.getString("typeName");
            videoType = bundle.getString("videotype");
        }
    }

    /**
     * Public entry point that ends any running refresh or load-more animation. When listData is
     * still empty, it starts an auto refresh, which runs the refresh listener and so
     * loadVideoData.
     */
    public void initData() {
        if (refreshLayout != null) {
            refreshLayout.finishLoadMore();
            refreshLayout.finishRefresh();
        }
        if (listData.size() == 0) {
            refreshLayout.autoRefresh();
        }
    }
}

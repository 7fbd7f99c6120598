/*
 * Fills a pull-to-refresh video list by querying four video search sources in parallel with
 * randomly chosen keywords, then merging their results into one shuffled batch. After the view is
 * inflated, a delayed read of saved preferences starts the first load. Pull-to-refresh resets
 * every source's paging and clears the list, while load-more asks each source for its next page.
 * Each request raises a shared pending counter and tags its callbacks with the current batch
 * number, so stale replies are dropped and only the last reply of a batch publishes the collected
 * rows, with ad placeholders spliced in, to the adapter. Tapping a row opens a web view with that
 * row's URL and the whole list.
 */
package tech.calnevia.sopu.ui.discovery.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link VideoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class VideoFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    static String TAG = "videoFragment";
    private String mParam1;
    private String mParam2;
    View root;
    Context context;
    RefreshLayout refreshLayout = null;
    private int currentPage = 0;
    /**
     * Holds either "refresh" or "loadmore"; loadComplete reads it to end the matching indicator on
     * the refresh layout, so it must be set before loadVideoData runs.
     */
    String action = "refresh";
    /**
     * Pending request count for the batch in flight; loadVideoData resets it to 0 before any
     * request is counted.
     */
    int loadCount = 4;
    /**
     * Counts the batches loadVideoData starts; the callbacks of an earlier batch are ignored.
     */
    int loadBatch = 0;
    /**
     * Rows shown by the adapter, which is built on this same list. Each row is a HashMap with
     * title, info, pic, url, from, searchTitle and type keys, or an ad map with isAD and type AD.
     * Rows are appended only when a batch completes and are cleared only on refresh.
     */
    private LinkedList listData = new LinkedList();
    RecyclerView videoListView;
    private NewsAdapter adapter;
    /**
     * Staging list for the batch in flight: each source parser appends to it, and loadComplete
     * shuffles it, inserts ads and copies it into listData.
     */
    private List tmpList = new ArrayList();
    String title = "";
    String type = "";
    String subtype = "";
    String ua = "";
    /**
     * Passed as the title extra when a row is opened; no shown code changes it.
     */
    private String searchTxt = "吉他";
    /**
     * Youku page counter, raised before each request so the first request after a refresh asks for
     * page 1; isYoukuHasMoreData is cleared once a response reports isEnd 1.
     */
    int youkuCurrPage = 0;
    boolean isYoukuHasMoreData = true;
    /**
     * Last page number the Bilibili response reported; the next request asks for this number plus
     * one.
     */
    int biliCurrPage = 0;
    /**
     * The starting cap, set again by a refresh, before a response replaces it with the server's
     * numPages.
     */
    int biliNumPages = 10;
    /**
     * QQ page counter, raised before each request, so the first request after a refresh asks for
     * page 1.
     */
    int qqCurrPage = 0;
    int qqNumPages = 5;
    boolean isQQHasMoreData = true;
    /**
     * Sohu page counter, raised before each request; isSohuHasMoreData is cleared when a page has
     * no result rows.
     */
    int sohuCurrPage = 0;
    boolean isSohuHasMoreData = true;
    private ViewGroup adCon;
    /**
     * Spacing of ad placeholders within a batch; see addAd.
     */
    int adSkip = 10;
    BannerAD bannerAD = null;
    JSONArray typeJA = null;
    JSONArray subtypeJA = null;
    JSONArray keywordJA = null;
    /**
     * Search terms that genKeyword draws from; each source request in a batch draws its own.
     */
    String[] keywords = new String[]{"吉他", "钢琴", "提琴", "手风琴", "萨克斯", "古筝", "古琴", "胡琴", "笛子", "箫", "琵琶", "鼓", "口琴", "葫芦丝", "陶笛", "", "管乐", "交响乐", "戏曲"};
    /**
     * Suffixes that genKeyword may append after a space.
     */
    String[] subKey = new String[] {"美女","小姐姐"};

    public VideoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment VideoFragment.
     */
    public static VideoFragment newInstance(String param1, String param2) {
        VideoFragment fragment = new VideoFragment();
        Log.e(TAG, "new frag: ");
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both params stay null.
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
        Log.e(TAG, "onCreateView: ");
        // Captured here and reused by the listeners, the preference read and the ad banner, all of
        // which run after this point.
        context =  getContext();
        init();
        return root;
    }

    private void init() {
        // initListView creates the adapter that the refresh listener and loadComplete use, and
        // doGetType goes last because it schedules the first load.
        initData();
        initView();
        initRefreshLayout();
        initListView();
        doGetType();
    }
    private void initRefreshLayout() {
        refreshLayout = root.findViewById(R.id.videoRefreshLayout);
        MaterialHeader header = new MaterialHeader(context);
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull resets every source to its first page and re-enables each one, then
                // empties the list at once so old rows vanish before the new batch arrives.
                currentPage = 0;
                action = "refresh";
                biliCurrPage = 0;
                qqCurrPage = 0;
                youkuCurrPage = 0;
                sohuCurrPage = 0;
                biliNumPages = 10;
                isYoukuHasMoreData = true;
                isQQHasMoreData = true;
                isSohuHasMoreData = true;
                listData.clear();
                adapter.notifyDataSetChanged();
                tmpList.clear();
                loadVideoData();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more keeps each source's page counters, so every source still enabled
                // fetches its next page; a source whose flag has dropped, or Bilibili once its
                // page reaches numPages, sends nothing.
                action = "loadmore";
                loadVideoData();
            }
        });
    }
    private void initListView() {
        videoListView = root.findViewById(R.id.videoListView);
        videoListView.setNestedScrollingEnabled(false);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setSmoothScrollbarEnabled(false);
        videoListView.setLayoutManager(manager);
        // The adapter is given listData itself, so loadComplete only has to append to listData and
        // notify.
        adapter = new NewsAdapter(context, listData);
        adapter.setOnItemClickListener(new NewsAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(View itemView, int position, int itemType) {
                Intent intent = new Intent(context, WebViewActivity.class);
                // An ad row has no url key, so tapping it passes a null url extra.
                intent.putExtra("url", (String) ((HashMap) listData.get(position)).get("url"));
                intent.putExtra("title", searchTxt);
                intent.putExtra("position", position);
                // The full list is serialized to JSON with fastjson, so the web view activity
                // receives every row along with the clicked position.
                intent.putExtra("listdata", JSON.toJSON(listData).toString());
                startActivity(intent);
            }
        });
        videoListView.setAdapter(adapter);
    }
    public void initAd() {
        // The banner container is looked up in the inflated root, so this can only run after
        // onCreateView.
        adCon = root.findViewById(R.id.adCon);
        loadHXAD();
    }

    private void initView() {
    }


    private void loadVideoData() {
        // Zeroing loadCount and raising loadBatch here means callbacks from an unfinished earlier
        // batch fail their batch check and cannot decrement the new count or write to tmpList.
        loadCount = 0;
        tmpList.clear();
        loadBatch++;
        // Each genKeyword call draws afresh, so the four sources usually search different terms
        // within one batch; each getter counts itself into loadCount only if it actually sends a
        // request.
        getBilibiliData(genKeyword());
        getQQData(genKeyword());
        getSohuData(genKeyword());
        getYoukuData(genKeyword());
    }
    private void initData() {
        ua = "User-Agent:Mozilla/5.0 (Windows NT 6.2; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/27.0.1453.94 Safari/537.36";
        // The second assignment replaces the first, so requests carry the later browser string.
        ua = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/83.0.4103.97 Safari/537.36";
        try {
            type = type.replace("谱", "");
            // subtype is derived from type before type itself is encoded, so it is built from the
            // unencoded value.
            subtype = URLEncoder.encode(type, "UTF-8");
            subtype = subtype.replace("谱", "");
            subtype = subtype.replace(type, "");
            title = URLEncoder.encode(title, "UTF-8");
            type = URLEncoder.encode(type, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void getYoukuData(String keyword) {
        if (!isYoukuHasMoreData) {
            return;
        }
        // Raised before the URL is built, so page numbering starts at 1 after a refresh resets it
        // to 0.
        youkuCurrPage ++;
        loadCount++;
        // Batch number at send time; a callback whose batch no longer matches loadBatch returns
        // without touching tmpList or loadCount.
        final int batch = loadBatch;
        String url = common.mapUrl("https://search.youku.com/api/search?keyword=" + keyword +
                "&userAgent=Mozilla%2F5.0+(Linux%3B+Android+6.0%3B+Nexus+5+Build%2FMRA58N)+AppleWebKit%2F537.36+(KHTML,+like+Gecko)+Chrome%2F83.0.4103.106+Mobile+Safari%2F537.36&site=1&aaid=e84984dc8263d21498b03dc7fcbdc093&duration=0-0&categories=0&ftype=0&ob=0&cna=gi8wFyQcZwUCAX0h9cQWzcyJ&pg=" + youkuCurrPage);
        OkHttpUtils.get().addHeader("User-Agent", ua)
                .addHeader("cookie", "YOUR_YOUKU_COOKIE")
                .url(url).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Failures still call loadComplete so the batch countdown can reach zero;
                        // a request that never reported back would leave the batch unpublished.
                        if (batch != loadBatch) {
                            return;
                        }
                        loadComplete();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (batch != loadBatch) {
                            return;
                        }
                        // Parsing runs before loadComplete so this page's rows are in tmpList
                        // before the countdown may publish them.
                        parseYoukuJSONData(response);
                        loadComplete();
                    }
                });
    }
    private void parseYoukuJSONData(String json) {
        Log.e("parseYoukuJSONData", json);
        try {
            // Any missing key raises JSONException, which abandons the rest of the page; rows
            // added before the failing component stay in tmpList.
            JSONObject root = new JSONObject(json);
            int isEnd = root.getJSONObject("pageData").getInt("isEnd");
            String videoId; // id
            String title; // 标题
            String description; // 描述
            String pic; // 封面图
            String url; // 网址
            // isEnd 1 stops further Youku requests until the next refresh; the items from this
            // page are still added.
            if (isEnd == 1) {
                isYoukuHasMoreData = false;
            }
            JSONArray data = root.getJSONArray("pageComponentList");
            for (int i = 0; i < data.length(); i++) {
                JSONObject videoItem = data.getJSONObject(i);
                JSONArray keyList = videoItem.getJSONArray("componentKeyList");
                JSONObject videoObject = videoItem.getJSONObject("componentMap");
                // A component yields a video only when its key list has exactly one entry and that
                // entry is 1005; its data is then read from componentMap under the key "1005",
                // taking the first element of its data array.
                if (keyList != null && keyList.length() == 1) {
                    int keyId = keyList.getInt(0);
                    if (keyId == 1005) {
                        JSONObject videoData = videoObject.getJSONObject(keyId + "");
                        videoData = videoData.getJSONArray("data").getJSONObject(0);
                        Log.e("videoData", videoData.toString());
                        videoId = videoData.getString("videoId");
                        title = videoData.getJSONObject("action").getJSONObject("report").getJSONObject("trackInfo").getString("object_title");
                        description = videoData.getString("userName");
                        pic = videoData.getJSONObject("screenShotDTO").getString("thumbUrl");
                        url = "https://v.youku.com/v_show/id_" + videoId;
                    } else {
                        videoId = "";
                        title = "";
                        description = "";
                        pic = "";
                        url = "";
                    }
                } else {
                    videoId = "";
                    title = "";
                    description = "";
                    pic = "";
                    url = "";
                }
                Log.e("title", title);
                Log.e("description", description);
                Log.e("pic", pic);
                Log.e("url", url);
                // Only a video component gives a row.
                if (url.equals("")) {
                    continue;
                }
                HashMap videoData = new HashMap();
                videoData.put("title", title);
                videoData.put("info", description);
                videoData.put("pic", pic);
                videoData.put("url", url);
                videoData.put("from", "优酷视频");
                videoData.put("searchTitle", "");
                tmpList.add(videoData);
            }
            Log.e("isEnd", isEnd + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void getBilibiliData(String keyword){
        // Stops Bilibili once the last reported page equals the reported page count; after a
        // refresh this compares 0 with 10, so the first request goes out.
        if (biliCurrPage == biliNumPages) {
            return;
        }
        loadCount++;
        final int batch = loadBatch;
        // Requests the page after the last one received, with the page size fixed at 20.
        String url = common.mapUrl("https://api.bilibili.com/x/web-interface/search/all/v2?keyword="+ keyword +"&page="+ (biliCurrPage+1) + "&pagesize=20");
        OkHttpUtils.get().addHeader("User-Agent", ua)
                .url(url).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (batch != loadBatch) {
                            return;
                        }
                        loadComplete();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (batch != loadBatch) {
                            return;
                        }
                        // Starts empty so a response without a video group adds nothing.
                        JSONArray list = new JSONArray();
                        try {
                            JSONObject root = new JSONObject(response);
                            int code = root.getInt("code");
                            // A non-zero code leaves the paging fields unchanged, so the same page
                            // is requested again on the next load.
                            if (code == 0) {
                                JSONArray result = root.getJSONObject("data").getJSONArray("result");
                                JSONObject dataJson = root.getJSONObject("data");
                                // Taking page and numPages from the response keeps the stop check
                                // in step with the server. Example: page 3 with numPages 3 makes
                                // the next getBilibiliData return at once.
                                biliCurrPage = dataJson.getInt("page");
                                biliNumPages = dataJson.getInt("numPages");
                                for (int index = 0; index < result.length(); index++) {
                                    JSONObject data = result.getJSONObject(index);
                                    String type = data.getString("result_type").trim();
                                    // If more than one group has result_type video, the data of
                                    // the last one is used.
                                    if (type.equals("video")) {
                                        list = data.getJSONArray("data");
                                    }
                                }
                                for (int index = 0; index < list.length(); index++) {
                                    JSONObject video = list.getJSONObject(index);
                                    String videoTitle = video.getString("title");
                                    String description = video.getString("description");
                                    String pic = video.getString("pic");
                                    String url = video.getString("arcurl");
                                    HashMap videoData = new HashMap();
                                    videoData.put("title", videoTitle);
                                    videoData.put("info", description);
                                    videoData.put("pic", "http://"+pic);
                                    videoData.put("url", url);
                                    videoData.put("from", "Bilibili");
                                    videoData.put("searchTitle", "");
                                    tmpList.add(videoData);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Called after the try block so a malformed body still counts this request
                        // as done.
                        loadComplete();
                    }
                });
    }
    private void getQQData(String keyword) {
        if (!isQQHasMoreData) {
            return;
        }
        loadCount++;
        final int batch = loadBatch;
        // Raised before the URL is built, so the first request after a refresh asks for page 1.
        qqCurrPage++;
        String url = common.mapUrl("https://v.qq.com/x/search/?q="+ keyword +"&cur="+ qqCurrPage);
        OkHttpUtils.get().addHeader("User-Agent", ua)
                .url(url).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (batch != loadBatch) {
                            return;
                        }
                        loadComplete();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (batch != loadBatch) {
                            return;
                        }
                        parseQQDoc(response);
                        loadComplete();
                    }
                });
    }
    private void parseQQDoc(String html) {
        // Scrapes the HTML result page with Jsoup CSS selectors: each .result_item needs a link
        // inside .result_title and an image inside a link.
        Document document = Jsoup.parse(html);
        Elements videoList = document.select(".result_item");
        Log.e("QQ elements", videoList.html());
        // An empty result page ends QQ paging until the next refresh.
        if (videoList.size() <= 0) {
            isQQHasMoreData = false;
            return;
        }
        for (int index = 0; index < videoList.size(); index++) {
            Element videoItem = videoList.get(index);
            Element title = videoItem.selectFirst(".result_title");
            Element url = title != null ? title.selectFirst("a") : null;
            Element info = videoItem.selectFirst(".result_info");
            // The description is found in three steps, .result_info, then .info_item_desc, then
            // .desc_text; a gap at any step leaves it empty.
            Element infoItem= info != null ? info.selectFirst(".info_item_desc") : null;
            if (infoItem != null) {
                infoItem= infoItem.selectFirst(".desc_text");
            }
            Element img = videoItem.selectFirst("a img");
            // An item without its title link or picture is skipped.
            if (url == null || img == null) {
                continue;
            }
            // html() keeps any inner markup in the description, unlike text().
            String description = infoItem != null ? infoItem.html() : "";
            String videoTitle = url.text();
            String pic = img.attr("src");
            String videoUrl = url.attr("href");
            HashMap videoData = new HashMap();
            videoData.put("title", videoTitle);
            videoData.put("info", description);
            videoData.put("pic", "http:" + pic);
            videoData.put("url", videoUrl);
            videoData.put("from", "腾讯视频");
            videoData.put("searchTitle", "");
            tmpList.add(videoData);
        }
    }
    private void getSohuData(String keyword) {
        if (!isSohuHasMoreData) {
            return;
        }
        loadCount++;
        final int batch = loadBatch;
        // Raised before the URL is built, so the first request after a refresh asks for page 1.
        sohuCurrPage++;
        String url = common.mapUrl("http://so.tv.sohu.com/mts?box=1&wd="+ keyword +"&p="+ sohuCurrPage);
        Log.e("sohu url", url);
        OkHttpUtils.get().addHeader("User-Agent", ua)
                .addHeader("cookie", "YOUR_SOHU_COOKIE")
                .url(url).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (batch != loadBatch) {
                            return;
                        }
                        loadComplete();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (batch != loadBatch) {
                            return;
                        }
                        parseSohuDoc(response);
                        loadComplete();
                    }
                });
    }
    private void parseSohuDoc(String html) {
        Document document = Jsoup.parse(html);
        Log.e("title", document.title());
        // Rows are the li elements inside .list170.
        Elements videoList = document.select(".list170").select("li");
        // Unlike QQ, an empty page does not return early: the loop runs zero times, and the
        // cleared flag stops later Sohu requests until a refresh.
        if (videoList.size() <= 0) {
            isSohuHasMoreData = false;
        }
        Log.e("sohu elements", videoList.html());
        Log.e("sohu elements size", "" + videoList.size());
        for (int index = 0; index < videoList.size(); index++) {
            Element videoItem = videoList.get(index);
            Element title = videoItem.selectFirst(".lt-title");
            Element url = title != null ? title.selectFirst("a") : null;
            Element info = videoItem.selectFirst(".lt-info");
            Element infoItem = info != null ? info.selectFirst("a") : null;
            Element img = videoItem.selectFirst(".pic170 a img");
            // An item without its title link or picture is skipped.
            if (url == null || img == null) {
                continue;
            }
                String description = infoItem != null ? infoItem.html() : "";
            // The title comes from the link's title attribute rather than from its text.
            String videoTitle = url.attr("title");
            String pic = img.attr("src");
            String videoUrl = url.attr("href");
            HashMap videoData = new HashMap();
            videoData.put("title", videoTitle);
            videoData.put("info", description);
            videoData.put("pic", "http:" + pic);
            videoData.put("url", "https:" + videoUrl);
            videoData.put("from", "搜狐视频");
            videoData.put("searchTitle", "");
            Log.e("sohu title", videoTitle);
            Log.e("sohu url", videoData.get("title").toString());
            tmpList.add(videoData);
        }
    }

    /**
     * Countdown join for the parallel source requests. Every request of the latest batch calls
     * this exactly once from its callback, whether it succeeded or failed. Only the call that
     * brings loadCount to 0 publishes the batch, so the list updates once per refresh or load-more
     * instead of once per source. This runs only from callbacks, so if no source issues a request, nothing is
     * published.
     */
    private void loadComplete(){
        // The batch checks in the callers keep stale replies from reaching here, so loadCount
        // counts only the current batch.
        loadCount--;
        Log.e("loadCount", "" + loadCount);
        if(loadCount==0){
            // action is read at completion, not at start, so it reflects whichever refresh or
            // load-more started this batch.
            if (action.equals("refresh")) {
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadMore();
            }
            // Shuffling mixes the sources before ads are placed, so ad positions stay at fixed
            // offsets whatever the shuffle order.
            Collections.shuffle(tmpList);
            // Tagging comes before addAd so the ad maps keep their type AD instead of being
            // overwritten to video.
            for (int index = 0; index < tmpList.size(); index++) {
                ((HashMap)tmpList.get(index)).put("type", "video");
            }
            addAd();
            // Rows are appended, not replaced: load-more batches accumulate below earlier ones,
            // and only the refresh listener clears listData.
            listData.addAll(tmpList);
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Inserts one ad placeholder per full adSkip rows. Example: 25 video rows give len 2; the
     * first insert puts an ad at 0, the second at 10, leaving 9 videos between the ads and 16
     * after. Fewer than 10 rows give no ad.
     */
    private void addAd() {
        // The same map instance is inserted each time, so every ad row in a batch is one shared
        // object.
        Map m = new HashMap();
        m.put("isAD", true);
        m.put("type", "AD");
        int len = tmpList.size() / adSkip;
        for (int i = 0; i < len; i++) {
            tmpList.add(i * adSkip, m);
        }
    }

    public void loadHXAD() {
        BannerADListener listener = new BannerADListener() {
            @Override
            public void onFailed(int i, AdError adError) {
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onSuccess(int i) {
                // The banner is shown only once loading succeeds; the other callbacks do nothing.
                bannerAD.showAD();
            }

            @Override
            public void onADPresent() {
            }

            @Override
            public void onADClosed() {
            }

        };
        // An earlier banner is destroyed before the field is replaced, so the field only ever
        // holds the newest banner.
        if (bannerAD != null) {
            bannerAD.destroy();
        }
        // The cast requires the fragment's context to be an Activity.
        bannerAD = new BannerAD((Activity) context, adCon, 0, listener);
        bannerAD.loadAD();
    }
    private void doGetType() {
        // Waits 3000 ms before reading preferences; the no-argument Handler binds to the looper of
        // the calling thread, the one that ran onCreateView.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getType();
            }
        }, 3000);
    }
    private void getType() {
        // Reads three JSON array strings from the private "data" preferences; a stored empty
        // string is treated as absent and skipped.
        SharedPreferences pref = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        String scoreType = pref.getString("scoretype", "");
        String scoreSubtype = pref.getString("scoresubtype", "");
        String keyword = pref.getString("keyword", "");
        try {
            // Only a saved score type starts the first load; without it nothing is fetched until
            // the user pulls to refresh.
            if (!scoreType.equals("")) {
                typeJA = new JSONArray(scoreType);
                Log.e("typeJA", typeJA.toString());
                // If scoreType fails to parse, the exception skips this load and the parsing of
                // the other two arrays.
                loadVideoData();
            }
            if (!scoreSubtype.equals("")) {
                subtypeJA = new JSONArray(scoreSubtype);
            }
            if (!keyword.equals("")) {
                keywordJA = new JSONArray(keyword);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Picks a random entry from keywords, then uses a third random draw: when its integer part
     * exceeds 50 (51 to 99) the keyword is returned alone, otherwise (0 to 50) it is joined with a
     * space to a subKey entry.
     */
    private String genKeyword() {
        int len = keywords.length - 1;
        double r = Math.random() * (len-0) + 0;
        int index = (int) r;
        len = subKey.length - 1;
        r = Math.random() * (len-0) + 0;
        int subindex = (int) r;
        r = Math.random() * 100 + 0;
        if((int) r > 50){
            return keywords[index];
        } else {
            return keywords[index] + " " +subKey[subindex];
        }
    }
}

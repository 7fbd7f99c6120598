/*
 * Searches several video sites for a query built from the score passed in through the intent, and
 * shows the merged results in a pull-to-refresh list with ad rows mixed in. Start-up reads the
 * score, builds the query text, sets up the search bar, refresh layout and list, then fires the
 * first batch. Each batch sends one request per source that still has pages; every callback parses
 * its HTML or JSON into row maps in tmpList and counts itself done. When the last request of a
 * batch returns, the rows are shuffled, tagged, interleaved with ads and appended to the list the
 * adapter shows. Page counters, end flags, the pending count and the batch number are shared
 * across all callbacks, and a new search or refresh resets them first.
 */
package tech.calnevia.sopu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import tech.calnevia.sopu.common.VideoListAdapter;
import tech.calnevia.sopu.common.common;

public class RelativeVideo extends AppCompatActivity {
    RefreshLayout refreshLayout = null;
    Bundle bundle;
    AutoCompleteTextView completeText;
    ListView videoList;
    SearchView searchView;
    View mActionBarView;
    private int currentPage = 0;
    /**
     * Chooses which animation loadComplete ends: "refresh" ends the pull-down header, any other
     * value ends the load-more footer.
     */
    String action = "refresh";
    /**
     * The score JSON from the intent; initData reads its "type" and "subtype" objects, so
     * initIntent has to run first.
     */
    JSONObject scoreObj;
    /**
     * Number of requests in the current batch still waiting for a response; the batch is finished
     * when it drops back to 0.
     */
    int loadCount = 4;
    /**
     * Raised once per batch; each request captures it so responses to an older batch can be told
     * apart and dropped.
     */
    int batch = 0;
    String title = "";
    String type = "";
    String subtype = "";
    String ua = "";

    /**
     * Raised before each request, so 0 means no page has been fetched yet and the first request
     * asks for page 1.
     */
    int youkuCurrPage = 0;
    boolean isYoukuHasMoreData = true;
    /**
     * Spacing of ad rows in each batch: one ad per full group of this many result rows.
     */
    int adSkip = 10;

    /**
     * Same scheme as the Youku counter; isSohuHasMoreData turns false once a page comes back with
     * no result items.
     */
    int sohuCurrPage = 0;
    boolean isSohuHasMoreData = true;


    /**
     * Raised before each request, so the first request sends cur=1.
     */
    int qqCurrPage = 0;
    int qqNumPages = 5;
    boolean isQQHasMoreData = true;

    /**
     * Holds the last page number the Bilibili API reported; requests stop once it equals
     * biliNumPages, which the API response also updates.
     */
    int biliCurrPage = 0;
    int biliNumPages = 10;

    /**
     * Suggestion adapter of the search box; it holds its own copy of the history list, refilled by
     * saveHistory.
     */
    ArrayAdapter searchAdapter;


    private VideoListAdapter adapter;
    /**
     * Backing list of the video adapter; rows are only appended here at the end of a batch or
     * cleared on refresh, new search or empty query.
     */
    private LinkedList listData = new LinkedList();
    /**
     * Collects the rows of the batch in flight, filled by every parser and moved into listData by
     * loadComplete.
     */
    private List tmpList = new ArrayList();
    private String scoreTitle = "";
    /**
     * Search history, most recent first and without duplicates.
     */
    private LinkedList<String> searchHintArrayList = new LinkedList();
    /**
     * Query text sent to every source; it is joined into the request URLs as it stands.
     */
    private String searchTxt = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relative_video);

        initViews();
    }

    /**
     * The order matters: the score must be read before initData uses it, the action bar view must
     * exist before initSearchView looks up the search field, and searchTxt, the refresh layout and
     * the list adapter must all be set before getSearchData starts requests whose callbacks touch
     * them.
     */
    private void initViews() {
        initIntent();

        initData();
        initActionBar();

        initSearchView();
        initRefreshLayout();
        initListView();
        getSearchData();
    }

    private void initRefreshLayout() {
        refreshLayout = findViewById(R.id.refreshLayout);
        MaterialHeader header = new MaterialHeader(this);
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                currentPage = 0;
                action = "refresh";
                restartSources();

                // The list is emptied before the new batch starts, since loadComplete only
                // appends.
                listData.clear();
                tmpList.clear();
                adapter.notifyDataSetChanged();
                getSearchData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

                // Load-more keeps listData and the page counters, so the next batch asks each
                // source for its following page and appends below.
                action = "loadmore";

                getSearchData();
            }
        });
    }

    /**
     * The page counters and the end flags restart, so each source fetches its first page again.
     * The Bilibili counter is sent as page + 1, so 0 means page 1.
     */
    private void restartSources() {
        biliCurrPage = 0;
        qqCurrPage = 0;
        youkuCurrPage = 0;
        sohuCurrPage = 0;
        isQQHasMoreData = true;
        isYoukuHasMoreData = true;
        isSohuHasMoreData = true;
    }

    /**
     * loadCount is reset and then raised by each source that actually sends a request. A source
     * that has run out returns before counting itself, so it cannot hold the batch open; when no
     * source is left, the load ends here. Each batch has its own number, and the callbacks of an
     * earlier batch are dropped.
     */
    private void getSearchData() {
        loadCount = 0;
        batch++;
        tmpList.clear();

        getBilibiliData();
        getQQData();
        getSohuData();
        getYoukuData();
        if (loadCount == 0) {
            refreshLayout.finishLoadMore();
        }
    }

    private void initData() {
        ua = "User-Agent:Mozilla/5.0 (Windows NT 6.2; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/27.0.1453.94 Safari/537.36";
        // This second assignment replaces the first, so only this string is sent as the User-Agent
        // header of the requests.
        ua = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/83.0.4103.97 Safari/537.36";
        try {
            // If either lookup fails, the catch below leaves type, subtype and title at whatever
            // was assigned before the failure.
            type = scoreObj.getJSONObject("type").getString("name");
            subtype = scoreObj.getJSONObject("subtype").getString("name");
            // The character 谱 is stripped from the type name before it joins the query text.
            type = type.replace("谱", "");
            subtype = URLEncoder.encode(type, "UTF-8");
            subtype = subtype.replace("谱", "");
            subtype = subtype.replace(type, "");
            // title is stored URL-encoded; type is encoded the same way and decoded again in
            // initSearchView when the query text is built.
            title = URLEncoder.encode(scoreTitle, "UTF-8");
            type = URLEncoder.encode(type, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getYoukuData() {


        // Returning before loadCount is raised keeps a finished source from holding the batch
        // open.
        if (!isYoukuHasMoreData) {
            return;
        }
        youkuCurrPage++;

        loadCount++;
        // Captured per request and compared with the live batch number in both callbacks.
        final int sent = batch;

        String url = common.mapUrl("https://search.youku.com/api/search?keyword=" + searchTxt + "&userAgent=Mozilla%2F5.0+(Linux%3B+Android+6.0%3B+Nexus+5+Build%2FMRA58N)+AppleWebKit%2F537.36+(KHTML,+like+Gecko)+Chrome%2F83.0.4103.106+Mobile+Safari%2F537.36&site=1&aaid=e84984dc8263d21498b03dc7fcbdc093&duration=0-0&categories=0&ftype=0&ob=0&cna=gi8wFyQcZwUCAX0h9cQWzcyJ&pg=" + youkuCurrPage);


        OkHttpUtils.get().addHeader("User-Agent", ua).addHeader("cookie", "YOUR_YOUKU_COOKIE")

                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A response from an older batch returns here without touching tmpList or
                        // loadCount, since that batch's counter was already reset.
                        if (sent != batch) return;
                        loadComplete();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Parsing comes before loadComplete, so when this is the last response of
                        // the batch its rows are already in tmpList when they are moved.
                        if (sent != batch) return;
                        parseYoukuJSONData(response);
                        loadComplete();
                    }
                });


    }

    private void parseYoukuJSONData(String html) {
        Log.e("parseYoukuJSONData", html);

        try {
            {
                JSONObject result = new JSONObject(html);
                JSONObject pageDataObj = result.getJSONObject("pageData");
                // The end flag is read before the components, so a last page still adds its rows
                // but stops further Youku requests.
                int isEnd = pageDataObj.getInt("isEnd");
                if(isEnd == 1) {
                    isYoukuHasMoreData = false;
                }

                JSONArray pageComponentList = result.getJSONArray("pageComponentList");
                for (int i = 0; i < pageComponentList.length(); i++) {
                    JSONObject jsonObject = pageComponentList.getJSONObject(i);
                    JSONArray componentKeyList = jsonObject.getJSONArray("componentKeyList");
                    JSONObject componentMap = jsonObject.getJSONObject("componentMap");
                    String title = "";
                    String info = "";
                    String pic = "";
                    String playUrl = "";
                    // Only a component with exactly one key, and that key 1005, has its video data
                    // read into the row below.
                    if (componentKeyList != null && componentKeyList.length() == 1) {
                        int componentKey = componentKeyList.getInt(0);
                        if (componentKey == 1005) {
                            JSONObject videoData = componentMap.getJSONObject("" + componentKey);
                            videoData = videoData.getJSONArray("data").getJSONObject(0);
                            Log.e("videoData", videoData.toString());
                            String videoId = videoData.getString("videoId");


                            JSONObject action = videoData.getJSONObject("action");
                            JSONObject report = action.getJSONObject("report");
                            JSONObject trackInfo = report.getJSONObject("trackInfo");
                            title = trackInfo.getString("object_title");

                            info= videoData.getString("userName");

                            JSONObject screenShotDTO = videoData.getJSONObject("screenShotDTO");
                            pic = screenShotDTO.getString("thumbUrl");

                            // The play link is built from the video id, not taken from the
                            // response.
                            playUrl = "https://v.youku.com/v_show/id_" + videoId;
                        }

                    }

                    Log.e("title", title);
                    Log.e("description", info);
                    Log.e("pic", pic);
                    Log.e("url", playUrl);

                    // Every source builds rows with the same keys, which the adapter and the click
                    // handler read; "type" is added later in loadComplete.
                    Map map = new HashMap();
                    map.put("title", title);
                    map.put("info", info);
                    map.put("pic", pic);
                    map.put("url", playUrl);
                    map.put("from", "优酷视频");
                    map.put("searchTitle", scoreTitle);

                    tmpList.add(map);

                }
                Log.e("isEnd",""+isEnd);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void loadComplete() {


        // Every request of the batch calls this exactly once, on success or error, so the batch
        // ends on the last of them whatever its outcome.
        loadCount--;
        Log.e("loadCount", "" + loadCount);
        if (loadCount == 0) {
            // Ends the animation that started this batch, picked by the action the refresh layout
            // set.
            if (action.equals("refresh")) {
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadMore();
            }

            // Shuffling mixes the sources' rows; it runs before addAd so the ads keep their fixed
            // spacing.
            Collections.shuffle(tmpList);


            // Result rows are tagged before the ad rows exist, so the shared ad map keeps its "AD"
            // type.
            for (int i = 0; i < tmpList.size(); i++) {
                ((HashMap) tmpList.get(i)).put("type", "video");
            }

            addAd();

            // Appends rather than replaces, so load-more adds below what is shown and refresh
            // relies on clearing listData first.
            listData.addAll(tmpList);
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * One shared map instance serves as every ad row. With adSkip 10 and 25 rows, count = 2 and ads go
     * to index 0 and index 10. Each insert shifts the rows after it, so the indexes refer to the
     * list as it grows.
     */
    private void addAd() {
        Map map = new HashMap();
        map.put("isAD", true);
        map.put("type", "AD");

        {
            //每隔 adSkip 个条目插入一个广告
            int count = tmpList.size() / adSkip;
            // Only full groups count: 9 rows with adSkip 10 give no ad, and 20 rows give two.
            for (int i = 0; i < count; i++) {
                tmpList.add(adSkip * i, map);
            }
        }

    }

    private void longLog(String txt) {
        if (txt.length() > 4000) {
            for (int i = 0; i < txt.length(); i += 4000) {
                if (i + 4000 < txt.length())
                    ;
            }
        }
    }

    private void parseYoukuDoc(String html) {
        Document doc = Jsoup.parse(html);
        Elements divs = doc.select("div[type=1005]");
        divs.html();
        for (int i = 0; i < divs.size(); i++) {
            Element div = divs.get(i);
            Element a = div.child(0).child(0).child(0).selectFirst("a");
            String title = "";
            String info = "";
            try {
                JSONObject json = new JSONObject(a.attr("data-trackinfo"));
                title = json.getString("object_title");
                info = json.getString("k");
            } catch (JSONException e) {
                e.printStackTrace();
            }


            String url = a.attr("href");
            String pic = changeCompName(a.child(0).attr("style")
            ).replace("(", "")
                    .replace(")", "");


            Map map = new HashMap();
            map.put("title", title);
            map.put("info", info);
            map.put("pic", pic);
            map.put("url", "https:" + url);
            map.put("from", "优酷视频");
            map.put("searchTitle", scoreTitle);
            tmpList.add(map);
        }

    }

    /**
     * Keeps the last lowercase-letters-then-digits run of the value and then appends every
     * parenthesised part in parentheses. For "a1(b)" the first pass finds "a1", the second finds
     * "b", and the result is "a1(b)"; for "url(abc12.jpg)" it returns "abc12(abc12.jpg)".
     */
    public static String changeCompName(String value) {
        boolean hasParen = false;
        int parenIndex = value.indexOf("(");
        if (parenIndex >= 0) {
            hasParen = true;
        }


        Pattern pattern = Pattern.compile("([a-z]+)(\\d+)");
        Matcher matcher = pattern.matcher(value);

        String match = "";
        // Each find overwrites match, so only the last run in the value is kept; with no run it
        // stays empty.
        while (matcher.find()) {
            match = matcher.group();
        }

        if (hasParen) {
            // The lookbehind takes the text after each "(" up to the next ")" without the
            // brackets, which are added back below.
            pattern = Pattern.compile("(?<=\\()[^\\)]+");
            matcher = pattern.matcher(value);

            while (matcher.find()) {

                String tmp = matcher.group();
                tmp = "(" + tmp + ")";
                match = match + tmp;
            }

        }

        return match;
    }

    private void getSohuData() {

        if (!isSohuHasMoreData) {
            return;
        }


        // Unlike Youku, the counter is raised after loadCount here; both happen before the
        // request, so the order has no effect.
        loadCount++;
        sohuCurrPage++;
        final int sent = batch;

        // The first request asks for p=1, because the counter is raised just above.
        String url = common.mapUrl("http://so.tv.sohu.com/mts?box=1&wd=" + searchTxt + "&p=" + sohuCurrPage);

        Log.e("sohu url", url);
        OkHttpUtils.get().addHeader("User-Agent", ua)

                .addHeader("cookie", "YOUR_SOHU_COOKIE")
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (sent != batch) return;
                        loadComplete();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (sent != batch) return;
                        parseSohuDoc(response);
                        loadComplete();
                    }
                });


    }

    private void parseSohuDoc(String html) {
        Document doc = Jsoup.parse(html);
        Log.e("title", doc.title());
        Elements divs = doc.select(".list170").select("li");
        // A page with no result items ends Sohu paging for this query until a refresh or new
        // search resets the flag.
        if(divs.size() <= 0){
            isSohuHasMoreData = false;
        }
        Log.e("sohu elements", divs.html());
        Log.e("sohu elements size", "" + divs.size());
        for (int i = 0; i < divs.size(); i++) {
            Element div = divs.get(i);
            Element span = div.selectFirst(".lt-title");
            span = span.selectFirst("a");

            Element infoLink = div.selectFirst(".lt-info");
            // The info line is optional; without it the row keeps an empty info string.
            if(infoLink!=null) infoLink = infoLink.selectFirst("a");

            Element imgDiv = div.selectFirst(".pic170");
            Element imgLink = imgDiv.selectFirst("a");
            Element img = imgLink.selectFirst("img");

            String info = "";
            if(infoLink!=null) info = infoLink.html();

            String title = span.attr("title");
            String pic = img.attr("src");
            String url = span.attr("href");

            Map map = new HashMap();
            map.put("title", title);
            map.put("info", info);
            map.put("pic", "http:"+pic);
            map.put("url", "https:" + url);
            map.put("from", "搜狐视频");
            map.put("searchTitle", scoreTitle);
            Log.e("sohu title", title);
            Log.e("sohu url", map.get("title").toString());
            tmpList.add(map);
        }
    }

    private void getQQData() {

        // Same pattern as the other sources: an exhausted source is skipped before it is counted.
        if (!isQQHasMoreData) {
            return;
        }

        loadCount++;
        qqCurrPage++;
        final int sent = batch;

        String url = common.mapUrl("https://v.qq.com/x/search/?q=" + searchTxt + "&cur=" + qqCurrPage);

        OkHttpUtils.get().addHeader("User-Agent", ua)
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (sent != batch) return;
                        loadComplete();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (sent != batch) return;
                        parseQQDoc(response);
                        loadComplete();
                    }
                });


    }

    private void parseQQDoc(String html) {
        Elements divs = Jsoup.parse(html).select(".result_item");
        Log.e("QQ elements", divs.html());

        // An empty page stops QQ paging and adds no rows, but the request still counts as done in
        // loadComplete.
        if(divs.size() <= 0){
            isQQHasMoreData = false;
        }else{
            for (int i = 0; i < divs.size(); i++) {
                Element div = divs.get(i);
                Element span = div.selectFirst(".result_title");
                Element link = span.selectFirst("a");

                Element info = div.selectFirst(".result_info");
                // Each step of the description lookup may find nothing; the null checks keep a
                // missing part to an empty info string.
                if(info!=null) info = info.selectFirst(".info_item_desc");
                if(info!=null) info = info.selectFirst(".desc_text");

                Element imgLink = div.selectFirst("a");
                Element img = imgLink.selectFirst("img");


                String infoHtml = "";
                if(info!=null) infoHtml = info.html();

                String title = link.text();
                String pic = img.attr("src");
                String url = link.attr("href");

                Map map = new HashMap();
                map.put("title", title);
                map.put("info", infoHtml);
                // The src is joined after "http:" as it stands, the same way as the Sohu images.
                map.put("pic", "http:"+pic);
                map.put("url", url);
                map.put("from", "腾讯视频");
                map.put("searchTitle", scoreTitle);
                tmpList.add(map);
            }
        }

    }

    private void getBilibiliData() {

        // The check uses the page the API last reported, so after the last page biliCurrPage
        // equals numPages and the source is skipped.
        if (biliCurrPage == biliNumPages) {
            return;
        }

        loadCount++;
        final int sent = batch;

        // The counter holds the last page received, so the next page is one above it; at 0 the
        // first page is requested.
        String url = common.mapUrl("https://api.bilibili.com/x/web-interface/search/all/v2?keyword=" + searchTxt + "&page=" + (biliCurrPage + 1) + "&pagesize=20");


        OkHttpUtils.get().addHeader("User-Agent", ua)
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (sent != batch) return;
                        loadComplete();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (sent != batch) return;
                        // Stays empty when no result group has type "video", so nothing is added
                        // for that page.
                        JSONArray list = new JSONArray();

                        try {
                            JSONObject data = new JSONObject(response);
                            int code = data.getInt("code");
                            // A non-zero code adds no rows and leaves the page counter unchanged,
                            // so the next batch asks for the same page again.
                            if (code == 0) {
                                JSONArray resultList = data.getJSONObject("data").getJSONArray("result");
                                JSONObject dataObject = data.getJSONObject("data");
                                // Example: a first reply with page 1 and numPages 3 leads to
                                // requests for pages 2 and 3, then the check at the top stops
                                // Bilibili.
                                biliCurrPage = dataObject.getInt("page");
                                biliNumPages = dataObject.getInt("numPages");

                                for (int i = 0; i < resultList.length(); i++) {
                                    JSONObject item = resultList.getJSONObject(i);
                                    String resultType = item.getString("result_type");
                                    resultType = resultType.trim();
                                    // If more than one group has type "video", the last one found
                                    // is the list used.
                                    if (resultType.equals("video")) {
                                        list = item.getJSONArray("data");
                                    }
                                }

                                for (int i = 0; i < list.length(); i++) {

                                    JSONObject video = list.getJSONObject(i);
                                    String title = video.getString("title");
                                    String description = video.getString("description");
                                    String pic = video.getString("pic");
                                    String url = video.getString("arcurl");
                                    Map map = new HashMap();
                                    map.put("title", title);
                                    map.put("info", description);
                                    map.put("pic", "http://" + pic);
                                    map.put("url", url);
                                    map.put("from", "Bilibili");
                                    map.put("searchTitle", scoreTitle);
                                    tmpList.add(map);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Called after the catch, so a reply that fails to parse still counts down
                        // the batch.
                        loadComplete();

                    }
                });


    }

    private void webViewLoad(final String url) {


        final WebView wv = new WebView(this);
        WebSettings webSettings = wv.getSettings();

        webSettings.setBuiltInZoomControls(true);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setUserAgentString(ua);//设置useragent

        wv.addJavascriptInterface(new InJavaScriptLocalObj(), "java_obj");

        webSettings.setDomStorageEnabled(true);//开启 DOM storage 功能
        webSettings.setSupportMultipleWindows(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);


        wv.canGoForward();
        wv.canGoBack();
        wv.setWebChromeClient(new WebChromeClient());

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            //通过http方式进行页面的跳转，而不是使用intent
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);         //在当前的webview中跳转到新的url
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // 把页面源码回传给 java_obj.getSource
                view.loadUrl("javascript:window.java_obj.getSource('<head>'+" +
                        "document.getElementsByTagName('html')[0].innerHTML+'</head>');");

                super.onPageFinished(view, url);
            }


        });

        wv.loadUrl(url);
    }

    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void getSource(String html) {
            parseSohuMobileDoc(html);
        }
    }

    private void parseSohuMobileDoc(String html) {

        Document doc = Jsoup.parse(html);
        Elements divs = doc.select(".video-container");
    }

    private void parseHtml(String html) {

        Document document = Jsoup.parse(html);
        Elements elements = document.getElementsByClass("video-item matrix");
        for (int i = 0; i < elements.size(); i++) {
            Elements elementsA = elements.get(i).getElementsByTag("a");
            Element elementDiv = elementsA.get(0).selectFirst(".img");

        }

    }

    private void initListView() {

        videoList = findViewById(R.id.videoList);
        // The position indexes listData directly, which holds ad rows as well as videos.
        videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ad rows carry no "url" and open nothing.
                if (((HashMap) listData.get(position)).get("url") == null) return;
                Intent intent = new Intent(RelativeVideo.this, WebViewActivity.class);
                // The whole list goes along as JSON together with the tapped position, so the next
                // screen gets every row, ads included.
                intent.putExtra("url", (String) ((HashMap) listData.get(position)).get("url"));
                intent.putExtra("title", scoreTitle);
                intent.putExtra("position", position);
                intent.putExtra("listdata", JSON.toJSON(listData).toString());
                startActivity(intent);
            }
        });
        videoList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state hides the keyboard, so scrolling the results closes
                // the search input.
                hideInput();

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // The adapter is given listData itself, so clearing or appending to it followed by
        // notifyDataSetChanged is how the list changes.
        adapter = new VideoListAdapter(this, listData);
        videoList.setAdapter(adapter);
    }

    protected void hideInput() {
        InputMethodManager mInputManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        // The keyboard is hidden only when the input method is active for the search field, using
        // the window token of the decor view.
        boolean isOpen = mInputManager.isActive(completeText);
        if (isOpen) {
            View view = getWindow().peekDecorView();
            if (view != null) {
                IBinder token = view.getWindowToken();
                mInputManager.hideSoftInputFromWindow(token, 0);
            }
        }
    }

    private void initIntent() {
        bundle = this.getIntent().getExtras();
        try {

            // The score arrives as a JSON string under the "data" extra; its "name" becomes the
            // title of the search and of every row.
            scoreObj = new JSONObject(bundle.getString("data"));
            scoreTitle = scoreObj.getString("name");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Inflated here and kept in mActionBarView because initSearchView looks up the search
        // field inside it.
        mActionBarView = LayoutInflater.from(this).inflate(R.layout.search_action_bar, null);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(mActionBarView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

    }

    private void initSearchView() {

        searchView = mActionBarView.findViewById(R.id.actionSearchView);
        int viewId = searchView.getContext()
                .getResources()
                .getIdentifier("android:id/search_plate", null, null);
        searchView.getContext().getResources().getIdentifier("android:id/submit_areacc", null, null);
        // The platform ids are looked up by name at run time to reach the search view's inner
        // plate and text field; the null checks below cover lookups that find no view.
        View searchPlate = searchView.findViewById(viewId);
        View submitArea = searchView.findViewById(R.id.submit_area);
        if (searchPlate != null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
        }
        if (submitArea != null) {
            submitArea.setBackgroundColor(Color.TRANSPARENT);
        }
        if (searchView != null) {
            int id = searchView.getContext()
                    .getResources()
                    .getIdentifier("android:id/search_src_text", null, null);
            //通过该id找到对应的控件
            completeText = searchView.findViewById(id);
            completeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);//设置输入框字体大小
            //设置触发查询的最少字符数
            completeText.setThreshold(0);

            try {
                // The starting query is the score name, a space and the decoded type name, and it
                // is also the first history entry.
                searchTxt = scoreTitle + " " + URLDecoder.decode(type, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            completeText.setText(searchTxt);
            searchHintArrayList.add(searchTxt);
            // The adapter gets a copy of the history, so clearing the adapter in saveHistory does
            // not empty searchHintArrayList.
            searchAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>(searchHintArrayList));
            //设置适配器
            completeText.setAdapter(searchAdapter);
            searchView.setIconifiedByDefault(false);
            searchView.setFocusable(true);
            searchView.setIconified(false);
            // Focus is cleared after the view is expanded so the keyboard does not open when the
            // screen appears.
            searchView.clearFocus();

            //设置点击自动补全文本后触发的事件
            completeText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //获取被点击的文本
                    String txt = ((TextView) view).getText().toString();
                    //设置自动补全控件中的文本内容
                    completeText.setText(txt);
                }
            });

            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchView.setIconifiedByDefault(false);
                    searchView.setFocusable(true);
                    searchView.setIconified(false);


                    searchView.setFocusable(true);
                    searchView.setFocusableInTouchMode(true);
                    searchView.requestFocusFromTouch();

                    searchView.onActionViewExpanded();
                }
            });
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submitted query replaces the list and starts a new batch with all sources on
                // their first page again.
                searchTxt = query;
                saveHistory();
                // A new query starts every source at its first page again, with Bilibili's page cap
                // back at its starting value.
                biliNumPages = 10;
                restartSources();
                listData.clear();
                adapter.notifyDataSetChanged();
                getSearchData();
                // Returning false leaves the SearchView's own submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchTxt = newText;
                boolean isEmpty = TextUtils.isEmpty(newText);

                // Emptying the query only clears the results; no requests are sent until a query
                // is submitted.
                if (isEmpty) {
                    listData.clear();
                    adapter.notifyDataSetChanged();
                }
                return false;
            }
        });

    }

    private void saveHistory() {
        // The query moves to the front of the history: with [a, b], submitting b gives [b, a], and
        // a new c gives [c, b, a].
        if (searchHintArrayList.contains(searchTxt)) {
            searchHintArrayList.remove(searchTxt);
            searchHintArrayList.add(0, searchTxt);
        } else {
            searchHintArrayList.add(0, searchTxt);
        }

        // The adapter's list is refilled from the history so its suggestions follow the new order.
        searchAdapter.clear();
        searchAdapter.addAll(searchHintArrayList);
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The activity is finished first and the transition is set right after, so the exit uses
        // these animations.
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        return super.onSupportNavigateUp();
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs after every resume, so also on coming back from a video opened from the list.
        common.openInterstitialAD(this);
    }
}

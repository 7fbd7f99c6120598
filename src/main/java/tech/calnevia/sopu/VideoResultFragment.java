/*
 * Shows one search's video hits from four sites in a pull-to-refresh list. doSearch stores the
 * text, empties the list and starts an automatic refresh. The refresh listener clears listData
 * again and calls getSearchData, which raises batch and sends four asynchronous GET requests. Each
 * reply is accepted only if batch still has the value it had when that request was sent; the
 * Bilibili reply is read as JSON and the other three as HTML with Jsoup. Every hit becomes a map
 * with title, info, pic, url, from and searchTitle keys and is appended to the shared listData,
 * which is then shuffled before the adapter redraws. Tapping a row opens WebViewActivity on that
 * hit's url.
 */
package tech.calnevia.sopu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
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

import tech.calnevia.sopu.common.BaseFragment;
import tech.calnevia.sopu.common.VideoListAdapter;
import tech.calnevia.sopu.common.common;

/**
 * A simple {@link BaseFragment} subclass.
 * Use the {@link VideoResultFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class VideoResultFragment extends BaseFragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Root of the inflated layout; every init method finds its child views in it, so it must be
     * set before initViews runs.
     */
    View view;
    ListView videoList;
    /**
     * The full text of the current search. It goes into all four request addresses, is passed as
     * the title extra when a row is opened, and is copied into each hit's searchTitle entry.
     */
    String searchTxt;
    /**
     * Reset to 0 by both doSearch and each refresh.
     */
    int currentPage = 0;
    /**
     * First space-separated word of the search text, or the whole text when it has no space; for
     * "cat video" it becomes "cat". The hits' searchTitle key does not hold this value.
     */
    String searchTitle = "";
    private TextView resultText;
    /**
     * One list shared by the adapter and all four reply handlers. The adapter is built on this
     * same object, so rows change only after notifyDataSetChanged follows an edit here.
     */
    private LinkedList listData = new LinkedList<HashMap<String, String>>();

    /**
     * Assigned in initRefreshView; null until onCreateView has run.
     */
    RefreshLayout refreshLayout = null;
    /**
     * Holds "refresh" or "loadmore", set by whichever refresh-layout listener fired last.
     */
    String action = "refresh";
    /**
     * Number of the most recent search. Each request copies it when sent, and its reply is dropped
     * if the number has changed since.
     */
    int batch = 0;
    private VideoListAdapter adapter;

    String title = "";
    /**
     * Sent as the User-Agent header with all four requests.
     */
    String ua = "";

    public VideoResultFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment VideoResultFragment.
     */
    public static VideoResultFragment newInstance(String param1, String param2) {
        VideoResultFragment fragment = new VideoResultFragment();
        // The parameters go through the arguments Bundle so they survive the framework recreating
        // the fragment with its empty constructor; onCreate reads them back.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the empty constructor instead of
        // newInstance, and then both parameters stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_video_result, container, false);
        // Must run before the view is returned, because it looks up children of view and sets the
        // listeners.
        initViews();
        return view;
    }

    private void initViews() {
        // initData goes first so ua is set before any request. initListView creates adapter last,
        // which works because the refresh listener only uses adapter once a refresh actually
        // fires.
        initData();
        initResultText();
        initRefreshView();
        initListView();
    }

    /**
     * Requires onCreateView to have run, since it uses resultText, adapter and refreshLayout. txt
     * must not be null, because isEmpty is called on it.
     */
    public void doSearch(String txt) {
        resultText.setVisibility(View.GONE);
        this.searchTxt = txt;
        // Empty text sends no request: the list is emptied, a notice is shown in resultText and
        // both refresh indicators are closed.
        if (txt.isEmpty()) {
            listData.clear();
            adapter.notifyDataSetChanged();
            resultText.setText("您还未输入搜索关键字！");
            resultText.setVisibility(View.VISIBLE);
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore(0);
            return;
        }
        currentPage = 0;
        listData.clear();
        adapter.notifyDataSetChanged();
        // split drops trailing empty strings. So "a " gives one part and sets searchTitle to the
        // whole text, while "   " gives zero parts and leaves searchTitle at its previous value.
        String[] list = txt.split(" ");
        if (list.length == 1) {
            searchTitle = txt;
        } else if (list.length > 1) {
            searchTitle = list[0];
        }
        // No request is sent here; autoRefresh makes the layout call the onRefresh listener, which
        // clears the list again and calls getSearchData.
        refreshLayout.autoRefresh(); //自动刷新
    }

    private void initResultText() {
        resultText = view.findViewById(R.id.videoResultText);
    }

    /**
     * Leaves batch unchanged, so replies still on their way for the current search pass the batch
     * check and are added after this call.
     */
    public void clearData() {
        listData.clear();
        adapter.notifyDataSetChanged();
        resultText.setVisibility(View.GONE);
    }

    private void initListView() {
        videoList = view.findViewById(R.id.videoResultList);
        videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                // The clicked position indexes listData directly, since the adapter shows that
                // same list in order. The title extra is the current searchTxt, not the hit's
                // stored searchTitle.
                intent.putExtra("url", ((HashMap<String, String>)listData.get(position)).get("url"));
                intent.putExtra("title", searchTxt);
                startActivity(intent);
            }
        });
        videoList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state, including the start of a fling, closes the soft
                // keyboard.
                hideInput();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        adapter = new VideoListAdapter(getContext(), listData);
        videoList.setAdapter(adapter);
    }

    /**
     * Needs the fragment attached, since getActivity is used directly. peekDecorView returns null
     * when the window has no decor view yet, and then nothing is hidden.
     */
    protected void hideInput() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getActivity().getWindow().peekDecorView();
        if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private void initRefreshView() {
        refreshLayout = view.findViewById(R.id.videoRefreshLayout);
        // A MaterialHeader is drawn as the pull-down indicator of the refresh layout.
        MaterialHeader header = new MaterialHeader(view.getContext());
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The four requests are asynchronous, so the refresh indicator closes right away
                // and results are appended to the emptied listData later, as each callback arrives.
                action = "refresh";
                currentPage = 0;
                listData.clear();
                adapter.notifyDataSetChanged();
                getSearchData();
                refreshLayout.finishRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // No further pages are requested: the footer is marked as having no more data
                // straight away.
                action = "loadmore";
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        });
    }

    /**
     * Each search has its own number; the answers of an earlier one are dropped.
     */
    private void getSearchData() {
        // The increment comes before the four calls because each one reads batch into its own sent
        // value while sending. With batch at 3, this search sends with 4, and any late reply
        // carrying 3 is ignored.
        batch++;
        getBilibiliData();
        getQQData();
        getSohuData();
        getYoukuData();
    }

    private void initData() {
        // Only the second value reaches the requests, since it is assigned last.
        ua = "User-Agent:Mozilla/5.0 (Windows NT 6.2; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/27.0.1453.94 Safari/537.36";
        ua = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/83.0.4103.97 Safari/537.36";
    }

    /**
     * Bilibili search
     */
    private void getBilibiliData() {
        String url;
        try {
            URLEncoder.encode(searchTxt,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Asks for the first page with 20 hits per page.
        url = common.mapUrl("https://api.bilibili.com/x/web-interface/search/all/v2?keyword="+searchTxt+"&page=1&pagesize=20");
        final int sent = batch;

        OkHttpUtils
                .get()
                .addHeader("User-Agent", ua)
                .url(url)
                .build()
                .execute(new StringCallback() {
                    // A failed request adds nothing and does not stop the other three sources.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // A newer search has run since this request was sent, so this reply is
                        // discarded.
                        if (sent != batch) return;
                        JSONObject json;
                        // Starts empty, so a reply with no result group of type video adds
                        // nothing.
                        JSONArray videoArr = new JSONArray();
                        try {
                            json = new JSONObject(response);
                            // A non-zero code in the reply means no results are read from it.
                            if (json.getInt("code") != 0) return;
                            JSONObject data = json.getJSONObject("data");
                            JSONArray resultArr = data.getJSONArray("result");
                            // When several groups have result_type video, the last one's data
                            // array is used.
                            for (int i = 0; i < resultArr.length(); i++) {
                                JSONObject result = resultArr.getJSONObject(i);
                                String t = result.getString("result_type").trim();
                                if (t.equals("video")) {
                                    videoArr = result.getJSONArray("data");
                                }
                            }
                            for (int j = 0; j < videoArr.length(); j++) {
                                JSONObject videoResult = videoArr.getJSONObject(j);
                                String videoTitle = videoResult.getString("title");
                                String videoInfo = videoResult.getString("description");
                                String videoImgUrl = videoResult.getString("pic");
                                String videoUrl = videoResult.getString("arcurl");
                                HashMap<String, String> videoItem = new HashMap<String, String>();
                                videoItem.put("title", videoTitle);
                                videoItem.put("info", videoInfo);
                                videoItem.put("pic", "http://" + videoImgUrl);
                                videoItem.put("url", videoUrl);
                                videoItem.put("from", "Bilibili");
                                // This is the full searchTxt, not the searchTitle field.
                                videoItem.put("searchTitle", searchTxt);
                                listData.add(videoItem);
                            }
                            // Shuffling the whole list mixes these hits with those already added
                            // by other sources, so row positions can change with every reply.
                            Collections.shuffle(listData);
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * QQ search
     */
    private void getQQData() {
        String url;
        try {
            URLEncoder.encode(searchTxt,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Asks for the first page of results.
        url = common.mapUrl("https://v.qq.com/x/search/?q="+searchTxt+"&cur=1");
        final int sent = batch;

        OkHttpUtils
                .get()
                .addHeader("User-Agent", ua)
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (sent != batch) return;
                        parseQQDoc(response);
                    }
                });
    }

    /**
     * Reads each .result_item. The title and link come from the first a in .result_title, the
     * optional description from .result_info .info_item_desc .desc_text, and the picture from the
     * img inside the item's first a. The title block, that link and the img are required:
     * selectFirst returns null when one is absent, and the next call then throws.
     */
    private void parseQQDoc(String data) {
        Document doc = Jsoup.parse(data);
        Elements items = doc.select(".result_item");
        for (int i = 0; i < items.size(); i++) {
            Element item = items.get(i);
            Element place = item.selectFirst(".result_title");
            Element titleElement = place.selectFirst("a");
            place = item.selectFirst(".result_info");
            Element infoElement = (place == null) ? null : place.selectFirst(".info_item_desc");
            if (infoElement != null) {
                infoElement = infoElement.selectFirst(".desc_text");
            }
            place = item.selectFirst("a");
            Element imgEle = place.selectFirst("img");
            // html keeps any inner markup of the description, not only its text.
            String info = (infoElement == null) ? "" : infoElement.html();
            String title = titleElement.text();
            String imgUrl = imgEle.attr("src");
            String url = titleElement.attr("href");
            HashMap<String, String> videoItem = new HashMap<String, String>();
            videoItem.put("title", title);
            videoItem.put("info", info);
            videoItem.put("pic", "http:" + imgUrl);
            videoItem.put("url", url);
            videoItem.put("from", "腾讯视频");
            videoItem.put("searchTitle", searchTxt);
            listData.add(videoItem);
        }
        Collections.shuffle(listData);
        adapter.notifyDataSetChanged(); //need be called at last
    }

    /**
     * Sohu search
     */
    private void getSohuData() {
        String url;
        try {
            URLEncoder.encode(searchTxt,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        url = common.mapUrl("http://so.tv.sohu.com/mts?box=1&wd="+searchTxt);
        final int sent = batch;

        String cookie = "YOUR_SOHU_COOKIE";

        OkHttpUtils
                .get()
                .addHeader("User-Agent", ua)
                .addHeader("cookie", cookie)
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (sent != batch) return;
                        parseSohuDoc(response);
                    }
                });
    }

    /**
     * Reads each li under .list170. The link and title come from the a in .lt-title, an optional
     * description from the a in .lt-info, and the picture from the img in the a of .pic170. The
     * title block and the picture block are required, as selectFirst gives null when they are
     * absent.
     */
    private void parseSohuDoc(String data) {
        Document doc = Jsoup.parse(data);
        Elements items = doc.select(".list170").select("li");
        for (int i = 0; i < items.size(); i++) {
            Element item = items.get(i);
            Element place = item.selectFirst(".lt-title");
            Element titleElement = place.selectFirst("a");
            place = item.selectFirst(".lt-info");
            Element infoElement = (place == null) ? null : place.selectFirst("a");
            place = item.selectFirst(".pic170");
            Element imgEle = place.selectFirst("a").selectFirst("img");
            String info = (infoElement == null) ? "" : infoElement.html();
            // The title is taken from the link's title attribute, not its text.
            String title = titleElement.attr("title");
            String imgUrl = imgEle.attr("src");
            String url = titleElement.attr("href");
            HashMap<String, String> videoItem = new HashMap<String, String>();
            videoItem.put("title", title);
            videoItem.put("info", info);
            videoItem.put("pic", "http:" + imgUrl);
            // Both addresses get a scheme added: http for the image and https for the page.
            videoItem.put("url", "https:" + url);
            videoItem.put("from", "搜狐视频");
            videoItem.put("searchTitle", searchTxt);
            listData.add(videoItem);
        }
        Collections.shuffle(listData);
        adapter.notifyDataSetChanged(); //need be called at last
    }

    /**
     * Youku search
     */
    private void getYoukuData() {
        String url;
        try {
            URLEncoder.encode(searchTxt,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        url = common.mapUrl("https://so.youku.com/search_video/q_"+searchTxt);
        final int sent = batch;

        String cookie = "YOUR_YOUKU_COOKIE";

        OkHttpUtils
                .get()
                .addHeader("User-Agent", ua)
                .addHeader("cookie", cookie)
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (sent != batch) return;
                        parseYoukuDoc(response);
                    }
                });
    }

    /**
     * Each div whose type attribute is 1005 is one hit. Its link is the first a under the first
     * child three levels down. Title and info come from the JSON in that link's data-trackinfo
     * attribute, and the picture address is pulled out of the style attribute of the link's first
     * child.
     */
    private void parseYoukuDoc(String data) {
        Document doc = Jsoup.parse(data);
        Elements items = doc.select("div[type=1005]");
        items.html();
        for (int i = 0; i < items.size(); i++) {
            Element item = items.get(i);
            // child(0) throws when an element has no children, and a missing a gives null, so a
            // hit block with a different structure stops the parse.
            Element linkElement = item.child(0).child(0).child(0).selectFirst("a");
            String info = "";
            String title = "";
            JSONObject json;
            try {
                // If the attribute is not valid JSON or lacks a key, title or info stays empty and
                // the hit is still added. object_title is read first, so a missing k keeps the
                // title.
                json = new JSONObject(linkElement.attr("data-trackinfo"));
                title = json.getString("object_title");
                info = json.getString("k");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = linkElement.attr("href");
            String img = linkElement.child(0).attr("style");
            // For a style of background:url(//a.b/c.png), changeCompName returns (//a.b/c.png),
            // and the two replace calls strip the parentheses, leaving //a.b/c.png.
            img = changeCompName(img);
            img = img.replace("(","");
            img = img.replace(")","");
            HashMap<String, String> videoItem = new HashMap<String, String>();
            videoItem.put("title", title);
            videoItem.put("info", info);
            videoItem.put("pic", img);
            videoItem.put("url", "https:" + url);
            videoItem.put("from", "优酷视频");
            videoItem.put("searchTitle", searchTxt);
            listData.add(videoItem);
        }
        Collections.shuffle(listData);
        adapter.notifyDataSetChanged(); //need be called at last
    }

    /**
     * Returns the last run of lowercase letters directly followed by digits. If the string
     * contains "(", it then appends each parenthesised text, wrapped in parentheses again. For
     * "abc12 (x)(y)" the result is abc12(x)(y); for "ab1 cd23" it is cd23; with no match and no
     * parenthesis it is "".
     */
    public static String changeCompName(String str) {
        boolean hasParen;
        int parenIndex = str.indexOf("(");
        hasParen = parenIndex >= 0;
        Pattern p = Pattern.compile("([a-z]+)(\\d+)");
        Matcher m = p.matcher(str);
        String matchStr = "";
        // Each find replaces matchStr, so only the last match is kept.
        while (m.find()) {
            matchStr = m.group();
        }
        if (hasParen == true) {
            // append every text found inside parentheses
            Pattern parenPattern = Pattern.compile("(?<=\\()[^\\)]+");
            // The lookbehind leaves out the "(" itself and [^)]+ stops before ")", so an empty
            // pair "()" adds nothing.
            Matcher parenMatcher = parenPattern.matcher(str);
            while (parenMatcher.find()) {
                String group = parenMatcher.group();
                matchStr += "(" + group + ")";
            }
        }
        return matchStr;
    }

    /**
     * Scrolls the result list smoothly back to its first row.
     */
    @Override
    public void scrollToTop() {
        videoList.smoothScrollToPosition(0);
    }
}

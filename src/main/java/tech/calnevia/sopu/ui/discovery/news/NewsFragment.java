/*
 * Shows a shuffled feed of Bilibili video search results in a RecyclerView with pull-to-refresh
 * and load-more, and can place a banner ad. A load pass (loadNewsData) resets the pending counter
 * loadCount and the staging list tmpList, then starts each source. Each source increments
 * loadCount before its work and calls loadComplete when done, whether it succeeded or failed. When
 * the counter returns to zero, the staged items are shuffled, ad placeholders are inserted, and
 * the batch is appended to listData, which backs the adapter.
 */
package tech.calnevia.sopu.ui.discovery.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import tech.calnevia.sopu.R;
import tech.calnevia.sopu.WebViewActivity;
import tech.calnevia.sopu.common.common;

public class NewsFragment extends Fragment {


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    static String TAG = "newsFragment";
    View root;
    Context context;
    RecyclerView newsList;
    NewsAdapter adapter;
    /**
     * Number of sources still pending in the current load pass; loadNewsData sets it to 0 before
     * starting any source, so the initial 1 is overwritten.
     */
    private int loadCount = 1;
    RefreshLayout refreshLayout = null;
    private int currentPage = 0;
    String action = "refresh";
    /**
     * Items already shown, appended to by loadComplete and indexed by adapter position in the
     * click handler, so adapter positions must match its indices.
     */
    private LinkedList listData = new LinkedList();
    /**
     * Staging list for the current pass, filled by the search callback and emptied at the start of
     * every pass and on refresh.
     */
    private List tmpList = new ArrayList();

    private String mParam1;
    private String mParam2;

    BannerAD bannerAD = null;
    private ViewGroup adCon;

    String[] keywords = {"吉他", "钢琴", "提琴", "手风琴", "萨克斯", "古筝", "古琴", "胡琴", "笛子", "箫", "琵琶", "鼓", "口琴", "葫芦丝", "陶笛", "", "管乐", "交响乐", "戏曲"};
    String[] subKey = {"美女", "小姐姐"};

    /**
     * Search paging state: the page last returned by the server and its page count. Both are
     * overwritten by each successful response; 10 only applies before the first one.
     */
    int biliCurrPage = 0;
    int biliNumPages = 10;

    /**
     * Desktop browser User-Agent header sent with the search request.
     */
    String ua = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/83.0.4103.97 Safari/537.36";

    int adSkip = 10;

    public NewsFragment() {
    }

    /**
     * Stores both arguments in the fragment's Bundle so they survive re-creation; onCreate reads
     * them back.
     */
    public static NewsFragment newInstance(String param1, String param2) {
        Log.e(TAG, "new NewsFragment: ");
        NewsFragment fragment = new NewsFragment();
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
        root = inflater.inflate(R.layout.fragment_news, container, false);

        Log.e(TAG, "onCreateView: ");

        // root and context must be set before init, since every view lookup and the ad constructor
        // use them.
        context = getContext();
        init();
        return root;
    }

    private void init() {
        // Views must exist before loadNewsData runs, because loadComplete calls into refreshLayout
        // and adapter.
        initView();
        loadNewsData();
    }

    private void loadNewsData() {
        // Resetting the counter means each pass counts only its own sources; load-more does not
        // clear listData, so its batch is appended after the existing items.
        loadCount = 0;
        tmpList.clear();
        loadScoreData();
        loadVideoData();
    }

    private void loadVideoData() {
        String keyword = genKeyword();
        getBilibiliData(keyword);
    }


    /**
     * Registers and completes in the same call without adding items, so the counter goes from 1
     * back to 0 and reaches loadComplete's publish branch at once.
     */
    private void loadScoreData() {
        loadCount++;

        loadComplete();
    }

    private void initView() {
        initRefreshLayout();
        initList();
    }

    private void initRefreshLayout() {
        refreshLayout = root.findViewById(R.id.newsRefreshLayout);
        MaterialHeader header = new MaterialHeader(context);
        refreshLayout.setRefreshHeader(header);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh restarts search paging at page 1 and drops all shown items before
                // reloading.
                currentPage = 0;
                action = "refresh";
                biliCurrPage = 0;
                listData.clear();
                tmpList.clear();
                loadNewsData();
            }

        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more keeps listData and the paging state, so the next request asks for
                // biliCurrPage + 1.
                action = "loadmore";
                loadNewsData();
            }
        });


    }

    private void initList() {
        newsList = root.findViewById(R.id.newsList);
        newsList.setNestedScrollingEnabled(false);

        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setSmoothScrollbarEnabled(false);
        newsList.setLayoutManager(manager);

        adapter = new NewsAdapter(context, listData);
        newsList.setAdapter(adapter);
        adapter.setOnItemClickListener(new NewsAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(View view, int position, int itemType) {
                Log.e("onclick", position + "-----" + itemType);
                // Only news-type rows open a page; ad rows and other types are ignored. The whole
                // list is serialized with fastjson, so the web view receives every item along with
                // the tapped position.
                if (itemType == NewsAdapter.TYPE_NEWS) {

                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", (String) ((HashMap) listData.get(position)).get("url"));
                    intent.putExtra("title", (String) ((HashMap) listData.get(position)).get("title"));
                    intent.putExtra("position", position);
                    intent.putExtra("listdata", JSON.toJSON(listData).toString());
                    startActivity(intent);
                }
            }
        });
    }

    public void initAd() {
        // Needs root from onCreateView; loadHXAD casts the context to Activity, so the fragment
        // must be attached to an Activity.
        adCon = root.findViewById(R.id.adCon);
        loadHXAD(adCon);
    }


    private void loadHXAD(ViewGroup container) {
        BannerADListener bannerADListener = new BannerADListener() {
            @Override
            public void onSuccess(int i) {
                // The banner is shown only after its load reports success.
                bannerAD.showAD();
            }

            @Override
            public void onFailed(int i, AdError adError) {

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
        };

        // Any previous banner is destroyed before a new one is created, so repeated calls keep a
        // single live banner.
        if (bannerAD != null) {
            bannerAD.destroy();
        }

        bannerAD = new BannerAD((Activity) context, container, 0, bannerADListener);
        bannerAD.loadAD();
    }


    private String genKeyword() {

        int keywordLast = keywords.length - 1;
        int keywordIndex = (int) (Math.random() * (keywordLast - 0)) + 0;
        int subKeyLast = subKey.length - 1;
        int subKeyIndex = (int) (Math.random() * (subKeyLast - 0)) + 0;

        // (int)(Math.random() * 100) gives 0 to 99, so values 51 to 99 (49 of 100) return the
        // keyword alone; the rest append a subKey entry after a space.
        if ((int) (Math.random() * 100) + 0 > 50) {
            return keywords[keywordIndex];
        }

        return keywords[keywordIndex] + " " + subKey[subKeyIndex];

    }


    private void getBilibiliData(String keyword) {

        // Once the last page reported by the server has been fetched, no request is made and
        // loadCount is not incremented.
        if (biliCurrPage == biliNumPages) return;
        loadCount++;
        // Requests page biliCurrPage + 1 with 20 results; for example, after a response reporting
        // page 3, load-more asks for page 4. The URL goes through common.mapUrl before use.
        String url = common.mapUrl("https://api.bilibili.com/x/web-interface/search/all/v2?keyword=" + keyword + "&page=" + (biliCurrPage + 1) + "&pagesize=20");

        OkHttpUtils.get().addHeader("User-Agent", ua).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Network errors still count down, so the pass can finish and stop the refresh
                // spinner.
                loadComplete();
            }

            @Override
            public void onResponse(String response, int id) {
                JSONArray data = new JSONArray();
                int i = 0;

                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("code") == 0) {

                        JSONArray result = json.getJSONObject("data").getJSONArray("result");
                        JSONObject dataJson = json.getJSONObject("data");
                        biliCurrPage = dataJson.getInt("page");
                        biliNumPages = dataJson.getInt("numPages");

                        // The result array mixes several result types, and the data of the entry
                        // typed video is used; if several match, the last one wins. If none
                        // matches, data stays empty and no items are added.
                        for (int j = 0; j < result.length(); j++) {
                            JSONObject jsonObject = result.getJSONObject(j);
                            if (jsonObject.getString("result_type").trim().equals("video")) {
                                data = jsonObject.getJSONArray("data");
                            }
                        }

                        for (; i < data.length(); i++) {
                            JSONObject jsonObject = data.getJSONObject(i);
                            String title = jsonObject.getString("title");
                            String description = jsonObject.getString("description");
                            String pic = jsonObject.getString("pic");
                            String arcurl = jsonObject.getString("arcurl");

                            // Each item carries the url and title keys that the click handler
                            // reads, plus display fields and a type of video.
                            HashMap item = new HashMap();
                            item.put("title", title);
                            item.put("info", description);
                            item.put("pic", "http://" + pic);
                            item.put("url", arcurl);
                            item.put("from", "Bilibili");
                            item.put("searchTitle", "");
                            item.put("type", "video");

                            tmpList.add(item);

                        }
                    }

                } catch (JSONException e) {
                    // A JSON error keeps any items added before it and still falls through to
                    // loadComplete below.
                    e.printStackTrace();
                }
                loadComplete();

            }
        });


    }

    private void loadComplete() {
        loadCount--;
        Log.e("loadCount", loadCount + "");
        // Each time the counter returns to zero, the spinners stop, the staged items are shuffled,
        // and ads are inserted after the shuffle so their slots stay fixed. The batch is then
        // appended to the shown list.
        if (loadCount == 0) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            //打乱list
            Collections.shuffle(tmpList);
            addAd();
            listData.addAll(tmpList);
            adapter.notifyDataSetChanged();
        }
    }

    // Inserts one ad entry per adSkip items
    private void addAd() {
        // Every inserted slot shares this one map instance.
        Map adMap = new HashMap();
        adMap.put("isAD", true);
        adMap.put("type", "AD");
        // Example: 25 items with adSkip 10 gives adNum 2. Inserting at 0 and then at 10 yields ads
        // at indices 0 and 10 of a 27-item batch, because each insertion shifts the items after
        // it.
        int adNum = tmpList.size() / adSkip;

        for (int i = 0; i < adNum; i++) {
            tmpList.add(i * adSkip, adMap);
        }
    }


}

/*
 * Shows a scrollable list of scores for one category, given by the fragment arguments, loaded page
 * by page from a remote score service with pull-to-refresh and load-more. A refresh first asks the
 * service for the category's total count and derives the page count from it, then fetches the
 * first page. Load-more fetches page currentPage, which advances only after a full page arrives.
 * Each response is parsed into row maps in tmpList, ad placeholder rows are placed among them, and
 * the batch is appended to listData, which the NewsAdapter renders; tapping a score row opens
 * ScoreViewActivity with that score's JSON. Further helpers build video search keywords from saved
 * preferences and put video search results into the same lists, sharing tmpList and the loadCount
 * counter.
 */
package tech.calnevia.sopu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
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

import tech.calnevia.sopu.common.AppKeyGen;
import tech.calnevia.sopu.common.BitmapTools;
import tech.calnevia.sopu.common.IconTools;
import tech.calnevia.sopu.common.StringRequestWithAuth;
import tech.calnevia.sopu.ui.discovery.news.NewsAdapter;
import tech.calnevia.sopu.common.common;

/**
 * Create it through newInstance so that typeID and typeName arrive as arguments, and call initData
 * only after onCreateView, because refreshLayout is assigned there and is null before.
 */
public class MyFragment extends Fragment {



    /**
     * Rows shown by the list, each a map: a score row, a video row or an ad placeholder. The
     * adapter was built on this list, so every change to it is followed by a notify call.
     */
    private LinkedList listData = new LinkedList();
    private NewsAdapter adapter;
    private RecyclerView puListView;
    /**
     * Either "refresh" or "loadmore". The refresh listeners set it, and the response handler reads
     * it to decide whether to clear listData and which indicator to finish.
     */
    private String action = "refresh";
    RefreshLayout refreshLayout = null;
    Bitmap iconBitmap = null;
    private String typeName;
    private String typeID;  // 乐谱的类型
    private String iconURL;
    /**
     * Search entries filled by getKeyword. Each entry is a mutable map whose numResults, numPages
     * and currPage are rewritten by getBilibiliData after each page it fetches.
     */
    private List keywordList = new ArrayList();
    private JSONArray scoreTypeJSONArr = null;
    /**
     * Total number of scores reported by the count request for the current category.
     */
    private int typeCount = 0;
    /**
     * Page size. It is used as the limit in every score URL and as the divisor for pages.
     */
    private int pageNum = 20;
    /**
     * Number of pages, the ceiling of typeCount / pageNum. It is set by the count request and
     * stays 0 until one succeeds.
     */
    private int pages = 0;
    private int skip = 0;
    private TextView mTvText;
    /**
     * Rows of the batch being loaded. It is cleared before each score request, filled by the
     * parser, given ad rows by addAd, and then appended to listData.
     */
    List tmpList = new ArrayList();
    /**
     * Zero-based index of the next score page to request. A refresh resets it, and it advances
     * only when a full page arrives.
     */
    private int currentPage = 0;
    private ZLoadingDialog dialog;
    /**
     * Counted down once per finished request in both the score path and the video path. The video
     * path merges the pending batch into the list when it reaches zero.
     */
    private int loadCount = 3;
    private Typeface typeFace;
    /**
     * Read only by testBilibiliData, which requests page currPage + 1; getBilibiliData uses a
     * local variable of the same name instead.
     */
    private int currPage = 0;
    /**
     * The Volley queue is used only for the count request; page data goes through OkHttpUtils.
     */
    private RequestQueue queue;
    View view;
    /**
     * One ad row per this many rows of a batch; see addAd.
     */
    int adSkip = 10;
    /**
     * Inflates the layout, configures the loading dialog and builds the Volley queue on the
     * application context, then wires up the views before reading the arguments. getData may run
     * after initUI because typeID is first read only when a refresh starts.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my, container, false);
        dialog = new ZLoadingDialog(getContext());
        queue = Volley.newRequestQueue(getActivity().getApplicationContext());
        dialog.setLoadingBuilder(Z_TYPE.ROTATE_CIRCLE)//设置类型
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("加载中...")
                .setHintTextSize(16) // 设置字体大小
                .setHintTextColor(Color.GRAY)  // 设置字体颜色
                .setDurationTime(0.5) // 设置动画时间百分比 - 0.5倍
                .setDialogBackgroundColor(Color.parseColor("#CC111111")); // 设置背景色
        // Must run before anything touches refreshLayout or adapter, since both are assigned
        // inside it.
        initUI();
        getData();

        return view;
    }



    private void initUI() {
        setRefreshLayout();
        initListView();
    }

    /**
     * Turns two single-character tags into search words and returns any other tag unchanged. For
     * example, "总谱" with "谱" removed gives "总", which comes back as "演奏".
     */
    private String parseTag(String tag) {
        if (tag.equals("总")) return "演奏";
        if (tag.equals("简")) return "演唱";
        return tag;
    }
    /**
     * Reads the two JSON arrays saved under "keyword" and "scoretype" in the "data" preferences
     * and appends search entries to keywordList. Each entry starts at currPage 0 with numPages 5
     * and numResults 100, until a search response overwrites these values. For typeID "0", "1" or
     * "2" it covers every stored score type; otherwise it covers only the selected typeName. A
     * parse error is caught, and the entries added before it are kept.
     */
    private void getKeyword() {
        Integer startPage = 0;
        SharedPreferences prefs = getContext().getSharedPreferences("data", Context.MODE_PRIVATE);
        String keywordJson = prefs.getString("keyword", "");
        String scoreTypeJson = prefs.getString("scoretype", "");
        try {
            scoreTypeJSONArr = new JSONArray(scoreTypeJson);
            JSONArray keywordJArr = new JSONArray(keywordJson);
            for (int i = 0; i < keywordJArr.length(); i++) {
                String keyword = keywordJArr.getJSONObject(i).getString("keyword");
                String from = keywordJArr.getJSONObject(i).getString("from");
                String type = keywordJArr.getJSONObject(i).getString("type");

                String scoretype = keywordJArr.getJSONObject(i).getString("scoretype");

                Map tmpMap = new HashMap();
                tmpMap.put("from", from);
                tmpMap.put("type", type);
                tmpMap.put("scoretype", scoretype);
                tmpMap.put("numResults", 100);
                tmpMap.put("numPages", 5);
                tmpMap.put("currPage", startPage);


                // Home-page categories: an "alltype" keyword is paired with each stored score type
                // name. For example, keyword "X" with type "总谱" gives "X 演奏". Keywords of any
                // other type are skipped in this branch.
                if ("0".equals(typeID) || "1".equals(typeID) || "2".equals(typeID)) { // 首页搜索全部的乐谱
                    if (type.equals("alltype")) {
                        for (int j = 0; j < scoreTypeJSONArr.length(); j++) {
                            String newKeyword = "";
                            try {
                                JSONObject jsonObject = scoreTypeJSONArr.getJSONObject(j);
                                newKeyword = jsonObject.getString("name").replace("谱", "");
                                newKeyword = parseTag(newKeyword);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            tmpMap.put("keyword", keyword + " " + newKeyword);
                            keywordList.add(tmpMap);
                        }
                    }
                } else if (typeID.equals(scoretype) || !type.equals("cata")) { //某一类乐谱被选中
                    tmpMap.put("keyword", keyword + " " + parseTag(typeName.replace("谱", "")));
                    keywordList.add(tmpMap);
                }
            }

            // Besides the saved keywords, adds plain entries that search only the type word, with
            // from "bilibili" and type "all". The home page gets one per stored score type; any
            // other category gets one for its own name.
            if ("0".equals(typeID) || "1".equals(typeID) || "2".equals(typeID)) { // 首页选择全部乐谱
                for (int i = 0; i < scoreTypeJSONArr.length(); i++) {
                    Map typeEntry = new HashMap();
                    JSONObject jsonObject = scoreTypeJSONArr.getJSONObject(i);
                    String scoretype = jsonObject.getString("name").replace("谱", "");
                    scoretype = parseTag(scoretype);
                    typeEntry.put("keyword", scoretype);
                    typeEntry.put("from", "bilibili");
                    typeEntry.put("type", "all");
                    typeEntry.put("scoretype", "");
                    typeEntry.put("keyword", scoretype);
                    typeEntry.put("numResults", 100);
                    typeEntry.put("numPages", 5);
                    typeEntry.put("currPage", startPage);

                    keywordList.add(typeEntry);
                }
            } else {
                Map typeEntry = new HashMap();
                String scoretype = typeName.replace("谱", "");
                scoretype = parseTag(scoretype);
                typeEntry.put("keyword", scoretype);
                typeEntry.put("from", "bilibili");
                typeEntry.put("type", "all");
                typeEntry.put("scoretype", "");
                typeEntry.put("keyword", scoretype);
                typeEntry.put("numResults", 100);
                typeEntry.put("numPages", 5);
                typeEntry.put("currPage", startPage);
                keywordList.add(typeEntry);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a font from the app's assets to the centerText view. It reads the inflated view, so
     * it can only run after onCreateView.
     */
    private void initBackground() {
        TextView textView = view.findViewById(R.id.centerText);
        Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(),"fonts/MFYueYuan_Noncommercial-Regular.otf");
        textView.setTypeface(typeFace);

    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        System.out.println("MyFragment typeID:" + typeID);
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The arguments are expected to hold the "typeID" and "typeName" strings that getData reads
     * back.
     */
    public static MyFragment newInstance(Bundle args) {  // 给 fragment 传递参数
        MyFragment instance = new MyFragment();
        instance.setArguments(args);
        return instance;
    }

    /**
     * With no arguments, typeID and typeName stay null.
     */
    private void getData() {
        Bundle args = getArguments();
        if (args != null) {
            typeID = args.getString("typeID");
            typeName = args.getString("typeName");
        }

    }

    /**
     * Starts the first load only while the list is empty. autoRefresh triggers the same onRefresh
     * listener as a pull gesture does.
     */
    public void initData() {
        if (listData.size() == 0) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Sets up the refresh header and the two listeners that drive every score request.
     */
    private void setRefreshLayout() {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        MaterialHeader header = new MaterialHeader(getContext());
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            // Empties both lists and notifies the adapter right away, so no stale rows stay on
            // screen. It then resets paging and starts the count-then-page chain; the page fetch
            // waits for the count so that skip can use pages.
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // refresh
                listData.clear();
                tmpList.clear();
                adapter.notifyDataSetChanged();
                currentPage = 0;
                action = "refresh";
                getScoreCount();

            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            // Load-more does not send the count request. It fetches page currentPage using the
            // pages value from the last refresh.
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

                action = "loadmore";
                getScoreData();
            }
        });
    }

    /**
     * Builds a vertical RecyclerView over listData. Nested scrolling is turned off, so the list
     * does not dispatch nested scroll events to its parents.
     */
    private void initListView() {
        puListView = view.findViewById(R.id.puRecyclerView);
        puListView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setSmoothScrollbarEnabled(false);
        puListView.setLayoutManager(layoutManager);

        adapter = new NewsAdapter(this.getContext(), listData);
        puListView.setAdapter(adapter);
        adapter.setOnItemClickListener(new NewsAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(View view, int position, int type) {
                HashMap rowData = (HashMap) listData.get(position);
                JSONObject dataJSON = (JSONObject) rowData.get("data");
                if (type == 1002) {
                    Intent intent = new Intent(view.getContext(), ScoreViewActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtra("data", dataJSON.toString());
                    MyFragment.this.startActivity(intent);
                }
            }
        });
        setList();
    }

    /**
     * Asks the service for the category's score count, filtered by type except for typeID "0" and
     * "1", which count all scores. On success it derives pages and then calls getScoreData; on
     * failure it ends the refresh without fetching any page.
     */
    private void getScoreCount() {
        String url = common.mapUrl("https://d.apicloud.com/mcm/api/score/count?filter={\"where\":{\"type\":\"" + this.typeID + "\"}}");
        if ("0".equals(this.typeID) || this.typeID.equals("1")) url = common.mapUrl("https://d.apicloud.com/mcm/api/score/count");
        StringRequestWithAuth request = new StringRequestWithAuth(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject json = new JSONObject();
                        try {
                            json = new JSONObject(response);
                            typeCount = json.getInt("count");
                            // Ceiling division. For example, a count of 45 with pageNum 20 gives
                            // 45 % 20 = 5, so pages = 2 + 1 = 3, while a count of 40 gives exactly
                            // 2.
                            if (typeCount % pageNum == 0)
                                pages = typeCount / pageNum;
                            else
                                pages = typeCount / pageNum + 1;
                        } catch (JSONException e) {
                            // On a parse failure, pages keeps its previous value and the page
                            // fetch below still runs.
                            System.out.println(e.toString());
                        }
                        dialog.cancel();
                        getScoreData();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.cancel();
                System.out.println("返回值error:" + error.toString());
                dialog.cancel();
                refreshLayout.finishRefresh();
            }
        });
        // Uses a 10-second timeout, zero retries and a backoff multiplier of 1.0, so a single slow
        // attempt goes straight to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0f));
        queue.add(request);
    }

    /**
     * Builds the page URL for the current typeID and sends it with the app id and a freshly
     * generated app key. It then parses the returned array into rows and finishes whichever
     * indicator belongs to action. Categories "0" and "1" sort by visits, descending; "2" sorts by
     * creation time, descending; any other category is filtered by its type and sends no order.
     */
    private void getScoreData() {
        tmpList.clear();
        // Random whole number from 0 to pages - 1, drawn for the first page and kept for the pages
        // loaded after it; while pages is still 0 (no count yet, or count failed to parse) it is
        // always 0. Only typeID "0" uses it, as a shift of its pages; "1", "2" and the per-type
        // branch page through currentPage * pageNum alone.
        if (currentPage == 0) skip = (int) (Math.random() * this.pages);
        String url = "";
        // Example for typeID "0" with pages 3: skip is drawn from 0 to 2, say 1. Page 0 then
        // requests skip 1, and page 1 requests 1 + 20 = 21, both with limit 20.
        if("0".equals(this.typeID)){
            url = common.mapUrl("https://d.apicloud.com/mcm/api/score?filter={\"where\":{\"status\":true},\"skip\":"+(skip+currentPage*pageNum)+",\"order\":\"visited DESC\",\"limit\":"+pageNum+",\"include\":[\"typePointer\",\"subtypePointer\"]}");
        }else if("1".equals(this.typeID)){
            // Example: with currentPage 2, this asks for skip 40 and limit 20, which is rows 41 to
            // 60 by visit count.
            url = common.mapUrl("https://d.apicloud.com/mcm/api/score?filter={\"where\":{\"status\":true},\"skip\":"+currentPage*pageNum+",\"order\":\"visited DESC\",\"limit\":"+pageNum+",\"include\":[\"typePointer\",\"subtypePointer\"]}");
        }else if("2".equals(this.typeID)){
            url = common.mapUrl("https://d.apicloud.com/mcm/api/score?filter={\"where\":{\"status\":true},\"skip\":"+currentPage*pageNum+",\"order\":\"createdAt DESC\",\"limit\":"+pageNum+",\"include\":[\"typePointer\",\"subtypePointer\"]}");
        }else{
            url = common.mapUrl("https://d.apicloud.com/mcm/api/score?filter={\"where\":{\"status\":true,\"type\":\"" + this.typeID + "\"},\"skip\":" + currentPage*pageNum + ",\"limit\":" + pageNum + ",\"include\":[\"typePointer\",\"subtypePointer\"]}");
        }
        Log.e("url-----:",url);
        OkHttpUtils
                .get()
                .addHeader("X-APICloud-AppId",AppKeyGen.appId)
                .addHeader("X-APICloud-AppKey",AppKeyGen.genAppKey())
                .url(url)
                .build()
                .execute(new StringCallback() {
                    // OkHttpUtils calls onAfter once the request has completed, so the dialog is
                    // cancelled after both success and failure.
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        dialog.cancel();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request counts down loadCount and ends both indicators, as a
                        // parse error does.
                        loadCount--;
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    // Drops the response if the fragment has no context, because the icon loading
                    // below needs one. On a refresh, listData is cleared again right before the
                    // new batch is appended.
                    @Override
                    public void onResponse(String response, int id) {
                        if (getContext() == null) return;
                        Log.e("response",response.toString());
                        if (action.equals("refresh")) {
                            listData.clear();
                        } else if (action.equals("loadmore")) {

                        }
                        JSONObject json = new JSONObject();
                        try {
                            JSONArray myScoreArr = new JSONArray(response);
                            // 遇到第一个空元素即停止解析
                            for (int i = 0; i < myScoreArr.length() && !myScoreArr.isNull(i); i++) {
                                JSONObject myScoreObject = myScoreArr.getJSONObject(i);
                                Map tmpMap = new HashMap();
                                // Every score must carry a "type" object with a "name". A score
                                // without one throws JSONException, which skips to the catch
                                // below, and none of that batch reaches listData.
                                JSONObject typeObject = myScoreObject.getJSONObject("type");
                                String scoreType = typeObject.getString("name");
                                // The type name is mapped to an English key and then to an icon
                                // path in the assets. That image is decoded and cropped to a
                                // circle for the row.
                                String scoreTypeEn =  IconTools.getTypeEn(scoreType);
                                String iconUrl = IconTools.getIcon(scoreTypeEn, getContext());

                                Bitmap bitmap = BitmapTools.getCircleBitmap(IconTools.getAssetImg(getContext(), iconUrl));
                                tmpMap.put("icon", bitmap);
                                JSONObject dataJSON = new JSONObject();
                                // "from" is written into the score's own JSON object, so the
                                // marker travels with it into the click intent.
                                myScoreObject.put("from", "native");
                                tmpMap.put("data", myScoreObject);
                                tmpMap.put("name", myScoreObject.getString("name")); // 标题

                                String artist = myScoreObject.getString("artist");
                                tmpMap.put("info",myScoreObject.getString("info")); // 描述
                                tmpMap.put("artist", artist); // 演奏者

                                // A missing or null visited count is shown as "0".
                                if (myScoreObject.isNull("visited"))
                                    tmpMap.put("visited","0");
                                else
                                    tmpMap.put("visited",myScoreObject.getString("visited"));
                                // The displayed type comes from the included typePointer object if
                                // there is one, and from type otherwise. If both are null, the row
                                // gets no scoretype key.
                                if(!myScoreObject.isNull("typePointer"))
                                    tmpMap.put("scoretype", myScoreObject.getJSONObject("typePointer").getString("name"));
                                else if(!myScoreObject.isNull("type")){
                                    tmpMap.put("scoretype", myScoreObject.getJSONObject("type").getString("name"));
                                }

                                String subtype = "";
                                if(!myScoreObject.isNull("subtypePointer"))
                                    subtype = myScoreObject.getJSONObject("subtypePointer").getString("name");
                                else if (!myScoreObject.isNull("subtype"))
                                    subtype = myScoreObject.getJSONObject("subtype").getString("name");

                                // A non-blank subtype gets a leading dash for display, so "A"
                                // becomes "-A". A blank subtype is stored unchanged.
                                if (!subtype.trim().isEmpty()) {
                                    subtype = "-"+subtype;
                                }
                                tmpMap.put("subtype", subtype);
                                tmpMap.put("typeName", typeName);
                                tmpMap.put("isFav",true);
                                tmpMap.put("type", "score");
                                tmpList.add(tmpMap);
                            }
                            // The batch is done: count it down, place the ad rows, append the
                            // batch and notify the adapter.
                            loadCount--;
                            addAd();
                            listData.addAll(tmpList);
                            adapter.notifyDataSetChanged();
                            System.gc();
                            // A page with fewer than 20 entries (20 is also pageNum) marks the end
                            // of the data and turns off further loading. A full page advances
                            // currentPage, for example from 0 to 1, so the next load-more asks for
                            // skip 20.
                            if (action.equals("refresh")) {
                                if (myScoreArr.length() < 20) refreshLayout.finishRefreshWithNoMoreData();
                                else {
                                    currentPage = currentPage + 1;
                                    refreshLayout.finishRefresh(0);
                                }
                            } else if (action.equals("loadmore")) {
                                if (myScoreArr.length() < 20) refreshLayout.finishLoadMoreWithNoMoreData();
                                else {
                                    currentPage = currentPage + 1;
                                    refreshLayout.finishLoadMore(0);
                                }
                            }
                        } catch (JSONException e) {
                            System.out.println(e.toString());
                            dialog.cancel();
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }
                        dialog.cancel();

                    }
                });
    }

    private void setList() {
        
    }
    /**
     * Jumps straight to the first row, then also issues a smooth scroll to that same position.
     */
    public void ListScrollToTop() {
        puListView.scrollToPosition(0);
        puListView.smoothScrollToPosition(0);
    }
    /**
     * Fetches the next search page for keywordList entry num. If the entry's currPage already
     * equals numPages, it sends no request and only counts down loadCount, merging tmpList into
     * the list when the count reaches zero. For example, an entry at currPage 4 with numPages 5
     * requests page 5; the page number from the response is stored back, so the next call on that
     * entry returns early.
     */
    private void getBilibiliData(int num) {
        Map keywordItem = (Map) keywordList.get(num);
        String keyword = keywordItem.get("keyword").toString();

        int numResults = (int) keywordItem.get("numResults");
        int numPages = (int) keywordItem.get("numPages");
        int currPage = (int) keywordItem.get("currPage");

        if (currPage == numPages) {
            loadCount--;
            if (loadCount == 0) {
                Collections.shuffle(tmpList);
                addAd();
                listData.addAll(tmpList);
                adapter.notifyDataSetChanged();
            }
            return;
        }

        currPage++;

        String url = common.mapUrl("https://api.bilibili.com/x/web-interface/search/all/v2?" + "keyword=" + keyword + "&page=" + currPage + "&pagesize=20");
        Log.e("Bilibili url", url);
        OkHttpUtils.get().addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/83.0.4103.97 Safari/537.36")
                .url(url)
                .build()
                .execute(new StringCallback() {
                    // A failed request still counts toward loadCount. When it is the last one
                    // pending, the batch is merged and the adapter is notified on the activity's
                    // UI thread.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loadCount--;
                        if (loadCount == 0) {
                            Collections.shuffle(tmpList);
                            addAd();
                            listData.addAll(tmpList);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });

                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // response 是接口返回的数据，返回结果是一个大 JSON, 下面是结果解析
                        // 取得 data 字段数组中 result_type = "video" 字段下的 data 字段的值
                        JSONArray result = new JSONArray();
                        JSONObject json = new JSONObject();
                        try {
                            json = new JSONObject(response);
                            int code = json.getInt("code");
                            // Only code 0 is handled; any other code leaves the entry and both
                            // lists untouched.
                            if (code == 0) {
                                JSONObject dataObject = json.getJSONObject("data");
                                int numResults = dataObject.getInt("numResults");
                                int numPages = dataObject.getInt("numPages");
                                int currPage = dataObject.getInt("page");

                                // The paging values are written back into the shared entry map, so
                                // the next call continues from the page the server reports.
                                keywordItem.put("numResults", numResults);
                                keywordItem.put("numPages", numPages);
                                keywordItem.put("currPage", currPage);

                                // If several result groups have result_type "video", the last one
                                // is used. If there is none, result stays empty and no rows are
                                // added.
                                JSONArray dataTmp = json.getJSONObject("data").getJSONArray("result");
                                for (int i = 0; i < dataTmp.length(); i++) {
                                    JSONObject item = dataTmp.getJSONObject(i);
                                    String resultType = item.getString("result_type").trim();
                                    if (resultType.equals("video")) {
                                        result = item.getJSONArray("data");
                                    }
                                }

                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject item = result.getJSONObject(i);
                                    String title = item.getString("title");
                                    String info = item.getString("description");
                                    String pic = item.getString("pic");
                                    String url = item.getString("arcurl");
                                    Map<String, String> tmpMap = new HashMap<>();
                                    tmpMap.put("title", title);
                                    tmpMap.put("info", info);
                                    tmpMap.put("pic", "http://" + pic);
                                    tmpMap.put("url", url);
                                    tmpMap.put("from", "Bilibili");
                                    tmpMap.put("type", "video");
                                    tmpList.add(tmpMap);
                                }
                                // Each parsed page counts down loadCount, the same counter the
                                // score path uses.
                                loadCount--;

                                Collections.shuffle(tmpList);
                                listData.addAll(tmpList);
                                adapter.notifyDataSetChanged();
                                if (loadCount == 0) {
                                    Collections.shuffle(tmpList);
                                    addAd();
                                    listData.addAll(tmpList);
                                    adapter.notifyDataSetChanged();
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Sends a single search request for keyword at page currPage + 1 and adds the video results
     * straight to listData, with no tmpList, ad rows or shuffling. Each row gets an empty
     * searchTitle. Failed requests are ignored, and both indicators are finished after any
     * response whose code parses.
     */
    private void testBilibiliData(String keyword) {

        String url = common.mapUrl("https://api.bilibili.com/x/web-interface/search/all/v2?" + "keyword=" + keyword + "&page=" + (currPage + 1) + "&pagesize=20");
        Log.e("Bilibili url", url);
        OkHttpUtils.get().addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/83.0.4103.97 Safari/537.36")
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // response 是接口返回的数据，返回结果是一个大 JSON, 下面是结果解析
                        // 取得 data 字段数组中 result_type = "video" 字段下的 data 字段的值
                        JSONObject json = new JSONObject();
                        JSONArray result = new JSONArray();
                        try {
                            json = new JSONObject(response);
                            int code = json.getInt("code");
                            if (code == 0) {
                                JSONObject dataObject = json.getJSONObject("data");
                                JSONArray dataArray = dataObject.getJSONArray("result");
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject item = dataArray.getJSONObject(i);
                                    String resultType = item.getString("result_type").trim();
                                    if (resultType.equals("video")) {
                                        result = item.getJSONArray("data");
                                    }
                                }

                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject item = result.getJSONObject(i);
                                    String title = item.getString("title");
                                    String info = item.getString("description");
                                    String pic = item.getString("pic");
                                    String url = item.getString("arcurl");
                                    Map<String, String> tmpMap = new HashMap<>();
                                    tmpMap.put("title", title);
                                    tmpMap.put("info", info);
                                    tmpMap.put("pic", "http://" + pic);
                                    tmpMap.put("url", url);
                                    tmpMap.put("from", "Bilibili");
                                    tmpMap.put("searchTitle","");
                                    tmpMap.put("type", "video");
                                    listData.add(tmpMap);
                                }
                                loadCount--;
                                adapter.notifyDataSetChanged();
                                System.gc();
                            }
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Inserts tmpList.size() / adSkip references to one placeholder map, at indexes 0, adSkip, 2 *
     * adSkip and so on. Each insert shifts the later rows, so 20 rows with adSkip 10 put ads at 0
     * and 10 with 9 rows between them. A batch smaller than adSkip gets no ads, and on Android 8.1
     * (O_MR1) nothing is inserted.
     */
    private void addAd() {
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1){
            return;
        }
        Map tmpMap = new HashMap();
        tmpMap.put("isAD",true);
        tmpMap.put("type","AD");
        int count = tmpList.size() / adSkip;
        for(int i=0;i<count;i++){
            int index = (adSkip * i );
            tmpList.add(index ,tmpMap);
        }
    }

}

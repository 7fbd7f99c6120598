/*
 * Shows a pull-to-refresh list that mixes score entries from a remote score service with video
 * search results, for the type given in the fragment arguments. A refresh clears the list and asks
 * for the score count. The count gives the number of pages and then starts a round; a load-more
 * starts a round directly. Each round (getScoreData) sends two video searches and one score-page
 * request at once. Every response appends to the shared listData, which is shuffled and shown when
 * loadCount reaches zero. currentPage moves forward only when a score page comes back with 20
 * rows. Tapping a score row opens ScoreViewActivity with that row's JSON.
 */
package tech.calnevia.sopu;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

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

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tech.calnevia.sopu.common.AppKeyGen;
import tech.calnevia.sopu.common.IconTools;
import tech.calnevia.sopu.common.MyListAdapter;
import tech.calnevia.sopu.common.StringRequestWithAuth;
import tech.calnevia.sopu.common.common;

public class RecommendFragment extends Fragment {

    /**
     * Built in setList directly over listData, so notifyDataSetChanged shows whatever listData
     * holds at that moment.
     */
    private MyListAdapter adapter;
    private ListView puListView;
    /**
     * Read from the arguments. "0" and "1" select the two whole-catalogue orderings; any other
     * value filters scores by this type.
     */
    private String typeID;
    private String typeName;
    /**
     * Holds mixed rows. Score rows carry icon, data, typeName, isFav and type "score"; video rows
     * carry title, info, pic, url, from and type "video".
     */
    private LinkedList listData = new LinkedList();
    /**
     * Holds "refresh" or "loadmore", and decides which RefreshLayout finish call a score response
     * makes.
     */
    private String action = "refresh";
    RefreshLayout refreshLayout = null;
    private ZLoadingDialog dialog;
    private RequestQueue queue;
    Bitmap iconBitmap = null;
    private int typeCount = 0;//数量
    /**
     * Page size used for the page count and the skip offset. The request limit and the end-of-data
     * test write 20 directly, so all of them have to change together.
     */
    private int pageNum = 20;//每页数量
    /**
     * Set by getScoreCount. It stays 0 until a count arrives, and while it is 0 the random start
     * is also 0.
     */
    private int pages = 0;
    private int start = 0;
    /**
     * Zero-based index of the next score page. Refresh resets it to 0, and each full page advances
     * it by one.
     */
    private int currentPage = 0;
    /**
     * Counts responses still pending in a round: two video searches plus one score request. The
     * adapter is notified only when it reaches zero; a failed request counts too, but a video
     * search that returns a non-zero code leaves that round unshown.
     */
    private int loadCount=3;
    private Typeface typeFace;
    private String iconURL;
    private Dialog loadingDialog;
    private TextView mTvText;
    View view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept in a field because the initUI helpers find their children through
        // it, so it must be set before initUI runs.
        view = inflater.inflate(R.layout.fragment_my,container,false);
        dialog = new ZLoadingDialog(getContext());
        // Volley queue tied to the application context; getScoreCount adds its count request to
        // it.
        queue =  Volley.newRequestQueue(getActivity().getApplicationContext());
        dialog.setLoadingBuilder(Z_TYPE.ROTATE_CIRCLE)//设置类型
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("加载中...")
                .setHintTextSize(16) // 设置字体大小
                .setHintTextColor(Color.GRAY)  // 设置字体颜色
                .setDurationTime(0.5) // 设置动画时间百分比 - 0.5倍
                .setDialogBackgroundColor(Color.parseColor("#CC111111")); // 设置背景色

        initUI();
        // typeID and typeName are read only when requests are built, which happens on a later
        // refresh, so reading them after initUI is enough.
        getData();
        return view;
    }

    private void initUI(){
        initBackground();
        setRefreshLayout();
        initListView();
    }
    private void initBackground(){
        TextView textView = view.findViewById(R.id.centerText);
        // Loads the font from assets for the centre text; initListView loads the same asset again
        // into the typeFace field.
        Typeface typeFace = Typeface.createFromAsset(this.getContext().getAssets(),"fonts/MFYueYuan_Noncommercial-Regular.otf");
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
     * The bundle is expected to carry "typeID" and "typeName", which getData reads.
     */
    public static RecommendFragment newInstance(Bundle bundle) {

        RecommendFragment fragment = new RecommendFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void getData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            typeID = bundle.getString("typeID");
            typeName = bundle.getString("typeName");
        }

    }


    /**
     * Starts an automatic refresh only while the list is empty, so calling it again on a loaded
     * list does nothing. It needs refreshLayout, so onCreateView must have run first.
     */
    public void initData() {
        if (listData.size() == 0) {
            refreshLayout.autoRefresh();

        }

    }

    private void setRefreshLayout() {
        refreshLayout = view.findViewById(R.id.refreshLayout);

        MaterialHeader header = new MaterialHeader(getContext());

        refreshLayout.setRefreshHeader(header);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    //刷新参数重置
                    currentPage = 0;
                    // Refresh resets the page, empties the list and redraws it, then requests the
                    // count; the count response starts the first round.
                    action = "refresh";
                    listData.clear();
                    adapter.notifyDataSetChanged();
                    getScoreCount();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                //加载更多
                action = "loadmore";
                // Load-more skips the count request and reuses pages and start from the last
                // refresh.
                getScoreData();
            }
        });

    }

    private void initListView() {
        puListView = view.findViewById(R.id.puListView);
        typeFace = Typeface.createFromAsset(this.getContext().getAssets(),"fonts/MFYueYuan_Noncommercial-Regular.otf");
        puListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //创建意图
                JSONObject jsonObject = (JSONObject) ((HashMap<String, Object>) parent.getItemAtPosition(position)).get("data");
                // Rows with no "data" entry, which includes every video row, do nothing when
                // tapped.
                if (jsonObject == null) return;
                // The score's JSON text is passed to the next screen as the "data" extra.
                Intent intent = new Intent(RecommendFragment.this.view.getContext(), ScoreViewActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtra("data", jsonObject.toString());
                startActivity(intent);

            }
        });
        setList();

    }


    /**
     * 获取曲谱数量，完成后加载数据
     */
    private void getScoreCount() {
        StringRequestWithAuth stringRequest;
        String url;

        // Counts only the scores whose type equals typeID.
        url = common.mapUrl("https://d.apicloud.com/mcm/api/score/count?filter={\"where\":{\"type\":\"" + this.typeID + "\"}}");
        // For "0" and "1" the whole catalogue is counted, with no filter.
        if("0".equals(typeID)||typeID.equals("1")){
            //最新与最热
            url = common.mapUrl("https://d.apicloud.com/mcm/api/score/count");
        }

        stringRequest = new StringRequestWithAuth(
                Request.Method.GET,
                url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject = new JSONObject(response);
                            // If "count" is missing, the page math is skipped but the round still
                            // loads, using the previous pages value.
                            typeCount = jsonObject.getInt("count");
                            // Takes the ceiling of typeCount over pageNum; e.g. 45 scores gives
                            // 45/20 = 2 with remainder 5, so pages becomes 3, while 40 gives
                            // exactly 2.
                            if (typeCount % pageNum == 0) {
                                //正好整除
                                pages = typeCount / pageNum;
                            } else {
                                pages = (typeCount / pageNum) + 1;
                            }

                        } catch (JSONException e) {
                            System.out.println(e.toString());
                        }
                        // The round starts only after the count response, because getScoreData
                        // derives start from pages; it also starts when parsing failed.
                        dialog.cancel();
                        //拿到数量才能拿数据
                        getScoreData();

                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.cancel();
                System.out.println("返回值error:" + error.toString());
                dialog.cancel();
                // When the count request fails, no round is loaded and the refresh header stops.
                refreshLayout.finishRefresh();
            }
        }
        );
        // Sets a 10-second timeout with zero retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000, //超时时间
                0,//不重试
                1.0f
        ));
        queue.add(stringRequest);


    }


    private void getScoreData( ) {
        //重置待完成的请求数
        loadCount = 3;
        //bilibili数据
        getBilibiliData("panpiano");
        // The two keywords run as separate searches, and each adds its own video results to
        // listData.
        getBilibiliData( "美女 钢琴");
        // Random value in [0, pages); for example, pages 3 gives 0, 1 or 2. It is drawn for the
        // first page and kept for the pages loaded after it, and used only for typed lists, as a
        // shift of the pages that currentPage steps through.
        if (currentPage == 0) start = (int) (Math.random() * pages);
        String url;
        // The "0" list sorts by visited count and the "1" list by creation time. Both skip
        // currentPage*pageNum, e.g. currentPage 2 skips 40.
        if("0".equals(typeID)){
            //最热的情况
            url = common.mapUrl("https://d.apicloud.com/mcm/api/score?filter={\"where\":{\"status\":true},\"skip\":"+currentPage*pageNum+",\"order\":\"visited DESC\",\"limit\":20,\"include\":[\"typePointer\",\"subtypePointer\"]}");
        }else if("1".equals(typeID)){
            //最新的情况
            url = common.mapUrl("https://d.apicloud.com/mcm/api/score?filter={\"where\":{\"status\":true},\"skip\":"+currentPage*pageNum+",\"order\":\"createdAt DESC\",\"limit\":20,\"include\":[\"typePointer\",\"subtypePointer\"]}");
        }
        else{
            // Typed lists request no order and skip start + currentPage*pageNum; e.g. start 1 and
            // currentPage 2 give skip 41.
            url = common.mapUrl("https://d.apicloud.com/mcm/api/score?filter={\"where\":{\"status\":true,\"type\":\"" + this.typeID + "\"},\"skip\":" + (start + currentPage * pageNum) + ",\"limit\":20,\"include\":[\"typePointer\",\"subtypePointer\"]}");
        }



        // Sends the score request through OkHttpUtils, with the app id and a newly generated key
        // as headers.
        OkHttpUtils.get()
                .addHeader("X-APICloud-AppId", AppKeyGen.appId)
                .addHeader("X-APICloud-AppKey", AppKeyGen.genAppKey())
                .url(url)
                .build()
                .execute(
                        new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // A failed score page still stops both the refresh and load-more
                                // indicators, and it counts toward loadCount so the round's videos
                                // can still be shown.
                                dialog.cancel();
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadMore();
                                loadCount--;
                                if(loadCount ==0){
                                    Collections.shuffle(listData);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                // Returns when the fragment has no activity, because getContext
                                // and runOnUiThread below need one; loadCount is not decremented
                                // on this path.
                                if (getActivity() == null) return;

                                // Refresh emptied the list when it started; load-more appends to it.
                                if(action.equals("refresh")) {
                                }else{
                                    if(action.equals("loadmore")){
                                    }
                                }


                                JSONArray jsonResponse = new JSONArray();
                                // One map per row; a new map is made after each add so that rows
                                // never share a map.
                                Map<String, Object> data = new HashMap<>();

                                try {
                                    jsonResponse = new JSONArray(response);

                                    // The loop stops at the first null entry as well as at the end
                                    // of the array.
                                    for (int i = 0; i < jsonResponse.length() && !jsonResponse.isNull(i); i++) {

                                        // Each row needs a "type" object with a "name", which
                                        // IconTools turns into an icon. A missing field jumps to
                                        // the catch below, and the rows added so far stay in the
                                        // list.
                                        JSONObject subJson = jsonResponse.getJSONObject(i);

                                        //图标
                                        data.put("icon", IconTools.getIcon(IconTools.getTypeEn(subJson.getJSONObject("type").getString("name")),getContext()));
                                        //添加引用数据
                                        data.put("data", subJson);
                                        data.put("typeName", RecommendFragment.this.typeName);
                                        data.put("isFav", true);
                                        data.put("type","score");
                                        listData.add(data);
                                        data = new HashMap<String, Object>();
                                    }

                                    // The decrement comes after all rows of this page are added,
                                    // so a shuffle triggered here includes them.
                                    loadCount--;
                                    if(loadCount ==0){
                                        Collections.shuffle(listData);
                                        // The adapter notification is posted to the main thread.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                //在主线程执行
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                    }

                                    // Fewer than 20 rows marks the last page: the indicator shows
                                    // no more data and currentPage stays. A full page advances
                                    // currentPage, so the next load-more skips 20 rows further.
                                    if (action.equals("refresh")) {
                                        //判断结束了没有

                                        if (jsonResponse.length() < 20) {
                                            refreshLayout.finishRefreshWithNoMoreData();

                                        } else {

                                            //刷新完毕，页码数更新
                                            currentPage = currentPage + 1;


                                            // A delay of 0 closes the refresh header at once.
                                            refreshLayout.finishRefresh(0);
                                        }
                                    } else if (action.equals("loadmore")) {

                                        if (jsonResponse.length() < 20) {
                                            refreshLayout.finishLoadMoreWithNoMoreData();

                                        } else {

                                            //刷新完毕，页码数更新
                                            currentPage = currentPage + 1;


                                            // A delay of 0 closes the load-more footer at once.
                                            refreshLayout.finishLoadMore(0);
                                        }
                                    }


                                } catch (JSONException e) {
                                    // A parse error stops both the refresh and load-more
                                    // indicators.
                                    System.out.println(e.toString());
                                    dialog.cancel();
                                    refreshLayout.finishRefresh();
                                    refreshLayout.finishLoadMore();
                                }
                                dialog.cancel();

                            }
                        }
                );
        StringRequestWithAuth stringRequest = new StringRequestWithAuth(
                Request.Method.GET,
                url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }
        );
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                1000, //超时时间
                0,//不重试
                1.0f
        ));
    }


    /**
     * The adapter wraps listData directly, so later changes to that list show up on the next
     * notify.
     */
    private void setList() {
        adapter = new MyListAdapter(this.getContext(), listData);
        puListView.setAdapter(adapter);
    }

    /**
     * Public so the host can scroll the list back to the first row.
     */
    public void ListScrollToTop(){
        puListView.smoothScrollToPosition(0);
    }

    /**
     * 按关键字搜索Bilibili视频并加入列表
     */
    private void getBilibiliData(String search) {
        String baseUrl = "https://api.bilibili.com/x/web-interface/search/all/v2?";

        // The keyword goes into the query as given, and only page 1 with 20 results is requested,
        // whatever currentPage is.
        String params = "keyword=" + search + "&page=1&pagesize=20";
        String url = common.mapUrl(baseUrl + params);
        Log.e("Bilibili url", url);
        // Sends a desktop browser User-Agent header with the search.
        OkHttpUtils.get().addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/83.0.4103.97 Safari/537.36")
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        JSONObject jsonObject = new JSONObject();
                        JSONArray jsonArray = new JSONArray();
                        JSONArray videoArray = new JSONArray();
                        try {
                            jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("code") == 0) {
                                jsonObject = jsonObject.getJSONObject("data");
                                jsonArray = jsonObject.getJSONArray("result");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject temJson = jsonArray.getJSONObject(i);
                                    String resultType = temJson.getString("result_type");
                                    // Of the result groups, only those whose result_type is
                                    // "video" are used; if several match, the last one wins, and
                                    // if none match, videoArray stays empty and no rows are added.
                                    if (resultType.trim().equals("video")) {
                                        videoArray = temJson.getJSONArray("data");
                                    }
                                }

                                for (int i = 0; i < videoArray.length(); i++) {
                                    jsonObject = videoArray.getJSONObject(i);
                                    String title = jsonObject.getString("title");
                                    String info = jsonObject.getString("description");
                                    String pic = jsonObject.getString("pic");
                                    String url = jsonObject.getString("arcurl");
                                    Map<String, Object> temp = new HashMap<>();
                                    temp.put("title", title);
                                    temp.put("info", info);
                                    temp.put("pic", "http://" + pic);
                                    temp.put("url", url);
                                    temp.put("from", "Bilibili");
                                    // The "video" type tells these rows apart from score rows.
                                    // They have no "data" key, so the item click ignores them.
                                    temp.put("type","video");
                                    listData.add(temp);
                                }

                                loadCount--;
                                if(loadCount ==0){
                                    Collections.shuffle(listData);
                                    adapter.notifyDataSetChanged();
                                }

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure counts as a finished request, so the round can still
                        // reach zero and be shown.
                        loadCount--;
                        if(loadCount ==0){
                            Collections.shuffle(listData);
                            adapter.notifyDataSetChanged();
                        }
                    }

                });

    }

}

/*
 * Lists the current user's own score records from a remote REST endpoint in a pull-to-refresh,
 * load-more list, and opens ScoreViewActivity with the JSON of a tapped record. onCreate builds
 * the UI, reads the uid from shared preferences, and then triggers an automatic refresh. Both
 * refresh and load-more set the shared action field and call getScoreData, whose Volley callback
 * reads action to decide whether to clear the list and which finish call to make. Each response is
 * built in tmpList, gets ad placeholders from addAd, and is appended to listData, the list the
 * adapter draws from; currentPage advances only after a full page.
 */
package tech.calnevia.sopu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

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
import com.umeng.analytics.MobclickAgent;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tech.calnevia.sopu.common.IconTools;
import tech.calnevia.sopu.common.MyListAdapter;
import tech.calnevia.sopu.common.StringRequestWithAuth;
import tech.calnevia.sopu.common.common;

public class MyPubActivity extends AppCompatActivity {
    private String uid;
    private String username;
    ActionBar actionBar;
    private ListView puListView;
    private Typeface typeFace;
    /**
     * Set by the refresh and load-more listeners and read later in the response callbacks:
     * "refresh" clears listData before adding rows, while "loadmore" appends to it.
     */
    private String action = "refresh";
    RefreshLayout refreshLayout = null;
    private RequestQueue queue;
    /**
     * Backing list handed to MyListAdapter in initListView; rows are added in place and
     * notifyDataSetChanged redraws them, so this instance must stay the one the adapter holds.
     */
    private LinkedList listData = new LinkedList();
    private MyListAdapter adapter;
    private ZLoadingDialog dialog;
    /**
     * Page size, not a page count: skip = currentPage * pageSize, e.g. currentPage 2 gives skip 40.
     * The URL limit and the "< 20" end checks are separate literals and must stay equal to this.
     */
    int pageSize = 20;
    /**
     * Index of the next page to fetch; it is reset to 0 on refresh and incremented only when a
     * response returns a full page.
     */
    int currentPage = 0;

    /**
     * Per-response buffer: cleared at the start of getScoreData, filled with parsed rows and ads,
     * then copied into listData.
     */
    List tmpList = new ArrayList();

    /**
     * Spacing used by addAd, which puts one ad per 10 rows at tmpList indexes 0, 10, 20 and so on.
     */
    int adSkip = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pub);

        dialog = new ZLoadingDialog(this);
        // Volley queue on the application context; every score request from getScoreData goes
        // through it.
        queue= Volley.newRequestQueue(getApplicationContext());
        dialog.setLoadingBuilder(Z_TYPE.ROTATE_CIRCLE)//设置类型
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("加载中...")
                .setHintTextSize(16) // 设置字体大小
                .setHintTextColor(Color.GRAY)  // 设置字体颜色
                .setDurationTime(0.5) // 设置动画时间百分比 - 0.5倍
                .setDialogBackgroundColor(Color.parseColor("#CC111111")); // 设置背景色
        // Order matters: initUI assigns refreshLayout and getSharedUserinfo fills uid before
        // autoRefresh fires the refresh listener that puts uid into the request URL.
        initUI();
        getSharedUserinfo();
        refreshLayout.autoRefresh();

    }

    /**
     * 初始化所有UI
     */
    private void initUI() {
        initActionBar();
        setRefreshLayout();
        initListView();
    }





    private void initActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true); //设置返回键可用
        actionBar.setDisplayHomeAsUpEnabled(true);
    }





    private void initListView() {
        puListView = findViewById(R.id.puListView);
        puListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Each adapter item is a map built in getScoreData; its "data" entry is the raw
                // score JSONObject, passed on as a string extra for ScoreViewActivity.
                HashMap hashMap = (HashMap) parent.getItemAtPosition(position);
                JSONObject infos = (JSONObject) hashMap.get("data");
                Intent intent = new Intent(MyPubActivity.this,ScoreViewActivity.class);
                Bundle bundle  = new Bundle();
                intent.putExtra("data",infos.toString());
                startActivity(intent);
            }
        });
        adapter = new MyListAdapter(this,listData);
        puListView.setAdapter(adapter);

    }

    private void setRefreshLayout() {
        refreshLayout = (RefreshLayout)findViewById(R.id.refreshLayout);

        //设置 Header
        MaterialHeader header = new MaterialHeader(this);
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

                action="refresh";
                // 刷新从第一页重新加载
                currentPage = 0;
                getScoreData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

                // currentPage is left as the last full page set it, so this request asks for the
                // next skip offset.
                action="loadmore";
                getScoreData();
            }
        });
    }


    /**
     * 获取用户信息
     */
    private void getSharedUserinfo(){
        // Missing keys yield empty strings, which are used as they are in the request filter.
        SharedPreferences sharedPreferences = getSharedPreferences("data", MODE_PRIVATE);
        uid = sharedPreferences.getString("uid", "");
        username = sharedPreferences.getString("username", "");


    }

    /**
     * Builds a paged GET for this user's scores, newest first, with the type and subtype pointers
     * included, e.g. currentPage 1 gives skip 20 and limit 20. The URL is passed through
     * common.mapUrl before it is sent.
     */
    private void getScoreData(){
        tmpList.clear();
        int skip = currentPage * pageSize;
        String url = common.mapUrl("https://d.apicloud.com/mcm/api/score?filter={\"where\":{\"user\":\""+uid+"\"},\"skip\":"+skip+",\"limit\":20,\"order\":\"createdAt DESC\",\"include\":[\"typePointer\",\"subtypePointer\"]}");

        JSONObject json = new JSONObject();


        StringRequestWithAuth stringRequestWithAuth = new StringRequestWithAuth(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(action.equals("refresh")){
                    // The clear happens before parsing, so a refresh whose body fails to parse
                    // leaves the list empty.
                    listData.clear();
                }else if(action.equals("loadmore")){

                }

                JSONObject msg = new JSONObject();
                try {
                    JSONArray jsonList = new JSONArray(response);


                    for(int i=0;i<jsonList.length();i++){
                        // The fields name, info, id and visited and the nested type.name must all
                        // be present; a missing one throws JSONException, and any rows already
                        // gathered in tmpList are then not shown.
                        JSONObject score = jsonList.getJSONObject(i);
                        String titleString = score.getString("name");
                        String typeString = score.getString("info");
                        String objectIdString = score.getString("id");


                        int visited = score.getInt("visited");

                        Map item = new HashMap();

                        // The icon is looked up from the English form of the record's type name.
                        item.put("icon",IconTools.getIcon(IconTools.getTypeEn(score.getJSONObject("type").getString("name")),MyPubActivity.this));
                        item.put("data",score);




                        item.put("isFav",true);
                        tmpList.add(item);
                    }

                    //添加广告

                    addAd();
                    // Ads are inserted before the copy, so their indexes count from the start of
                    // this page only, not from rows already in listData.
                    listData.addAll(tmpList);


                    adapter.notifyDataSetChanged();



                    //如果是刚进页面加载数据的情况
                    if(action.equals("refresh")) {
                        // A short page means nothing is left: 7 rows ends paging and disables
                        // load-more, while exactly 20 rows advances currentPage so the next load
                        // uses skip 20.
                        if (jsonList.length() < 20) {
                            refreshLayout.finishRefreshWithNoMoreData();//将不会再次触发加载更多事件
                        }else{
                            currentPage++;
                            refreshLayout.finishRefresh(0);
                        }
                    } else if(action.equals("loadmore")){
                        if (jsonList.length() < 20) {
                            refreshLayout.finishLoadMoreWithNoMoreData();//将不会再次触发加载更多事件
                        }else{
                            currentPage++;
                            refreshLayout.finishLoadMore(0);
                        }
                    }



                } catch (JSONException e) {
                    // On a parse failure the list is still redrawn and the header or footer is
                    // closed, so the spinner does not stay open.
                    System.out.println(e.toString());
                    adapter.notifyDataSetChanged();
                    if(action.equals("refresh")){
                        refreshLayout.finishRefresh();
                    }else{
                        refreshLayout.finishLoadMore();
                    }
                }

                dialog.dismiss();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP failure only the pending refresh or load-more animation is
                // closed; listData and currentPage keep their values.
                System.out.println("返回值error:" + error.toString());
                if(action.equals("refresh")){
                    refreshLayout.finishRefresh();
                }else{
                    refreshLayout.finishLoadMore();
                }
                dialog.dismiss();




            }
        });

//        设置访问超时时间
        stringRequestWithAuth.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        // Queued after the retry policy above (500 s timeout, no retries) so that policy applies;
        // Volley delivers both callbacks on the main thread.
        queue.add(stringRequestWithAuth);
    }


    @Override
    public boolean onSupportNavigateUp() {
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        return super.onSupportNavigateUp();
    }

    public void onPause() {
        super.onPause();
        // Paired with the MobclickAgent.onResume call below for analytics session tracking.
        MobclickAgent.onPause(this);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Each resume also asks the shared helper to open an interstitial ad.
        common.openInterstitialAD(this);
    }

    private void addAd(){
        // No ad rows are added on API level 27 (Android 8.1).
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1){
            return ;
        }
        Map ad = new HashMap();

        ad.put("isAD",true);

        ad.put("type","AD");

        // One ad per full 10 rows, with at least one: 25 rows gives 2 ads, and 5 rows or even 0
        // rows gives 1.
        int AD_count = tmpList.size()/adSkip;

        if(AD_count<1){
            AD_count = 1;
        }

        for(int i=0; i<AD_count;i++){
            // Indexes count the ads already inserted. With 20 rows the first ad goes at 0 and the
            // second at 10, leaving 9 rows between them; the same map instance is reused for every
            // slot.
            tmpList.add(adSkip*i,ad);
            Log.e("skip",(adSkip*i)+"");
        }


    }






}

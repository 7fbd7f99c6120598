/*
 * Shows the user's favourites as a list with pull-to-refresh and load-more, fetched 20 at a time
 * from the server and filtered by the uid saved in the "data" preferences. onCreate styles the
 * spinner, builds the UI, reads the saved user and then starts an automatic refresh, which calls
 * getScoreData. The action field tells the response handler whether to clear the list and which
 * finish call to make on the refresh layout. Each page is built in tmpList, gets ad placeholders
 * from addAd and is then appended to listData. Tapping a row opens ScoreViewActivity with that
 * row's score JSON.
 */
package tech.calnevia.sopu;

import android.content.Context;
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

public class MyFavActivity extends AppCompatActivity {
    ActionBar actionBar;
    private Typeface typeFace;
    private ListView puListView;
    private MyListAdapter adapter;
    private RequestQueue queue;
    private String username;
    private String uid;
    private ZLoadingDialog dialog;
    /**
     * Holds either "refresh" or "loadmore". It is read when the response arrives, not when the
     * request is sent.
     */
    private String action = "refresh";
    RefreshLayout refreshLayout = null;
    /**
     * This is the list given to the adapter. Every change to it is followed by
     * notifyDataSetChanged so the ListView redraws.
     */
    private LinkedList listData = new LinkedList();
    /**
     * The offset is currentPage * pageSize, but the query's limit and the no-more-data checks use
     * the literal 20. Changing pageSize therefore changes only the offset.
     */
    int pageSize = 20;
    int currentPage = 0;
    /**
     * Collects one page of rows plus ads. It is cleared at the start of each request.
     */
    List tmpList = new ArrayList();
    /**
     * One ad placeholder per 10 rows; see addAd.
     */
    int adSkip = 10;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fav);
        dialog = new ZLoadingDialog(this);
        queue = Volley.newRequestQueue(getApplicationContext());
        dialog.setLoadingBuilder(Z_TYPE.ROTATE_CIRCLE)//设置类型
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("加载中...")
                .setHintTextSize(16) // 设置字体大小 dp
                .setHintTextColor(Color.GRAY)  // 设置字体颜色
                .setDurationTime(0.5) // 设置动画时间百分比 - 0.5倍
                .setDialogBackgroundColor(Color.parseColor("#CC111111")); // 设置背景色
        initUI();
        getSharedUserinfo();
        // autoRefresh fires the onRefresh listener, so the first load takes the same path as a
        // manual pull. It comes after getSharedUserinfo so that uid is already set.
        refreshLayout.autoRefresh();
    }
    private void initUI(){
        initActionBar();
        setRefreshLayout();
        initListView();
    }
    private void initActionBar(){
        actionBar = getSupportActionBar();
        // getSupportActionBar is dereferenced without a null check, so this screen needs a theme
        // that provides an action bar.
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void initListView() {
        puListView = findViewById(R.id.puListView);
        puListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are the maps built in getScoreData, and their "data" entry is the score
                // JSONObject.
                HashMap<String, Object> row = (HashMap<String, Object>)  parent.getItemAtPosition(position);
                JSONObject data = (JSONObject) row.get("data");
                Intent intent = new Intent(MyFavActivity.this,ScoreViewActivity.class);
                Bundle bundle = new Bundle();
                // A JSONObject cannot be put into an Intent directly, so it is passed as its
                // string form.
                intent.putExtra("data",data.toString());
                startActivity(intent);

            }
        });
        adapter = new MyListAdapter(this, listData);
        puListView.setAdapter(adapter);
    }
    private void setRefreshLayout(){
        refreshLayout = (RefreshLayout)findViewById(R.id.refreshLayout);
        MaterialHeader header = new MaterialHeader(this);
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                action = "refresh";
                // a refresh reloads the list from the first page
                currentPage = 0;
                getScoreData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // currentPage is not reset here. It was already advanced when the previous full
                // page arrived, so the offset points past the rows loaded so far.
                action = "loadmore";
                getScoreData();
            }
        });
    }
    private void getSharedUserinfo(){
        SharedPreferences shared = getSharedPreferences("data", Context.MODE_PRIVATE);
        // Both values default to "" when nobody is logged in. That empty uid is then put into the
        // filter unchanged.
        uid = shared.getString("uid","");
        username = shared.getString("username","");
    }
    /**
     * Fetches one page of favourites for uid, newest first. The "include" clause asks the server
     * to expand scorePointer together with its typePointer and subtypePointer.
     */
    private void getScoreData(){
        tmpList.clear();
        String api = "https://d.apicloud.com/mcm/api/favirate";
        // For example, after two full pages currentPage is 2, so skip = 2 * 20 = 40.
        int skip = currentPage*pageSize;
        String fl = "?filter={\"where\":{\"user\":\""+uid+"\"},\"skip\":"+skip+",\"limit\":20,\"order\":\"createdAt DESC\",\"include\":[{\"scorePointer\":[\"typePointer\",\"subtypePointer\"]}]}";
        String url = common.mapUrl(api+fl);
        StringRequestWithAuth requestWithAuth = new StringRequestWithAuth(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A refresh clears the old rows only when its response arrives, so they
                        // stay visible while the request is in flight.
                        if(action.equals("refresh"))listData.clear();
                        else if(action.equals("loadmore")){
                        }
                        JSONObject tmpObj = new JSONObject();
                        try {
                            JSONArray dataList = new JSONArray(response);
                            for( int i=0;i<dataList.length();i++ ){
                                tmpObj = dataList.getJSONObject(i);
                                // Each entry must hold a "score" object with name, info, id,
                                // visited and typePointer.name. One missing key throws and aborts
                                // the whole page: nothing is added and the refresh or load-more
                                // ends.
                                tmpObj = tmpObj.getJSONObject("score");
                                String scoreName = tmpObj.getString("name");
                                String scoreInfo = tmpObj.getString("info");
                                String objectId = tmpObj.getString("id");
                                Integer visited = tmpObj.getInt("visited");
                                Map<String, Object> map = new HashMap<String, Object>();
                                // The row icon is chosen from the name of the score's typePointer,
                                // mapped through IconTools.
                                map.put("icon", IconTools.getIcon(IconTools.getTypeEn(
                                        tmpObj.getJSONObject("typePointer").getString("name")),
                                        MyFavActivity.this));
                                tmpObj = new JSONObject();
                                tmpObj = dataList.getJSONObject(i).getJSONObject("score");
                                // The row's "data" is the whole score object, which the item click
                                // later hands to ScoreViewActivity.
                                map.put("data",tmpObj);
                                // Every row in this list is a favourite, so the flag is always
                                // true here.
                                map.put("isFav",true);
                                tmpList.add(map);
                            }
                            // Ads are inserted into the page before it is appended, so their
                            // positions count from the start of this page and not the whole list.
                            addAd();
                            listData.addAll(tmpList);
                            adapter.notifyDataSetChanged();
                            if(action.equals("refresh")){
                                // A page shorter than 20 rows is the last one, so paging stops and
                                // currentPage stays put. A full page advances currentPage, for
                                // example from 0 to 1, so the next load uses skip 20.
                                if(dataList.length()<20)refreshLayout.finishRefreshWithNoMoreData();
                                else {
                                    currentPage++;
                                    refreshLayout.finishRefresh(0);
                                }
                            }
                            else if(action.equals("loadmore")){
                                if(dataList.length()<20){
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                }
                                else {
                                    currentPage++;
                                    refreshLayout.finishLoadMore(0);
                                }
                            }
                        } catch (JSONException e) {
                            // Rows already collected in tmpList are not appended. The layout
                            // finishes without the no-more-data flag, so the user can pull again.
                            System.out.println(e.toString());
                            adapter.notifyDataSetChanged();
                            if(action.equals("refresh"))refreshLayout.finishRefresh();
                            else refreshLayout.finishLoadMore();
                        }
                        dialog.dismiss();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("返回值error:"+error.toString());
                        // On a network error the matching finish call stops the refresh or
                        // load-more animation without changing the page.
                        if(action.equals("refresh"))refreshLayout.finishRefresh();
                        else refreshLayout.finishLoadMore();
                        dialog.dismiss();
                    }
                });

        // Same policy as the update check: a 500000 ms timeout and no retries.
        requestWithAuth.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1F));
        queue.add(requestWithAuth);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        return super.onSupportNavigateUp();

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs on every resume, including when the user returns from ScoreViewActivity.
        common.openInterstitialAD(this);
    }
    /**
     * Inserts ad rows into tmpList at indexes 0, 10, 20 and so on, one per full 10 rows and at
     * least one. Each insert shifts the rows after it, so earlier indexes stay correct. For
     * example, 25 rows give 25 / 10 = 2 ads, placed at 0 and 10. With 5 rows, or an empty page,
     * one ad still goes at 0. The same map instance is inserted each time. Nothing is inserted on
     * Android 8.1 (API 27).
     */
    private void addAd(){
        if(Build.VERSION.SDK_INT==Build.VERSION_CODES.O_MR1)return;
        Map<String, Object> adMap = new HashMap<String, Object>();
        adMap.put("isAD", true);
        adMap.put("type", "AD");
        int itemNum = tmpList.size();
        itemNum = itemNum/adSkip;
        if(itemNum<1)itemNum=1;
        for(int i=0;i<itemNum;i++){
            tmpList.add(adSkip*i, adMap);
            Log.e("skip",""+adSkip*i);
        }
    }
}

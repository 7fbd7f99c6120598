/*
 * Shows one ask, with its title, content, author and date, parsed from the JSON string extra
 * "askdata", and below it a paged list of that ask's replies fetched over HTTP in pages of 20,
 * newest first. onCreate runs init, which parses the extra, wires the views, registers a broadcast
 * receiver and fetches page 0. Pull-to-refresh resets the page counter and clears dataList, while
 * load-more fetches the next page. Each response appends replies and interleaved ad markers to
 * dataList, which ReplyAdapter reads directly, so the adapter is notified after every change.
 * Tapping the reply area opens AskReplyActivity, and a "succeed" broadcast triggers an automatic
 * refresh.
 */
package tech.calnevia.sopu.ui.discovery.ask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.e.o.ads.v2.ads.banner.BannerAD;
import com.qq.e.o.ads.v2.ads.banner.BannerADListener;
import com.qq.e.o.ads.v2.error.AdError;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tech.calnevia.sopu.R;
import tech.calnevia.sopu.common.AppKeyGen;
import tech.calnevia.sopu.common.common;

public class AskViewActivity extends AppCompatActivity {

    /**
     * Registered in initBroadcastReceiver for action BROADCAST_ASKREPLY_SUCCEED and unregistered
     * in onDestroy; only the data value "succeed" acts, calling autoRefresh, which runs the
     * OnRefreshListener and reloads from page 0.
     */
    final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String bMsg = intent.getStringExtra("data");
            Log.e("revcived",bMsg);
            if(bMsg.equals("succeed")){
                Log.e("refreshLayout", "autoRefresh");
                refreshLayout.autoRefresh();
            }
        }
    };

    /*
    * 控件
    * */
    private ActionBar actionBar;
    private ViewGroup adCon;
    private LinearLayout replyCon;
    private SmartRefreshLayout refreshLayout;
    /*
    *数据获取当前页面，到第几页了
    * */
    private int currentPage = 0;
    String askID = "";
    Intent intent;
    String askTitle = "";
    String askContent = "";
    String askDate;
    String nickname = "";
    String username = "";
    JSONObject askData;
    TextView askTitleText;
    TextView askContentText;
    TextView askInfoText;
    /**
     * Same list instance the adapter holds; each entry is a map with "type" "ask" plus a "data"
     * JSONObject, or "type" "ad" with no data.
     */
    List<Map<String,Object>> dataList = new ArrayList<>();
    RecyclerView replyList;
    ReplyAdapter adapter;
    String action = "refresh";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_view);
        init();
    }

    private void init() {
        // Order matters: the intent is parsed before initViews because initTexts reads the parsed
        // fields, and views exist before loadData because its callback uses refreshLayout and
        // adapter.
        initIntent();

        initViews();

        initBroadcastReceiver();

        loadData();
    }


    /*
    * 注册广播接收器
    * */
    private void initBroadcastReceiver() {
        registerReceiver(receiver, new IntentFilter("BROADCAST_ASKREPLY_SUCCEED"));
    }

    private void loadData() {
        // Offset matches the page size of 20 in the filter; for example, currentPage 2 gives skip
        // 40, i.e. records 41 to 60 for this askID ordered by createdAt descending, with
        // userPointer included.
        int skip = currentPage*20;
        String url = common.mapUrl("https://d.apicloud.com/mcm/api/askReply?filter={\"where\":{\"askID\":\"" + askID + "\"},\"order\":\"createdAt DESC\",\"limit\":20,\"skip\":"+skip+",\"include\":[\"userPointer\"]}");
        Log.e("replyURL",url);
        // Sends the app id and a freshly generated app key as request headers.
        OkHttpUtils
                .get()
                .addHeader("X-APICloud-AppId", AppKeyGen.appId)
                .addHeader("X-APICloud-AppKey",AppKeyGen.genAppKey())
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("error",e.toString());
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        Log.e("onAfter","onAfter");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("askres",response);
                        try {
                            JSONArray dataArray = new JSONArray(response);
                            List<Map<String,Object>> list = new ArrayList<>();
                            for(int i=0;i<dataArray.length();i++){
                                // An ad marker goes before every tenth record except the first,
                                // counted per page; a full page of 20 becomes ask0 to ask9, ad,
                                // ask10 to ask19, i.e. 21 entries.
                                if(i%10 == 0 && i/10 > 0){//广告
                                    Map<String, Object> mapAD = new HashMap<>();
                                    mapAD.put("type","ad");
                                    list.add(mapAD);
                                }
                                Map<String, Object> map = new HashMap<>();
                                map.put("data",dataArray.getJSONObject(i));
                                map.put("type","ask");
                                list.add(map);
                            }
                            // Appends rather than replaces; a refresh has already emptied dataList
                            // before this request.
                            dataList.addAll(list);
                            Log.e("dataList",""+dataList.size());
                            adapter.notifyDataSetChanged();
                            Log.e("adapter",""+adapter.getItemCount());
                            // The page advances only on a non-empty response, so a short page of,
                            // say, 7 still advances, and an empty one marks the end so load-more
                            // stops.
                            if(dataArray.length()>0){
                                currentPage++;
                            }else{
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Both are finished because this one callback serves both refresh and
                        // load-more.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
    }

    private void initIntent() {
        intent = getIntent();
        try {
            // If any lookup throws, the fields read after it keep their initial values, for
            // example askTitle stays empty when "name" is missing.
            askData = new JSONObject(intent.getStringExtra("askdata"));
            askID = askData.getString("id");
            askTitle = askData.getString("name");
            askContent = askData.getString("content");
            askDate = askData.getString("createdAt");
            // With a "user" object the author is its nickname, falling back to username when
            // nickname is empty or the literal text null; without one, or when it is JSON null, a
            // fixed anonymous label is used.
            if(!askData.isNull("user")){
                nickname = askData.getJSONObject("user").getString("nickname");
                username = askData.getJSONObject("user").getString("username");
                if(nickname == null || nickname.equals("null") || nickname.equals("")){
                    nickname = username;
                }
            }else{
                nickname = "匿名用户";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("askID",askID);
        Log.e("name",askTitle);
        Log.e("Content",askContent);
    }

    private void initViews() {
        initAD();
        initActionBar();
        initTexts();
        initReplyCon();
        initRefresh();
        initListView();
    }

    private void initReplyCon() {
        replyCon = findViewById(R.id.replyCon);
        replyCon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("reply","click");
                Intent intent = new Intent(AskViewActivity.this,AskReplyActivity.class);
                // Passes the same ask JSON on unchanged, so the reply screen sees the same id.
                intent.putExtra("askdata",askData.toString());
                startActivity(intent);
            }
        });
    }

    private void initListView() {
        replyList = findViewById(R.id.replyList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        replyList.setLayoutManager(linearLayoutManager);
        // The adapter gets dataList by reference, so addAll and clear here show up once
        // notifyDataSetChanged is called.
        adapter = new ReplyAdapter(this,dataList);
        replyList.setAdapter(adapter);
    }

    private void initRefresh() {
        refreshLayout = findViewById(R.id.replyRefrehsh);
        //设置 Header 为 MaterialHeader
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh starts from page 0 and empties the list first, so the fetched page
                // replaces the old rows instead of being appended after them.
                currentPage = 0;
                action = "refresh";
                dataList.clear();
                adapter.notifyDataSetChanged();
                loadData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more keeps currentPage, which onResponse advanced after the last non-empty
                // page.
                action = "loadmore";
                loadData();
            }
        });
    }

    private void initTexts() {
        askTitleText = findViewById(R.id.askTitleText);
        askContentText = findViewById(R.id.askContentText);
        askInfoText = findViewById(R.id.askInfoText);
        askTitleText.setText("求谱："+askTitle);
        // The literal text null, as getString yields for a JSON null value, is shown as empty
        // content.
        if(askContent == null || askContent.equals("null")){
            askContent = "";
        }
        askContentText.setText(askContent);
        // Info line is the author name, two spaces, then the date formatted by common.parseDate.
        askInfoText.setText(nickname+"  "+ common.parseDate(askDate));
    }

    private void initActionBar() {
        actionBar = getSupportActionBar();
        LayoutInflater inflater = LayoutInflater.from(this);
        if (actionBar!=null){
            actionBar.setTitle("求谱");
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made during init.
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        // Called right after finish so the slide animations apply to this screen's exit.
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        return super.onSupportNavigateUp();
    }


    /*
    * 广告
    * */
    private void initAD() {
        adCon = findViewById(R.id.adCon);
        loadHXAD(adCon);
    }
    /**
     * Keeps a reference to the banner created in loadHXAD.
     */
    BannerAD bannerAD = null;
    private void loadHXAD(ViewGroup container) {
        BannerADListener bannerADListener = new BannerADListener() {
            @Override
            public void onSuccess(int ret) {}
            @Override
            public void onFailed(int ret, AdError error) {}
            @Override
            public void onADPresent() {}
            @Override
            public void onADClicked() {}
            @Override
            public void onADClosed() {}
        };
        // Banner loads into adCon; the listener callbacks are empty, so a failed load leaves the
        // container as it was.
        bannerAD = new BannerAD(this, container, 0, bannerADListener);
        bannerAD.loadAD();
    }
}

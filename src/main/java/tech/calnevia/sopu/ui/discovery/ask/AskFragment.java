/*
 * Shows a paged list of questions loaded over HTTP, with pull-to-refresh and load-more gestures
 * driving each request. onCreateView builds the views, registers a broadcast receiver and loads
 * the first page. Each response is turned into "ask" maps with "ad" maps placed between them, then
 * appended to dataList, which the adapter shares by reference. currentPage moves forward only
 * after a non-empty page, and a refresh resets it to 0 and clears the list before reloading. A
 * broadcast whose "data" extra is "succeed" starts a refresh, and tapping a question opens
 * AskViewActivity with that question's JSON.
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

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

public class AskFragment extends Fragment {
    View root;
    private ActionBar actionBar;
    String TAG = "askFragment";
    RecyclerView askListView;
    AskAdapter adapter;
    Context context;
    private SmartRefreshLayout askRefreshLayout;
    /**
     * Registered only after initViews, so askRefreshLayout is already set when this runs; it acts
     * only when the "data" extra equals "succeed".
     */
    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String received = intent.getStringExtra("data");
            Log.e("revcived", received);
            if (received.equals("succeed")){
                Log.e("refreshLayout", "autoRefresh");
                askRefreshLayout.autoRefresh();
            }
        }
    };
    /**
     * Zero-based page index; page n skips n*20 records.
     */
    private int currentPage = 0;
    /**
     * Passed by reference to the adapter, so every change here must be followed by a notify call.
     */
    List<Map<String, Object>> dataList = new ArrayList<>();
    private String action = "refresh";
    //create a constructor function for AskFragment
    public AskFragment() {
        Log.e(TAG, "new AskFragment: ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_ask, container, false);
        Log.e(TAG, "onCreateView: ");
        context = getContext();
        init();
        return root;
    }

    private void init(){
        // The views and adapter must exist before loadData, because its callbacks use adapter and
        // askRefreshLayout.
        initViews();
        initBroadcastReceiver();
        loadData();
    }

    private void initBroadcastReceiver() {
        // Registered on each onCreateView and matched by unregisterReceiver in onDestroy.
        context.registerReceiver(receiver, new IntentFilter("BROADCAST_ADDASK_SUCCEED"));
    }

    private void loadData() {
        // Example: currentPage 2 gives skip 40, which loads records 41 to 60, newest first; the
        // URL goes through common.mapUrl before use.
        String url = common.mapUrl("https://d.apicloud.com/mcm/api/askScore?filter={\"where\":{},\"order\":\"createdAt DESC\",\"limit\":20,\"skip\":"+currentPage*20+",\"include\":[\"userPointer\"]}");
        Log.e("askurl", url);
        // A new key header value is generated for each request by AppKeyGen.genAppKey.
        OkHttpUtils.get().addHeader("X-APICloud-AppId", AppKeyGen.appId)
                .addHeader("X-APICloud-AppKey", AppKeyGen.genAppKey())
                .url(url).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("error", e.toString());
                // Both finish calls run because this callback cannot tell whether a refresh or a
                // load-more started it.
                askRefreshLayout.finishRefresh();
                askRefreshLayout.finishLoadMore();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                Log.e("onAfter", "onAfter");
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("askres", response);
                try {
                    JSONArray res = new JSONArray(response);

                    List newDatalist = new ArrayList();

                    // An ad entry goes before index 0 and before each later multiple of 10. A full
                    // page of 20 becomes ad, asks 0 to 9, ad, asks 10 to 19, which is 22 entries.
                    for (int i = 0; i < res.length(); i++){
                        if (i==0){
                            // add AD to the first
                            HashMap adMap = new HashMap();
                            adMap.put("type", "ad");
                            newDatalist.add(adMap);
                        }else{
                            if (i%10==0){
                                if (i/10 >0){
                                    HashMap adMap = new HashMap();
                                    adMap.put("type", "ad");
                                    newDatalist.add(adMap);
                                }
                            }
                        }
                        // add the data
                        HashMap m = new HashMap();
                        m.put("data", res.getJSONObject(i));
                        m.put("type", "ask");
                        newDatalist.add(m);
                    }

                    // Appends rather than replaces; a refresh depends on onRefresh having cleared
                    // dataList first.
                    dataList.addAll(newDatalist);
                    adapter.notifyDataSetChanged();

                    // An empty page leaves currentPage unchanged and tells the layout there is no
                    // more data to load.
                    if (res.length() > 0){
                        currentPage += 1;
                    }else {
                        // load all data
                        askRefreshLayout.finishLoadMoreWithNoMoreData();
                    }

                } catch (JSONException e) {
                    // A malformed body is only logged; the finish calls below still run, so the
                    // indicators stop.
                    e.printStackTrace();
                }

                askRefreshLayout.finishRefresh();
                askRefreshLayout.finishLoadMore();
                action.equals("refresh");

            }
        });

    }

    private void initViews() {
        initActionBar();
        initRefresh();
        initRecyclerView();

    }

    private void initRecyclerView() {
        askListView = root.findViewById(R.id.askListView);
        askListView.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setSmoothScrollbarEnabled(false);
        askListView.setLayoutManager(linearLayoutManager);

        adapter = new AskAdapter(context, dataList);
        adapter.setOnItemClickListener(new AskAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(View v, int position) {
                Log.e("clickPosition", position + "");
                Intent intent = new Intent(context, AskViewActivity.class);
                HashMap map = (HashMap) dataList.get(position);
                JSONObject obj = (JSONObject) map.get("data");
                try {
                    obj.getString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The question's full JSON goes as a string extra under "askdata".
                intent.putExtra("askdata", obj.toString());

                startActivity(intent);

            }
        });
        askListView.setAdapter(adapter);
    }

    private void initRefresh() {
        askRefreshLayout = root.findViewById(R.id.askRefreshLayout);

        MaterialHeader header = new MaterialHeader(getContext());
        askRefreshLayout.setRefreshHeader(header);

        askRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resets the page and empties the list before the request, so the list clears at
                // once and the response refills it from page 0.
                currentPage = 0;
                action = "refresh";
                dataList.clear();
                adapter.notifyDataSetChanged();
                loadData();
            }
        });

        askRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Uses currentPage as already advanced by the last non-empty response.
                action = "loadmore";
                loadData();
            }
        });
    }

    private void initActionBar() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the context captured in onCreateView, the same one the receiver was registered on.
        context.unregisterReceiver(receiver);
    }


    private List addAD(List list) {
        return list;
    }
}

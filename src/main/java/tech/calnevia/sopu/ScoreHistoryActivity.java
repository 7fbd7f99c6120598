/*
 * Shows score records kept as a JSON array string under "scorehistory" in the "data" preferences,
 * as a tappable list that supports pull-to-refresh. getHistory fills the shared listData, which
 * the adapter displays, and every refresh clears that list before reloading it. Tapping a row
 * opens ScoreViewActivity with that record. The clear button deletes the stored key after a
 * confirmation dialog and then triggers a refresh, which reloads an empty list.
 */
package tech.calnevia.sopu;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tech.calnevia.sopu.common.IconTools;
import tech.calnevia.sopu.common.MyListAdapter;
import tech.calnevia.sopu.common.common;

public class ScoreHistoryActivity extends AppCompatActivity {
    private TextView titleText;
    private Button clearBtn;
    private ListView resultList;
    /**
     * Backing list owned by the adapter. getHistory only appends to it, so callers must clear it
     * first or rows will appear twice.
     */
    private LinkedList listData = new LinkedList();
    private MyListAdapter adapter;
    RefreshLayout refreshLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_history);
        initActionBar();
        initListView();
        // The list and the refresh layout must be set up before getHistory, because it calls both
        // the adapter and refreshLayout.
        initRefreshView();
        //刷新数据
        getHistory();
    }

    /**
     * 初始化下拉刷新上拉加载组件
     */
    private void initRefreshView() {
        refreshLayout = findViewById(R.id.refreshLayout);
        MaterialHeader header = new MaterialHeader(this);
        refreshLayout.setRefreshHeader(header);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The list is cleared before reloading; getHistory reads the preferences
                // synchronously, so finishRefresh runs after the new rows are in.
                listData.clear();
                getHistory();
                refreshlayout.finishRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Everything is loaded in one pass, so a load-more request is answered at once
                // with no more data.
                refreshlayout.finishLoadMoreWithNoMoreData();
            }
        });

    }

    //初始化结果列表
    private void initListView() {
        resultList = findViewById(R.id.resultList);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row is the map built in getHistory; its "data" entry holds the full
                // JSONObject for that record.
                HashMap item = (HashMap) parent.getItemAtPosition(position);
                JSONObject object = (JSONObject) item.get("data");
                Intent intent = new Intent(ScoreHistoryActivity.this, ScoreViewActivity.class);
                Bundle bundle = new Bundle();
                // The record is passed as a JSON string under "data"; the Bundle created above is
                // not attached to the intent.
                intent.putExtra("data", object.toString());
                startActivity(intent);
            }
        });
        adapter = new MyListAdapter(this, listData);
        resultList.setAdapter(adapter);
    }

    //从缓存取出历史记录
    private void getHistory() {
        // A missing key gives "" and an empty list; anything else must parse as a JSON array of
        // objects.
        SharedPreferences sharedPre = getSharedPreferences("data", MODE_PRIVATE);
        String scorehistory = sharedPre.getString("scorehistory", "");
        JSONArray array = null;
        try {

            if (scorehistory.isEmpty()) {
                array = new JSONArray();
            } else {
                array = new JSONArray(scorehistory);
                // The array is read from its last element to its first, so the last stored record
                // is shown at the top.
                for (int i = array.length() - 1; i >= 0; i--) {
                    Map item = new HashMap();
                    JSONObject object = array.getJSONObject(i);
                    // Each record must hold a "type" object with a "name" string. IconTools maps
                    // that name to a key and then to an icon.
                    String t = IconTools.getTypeEn(object.getJSONObject("type").getString("name"));
                    item.put("icon", IconTools.getIcon(t, ScoreHistoryActivity.this));
                    item.put("data", object);
                    item.put("isFav", true);
                    listData.add(item);
                }
            }
            // If any record fails to parse, the catch skips this notify, although rows added
            // before the bad record remain in listData.
            adapter.notifyDataSetChanged();
            refreshLayout.finishLoadMoreWithNoMoreData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        LayoutInflater inflater = LayoutInflater.from(this);
        View customView = inflater.inflate(R.layout.score_history_action_bar, null);
        customView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(customView);
            // The clear button and the title live in the custom action-bar layout, so they are
            // wired only when an action bar exists.
            clearBtn = customView.findViewById(R.id.clearScoreHistoryBtn);
            titleText = customView.findViewById(R.id.historyTitleText);
            titleText.setText(getTitle());

            clearBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doClear();
                }
            });
        }
    }

    private void doClear() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("清空记录");
        builder.setMessage("确定要清空历史记录？");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences sharedPre = getSharedPreferences("data", MODE_PRIVATE);
                String scorehistory = sharedPre.getString("scorehistory", "");
                SharedPreferences.Editor editor = sharedPre.edit();
                // Only the history key is removed; the other values in "data" are kept.
                editor.remove("scorehistory");
                editor.commit();
                editor.apply();
                // autoRefresh runs the onRefresh listener, which clears the list and reloads it
                // from the now-missing key, leaving it empty.
                refreshLayout.autoRefresh();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    //返回按钮
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResume() {
        super.onResume();
        // An interstitial ad is requested on every resume, including when returning from
        // ScoreViewActivity.
        common.openInterstitialAD(this);
    }
}

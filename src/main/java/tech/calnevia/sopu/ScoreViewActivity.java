/*
 * Displays one score that arrives as JSON text in the "data" extra. init parses the score, records
 * it in the viewing history, and fills the list with one row per page fetched from the file
 * resource plus a trailing ad row. It also asks whether the logged-in user already has a favourite
 * record for the score. favId is the state shared by getFav, toggleFav and setFav: null means no
 * favourite, and any other value is the id of the record to delete. The auto-scroll runs on the
 * scrolling flag and handler: startScroll begins it, and a drag, the list's end or onDestroy stops
 * it.
 */
package tech.calnevia.sopu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bravin.btoast.BToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tech.calnevia.sopu.common.JsonObjectRequestWithAuth;
import tech.calnevia.sopu.common.ScoreListAdapter;
import tech.calnevia.sopu.common.StringRequestWithAuth;
import tech.calnevia.sopu.common.common;
import tech.calnevia.sopu.ui.BaseActivity;
import tech.calnevia.sopu.ui.login.LoginActivity;

/**
 * Shows one score, given as JSON text in the extra "data": its name and info over its pages, the
 * score's file records in their "order", with an ad slot after the last page. Tapping a page opens
 * the gallery, a long press shows or hides the controls, and the pages scroll slowly once loaded.
 * The controls add the score to the user's favourites (or remove it) and open the related videos.
 * Every score opened is kept in the viewing history.
 */
public class ScoreViewActivity extends BaseActivity {
    /**
     * Base of every request this screen makes; each full URL is passed through common.mapUrl
     * before it is queued.
     */
    private static final String API = "https://d.apicloud.com/mcm/api/";

    /** Bound by ScoreViewActivity_ViewBinding. */
    ViewGroup adContainer;

    private RecyclerView scoreImgList;
    private View topBar;
    private View bottomBar;
    private Button favBtn;
    private RequestQueue queue;
    private JSONObject scoreObj;
    /**
     * Stays empty if the extra fails to parse, and the page and favourite queries then run with an
     * empty score id.
     */
    private String scoreId = "";
    /**
     * An empty value means no user, which makes getFav skip its query. toggleFav reads it again
     * after checkLogin passes, so a value stored after init is used.
     */
    private String uid = "";
    /**
     * Only setFav writes this, so the button label always matches it.
     */
    private String favId = null;
    /**
     * The adapter holds this same list, so rows are added in place and notifyDataSetChanged
     * follows. Page rows carry "img", and the single last row carries "type" ZYAD.
     */
    private LinkedList<Map<String, Object>> listData = new LinkedList<>();
    /**
     * Page image URLs in the same order as the page rows, without the ad row, for the gallery.
     */
    private ArrayList<String> urls = new ArrayList<>();
    private ScoreListAdapter adapter;

    /**
     * The activity is built on the main thread, so this handler runs scrollStep there, where it
     * may move the list.
     */
    private Handler handler = new Handler();
    private boolean scrolling = false;
    /**
     * Moves the list 2 pixels down every 50 ms, about 40 pixels a second at most, requeuing itself
     * each time.
     */
    private Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (!scrolling) return;
            scoreImgList.scrollBy(0, 2);
            // canScrollVertically(1) checks for room below; at the bottom the flag is cleared so
            // startScroll can run it again.
            if (scoreImgList.canScrollVertically(1)) handler.postDelayed(this, 50);
            else scrolling = false;
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_score_view;
    }

    @Override
    protected void init() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();
        queue = Volley.newRequestQueue(this);
        uid = getSharedPreferences("data", Context.MODE_PRIVATE).getString("uid", "");
        try {
            scoreObj = new JSONObject(getIntent().getStringExtra("data"));
            scoreId = scoreObj.optString("id");
            ((TextView) findViewById(R.id.scoreViewName)).setText(scoreObj.optString("name"));
            ((TextView) findViewById(R.id.scoreViewInfo)).setText(scoreObj.optString("info"));
            // Runs only after the score parsed. If the stored history is corrupt, its
            // JSONException lands in the same catch, and scoreObj becomes empty while scoreId
            // keeps its value.
            saveHistory();
        } catch (JSONException e) {
            e.printStackTrace();
            // An empty object keeps scoreObj.toString() usable for the related-video button.
            scoreObj = new JSONObject();
        }
        topBar = findViewById(R.id.scoreViewTopBar);
        bottomBar = findViewById(R.id.scoreViewBottomBar);
        favBtn = findViewById(R.id.favBtn);
        favBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFav();
            }
        });
        findViewById(R.id.relativeVideoBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScoreViewActivity.this, RelativeVideo.class);
                intent.putExtra("data", scoreObj.toString());
                startActivity(intent);
            }
        });

        scoreImgList = findViewById(R.id.scoreImgList);
        scoreImgList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ScoreListAdapter(this, listData);
        scoreImgList.setAdapter(adapter);
        // A finger on the pages takes over from the auto-scroll.
        scoreImgList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // scrollBy never puts the list in the dragging state, so the auto-scroll does not
                // stop itself here; only a finger does.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) scrolling = false;
            }
        });
        common.loadZYBannerAD(this, adContainer);
        // Both requests are asynchronous and independent, so their answers may arrive in either
        // order.
        getPages();
        getFav();
    }

    /** The viewing history: a JSON array of scores, oldest first, each score once. */
    private void saveHistory() throws JSONException {
        SharedPreferences sharedPre = getSharedPreferences("data", MODE_PRIVATE);
        // The "[]" default makes the first save start from an empty array.
        JSONArray old = new JSONArray(sharedPre.getString("scorehistory", "[]"));
        JSONArray history = new JSONArray();
        for (int i = 0; i < old.length(); i++) {
            // Drops any earlier copy by "id" and appends this score, so reopening moves it to the
            // newest end. Example: [A,B,C] opening B gives [A,C,B].
            if (!scoreId.equals(old.getJSONObject(i).optString("id"))) history.put(old.get(i));
        }
        history.put(scoreObj);
        sharedPre.edit().putString("scorehistory", history.toString()).apply();
    }

    private void getPages() {
        // Asks for file records whose score equals this id, ascending by "order", at most 1000.
        // JSONObject.quote wraps and escapes the id, so abc becomes "abc".
        String url = common.mapUrl(API + "file?filter={\"where\":{\"score\":" + JSONObject.quote(scoreId)
                + "},\"order\":\"order ASC\",\"limit\":1000}");
        queue.add(new StringRequestWithAuth(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray files = new JSONArray(response);
                    for (int i = 0; i < files.length(); i++) {
                        // getString throws on a record without "url". That ends the loop: rows
                        // already added stay, but no ad row is added and no notify is sent.
                        String img = files.getJSONObject(i).getString("url");
                        Map<String, Object> page = new HashMap<>();
                        page.put("img", img);
                        listData.add(page);
                        urls.add(img);
                    }
                    // Putting the ad row after every page row keeps each page's list position
                    // equal to its index in urls.
                    Map<String, Object> ad = new HashMap<>();
                    ad.put("type", "ZYAD");
                    listData.add(ad);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BToast.error(ScoreViewActivity.this).text("曲谱加载失败").show();
            }
        }));
    }

    /** Finds whether the logged-in user has this score among the favourites. */
    private void getFav() {
        if (uid.isEmpty()) return;
        String url = common.mapUrl(API + "favirate?filter={\"where\":{\"user\":" + JSONObject.quote(uid)
                + ",\"score\":" + JSONObject.quote(scoreId) + "},\"limit\":1}");
        // The error listener is null, so a failed query leaves favId and the label unchanged.
        queue.add(new StringRequestWithAuth(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray favs = new JSONArray(response);
                    // An empty array means no favourite, so setFav(null) shows the add label.
                    setFav(favs.length() > 0 ? favs.getJSONObject(0).getString("id") : null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null));
    }

    private void setFav(String id) {
        favId = id;
        favBtn.setText(favId == null ? "收藏" : "取消收藏");
    }

    private void toggleFav() {
        // When not logged in, only the login screen opens; nothing is sent until the user taps
        // again.
        if (!common.checkLogin(this)) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        uid = getSharedPreferences("data", Context.MODE_PRIVATE).getString("uid", "");
        Response.ErrorListener failed = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BToast.error(ScoreViewActivity.this).text("操作失败，请重新尝试").show();
            }
        };
        // With a known favourite, the tap deletes that record by id. Success clears favId, so the
        // next tap adds again.
        if (favId != null) {
            queue.add(new StringRequestWithAuth(Request.Method.DELETE, common.mapUrl(API + "favirate/" + favId),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            setFav(null);
                            BToast.success(ScoreViewActivity.this).text("已取消收藏").show();
                        }
                    }, failed));
            return;
        }
        JSONObject fav = new JSONObject();
        try {
            fav.put("user", uid);
            fav.put("score", scoreId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // POST creates the record. The returned id is stored so a later tap can delete it.
        queue.add(new JsonObjectRequestWithAuth(Request.Method.POST, common.mapUrl(API + "favirate"), fav,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String id = response.optString("id");
                        // A reply without an id counts as failure, and favId stays null.
                        if (id.isEmpty()) {
                            BToast.error(ScoreViewActivity.this).text("收藏失败，请重新尝试").show();
                            return;
                        }
                        setFav(id);
                        BToast.success(ScoreViewActivity.this).text("已收藏").show();
                    }
                }, failed));
    }

    /** Opens the gallery at this page; the pages come before the ad slot, so the positions agree. */
    public void openGallery(int position) {
        Intent intent = new Intent(this, PhotoViewActivity.class);
        intent.putStringArrayListExtra("urls", urls);
        intent.putExtra("showphoto", position);
        startActivity(intent);
    }

    public void toggleControlView() {
        // The top bar's state decides for both bars, so they always stay in step. A hidden or
        // invisible top bar makes both visible.
        int visibility = topBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        topBar.setVisibility(visibility);
        bottomBar.setVisibility(visibility);
    }

    /** Starts the slow scroll down the pages; a call while it runs changes nothing. */
    public void startScroll() {
        // Without this check a second scrollStep would be queued and the speed would double.
        if (scrolling) return;
        scrolling = true;
        handler.postDelayed(scrollStep, 50);
    }

    @Override
    protected void onDestroy() {
        scrolling = false;
        // Removing queued steps stops the handler from running scrollStep against the list after
        // the activity is gone.
        handler.removeCallbacks(scrollStep);
        super.onDestroy();
    }
}

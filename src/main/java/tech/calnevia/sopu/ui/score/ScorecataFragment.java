/*
 * Shows the score categories as a five-column grid, with banner ads in the same layout.
 * onCreateView inflates the layout, then builds the grid and its adapter over navList and loads
 * the ads, and only then fills navList. The categories come from the JSON cached under "scoretype"
 * in the private "data" preferences; when no cached string is used, they are fetched over the
 * network, and both categories and subtypes are cached. Tapping a cell starts MainActivity with
 * the tapped position plus one as "index".
 */
package tech.calnevia.sopu.ui.score;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.qq.e.o.ads.v2.ads.banner.BannerAD;
import com.qq.e.o.ads.v2.ads.banner.BannerADListener;
import com.qq.e.o.ads.v2.error.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tech.calnevia.sopu.DefaultActivity;
import tech.calnevia.sopu.MainActivity;
import tech.calnevia.sopu.R;
import tech.calnevia.sopu.common.JsonArrayRequestWithAuth;
import tech.calnevia.sopu.common.common;

public class ScorecataFragment extends Fragment {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "ScorecataFragment";

    private String mParam1;
    private String mParam2;

    /**
     * Inflated layout, set in onCreateView before init runs; every view lookup in this class goes
     * through it, so none of the init methods may run before it is set.
     */
    View root;
    WebView webView;
    /**
     * Parsed categories, taken either from the cached string or from the network response.
     */
    JSONArray scoreTypeArr;
    ScoreCataNavAdapter adapter;
    private RecyclerView navGridView;
    Context context;
    FrameLayout cataZYBannerADCon;
    FrameLayout cataZYInterADCon;
    /**
     * Containers found in initAD; adCon is handed to loadHXAD.
     */
    ViewGroup adCon = null;
    ViewGroup adCon2 = null;
    /**
     * Kept so that a later load can destroy the previous banner before it is replaced.
     */
    BannerAD bannerAD = null;
    BannerAD bannerAD2 = null;
    /**
     * Rows for the grid, each a map with "url" and "name". It is handed to the adapter in
     * initNavGrid, and initGridData fills it and then notifies that adapter.
     */
    List<Map<String, Object >> navList = new ArrayList<>();

    /**
     * Stores both strings in the fragment arguments, which the framework keeps when it re-creates
     * the fragment, so onCreate can read them again.
     */
    public static ScorecataFragment newInstance(String param1, String param2) {
        ScorecataFragment scoreCataFragment = new ScorecataFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        scoreCataFragment.setArguments(args);
        return scoreCataFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the plain constructor, and then both
        // params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        root = inflater.inflate(R.layout.fragment_scorecata, container, false);
        context = this.getContext();
        // init needs root and context already set, since every lookup and the preferences go
        // through them.
        init();
        return root;
    }

    private void init() {
        // Views come before data because initGridData calls adapter.notifyDataSetChanged, and the
        // adapter is only created in initNavGrid. With cached data the reverse order would hit a
        // null adapter.
        initViews();
        initData();
    }

    /**
     * Sets up a page view: pinch zoom without on-screen buttons, a wide viewport fitted to the
     * screen width, JavaScript and DOM storage on, then loads a fixed page.
     */
    private void initWebView() {
        webView = root.findViewById(R.id.cataWebView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);
        // Scripts may not open windows by themselves, even though multiple windows are supported.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        String ua = webSettings.getUserAgentString();
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(true);

        boolean canGoForward = webView.canGoForward();
        boolean canGoBack = webView.canGoBack();
        WebChromeClient wvcc = new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view,newProgress);
            }
        };
        webView.setWebChromeClient(wvcc);
        // With a WebViewClient set and shouldOverrideUrlLoading returning false, links open inside
        // this WebView instead of being handed to another app.
        WebViewClient wvc = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Let the WebView load every URL itself
                return false;
            }
            @Override
            public void onPageFinished(WebView view, String url) {

            }
        };

        webView.setWebViewClient(wvc);
        // Loading starts only after both clients are set, so their callbacks apply from the first
        // page.
        webView.loadUrl("https://4g.baizhan.net/05/");


    }

    private void initData() {
        initScoreType();
    }

    /**
     * Uses the cached string when one is found and fetches from the network otherwise.
     */
    private void initScoreType() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("data",Context.MODE_PRIVATE);
        String scoreTypeStr = sharedPreferences.getString("scoretype", "");
        if(scoreTypeStr!=""){
            try {
                scoreTypeArr = new JSONArray(scoreTypeStr);
                initGridData(scoreTypeArr);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            getScoreType();
        }
    }

    /**
     * Fetches the categories and their subtypes when none are cached, caches them as MainActivity
     * does, and builds the grid from the categories.
     */
    private void getScoreType(){
        // The filter has no conditions and asks for at most 100 rows, starting at the first.
        String url = common.mapUrl("https://d.apicloud.com/mcm/api/score_type?filter={\"where\":{},\"skip\":0,\"limit\":100}");
        JsonArrayRequestWithAuth request = new JsonArrayRequestWithAuth(Request.Method.GET, url, (JSONObject) null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The response is cached before the grid is built, so the next view
                        // creation reads it from preferences instead of the network.
                        SharedPreferences.Editor editor = context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
                        editor.putString("scoretype", response.toString());
                        editor.apply();
                        scoreTypeArr = response;
                        // Listeners run on the main thread, so the grid can be filled here
                        // directly.
                        initGridData(scoreTypeArr);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure is only logged. Nothing is cached and the grid stays empty, so
                        // the next initScoreType call fetches again.
                        Log.e(TAG, "getScoreType: " + error);
                    }
                });
        // A new queue is made on each call, and both requests go through it.
        RequestQueue queue = Volley.newRequestQueue(context);
        queue.add(request);
        // The subtypes are cached beside the types, as MainActivity caches them.
        String subtypeUrl = common.mapUrl("https://d.apicloud.com/mcm/api/score_subtype?filter={\"where\":{},\"order\":\"order ASC\",\"skip\":0,\"limit\":100}");
        // The two requests are independent, so either may finish first or fail alone. The subtypes
        // are ordered by their "order" field, ascending.
        queue.add(new JsonArrayRequestWithAuth(Request.Method.GET, subtypeUrl, (JSONObject) null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Only caches the subtypes; the grid here does not use them.
                        context.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("scoresubtype", response.toString()).apply();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "getScoreSubtype: " + error);
                    }
                }));
    }
    /**
     * Each element must be an object with "name" and "pic.url". An element lacking either is
     * skipped by the catch and the rest still load. navList is emptied first, so a view created
     * again shows every category once.
     */
    private void initGridData(JSONArray catatypeArr) {
        Log.e(TAG, "catatypeArr: "+catatypeArr.toString() );
        navList.clear();
        // Each element that parses adds one row. For example, if three elements come in and the
        // second has no "pic", navList gets two rows, and grid positions 0 and 1 hold elements 0
        // and 2.
        for (int i = 0;i<catatypeArr.length();i++){
            try {
                JSONObject jsonObject = (JSONObject) catatypeArr.get(i);
                Log.e(TAG, "scoreType name: "+jsonObject.getString("name").toString() );
                String name = jsonObject.getString("name").toString();
                String picUrl = jsonObject.getJSONObject("pic").getString("url");
                Map<String,Object> p = new HashMap<String,Object>();
                p.put("url",picUrl);
                p.put("name",name);
                navList.add(p);
                Log.e(TAG, "navList: "+navList.size() );
                // Called once for each row added, inside the loop, not once at the end.
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews() {
        initNavGrid();
        initAD();
    }

    /**
     * Also reached through getAD, so it can run more than once; loadHXAD destroys the earlier
     * banner before it makes a new one.
     */
    private void initAD() {
        adCon = root.findViewById(R.id.adCon);
        adCon2 = root.findViewById(R.id.adCon2);
        // Ads are not loaded on API level 27
        if(Build.VERSION.SDK_INT!=Build.VERSION_CODES.O_MR1){
            // Any exception from either ad load is caught and dropped, so a failed ad never stops
            // the view from being built. If loadHXAD throws, loadZYBannerAD is skipped.
            try {
                loadHXAD(adCon);
                loadZYBannerAD();
            }catch (Exception e){

            }

        }

    }

    /**
     * Finds its container in root and hands it, with the host activity, to
     * common.openZYInterstitialAD.
     */
    private void loadZYInterAD() {
        cataZYInterADCon = root.findViewById(R.id.cataZYInterADCon);
        common.openZYInterstitialAD(getActivity(),cataZYInterADCon);

    }

    /**
     * Finds the banner container in root and passes it, with the host activity, to
     * common.loadZYBannerAD.
     */
    private void loadZYBannerAD() {
        cataZYBannerADCon = root.findViewById(R.id.cataZYBannerADCon);
        common.loadZYBannerAD(getActivity(),cataZYBannerADCon);
    }

    private void loadHXAD(ViewGroup adCon) {

        // Every callback is empty, so the outcome of the ad load does not change this fragment.
        com.qq.e.o.ads.v2.ads.banner.BannerADListener bannerADListener = new com.qq.e.o.ads.v2.ads.banner.BannerADListener() {
            @Override
            public void onADClicked() {

            }

            @Override
            public void onADClosed() {

            }

            @Override
            public void onADPresent() {

            }

            @Override
            public void onFailed(int i, AdError adError) {

            }

            @Override
            public void onSuccess(int i) {

            }
        };
        // Destroys the previous banner first, so repeated calls keep only one live banner in
        // bannerAD.
        if (bannerAD != null) {
            bannerAD.destroy();
        }
        bannerAD = new BannerAD(getActivity(),adCon,0, bannerADListener);
        bannerAD.loadAD();
    }

    /**
     * Same as loadHXAD, but it keeps its banner in bannerAD2, so the two banners are replaced
     * separately.
     */
    private void loadHXAD2(ViewGroup adCon) {

        com.qq.e.o.ads.v2.ads.banner.BannerADListener bannerADListener = new com.qq.e.o.ads.v2.ads.banner.BannerADListener() {
            @Override
            public void onADClicked() {

            }

            @Override
            public void onADClosed() {

            }

            @Override
            public void onADPresent() {

            }

            @Override
            public void onFailed(int i, AdError adError) {

            }

            @Override
            public void onSuccess(int i) {

            }
        };
        if (bannerAD2 != null) {
            bannerAD2.destroy();
        }
        bannerAD2 = new BannerAD(getActivity(),adCon,0, bannerADListener);
        bannerAD2.loadAD();
    }

    private void initNavGrid() {
        navGridView = root.findViewById(R.id.cataNavGird);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(4,StaggeredGridLayoutManager.VERTICAL);
        // Five columns. The same manager is also given to the adapter.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),5);
        navGridView.setLayoutManager(gridLayoutManager);
        adapter = new ScoreCataNavAdapter(context,navList,gridLayoutManager);
        adapter.setOnItemClickListener(new ScoreCataNavAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(View v, int position) {
                Log.e("clickPosition", position+"" );
                // The cast requires the host to be a DefaultActivity; any other host throws
                // ClassCastException here.
                DefaultActivity defaultActivity = (DefaultActivity)getActivity();
                // Open MainActivity at the clicked category index
                Intent serviceIntent = new Intent(defaultActivity, MainActivity.class);
                // MainActivity reads index as 1-based (0 means none). position is the index in
                // navList; it matches the stored array only when no element was skipped in parsing.
                serviceIntent.putExtra("index",position + 1);
                startActivity(serviceIntent);
            }
        });
        navGridView.setAdapter(adapter);

    }

    @Override
    public void onStart() {
        // Only logs, once before and once after the superclass call.
        Log.e(TAG, "onStart: ");
        super.onStart();
        Log.e(TAG, "onStart: ");

    }

    @Override
    public void onResume() {
        // Only logs around the superclass call; no data or ads are reloaded on resume.
        Log.e(TAG, "onResume: ");
        super.onResume();

        Log.e(TAG, "onResume: ");

    }
    /**
     * Lets callers reload the ads. It needs root to be set, which only happens once onCreateView
     * has run.
     */
    public void getAD(){
        initAD();
    }

}

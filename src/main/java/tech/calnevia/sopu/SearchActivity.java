/*
 * Runs a search screen: a SearchView in a custom action bar drives two result fragments, shown as
 * tabs over a ViewPager, and keeps a capped search history in shared preferences that feeds the
 * view's autocomplete list. onCreate leads to initViews, which must build the action bar before
 * the search view, because the search view is looked up inside the inflated action bar view, and
 * which then loads the ad containers. Submitting a query saves it to history, shows the tabs and
 * pager, hides the background ad container and asks both fragments to search. Clearing the text
 * undoes this. The query listener writes searchTxt, saveHistory reads it, and searchHintArrayList
 * backs the autocomplete adapter.
 */
package tech.calnevia.sopu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.miui.zeus.mimo.sdk.BannerAd;
import com.qq.e.o.ads.v2.ads.banner.BannerAD;
import com.qq.e.o.ads.v2.ads.banner.BannerADListener;
import com.qq.e.o.ads.v2.error.AdError;
import com.umeng.analytics.MobclickAgent;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tech.calnevia.sopu.common.BaseFragment;
import tech.calnevia.sopu.common.IconTools;
import tech.calnevia.sopu.common.JSONTools;
import tech.calnevia.sopu.common.SearchActivityPagerAdapter;
import tech.calnevia.sopu.common.common;

/**
 * Lifecycle callbacks also forward to an analytics agent, and every resume after the first opens
 * an interstitial ad.
 */
public class SearchActivity extends AppCompatActivity {
    ScoreResultFragment scoreResultFragment;
    VideoResultFragment videoResultFragment;

    TabLayout mTabLayout;
    ViewPager mViewPager;

    FrameLayout searchZYInterADCon;
    LinearLayout bgAdCon;

    View mActionBarView;
    private SearchView searchView;
    private String info;
    private LinearLayout backBtn;
    private ZLoadingDialog dialog;
    ViewGroup searchViewBannerCon=null;
    private static final String BANNER_POS_ID = "YOUR_BANNER_POS_ID";
    List<FragmentInfo> mFragments = null;
    BannerAd mBannerAd;

    /**
     * Upper bound on stored history entries; once the stored list reaches this count, saveHistory
     * drops the oldest entry before appending the new one.
     */
    private static int historyLen=50;
    /**
     * Newest-first history, handed to searchAdapter as its backing list, so the clear and adds in
     * getHistory change what the adapter shows once it is notified.
     */
    private LinkedList<String> searchHintArrayList = new LinkedList<String>();

    /**
     * Latest query text, written by both query-listener callbacks and read by saveHistory, which
     * therefore must run after the text is stored.
     */
    private String searchTxt="";
    WebView webView;

    ArrayAdapter searchAdapter;

    /**
     * Counts onPostResume calls so the first, launch-time resume can be told apart from later
     * returns to this screen.
     */
    int resumeCount = 0;

    String TAG="searchActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().show();
        setContentView(R.layout.search_layout);
        initViews();
    }
    BannerAD bannerAD=null;
    /**
     * Sets up webView for zooming, wide-viewport pages, JavaScript and DOM storage, keeps link
     * navigation inside the view, then loads one of five fixed pages chosen at random.
     */
    private void initWebView(){
        webView=findViewById(R.id.newsWebView);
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
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.getUserAgentString();
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webView.canGoForward();
        webView.canGoBack();

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        };
        webView.setWebChromeClient(webChromeClient);

        WebViewClient webViewClient = new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }
            // 覆盖webview中的所有链接，使网页在webview中显示。
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the link itself instead of handing it to
                // another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }


        };
        webView.setWebViewClient(webViewClient);
        String[] sampleUrls = {"https://4g.baizhan.net/05/1672/152438_0.html","https://4g.baizhan.net/05/1672/152484_0.html","https://4g.baizhan.net/05/1672/152481_0.html","https://4g.baizhan.net/05/1672/152475_0.html","https://4g.baizhan.net/05/1672/152429_0.html"};
        Random ran=new Random(1);

        // Math.random() is in [0,1), so times 5 truncated gives 0 to 4; for example 0.73 becomes
        // 3.65 and then 3, which is always a valid index into sampleUrls.
        int index = (int)(Math.random() * 5);
        Log.e(TAG, "initWebView:ran "+index );
        String url=sampleUrls[index];
        webView.loadUrl(url);
    }
    /**
     * initSearchView reads mActionBarView, so initActionBar must run first. Each ad load sits in
     * its own try block, so a failure is logged and neither the other ad nor the screen setup is
     * lost. loadZYInterAD also assigns bgAdCon, which the query listener later depends on.
     */
    private void initViews(){
        initActionBar();
        initSearchView();
        initTabLayout();
        searchViewBannerCon=findViewById(R.id.searchViewBannerCon);
        try {
            loadHXAD(searchViewBannerCon);
        } catch (Exception e) {
            Log.e(TAG, "initViews: "+e.getMessage() );
        }
        try {
            loadZYInterAD();
        } catch (Exception e) {
            Log.e(TAG, "initViews: "+e.getMessage() );
        }


    }
    private void initTabLayout(){
        //init tab
        mTabLayout = findViewById(R.id.searchResultTab);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        mViewPager = findViewById(R.id.searchResultViewPager);

      // Returning false consumes nothing, so the pager and tabs keep their normal touch handling.
      View.OnTouchListener tabTouchListener= new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
              return false;
          }
      };
        mViewPager.setOnTouchListener(tabTouchListener);
        mTabLayout.setOnTouchListener(tabTouchListener);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mViewPager.setCurrentItem(position);
                hideInput();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Runs on every scroll-state change, so the keyboard closes as soon as a swipe
                // starts, not only when it settles.
                hideInput();
            }
        });
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                hideInput();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the current tab again scrolls that page to its top; the cast needs every
                // fragment in mFragments to extend BaseFragment.
                int pos = tab.getPosition();
                ((BaseFragment)mFragments.get(pos).getFragment()).scrollToTop();
            }
        });

        // List order sets tab order: index 0 is the score results, index 1 the video results, and
        // onTabReselected indexes into this list by tab position.
        mFragments = new ArrayList<>(2);
        scoreResultFragment = ScoreResultFragment.newInstance("","");
        mFragments.add(new FragmentInfo("曲谱", scoreResultFragment));
        videoResultFragment = VideoResultFragment.newInstance("","");
        mFragments.add(new FragmentInfo("视频", videoResultFragment));

        SearchActivityPagerAdapter pagerAdapter= new SearchActivityPagerAdapter(getSupportFragmentManager(),0,mFragments);
        // A limit equal to the page count (2) keeps both fragments within retention range, so both
        // can receive doSearch and clearData whichever tab is showing.
        mViewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        SharedPreferences sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        mViewPager.setAdapter(pagerAdapter);
        // Creates the tabs from the adapter's page titles and keeps tab selection and pager
        // position in step.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabsFromPagerAdapter(pagerAdapter);

    }

    /**
     * Builds ten objects whose "order" is (int)(random*10+1), so 0.0 gives 1 and 0.99 gives 10,
     * prints them, sorts them by "order" with JSONTools and prints the sorted positions.
     */
    private void testSort() {
        JSONArray arr=new JSONArray();
        for (int i=0;i<10;i++){
            int data=(int)( Math.random()*10+1);
            JSONObject item=new JSONObject();
            try {
                item.put("order",data);
                item.put("url","url "+i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            System.out.print( data+",");
            arr.put(item);
        }
        JSONArray sortedArr= JSONTools.jsonArraySort(arr,"order");
        for (int i=0;i<sortedArr.length();i++){
            try {
                JSONObject item=sortedArr.getJSONObject(i);
                int order= item.getInt("order");
                System.out.print(  i+",");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sorts arr in place, ascending by "order", and returns the same array. Each pair (i, j>i) is
     * compared and swapped when out of order; for example orders [3,1,2] become [1,3,2] after i=0,
     * then [1,2,3] after i=1. A JSONException skips only that pair, while a non-numeric "order"
     * throws NumberFormatException, which is not caught.
     */
    public JSONArray sortArr(JSONArray arr) {
//循环所有的元素
        for (int i=0;i<arr.length()-1;i++){
            //j=i+1，每一次比较的都是i+1后面的数
            for (int j=i+1;j<arr.length();j++){
                JSONObject jsData=new JSONObject();
                JSONObject jsData2=new JSONObject();
                try {
                    //交换小值
                    jsData=arr.getJSONObject(i); jsData2=arr.getJSONObject(j);
                    // getString turns a numeric value into its text, and parseInt reads it back,
                    // so both numeric and string orders compare as integers.
                    int a=Integer.parseInt(jsData.getString("order")); int b=Integer.parseInt(jsData2.getString("order")); if(a>b){
                        arr.put(i, jsData2);
                        arr.put(j, jsData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return arr;
    }
    /**
     * The custom view is inflated even when there is no action bar, so initSearchView can still
     * find its SearchView. Enabling home-as-up shows the back arrow, which leads to
     * onSupportNavigateUp.
     */
    private void initActionBar(){
        LayoutInflater inflater = LayoutInflater.from(this);
        mActionBarView = inflater.inflate(R.layout.search_action_bar, null);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(mActionBarView);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setShowHideAnimationEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
        }
    }
    /**
     * Only builds and styles the dialog; nothing here shows it.
     */
    private void initLoadingDialog() {
        dialog = new ZLoadingDialog(this);
        dialog.setLoadingBuilder(Z_TYPE.ROTATE_CIRCLE)//设置类型
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("搜索中...")
                .setHintTextSize(16) // 设置字体大小 dp
                .setHintTextColor(Color.GRAY)  // 设置字体颜色
                .setDurationTime(0.5) // 设置动画时间百分比 - 0.5倍
                .setDialogBackgroundColor(Color.parseColor("#CC111111")); // 设置背景色

    }

    /**
     * overridePendingTransition must come right after finish so the slide animation replaces the
     * default exit animation.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        return super.onSupportNavigateUp();
    }

    /**
     * Looks up the SearchView's internal framework views by resource name, makes their backgrounds
     * transparent when found, attaches history autocomplete and sets the query listener.
     */
    private void initSearchView() {
        searchView = mActionBarView.findViewById(R.id.actionSearchView);
        Context context = searchView.getContext();
        int searchPlateId = context.getResources().getIdentifier("android:id/search_plate", null, null);
        int submitAreaId = searchView.getContext().getResources().getIdentifier("android:id/submit_areacc", null, null);
        View searchPlate = searchView.findViewById(searchPlateId);
        View submitArea = searchView.findViewById(R.id.submit_area);
        if (searchPlate != null) {
            //设置整个searchview的背景色
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
        }
        if (submitArea != null) {
            //设置整个searchview的背景色
            submitArea.setBackgroundColor(Color.TRANSPARENT);
        }
        if (searchView != null) {
            int searchTextId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            // The text field is used without a null check, so it must exist under that framework
            // id.
            AutoCompleteTextView completeText = searchView.findViewById(searchTextId);
            completeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            completeText.setThreshold(1);//设置输入一个字符 提示，默认为2

            // History has to be loaded before the adapter is built so that the adapter starts with
            // the saved entries.
            getHistory();

            searchAdapter = new ArrayAdapter<String>(SearchActivity.this, android.R.layout.simple_list_item_1, searchHintArrayList);

            completeText.setAdapter(searchAdapter);
            // With iconified-by-default off and iconified false, the field appears expanded, not
            // as a search icon.
            searchView.setIconifiedByDefault(false);
            searchView.setFocusable(false);
            searchView.setIconified(false);
            //当点击搜索联想的item时执行
            completeText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    // Rows come from simple_list_item_1, so each clicked view is a TextView;
                    // copying its text fills the field without submitting the query.
                    String txt = ((TextView) view).getText().toString();
                    completeText.setText(txt);
                }
            });
            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchView.setIconifiedByDefault(false);
                    searchView.setFocusable(false);
                    searchView.setIconified(false);

                    searchView.setFocusable(false);
                    searchView.setFocusableInTouchMode(false);
                }
            });
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty submission is not saved to history, but it still shows the results and
                // calls doSearch with the empty string.
                searchTxt=query;
                if (!searchTxt.isEmpty()){
                    saveHistory();
                }

                mTabLayout.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.VISIBLE);
                // bgAdCon is only assigned in loadZYInterAD, which initViews calls before any query
                // can be submitted.
                bgAdCon.setVisibility(View.INVISIBLE);
                scoreResultFragment.doSearch(searchTxt);
        videoResultFragment.doSearch(searchTxt);
                // Returning false lets SearchView carry on with its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchTxt=newText;
                // Clearing the text returns the screen to its idle state: both fragments are
                // emptied, tabs and pager hidden, the background ad container shown again and its
                // ad reloaded. Non-empty text is only recorded in info and searchTxt.
                if (!TextUtils.isEmpty(newText)) {
                    info = newText;
                }else{
                    scoreResultFragment.clearData();
                    videoResultFragment.clearData();
                    mTabLayout.setVisibility(View.INVISIBLE);
                    mViewPager.setVisibility(View.INVISIBLE);
                    bgAdCon.setVisibility(View.VISIBLE);
                    loadZYInterAD();
                }
                return false;
            }
        });



    }
    /**
     * The stored value is a comma-joined list, oldest first, as saveHistory writes it; reversing
     * gives newest first, so "a,b,c" becomes [c,b,a]. An empty value leaves the list empty. Since
     * entries are split on commas, a saved query containing a comma comes back as separate
     * entries.
     */
    private void getHistory(){
        SharedPreferences sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        String keysStr = sharedPreferences.getString("searchhistory","");
        searchHintArrayList.clear();
        if (!keysStr.isEmpty()){
            String[] history=keysStr.split(",");
            for (int i=0;i<history.length;i++){
                searchHintArrayList.add(history[i]);
            }
        }
        Collections.reverse(searchHintArrayList);
    }
    /**
     * Rebuilds the stored string: drops the oldest entry when the limit is reached, drops any
     * entry equal to searchTxt after trimming, and appends searchTxt last as the newest. For
     * example "a,b,c" with query "b" becomes "a,c,b", which getHistory reads as [b,c,a].
     */
    private void saveHistory(){
        SharedPreferences sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        String newKeysStr="";
        String keysStr = sharedPreferences.getString("searchhistory","");
        ArrayList<String> searchHintArrayList=new ArrayList<String>();
        if (!keysStr.isEmpty()){
            String[] history=keysStr.split(",");
            int startIndex=0;
            // Only one old entry is dropped, so 50 stored entries plus a new, distinct query give
            // 49 + 1 = 50.
            if (history.length<historyLen){
                startIndex=0;
            }else{
                startIndex=1;//如果需要添加的词大于maxLen,则从1开始，也就是前面大于maxLen的删除
            }
            for (int i=startIndex;i<history.length;i++){
                if (searchTxt.trim().equals(history[i].trim())){
                    // Removes the matching entry from the adapter as well, so the duplicate is
                    // gone from the visible list too.
                    searchAdapter.remove(searchTxt);
                    continue;
                }
                newKeysStr+=history[i]+",";
            }
            newKeysStr+=searchTxt;
        }else {
            newKeysStr=searchTxt;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("searchhistory", newKeysStr);
        // commit writes synchronously, so the getHistory call below reads the new value.
        editor.commit();
        editor.apply();
        // Reloads the backing list, newest first, from the string just stored.
        getHistory();
        searchAdapter.notifyDataSetChanged();
        searchAdapter.insert(searchTxt,0);
    }
    /**
     * Looks up the "guitar" icon through IconTools and discards the result.
     */
    private void testIcons(){
        IconTools.getIcon("guitar",this);
    }

    /**
     * Pause and resume are both forwarded to the analytics agent so it can pair them into
     * sessions.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Any exception from the analytics call is swallowed, so resuming the screen never fails
        // because of it.
        try{
            MobclickAgent.onResume(this);
        }catch (Exception e){

        }
    }
    @Override
    protected void onPostResume() {
        // onPostResume also runs on the initial launch while resumeCount is 0, so the interstitial
        // is skipped there; with resumeCount at 1 and above, each return to this screen opens it.
        super.onPostResume();
        //可以添加广告的地方
        //软件第一次启动不调用open插屏广告
        if (resumeCount>0){
            try {
                common.openInterstitialAD(SearchActivity.this);
            }catch (Exception e) {
                Log.e(TAG, "onPostResume: "+e.getMessage() );
            }
        }
        resumeCount++;
    }
    /**
     * peekDecorView returns null if the window's decor view has not been created yet; in that case
     * there is nothing to hide and the call does nothing.
     */
    protected void hideInput() {
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getWindow().peekDecorView();
        if (null != v) {
            inputMgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }




    /**
     * Logs banner events; showAd passes it to the banner when it is displayed.
     */
    private BannerAd.BannerInteractionListener mBannerInteractionListener = new BannerAd.BannerInteractionListener() {

        @Override
        public void onAdClick() {
            Log.d(TAG, "onAdClick");

        }

        @Override
        public void onAdShow() {
            Log.d(TAG, "onAdShow");

        }

        @Override
        public void onAdDismiss() {
            Log.d(TAG, "onAdDismiss");

        }

        @Override
        public void onRenderSuccess() {
            Log.d(TAG, "onRenderSuccess");

        }

        @Override
        public void onRenderFail(int code, String msg) {

        }
    };
    /**
     * Destroys any previous banner before creating a new one, so only one is held at a time. A
     * successful load shows it in container, and a failed load falls back to loadHXAD with the
     * same container.
     */
    private void fetchAd(final ViewGroup container) {

        if (mBannerAd != null) {
            mBannerAd.destroy();
        }

        mBannerAd = new BannerAd(SearchActivity.this);

        // set listener
        mBannerAd.loadAd(BANNER_POS_ID, new BannerAd.BannerLoadListener() {
            @Override
            public void onBannerAdLoadSuccess() {
                showAd(container);
            }

            @Override
            public void onAdLoadFailed(int code, String msg) {
                Log.e(TAG, "errorCode "+code+" errorMsg "+msg );
                loadHXAD(container);
            }

        });
    }
    /**
     * Looks up both containers again on every call; this runs from initViews and whenever the
     * query is cleared, and it is what assigns bgAdCon.
     */
    private void loadZYInterAD(){
        bgAdCon=findViewById(R.id.bgAdCon);
        searchZYInterADCon =findViewById(R.id.searchZYInterADCon);
        common.openZYInterstitialAD(SearchActivity.this,searchZYInterADCon);

    }
    /**
     * Creates and loads a banner in container with a display time of 0. Its callbacks do nothing,
     * and each call replaces bannerAD, so onDestroy releases only the most recent one.
     */
    private void loadHXAD(final ViewGroup container){
        BannerADListener adListener = new BannerADListener() {
            @Override
            public void onSuccess(int millis) {
            }

            @Override
            public void onADPresent() {
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onFailed(int errorCode, AdError adError) {
            }

            @Override
            public void onADClosed() {
            }
        };
        int displayTime = 0;
        bannerAD = new BannerAD(this, container, displayTime,  adListener);
        bannerAD.loadAD();

    }
    /**
     * Depends on fetchAd having created mBannerAd; it is called only from fetchAd's success
     * callback.
     */
    private void showAd(final ViewGroup container) {
        mBannerAd.showAd(container,mBannerInteractionListener);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when loadHXAD never ran or failed before assigning it, so the check skips the
        // release.
        if (bannerAD!=null){
            bannerAD.destroy();
        }
    }

}

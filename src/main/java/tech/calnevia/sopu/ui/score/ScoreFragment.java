/*
 * Builds the score screen as a ViewPager with one tab per category. When the view is created it
 * sets up SDK objects, a loading dialog and tab and page listeners, then sends a single batched
 * POST through Volley that asks for three lists at once. The three returned arrays are cached in
 * the "data" SharedPreferences. The first array drives initFragments, which places fixed tabs
 * ahead of one tab per returned type, and initTabLayout then binds that list to the pager and
 * TabLayout. Selecting a tab saves its index under "tabpos" and, for any tab except the game list,
 * reloads that page's data after a delay.
 */
package tech.calnevia.sopu.ui.score;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bravin.btoast.BToast;
import com.google.android.material.tabs.TabLayout;
import com.qq.e.o.game.HXADFragmentGameList;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

import tech.calnevia.sopu.FragmentInfo;
import tech.calnevia.sopu.MyFragment;
import tech.calnevia.sopu.R;
import tech.calnevia.sopu.ViewPagerAdapter;
import tech.calnevia.sopu.common.JsonArrayRequestWithAuth;
import tech.calnevia.sopu.common.common;

public class ScoreFragment extends Fragment {
    View root;
    RequestQueue queue;
    Context context;
    TabLayout mTabLayout;
    ViewPager mViewPager;
    Tencent mTencent;
    private Dialog loadingDialog;
    private ZLoadingDialog dialog = null;
    LinearLayout searchBar;
    SearchView mSearchView;
    String Authorities = "";
    /**
     * Replaced as a whole by initFragments. The tab listeners index it by tab position, so the
     * list order must match the tab order.
     */
    private LinkedList<FragmentInfo> mFragments = new LinkedList<>();
    private int additionalCount = 3;
    /**
     * Holds the tab index last saved under "tabpos", read back in initTabLayout.
     */
    private int lastVisitTabPos = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // root must be assigned before init, because initViews looks up the tab layout and pager
        // inside it.
        root = inflater.inflate(R.layout.fragment_score, container, false);
        context = getContext();
        init();
        return root;
    }

    /**
     * Views come first because initData uses the dialog and request queue that initViews creates.
     */
    private void init() {
        initViews();
        initData();
    }

    private void initViews() {
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getContext().getApplicationContext(), Authorities);
        // The cast requires this fragment to be attached to an Activity when the view is created.
        x.Ext.init(((Activity)getContext()).getApplication());
        System.out.println("Hello Sopu");
        queue = Volley.newRequestQueue(getContext());
        // Shown in initData just before the request is queued, dismissed on a response and
        // cancelled on an error.
        dialog = new ZLoadingDialog(context);
        dialog.setLoadingBuilder(Z_TYPE.DOUBLE_CIRCLE)
                .setLoadingColor(Color.WHITE)
                .setHintText("加载中...")
                .setHintTextSize(16)
                .setHintTextColor(Color.GRAY)
                .setDurationTime(0.5)
                .setDialogBackgroundColor(Color.parseColor("#CC111111"));

        initBToast();

        mTabLayout = root.findViewById(R.id.tabLayout);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        mViewPager = root.findViewById(R.id.viewpager);

        System.out.println("系统默认编码：" + System
                .getProperty("file.encoding"));

        // 系统默认字符编码
        System.out.println("系统默认字符编码：" + Charset.defaultCharset());

        // 系统默认语言
        System.out.println("系统默认语言：" + System
                .getProperty("user.language"));

        //右划跳页监听
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                Log.e("vp onPageSelected", position + "");
                mViewPager.setCurrentItem(position);
                System.gc();
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Tabs are created later by setupWithViewPager, so this listener also fires when the first
        // tab gets selected there.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                int pos = tab.getPosition();
                // Saves the selected index with a synchronous commit, so it is on disk before
                // initTabLayout reads it on a later visit.
                SharedPreferences sp = getContext().getSharedPreferences("data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("tabpos", pos);
                editor.commit();
                editor.apply();
                sp.getInt("tabpos", 0);
                // Assumes tab positions line up with mFragments. On SDK level O_MR1 the game tab
                // is absent, so every later index shifts by one.
                FragmentInfo currFragInfo = mFragments.get(pos);
                System.out.println("tabSelected postion:" + tab.getPosition());
                //非“玩一玩”页延迟500毫秒后加载数据
                if (!currFragInfo.getTitle().equals("玩一玩")) {
                    MyFragment myFrag = (MyFragment) currFragInfo.getFragment();
                    // Created on the main thread, so after a 500 ms delay initData runs there too;
                    // the callback holds the fragment until it runs.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            myFrag.initData();

                        }

                    }, 500);

                }

                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the already selected tab scrolls its list back to the top instead of
                // reloading it.
                int pos = tab.getPosition();
                FragmentInfo currFragInfo = mFragments.get(pos);
                if (!currFragInfo.getTitle().equals("玩一玩")) {
                    MyFragment myFrag = (MyFragment) currFragInfo.getFragment();
                    myFrag.ListScrollToTop();
                }
            }
        });
    }

    private void initData() {

        Log.e("w", "MainInitData");
        // The body has the form {"requests":[...]} with three GET entries. Their order fixes the
        // order of the response arrays read at indexes 0, 1 and 2 below.
        JSONObject obj = new JSONObject();
        JSONArray queryArray = new JSONArray();
        try{
            JSONObject query1 = new JSONObject();
            query1.put("method", "GET");
            query1.put("path", "https://d.apicloud.com/mcm/api/score_type?filter={\"where\":{},\"skip\":0,\"limit\":100}");
            queryArray.put(query1);
            JSONObject query2 = new JSONObject();
            query2.put("method", "GET");
            query2.put("path", "https://d.apicloud.com/mcm/api/score_subtype?filter={\"where\":{},\"order\":\"order ASC\",\"skip\":0,\"limit\":100}");
            queryArray.put(query2);
            JSONObject query3 = new JSONObject();
            query3.put("method", "GET");
            query3.put("path", "https://d.apicloud.com/mcm/api/search_keyword?filter={\"where\":{},\"skip\":0,\"limit\":100}");
            queryArray.put(query3);
            obj.put("requests", queryArray);
        }catch (JSONException e) {
            e.printStackTrace();
            dialog.cancel();
        }
        Log.e("body", obj.toString());
        JsonArrayRequestWithAuth jrwa = new JsonArrayRequestWithAuth(
                Request.Method.POST,
                common.mapUrl("https://d.apicloud.com/mcm/api/batch"),
                obj,
                new Response.Listener<JSONArray>(){
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e("MainRES", response.toString());
                        Log.e("MainRES len", response.length() + "");

                        // The dialog is dismissed before the context check, so it also closes when
                        // the fragment has been left.
                        dialog.dismiss();
                        // The page may have been left while the request ran.
                        if (getContext() == null) {
                            return;
                        }
                        try {
                            // The indexes follow the order of the queries: types, then subtypes,
                            // then keywords.
                            JSONArray scoreTypeJsonArr = response.getJSONArray(0);
                            JSONArray scoreSubTypeJsonArr = response.getJSONArray(1);
                            JSONArray keywordJsonArr = response.getJSONArray(2);
                            Log.e("scoreTypeJsonArr", scoreTypeJsonArr.toString());
                            Log.e("keywordJsonArr", keywordJsonArr.toString());

                            SharedPreferences sp = getContext().getSharedPreferences("data", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            // All three arrays are stored as JSON text under separate keys so
                            // other screens can read them without a request.
                            editor.putString("scoretype", scoreTypeJsonArr.toString());
                            editor.putString("scoresubtype", scoreSubTypeJsonArr.toString());
                            editor.putString("keyword", keywordJsonArr.toString());
                            editor.commit();
                            editor.apply();
                            // Fragments are built before initTabLayout because the pager adapter
                            // takes mFragments as it is at that moment.
                            initFragments(scoreTypeJsonArr);

                            //TabLayout
                            initTabLayout();

                        }catch (JSONException e){
                            System.out.println(e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.cancel();
                System.out.println("返回值error:" + error.toString());
            }
        });
        dialog.show();
        // Sets a timeout of 50 * 10000 = 500000 ms with zero retries, so the backoff multiplier of
        // 1 never comes into play.
        jrwa.setRetryPolicy(new DefaultRetryPolicy(50 * 10000, 0, 1f));

        queue.add(jrwa);
    }

    private void initBToast() {
        BToast.Config.getInstance().apply(((Activity) getContext()).getApplication());
    }

    /**
     * Fills mFragments with three fixed tabs with IDs "0" to "2", then the game tab with ID "3"
     * except on SDK level O_MR1, then one tab per type in requestArray. Five types therefore give
     * 9 tabs, or 8 on O_MR1.
     */
    private void initFragments(JSONArray requestArray) {
        String typeName = "";
        String typeID = "";
        String iconURL = "";
        int length = requestArray.length();
        mFragments = new LinkedList<>();

        //定义“推荐”，“热门”，“最新”项
        Bundle hotArgs = new Bundle();
        typeName = "推荐";
        typeID = "0";
        iconURL = "";
        hotArgs.putString("typeName", typeName);
        hotArgs.putString("typeID", typeID);
        hotArgs.putString("iconURL", iconURL);
        mFragments.add(new FragmentInfo(typeName, MyFragment.newInstance(hotArgs)));

        Bundle toplistArgs = new Bundle();
        typeName = "热门";
        typeID = "1";
        iconURL = "";
        toplistArgs.putString("typeName", typeName);
        toplistArgs.putString("typeID", typeID);
        toplistArgs.putString("iconURL", iconURL);
        mFragments.add(new FragmentInfo(typeName, MyFragment.newInstance(toplistArgs)));

        Bundle rankingArgs = new Bundle();
        typeName = "最新";
        typeID = "2";
        iconURL = "";
        rankingArgs.putString("typeName", typeName);
        rankingArgs.putString("typeID", typeID);
        rankingArgs.putString("iconURL", iconURL);
        mFragments.add(new FragmentInfo(typeName, MyFragment.newInstance(rankingArgs)));

        //定义“玩一玩”项
        Bundle gameAreaArgs = new Bundle();
        typeName = "玩一玩";
        typeID = "3";
        iconURL = "";
        gameAreaArgs.putString("typeName", typeName);
        gameAreaArgs.putString("typeID", typeID);
        gameAreaArgs.putString("iconURL", iconURL);
        // The game tab is left out only on API level 27 (O_MR1).
        if(Build.VERSION.SDK_INT!= Build.VERSION_CODES.O_MR1) {
            mFragments.add(new FragmentInfo(typeName, HXADFragmentGameList.newInstance()));
        }

        for (int i = 0; i < length; i++ ) {
            String nameType = "";
            String typeId = "";
            iconURL = "";
            try{
               // The name is URL-decoded as UTF-8, so "a%20b" or "a+b" becomes "a b".
               nameType = URLDecoder.decode(requestArray.getJSONObject(i).getString("name"), "utf-8");
               requestArray.getJSONObject(i).getString("name");
               typeId = requestArray.getJSONObject(i).getString("id");
               // Each type must carry a "pic" object with a "url" string, or iconURL stays empty.
               iconURL = requestArray.getJSONObject(i).getJSONObject("pic").getString("url");
            }catch (JSONException | UnsupportedEncodingException e) {
                System.out.println(e.toString());
            }
            Bundle bundleA = new Bundle();
            bundleA.putString("typeName", nameType);
            bundleA.putString("typeID", typeId);
            bundleA.putString("iconURL", iconURL);

            mFragments.add(new FragmentInfo(nameType, MyFragment.newInstance(bundleA)));
        }
    }
    private void initTabLayout() {
        // Uses the child fragment manager because the pages are nested inside this fragment.
        PagerAdapter mPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), context, mFragments);
        // A limit equal to the page count keeps every tab's fragment alive once it is created, so
        // switching tabs never destroys a page.
        mViewPager.setOffscreenPageLimit(mPagerAdapter.getCount());//缓存tabs个:够显示
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        lastVisitTabPos = sp.getInt("tabpos", 0);
        mViewPager.setAdapter(mPagerAdapter);
        // Creates one tab per adapter page, titled from the adapter.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabsFromPagerAdapter(mPagerAdapter);

    }
    public void gotoTab(int index)
    {
        // Before the batch response has set an adapter this does nothing, and afterwards the index
        // is clamped to the page range.
        mViewPager.setCurrentItem(index);
    }
    /**
     * onComplete forwards the response to doComplete, which is empty here and is meant to be
     * overridden, while errors and cancels are ignored.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            doComplete(response);
        }

        protected void doComplete(Object values) {

        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }

    }
}

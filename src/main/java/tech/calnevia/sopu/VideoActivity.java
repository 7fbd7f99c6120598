/*
 * Shows a tabbed set of video lists, one tab per category parsed from a JSON array cached under
 * "scoretype" in the "data" preferences, each tab backed by a MyVideoFragment. The "type" intent
 * extra ("play" by default, or "teach") sets the action bar title and is passed to every fragment.
 * init reads the intent first because both the title and the fragment bundles use type, and
 * initFragments must fill mFragments before initTabLayout hands that list to the adapter. Tab taps
 * move the ViewPager, and page selection tells the shown fragment to load its data.
 */
package tech.calnevia.sopu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

import tech.calnevia.sopu.common.common;
import tech.calnevia.sopu.ui.home.MyVideoFragment;

public class VideoActivity extends AppCompatActivity {

    TabLayout mTabLayout;
    ViewPager mViewPager;
    PagerAdapter adapter;
    ActionBar actionBar;
    Intent intent;
    String type = "play";//play或者teach


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        init();
    }

    private void init() { initIntent();
        initView();
    }

    private void initIntent() {
        intent = getIntent();
        type = intent.getStringExtra("type");
        // A missing extra gives null and becomes "play", as does ""; any other value is kept as
        // is, and only "teach" changes the title.
        type = type != null && !type.isEmpty()?type:"play";
        Log.e("videotype","type");
    }

    private void initView() {
        initActionBar();
        initFragments();
        initTabLayout();
    }

    private void initTabLayout() {
        mTabLayout = findViewById(R.id.videoTabLayout);
        // Scrollable mode lets any number of category tabs sit in one row.
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        mViewPager = findViewById(R.id.videoViewPaper);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {//viewpager滑动加载tablayout
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.e("vp onPageScrolled",""+position);
            }

            @Override
            public void onPageSelected(int position) {
                Log.e("vp onPageSelected",""+position);
                // Every entry is built with MyVideoFragment.newInstance, so the cast holds. The
                // selected page loads its data only when shown.
                mViewPager.setCurrentItem(position);
                ((MyVideoFragment)mFragments.get(position).getFragment()).initData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The tab position is used directly as the page index, since the tabs are built from the
        // same adapter as the pages.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {//tablayout点击切换viewpager
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                System.out.println("tabSelected postion:" + tab.getPosition());
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The adapter takes mFragments in order, so tab i, page i and mFragments.get(i) are the
        // same category; an offscreen limit equal to the count keeps every page alive once built,
        // e.g. 6 categories give a limit of 6.
        adapter =  new ViewPagerAdapter(getSupportFragmentManager(),this,mFragments);

        //viewPager加载adapter
        mViewPager.setOffscreenPageLimit(adapter.getCount());
        mViewPager.setAdapter(adapter);

        //tab_title
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabsFromPagerAdapter(adapter);
    }

    private void initActionBar() {
        actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);//设置返回箭头显示
            actionBar.setHomeButtonEnabled(true);//设置返回箭头是否可点
            actionBar.setDisplayShowTitleEnabled(true);//标题
            actionBar.setTitle("视频");
            // type is never null here, because initIntent ran first and replaced null with "play".
            if(type.equals("teach"))
                actionBar.setTitle("教学视频");
        }
    }

    /**
     * The field initializer runs at construction, so the list exists and is empty before
     * initFragments appends to it.
     */
    private LinkedList<FragmentInfo> mFragments = new LinkedList<>();

    private void initFragments(){
        SharedPreferences prefs = getSharedPreferences("data", MODE_PRIVATE);
        // Returns "" when the key is absent.
        String scoreTypeStr = prefs.getString("scoretype", "");
        String typeName = "";
        String typeID = "";
        String typeIconURL = "";
        JSONArray scoreType = null;
        // An empty cache skips parsing, and malformed JSON prints its trace and also leaves
        // scoreType null; both cases go to getTypeInfo instead of building tabs.
        if(scoreTypeStr != "") {
            try {
                scoreType = new JSONArray(scoreTypeStr);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        Log.e("scoreTypeJSONArrayLen",""+(scoreType != null ? scoreType.length() : 0));
        if(scoreType != null) {
            for (int i = 0; i < scoreType.length(); i++) {
                // The values are reset on each pass so that a failed read cannot carry over the
                // previous category's values.
                typeName = "";
                typeID = "";
                typeIconURL = "";
                try {
                    // The name is stored URL-encoded and decoded as UTF-8; 谱 is then removed
                    // before the filter test, so "X谱" becomes "X".
                    typeName = URLDecoder.decode(scoreType.getJSONObject(i).getString("name"),"utf-8");
                    typeName = typeName.replace("谱","");
                    // A type whose name holds 总, 其他 or 简 gets no tab; the loop goes on.
                    if(typeName.contains("总")||typeName.contains("其他")||typeName.contains("简"))
                        continue;
                    scoreType.getJSONObject(i).getString("name");
                    typeID = scoreType.getJSONObject(i).getString("id");
                    typeIconURL = scoreType.getJSONObject(i).getJSONObject("pic").getString("url");
                } catch (JSONException | UnsupportedEncodingException e) {
                    System.out.println(e.toString());
                }
                // Each fragment receives typeName, videotype (this screen's type), typeID and
                // iconURL in its arguments.
                Bundle TypeNameBundle = new Bundle();
                TypeNameBundle.putString("typeName", typeName);
                TypeNameBundle.putString("videotype",type);
                TypeNameBundle.putString("typeID", typeID);
                TypeNameBundle.putString("iconURL", typeIconURL);
                mFragments.add(new FragmentInfo(typeName, MyVideoFragment.newInstance(TypeNameBundle)));
            }
        }
        else{
            getTypeInfo();
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        finish();//结束这个Activity
        return super.onSupportNavigateUp();
    }

    private void getTypeInfo(){

    }

    @Override
    public void onResume() {
        super.onResume();
        // common.openInterstitialAD is called here and again in onPostResume, which runs right
        // after onResume each time the activity comes back to the foreground.
        common.openInterstitialAD(VideoActivity.this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        common.openInterstitialAD(VideoActivity.this);
    }
}

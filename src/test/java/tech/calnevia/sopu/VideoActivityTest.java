/*
 * Tests VideoActivity as reached from the home screen's two video buttons. open() waits until the
 * home screen caches score types, taps a button and rebuilds the started VideoActivity from its
 * intent. Each type has a fragment page whose RecyclerView is found through its "typeName"
 * argument. tapVideo opens a row and parses the JSON row list handed to WebViewActivity, and
 * titles() filters those rows by site. The tests check the kept tabs, per-site results, paging to
 * the end and refresh, and the teaching button's search.
 */
package tech.calnevia.sopu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    /** Opens the home page, lets the score tab cache the types, and taps a home video button. */
    private static VideoActivity open(int button) {
        TestSupport.server();
        DefaultActivity home = Robolectric.buildActivity(DefaultActivity.class).setup().get();
        SharedPreferences prefs = home.getSharedPreferences("data", Context.MODE_PRIVATE);
        // The pages are built from the cached "scoretype" string, so the tap waits until it is
        // non-empty.
        TestSupport.waitFor("the cached score types", () -> !prefs.getString("scoretype", "").isEmpty());
        home.findViewById(button).performClick();
        Intent started;
        // Intents the home screen started before the tap are skipped until the VideoActivity one
        // is reached.
        do {
            started = shadowOf(home).getNextStartedActivity();
        } while (!started.getComponent().getClassName().equals(VideoActivity.class.getName()));
        // Building from the started intent carries the button's extras into the new activity.
        return Robolectric.buildActivity(VideoActivity.class, started).setup().get();
    }

    private static RecyclerView list(VideoActivity activity, String typeName) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Every fragment is expected to have arguments holding "typeName".
            if (typeName.equals(f.getArguments().getString("typeName"))) {
                return f.getView().findViewById(R.id.videoListView);
            }
        }
        throw new AssertionError("no page " + typeName);
    }

    /** Waits for the list's videos, taps one and returns the rows that the web view is handed. */
    private static JSONArray tapVideo(VideoActivity activity, RecyclerView list) {
        // More than one child is needed because the first child may lack a videoTitle view, in
        // which case the second is tapped.
        TestSupport.waitFor("the videos", () -> list.getChildCount() > 1);
        View row = list.getChildAt(0).findViewById(R.id.videoTitle) != null ? list.getChildAt(0) : list.getChildAt(1);
        row.performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        JSONArray rows = JSON.parseArray(web.getStringExtra("listdata"));
        // The "position" extra indexes the "listdata" array, and that row's url must be the one
        // opened.
        assertEquals(rows.getJSONObject(web.getIntExtra("position", -1)).getString("url"), web.getStringExtra("url"));
        // The url must end with "v" and two digits, e.g. ".../v07".
        assertTrue(web.getStringExtra("url").matches(".*v\\d\\d"));
        return rows;
    }

    private static List<String> titles(JSONArray rows, String from) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (from.equals(row.getString("from"))) out.add(row.getString("title"));
        }
        return out;
    }

    @Test
    public void showsATabPerKeptTypeEachListingItsVideos() {
        VideoActivity activity = open(R.id.hotVideoBtn);
        assertEquals("视频", activity.getSupportActionBar().getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.videoTabLayout);
        // Exactly these five tabs, in this order.
        String[] kept = {"吉他", "钢琴", "小提琴", "萨克斯", "鼓"};
        assertEquals(kept.length, tabs.getTabCount());
        for (int i = 0; i < kept.length; i++) {
            assertEquals(kept[i], tabs.getTabAt(i).getText().toString());
        }

        RecyclerView guitar = list(activity, "吉他");
        JSONArray rows = tapVideo(activity, guitar);
        for (String from : new String[]{"Bilibili", "腾讯视频", "搜狐视频", "优酷视频"}) {
            // A guitar title must come from every site; a non-guitar title must not show on the
            // guitar page.
            assertTrue(from, titles(rows, from).contains("指弹吉他入门第一课"));
        }
        assertFalse(titles(rows, "腾讯视频").contains("古琴《流水》"));

        int before = guitar.getAdapter().getItemCount();
        ((SmartRefreshLayout) guitar.getParent()).autoLoadMore();
        // Loading more must add rows to the adapter.
        TestSupport.waitFor("more videos", () -> guitar.getAdapter().getItemCount() > before);

        // load more until every site has reported its end, and once more; the user's pull-down
        // then lists the first pages of all four again
        SmartRefreshLayout refresh = (SmartRefreshLayout) guitar.getParent();
        // Loads more until a round adds nothing. The extra round after that must be harmless once
        // every site has ended.
        int size;
        do {
            size = guitar.getAdapter().getItemCount();
            refresh.autoLoadMore();
            TestSupport.settle();
        } while (guitar.getAdapter().getItemCount() > size);
        refresh.autoLoadMore();
        TestSupport.settle();
        // A pull by touch events, not autoRefresh, must bring back only the first pages: fewer
        // rows than at the end, with every site present again.
        TestSupport.pullDown(refresh);
        TestSupport.settle();
        assertTrue(guitar.getAdapter().getItemCount() < size);
        JSONArray refreshed = tapVideo(activity, guitar);
        for (String from : new String[]{"Bilibili", "腾讯视频", "搜狐视频", "优酷视频"}) {
            assertFalse(from, titles(refreshed, from).isEmpty());
        }

        // The second tab's page loads its own list, holding piano titles and not the guitar one.
        tabs.getTabAt(1).select();
        JSONArray piano = tapVideo(activity, list(activity, "钢琴"));
        assertTrue(titles(piano, "腾讯视频").contains("钢琴独奏《卡农》"));
        assertFalse(titles(piano, "腾讯视频").contains("指弹吉他入门第一课"));
    }

    @Test
    public void teachingVideosSearchWithTheTeachingWord() {
        // The teaching button gives the "教学视频" title and searches with the teaching word added.
        VideoActivity activity = open(R.id.teachVideoBtn);
        assertEquals("教学视频", activity.getSupportActionBar().getTitle().toString());
        JSONArray rows = tapVideo(activity, list(activity, "吉他"));
        // a teaching video that the type alone doesn't find
        assertTrue(titles(rows, "腾讯视频").contains("钢琴零基础教学：认识五线谱"));
    }
}

/*
 * Robolectric tests that drive the search screen against the stub server, typing queries into the
 * action-bar SearchView and running the main looper until answers land. The expected results are
 * read from the stub's seed JSON under stubs/data and filtered by seeds() on the same word. They
 * are compared as sets with what names() reads off the result list, so row order does not matter.
 * The tests cover score results and ad rows, an empty result, video results from four sites,
 * leaving mid-request, query history and JSONTools.jsonArraySort.
 */
package tech.calnevia.sopu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import tech.calnevia.sopu.common.JSONTools;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * server() runs before the activity is built, so the stub is up and the sopu.server property
     * holds its address before any request is sent.
     */
    private SearchActivity open() {
        TestSupport.server();
        return Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    /**
     * The search field sits in the action bar's custom view, so it is looked up there rather than
     * in the activity's content.
     */
    private static SearchView searchView(SearchActivity activity) {
        return activity.getSupportActionBar().getCustomView().findViewById(R.id.actionSearchView);
    }

    /** The score names listed, ad rows left out. */
    private static List<String> names(ListView list) throws Exception {
        // Each row is a Map; rows whose "data" is null are ads and are skipped, and the rest hold
        // an org.json JSONObject whose name is kept in list order.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object data = ((Map<?, ?>) list.getAdapter().getItem(i)).get("data");
            if (data != null) names.add(((JSONObject) data).getString("name"));
        }
        return names;
    }

    /** The values under key of the seed records whose fields hold the word. */
    private static TreeSet<String> seeds(String file, String key, String word, String... fields) throws Exception {
        // A TreeSet collapses a record that matches on several fields to one entry and sorts the
        // names, matching the new TreeSet<>(names(list)) it is compared with.
        TreeSet<String> out = new TreeSet<>();
        // The path is relative to the working directory, e.g. file "cloud/score.json" reads
        // stubs/data/cloud/score.json as UTF-8.
        JSONArray records = JSON.parseArray(new String(Files.readAllBytes(Paths.get("stubs/data", file)), StandardCharsets.UTF_8));
        for (int i = 0; i < records.size(); i++) {
            for (String field : fields) {
                // String.valueOf turns a missing field into "null", so the contains test still
                // runs; for example, a record whose name and info both hold "钢琴" adds its key
                // once.
                if (String.valueOf(records.getJSONObject(i).get(field)).contains(word)) out.add(records.getJSONObject(i).getString(key));
            }
        }
        return out;
    }

    @Test
    public void scoreSearchesListTheMatchesAndOpenOne() throws Exception {
        SearchActivity activity = open();
        ListView list = activity.findViewById(R.id.resultList);
        // Passing true submits the query, as if the user pressed search.
        searchView(activity).setQuery("钢琴", true);
        TestSupport.waitFor("the first search", () -> list.getAdapter().getCount() > 0);
        // Expected: the names of the seed scores whose name, info or artist holds the word.
        assertEquals(seeds("cloud/score.json", "name", "钢琴", "name", "info", "artist"), new TreeSet<>(names(list)));
        // an ad row opens nothing
        int ad = 0;
        while (((Map<?, ?>) list.getAdapter().getItem(ad)).get("data") != null) ad++;
        // The loop above assumes the list holds at least one ad row; clicking it must start no
        // activity.
        list.performItemClick(null, ad, ad);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The first search found fewer than 20; the next one must still be sent.
        searchView(activity).setQuery("贝多芬", true);
        // The second query's rows replace the first's, and the set must match "贝多芬" exactly.
        TestSupport.waitFor("the second search", () -> list.getAdapter().getCount() > 0);
        assertEquals(seeds("cloud/score.json", "name", "贝多芬", "name", "info", "artist"), new TreeSet<>(names(list)));

        // The last row must be a score, not an ad, since its name is compared with the last listed
        // name below.
        int row = list.getAdapter().getCount() - 1;
        list.performItemClick(null, row, row);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScoreViewActivity.class.getName(), started.getComponent().getClassName());
        JSONObject score = new JSONObject(started.getStringExtra("data"));
        assertEquals(names(list).get(names(list).size() - 1), score.getString("name"));
        // Scores opened from search are marked "native" in the data handed to the viewer.
        assertEquals("native", score.getString("from"));
    }

    @Test
    public void leavingBeforeTheAnswerArrivesIsSafe() {
        TestSupport.server();
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        searchView(controller.get()).setQuery("钢琴", true);
        // The activity is torn down while the request is in flight; settle() then waits for the
        // HTTP dispatcher to empty and runs the late answer, and the test passes if nothing
        // throws.
        controller.pause().stop().destroy();
        TestSupport.settle();
    }

    @Test
    public void searchThatFindsNothingSaysSo() {
        SearchActivity activity = open();
        // A word that no seed record holds, so the result text must show the not-found message.
        searchView(activity).setQuery("无此曲谱", true);
        TextView text = activity.findViewById(R.id.searchResultText);
        TestSupport.waitFor("the answer", () -> text.getVisibility() == View.VISIBLE);
        assertEquals("未找到相关结果！", text.getText().toString());
    }

    @Test
    public void videoSearchListsEverySitesVideosAndOpensOne() throws Exception {
        SearchActivity activity = open();
        ListView list = activity.findViewById(R.id.videoResultList);
        // a second search sent before the first one's answers
        searchView(activity).setQuery("钢琴", true);
        searchView(activity).setQuery("萨克斯", true);
        TreeSet<String> expected = seeds("videos.json", "title", "萨克斯", "title", "desc");
        // Each of the four site names must list every expected title; extra rows are tolerated
        // here and checked below.
        TestSupport.waitFor("the matches from all four sites", () -> {
            for (String site : new String[]{"Bilibili", "腾讯视频", "搜狐视频", "优酷视频"}) {
                TreeSet<String> titles = new TreeSet<>();
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
                    if (site.equals(row.get("from"))) titles.add((String) row.get("title"));
                }
                if (!titles.containsAll(expected)) return false;
            }
            return true;
        });

        // The first row opens WebViewActivity with that row's url, and the query as the title.
        list.performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(((Map<?, ?>) list.getAdapter().getItem(0)).get("url"), started.getStringExtra("url"));
        assertEquals("萨克斯", started.getStringExtra("title"));

        // After settle() every answer, including any to the "钢琴" query, has been handled.
        TestSupport.settle();
        TreeSet<String> qq = new TreeSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
            if ("腾讯视频".equals(row.get("from"))) qq.add((String) row.get("title"));
        }
        // Once all answers are in, the 腾讯视频 titles must equal exactly the "萨克斯" seeds, so nothing
        // from the earlier query may stay.
        assertEquals(expected, qq);

        // a refresh lists the same videos again, once
        int count = list.getAdapter().getCount();
        ((SmartRefreshLayout) list.getParent()).autoRefresh();
        // An unchanged count shows that the refreshed rows replace the old ones instead of being
        // added to them.
        TestSupport.settle();
        assertEquals(count, list.getAdapter().getCount());
    }

    @Test
    public void earlierSearchesAreOfferedAgainNewestFirst() {
        SearchActivity activity = open();
        searchView(activity).setQuery("卡农", true);
        searchView(activity).setQuery("回家", true);
        searchView(activity).setQuery("卡农", true);

        // A new activity from open() reads the history, so it must outlive the first activity;
        // getIdentifier finds the SearchView's inner text field.
        AutoCompleteTextView field = searchView(open()).findViewById(
                activity.getResources().getIdentifier("android:id/search_src_text", null, null));
        Adapter offered = field.getAdapter();
        // Three searches with "卡农" twice leave two entries, the repeat moved to the front.
        assertEquals(2, offered.getCount());
        assertEquals("卡农", offered.getItem(0));
        assertEquals("回家", offered.getItem(1));
    }

    @Test
    public void sortingKeepsTheObjectsAndSkipsOtherEntries() throws Exception {
        // The plain 1 is not an object and is dropped; the objects are ordered by their "order"
        // strings, "1" before "2".
        org.json.JSONArray sorted = JSONTools.jsonArraySort(new org.json.JSONArray("[{\"order\":\"2\"},1,{\"order\":\"1\"}]"), "order");
        assertEquals("[{\"order\":\"1\"},{\"order\":\"2\"}]", sorted.toString());
    }
}

/*
 * Robolectric tests open the related-video screen for a score passed as JSON in the "data" extra,
 * then check the result list as the sites answer. Each adapter row is a Map whose "type" tells
 * video rows from "AD" rows; video rows carry "title", "url" and the site name in "from". The
 * first test checks the query built from the score, that all four sites give matching titles, and
 * where a tap leads. The second submits a new query and loads more until no row is added. It then
 * pulls down and expects the list to fall back to the first answers.
 */
package tech.calnevia.sopu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Html;
import android.widget.ListView;
import android.widget.SearchView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RelativeVideoTest {

    private static RelativeVideo open() {
        // The test server is started before the activity is built, so it is up when the first
        // searches are sent.
        TestSupport.server();
        // The expected query "天空之城 吉他" holds this name and 吉他 from the type name 吉他谱; the subtype
        // and the empty info are not part of it.
        String score = "{\"id\":\"sc01\",\"name\":\"天空之城\",\"info\":\"\",\"type\":{\"name\":\"吉他谱\"},\"subtype\":{\"name\":\"弹唱\"}}";
        return Robolectric.buildActivity(RelativeVideo.class, new Intent().putExtra("data", score)).setup().get();
    }

    /** The titles that the list holds from one site. */
    private static Set<String> titles(ListView list, String from) {
        // A TreeSet makes the comparison ignore row order and drops duplicate titles.
        Set<String> out = new TreeSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Map row = (Map) list.getAdapter().getItem(i);
            // from.equals is called on the argument, so rows with no "from" are skipped rather
            // than throwing.
            if (from.equals(row.get("from"))) out.add((String) row.get("title"));
        }
        return out;
    }

    @Test
    public void relatedVideosComeFromTheFourSitesForTheScoreAndOpen() {
        RelativeVideo activity = open();
        ListView list = activity.findViewById(R.id.videoList);
        TestSupport.waitFor("the related videos", () -> list.getAdapter().getCount() > 0);

        // the search box holds the score's name and type, and each site answers with the catalogue's 《天空之城》
        SearchView search = activity.getSupportActionBar().getCustomView().findViewById(R.id.actionSearchView);
        assertEquals("天空之城 吉他", search.getQuery().toString());
        Set<String> sites = new HashSet<>();
        int tapped = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Map row = (Map) list.getAdapter().getItem(i);
            if (!"video".equals(row.get("type"))) continue;
            // Titles may hold HTML, so they are turned into plain text before matching.
            String title = Html.fromHtml((String) row.get("title")).toString();
            if (title.contains("天空之城")) {
                sites.add((String) row.get("from"));
                // After the loop, tapped is the last matching video row.
                tapped = i;
            }
        }
        assertEquals(new HashSet<>(Arrays.asList("Bilibili", "腾讯视频", "搜狐视频", "优酷视频")), sites);

        // performItemClick is given a view that the adapter builds for that position.
        list.performItemClick(list.getAdapter().getView(tapped, null, list), tapped, tapped);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(((Map) list.getAdapter().getItem(tapped)).get("url"), web.getStringExtra("url"));

        // an ad row opens nothing
        int ad = 0;
        while (!"AD".equals(((Map) list.getAdapter().getItem(ad)).get("type"))) ad++;
        list.performItemClick(null, ad, ad);
        // The earlier getNextStartedActivity call already took the web intent, so null here means
        // the ad click started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aNewQueryListsItsOwnVideosAndARefreshAsksEverySiteAgain() throws Exception {
        Set<String> expected = new TreeSet<>();
        // Expected holds every catalogue title whose title joined with its desc contains the new
        // query text.
        JSONArray videos = JSON.parseArray(new String(Files.readAllBytes(Paths.get("stubs/data/videos.json")), StandardCharsets.UTF_8));
        for (int i = 0; i < videos.size(); i++) {
            if ((videos.getJSONObject(i).getString("title") + videos.getJSONObject(i).getString("desc")).contains("萨克斯")) {
                expected.add(videos.getJSONObject(i).getString("title"));
            }
        }
        RelativeVideo activity = open();
        ListView list = activity.findViewById(R.id.videoList);
        SearchView search = activity.getSupportActionBar().getCustomView().findViewById(R.id.actionSearchView);
        // submitted while the score's own search is still on its way
        search.setQuery("萨克斯", true);
        // Only the 腾讯视频 rows are compared, and they must equal the expected set exactly, so rows
        // left over from the first query would keep the wait going.
        TestSupport.waitFor("the new query's videos", () -> titles(list, "腾讯视频").equals(expected));

        // load more until the sites have run out; a pull down then refreshes, asking each of them again
        SmartRefreshLayout refresh = (SmartRefreshLayout) list.getParent();
        int size;
        // Each pass records the count, loads more and settles; the loop ends on the first
        // load-more that adds no row.
        do {
            size = list.getAdapter().getCount();
            refresh.autoLoadMore();
            TestSupport.settle();
        } while (list.getAdapter().getCount() > size);
        int all = list.getAdapter().getCount();
        TestSupport.pullDown(refresh);
        // A count below all shows that the refresh replaced the loaded pages instead of appending
        // to them.
        TestSupport.waitFor("the refreshed videos", () -> list.getAdapter().getCount() < all && titles(list, "腾讯视频").equals(expected));
    }
}

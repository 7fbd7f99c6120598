package tech.calnevia.sopu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Html;
import android.widget.ListView;
import android.widget.SearchView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RelativeVideoTest {

    @Test
    public void relatedVideosComeFromTheFourSitesForTheScoreAndOpen() {
        TestSupport.server();
        String score = "{\"id\":\"sc01\",\"name\":\"天空之城\",\"info\":\"\",\"type\":{\"name\":\"吉他谱\"},\"subtype\":{\"name\":\"弹唱\"}}";
        RelativeVideo activity = Robolectric.buildActivity(RelativeVideo.class, new Intent().putExtra("data", score)).setup().get();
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
            String title = Html.fromHtml((String) row.get("title")).toString();
            if (title.contains("天空之城")) {
                sites.add((String) row.get("from"));
                tapped = i;
            }
        }
        assertEquals(new HashSet<>(Arrays.asList("Bilibili", "腾讯视频", "搜狐视频", "优酷视频")), sites);

        list.performItemClick(list.getAdapter().getView(tapped, null, list), tapped, tapped);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(((Map) list.getAdapter().getItem(tapped)).get("url"), web.getStringExtra("url"));
    }
}

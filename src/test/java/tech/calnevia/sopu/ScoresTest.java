/*
 * Robolectric tests cover score browsing: the category grid on the home activity, the tabbed
 * MainActivity whose pager holds a list fragment per tab, and the paging and refresh of the score
 * lists. Expected counts come straight from the test server through TestSupport.cloud with the
 * filter a list should apply. They are compared with the number of TYPE_SCORE rows, which leaves
 * other row types out. Several tests first post 21 published scores, so a list needs more than one
 * page of 20. MainActivity opens on the tab given by its "index" extra, and the tests wait until
 * it has more than five tabs.
 */
package tech.calnevia.sopu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;

import tech.calnevia.sopu.ui.discovery.news.NewsAdapter;
import tech.calnevia.sopu.ui.score.ScoreFragment;
import tech.calnevia.sopu.ui.score.ScorecataFragment;

@RunWith(RobolectricTestRunner.class)
public class ScoresTest {

    private static MainActivity openMain(int index) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("index", index)).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        TestSupport.waitFor("the tabs", () -> tabs.getTabCount() > 5);
        return main;
    }

    private static RecyclerView list(MainActivity main, int page) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        // getItem returns the fragment for that pager position; the fragment's view must already
        // exist, or getView returns null and this throws.
        Fragment fragment = ((ViewPagerAdapter) pager.getAdapter()).getItem(page);
        return fragment.getView().findViewById(R.id.puRecyclerView);
    }

    private static int scoreRows(RecyclerView list) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == NewsAdapter.TYPE_SCORE) n++;
        }
        return n;
    }

    private static JSONArray scores(String filter) throws Exception {
        // The filter is JSON, URL-encoded into the query, and the answer is the matching scores as
        // an array.
        return (JSONArray) TestSupport.cloud("GET", "score?filter=" + URLEncoder.encode(filter, "UTF-8"), null);
    }

    @Test
    public void categoryGridOnAFreshInstallOpensTheTappedTypesTab() throws Exception {
        JSONArray types = (JSONArray) TestSupport.cloud("GET", "score_type", null);
        DefaultActivity home = Robolectric.buildActivity(DefaultActivity.class).setup().get();
        RecyclerView grid = home.findViewById(R.id.cataNavGird);
        // The wait ends when the grid has one cell per type on the server.
        TestSupport.waitFor("the score types", () -> grid.getAdapter().getItemCount() == types.length());

        int k = 2;
        grid.findViewHolderForAdapterPosition(k).itemView.performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The started intent does not launch anything under Robolectric, so the test opens
        // MainActivity itself with the index the intent carries.
        MainActivity main = openMain(started.getIntExtra("index", 0));
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        int page = ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem();
        // The current tab's title must be the name of the tapped type, the third in the server's
        // list.
        assertEquals(types.getJSONObject(k).getString("name"), tabs.getTabAt(page).getText().toString());

        // the grid's view made again lists each type once
        FragmentManager fm = home.getSupportFragmentManager();
        Fragment cata = fm.getFragments().stream().filter(f -> f instanceof ScorecataFragment).findFirst().get();
        // Detaching and then attaching the fragment makes its view again, and the grid must not
        // add the types a second time.
        fm.beginTransaction().detach(cata).commitNow();
        fm.beginTransaction().attach(cata).commitNow();
        RecyclerView again = cata.getView().findViewById(R.id.cataNavGird);
        assertEquals(types.length(), again.getAdapter().getItemCount());
    }

    @Test
    public void scorePageLeftBeforeItsAnswerAndItsPagesGoWithIt() {
        TestSupport.server();
        FragmentManager fm = Robolectric.buildActivity(DefaultActivity.class).setup().get().getSupportFragmentManager();
        ScoreFragment left = new ScoreFragment();
        fm.beginTransaction().add(android.R.id.content, left).commitNow();
        // Adding the fragment shows a loading dialog while its request is pending; the fragment is
        // removed before the answer, and the dialog must still close.
        Dialog loading = ShadowDialog.getLatestDialog();
        fm.beginTransaction().remove(left).commitNow();
        TestSupport.waitFor("the answer", () -> !loading.isShowing());

        ScoreFragment page = new ScoreFragment();
        fm.beginTransaction().add(android.R.id.content, page).commitNow();
        TabLayout tabs = page.getView().findViewById(R.id.tabLayout);
        TestSupport.waitFor("the tabs", () -> tabs.getTabCount() > 5);
        fm.beginTransaction().remove(page).commitNow();
        // No MyFragment may remain in the activity's fragment manager once the score page is
        // removed.
        assertFalse(fm.getFragments().stream().anyMatch(f -> f instanceof MyFragment));
    }

    @Test
    public void typeListShowsItsScoresAndOpensOne() throws Exception {
        JSONObject type = ((JSONArray) TestSupport.cloud("GET", "score_type", null)).getJSONObject(0);
        // Index 1 opens on tab 5, the list for the first type on the server.
        MainActivity main = openMain(1);
        RecyclerView list = list(main, 5);
        TestSupport.waitFor("the type's scores", () -> scoreRows(list) > 0);
        // The expected count is the number of published scores of that type on the server.
        int expected = scores("{\"where\":{\"status\":true,\"type\":\"" + type.getString("id") + "\"}}").length();
        assertEquals(expected, scoreRows(list));

        int row = 0;
        while (list.getAdapter().getItemViewType(row) != NewsAdapter.TYPE_SCORE) row++;
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ScoreViewActivity.class.getName(), started.getComponent().getClassName());
        JSONObject score = new JSONObject(started.getStringExtra("data"));
        // The opened score must belong to the type whose list was tapped.
        assertEquals(type.getString("id"), score.getJSONObject("type").getString("id"));
    }

    @Test
    public void withoutTheGamePageTheFirstTypesTabOpensAndLoads() throws Exception {
        // API level 27 leaves the game page out
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set for this test only and restored in finally, so later tests see the real
        // level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        try {
            JSONObject type = ((JSONArray) TestSupport.cloud("GET", "score_type", null)).getJSONObject(0);
            MainActivity main = openMain(1);
            // Without the game page, index 1 lands on tab 4, one place earlier than in the other
            // type test.
            assertEquals(4, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
            assertEquals(type.getString("name"), ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(4).getText().toString());
            RecyclerView list = list(main, 4);
            TestSupport.waitFor("the type's scores", () -> scoreRows(list) > 0);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void latestListLoadsTheNextPage() throws Exception {
        // These 21 scores make more than 20 published scores, so the latest list has a second
        // page.
        for (int i = 0; i < 21; i++) {
            TestSupport.cloud("POST", "score", "{\"name\":\"练习曲" + i + "\",\"info\":\"\",\"artist\":\"\","
                    + "\"status\":true,\"type\":\"st06\"}");
        }
        MainActivity main = openMain(0);
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        RecyclerView list = list(main, 2);
        TestSupport.waitFor("the first page", () -> scoreRows(list) == 20);
        RefreshLayout refresh = (RefreshLayout) list.getParent();
        refresh.autoLoadMore();
        TestSupport.waitFor("the next page", () -> scoreRows(list) > 20);
        int total = scores("{\"where\":{\"status\":true}}").length();
        // After one load-more the list holds at most 40 rows; min covers a total below 40.
        assertEquals(Math.min(total, 40), scoreRows(list));
    }

    @Test
    public void typeListPagesOnAndEndsEveryRefresh() throws Exception {
        for (int i = 0; i < 21; i++) {
            TestSupport.cloud("POST", "score", "{\"name\":\"萨克斯练习" + i + "\",\"info\":\"\",\"artist\":\"\","
                    + "\"visited\":0,\"status\":true,\"type\":\"st05\"}");
        }
        int total = scores("{\"where\":{\"status\":true,\"type\":\"st05\"}}").length();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("index", 5)).setup();
        MainActivity main = controller.get();
        TestSupport.waitFor("the tabs", () -> ((TabLayout) main.findViewById(R.id.tabLayout)).getTabCount() > 5);
        // The test relies on tab 9 being the list for type st05.
        RecyclerView list = list(main, 9);
        TestSupport.waitFor("the first page", () -> scoreRows(list) == 20);
        SmartRefreshLayout refresh = (SmartRefreshLayout) list.getParent();
        refresh.autoLoadMore();
        TestSupport.waitFor("the next page", () -> scoreRows(list) > 20);
        // After one load-more every score of the type is shown, so this check holds only while the
        // type has at most 40 published scores.
        assertEquals(total, scoreRows(list));

        // the list may scroll while a refresh waits for its answer
        refresh.autoRefresh();
        list.scrollBy(0, 2000);
        // Scrolling while the refresh waits must not stop the list returning to its first 20 rows.
        TestSupport.waitFor("the refreshed page", () -> scoreRows(list) == 20);

        // a refresh whose count request fails, and a load-more whose request fails, still end
        View header = refresh.getChildAt(0) == list ? refresh.getChildAt(1) : refresh.getChildAt(0);
        // Requests to this address fail; TestSupport.server() in finally points the app back at
        // the test server.
        System.setProperty("sopu.server", "http://127.0.0.1:1");
        try {
            refresh.autoRefresh();
            TestSupport.waitFor("the refresh to end", () -> header.getVisibility() != View.VISIBLE);
            refresh.autoLoadMore();
            // settle gives the failing load-more time to finish before the server is restored.
            TestSupport.settle();
        } finally {
            TestSupport.server();
        }
        // so a pull down refreshes again
        TestSupport.pullDown(refresh);
        TestSupport.waitFor("the page after a pull", () -> scoreRows(list) == 20);

        // leaving while a refresh waits for its answers is safe
        refresh.autoRefresh();
        // The activity is destroyed while the refresh is pending, and the next two seconds let any
        // late answers arrive after that.
        controller.pause().stop().destroy();
        long end = System.currentTimeMillis() + 2000;
        TestSupport.waitFor("the answers", () -> System.currentTimeMillis() > end);
    }
}

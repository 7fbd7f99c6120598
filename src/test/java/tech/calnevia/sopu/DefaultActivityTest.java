/*
 * Checks the main screen's four tabs: the bottom navigation titles, the pager page and action bar
 * title that each tab selects, and what the back key does away from the home tab. The second test
 * recreates the activity first, so the same wiring is also checked after a rebuild.
 */
package tech.calnevia.sopu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;
import android.view.Menu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tech.calnevia.sopu.view.NoScrollViewPager;

@RunWith(RobolectricTestRunner.class)
public class DefaultActivityTest {

    @Test
    public void mainScreenShowsItsPagesAndSwitchesTabs() {
        // Needed because the home page loads its videos from the server.
        TestSupport.server();
        DefaultActivity activity = Robolectric.buildActivity(DefaultActivity.class).setup().get();
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        Menu menu = nav.getMenu();
        assertEquals(4, menu.size());
        String[] titles = {"首页", "曲谱", "发现", "我的"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], menu.getItem(i).getTitle().toString());
        }
        RecyclerView hot = activity.findViewById(R.id.hotVideoCon);
        // The home page's hot video grid must fill with at least six items.
        TestSupport.waitFor("the home page's videos", () -> hot.getAdapter().getItemCount() >= 6);

        NoScrollViewPager pager = activity.findViewById(R.id.navViewPaper);
        TextView title = (TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.ActionBarTitle);
        // Visits the tabs in the order score, discovery, mine, home. Each must move the pager to
        // page 1, 2, 3 and 0 and set the matching action bar title.
        int[] ids = {R.id.navigation_score, R.id.navigation_discovery, R.id.navigation_mine, R.id.navigation_home};
        int[] pages = {1, 2, 3, 0};
        String[] pageTitles = {"曲谱", "发现", "我的", "首页"};
        for (int i = 0; i < ids.length; i++) {
            nav.setSelectedItemId(ids[i]);
            assertEquals(pages[i], pager.getCurrentItem());
            assertEquals(pageTitles[i], title.getText().toString());
        }

        // On the discovery tab, back must neither return to the home page nor close the screen.
        nav.setSelectedItemId(R.id.navigation_discovery);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(2, pager.getCurrentItem());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aRecreatedScreenKeepsItsPagesWorking() {
        TestSupport.server();
        // recreate rebuilds the activity from saved state; the new navigation must still drive the
        // new pager.
        DefaultActivity activity = Robolectric.buildActivity(DefaultActivity.class).setup().recreate().get();
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        NoScrollViewPager pager = activity.findViewById(R.id.navViewPaper);
        nav.setSelectedItemId(R.id.navigation_discovery);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, pager.getCurrentItem());
        assertFalse(activity.isFinishing());
        nav.setSelectedItemId(R.id.navigation_mine);
        assertEquals(3, pager.getCurrentItem());
        nav.setSelectedItemId(R.id.navigation_score);
        assertEquals(1, pager.getCurrentItem());
    }
}

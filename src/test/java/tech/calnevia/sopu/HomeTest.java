/*
 * Tests the home page of DefaultActivity: its hot and teaching video grids, their refresh buttons,
 * and the navigation grid of feature screens. Each grid tap is followed through the intent it
 * starts, which is then used to build that screen. For videos, the built WebViewActivity must load
 * the tapped url. A failed refresh is forced by pointing sopu.server at a refusing address and
 * restoring the server in a finally block.
 */
package tech.calnevia.sopu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qq.e.o.game.HXADActivityGameList;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import tech.calnevia.sopu.service.MetronomeService;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Starts the server before building the home screen, since both grids load from it as soon as
     * the screen is set up.
     */
    private static DefaultActivity start() {
        TestSupport.server();
        return Robolectric.buildActivity(DefaultActivity.class).setup().get();
    }

    @Test
    public void videoGridsShowTheServersVideosAndOpenTheTappedOne() {
        DefaultActivity home = start();
        RecyclerView hot = home.findViewById(R.id.hotVideoCon);
        RecyclerView teach = home.findViewById(R.id.teachVideoCon);
        // Each grid shows six videos.
        TestSupport.waitFor("both grids", () -> hot.getAdapter().getItemCount() == 6
                && teach.getAdapter().getItemCount() == 6);

        // Tapping the second teaching video must open WebViewActivity on a url served locally, and
        // the web view must load that same url.
        teach.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        String url = intent.getStringExtra("url");
        assertTrue(url, url.contains("127.0.0.1"));
        assertEquals(url, loadedUrl(intent));

        // A refresh must replace the hot grid with a different set of urls.
        Set<String> before = urls(home, hot);
        home.findViewById(R.id.hotRefreshBtn).performClick();
        TestSupport.waitFor("other videos", () -> hot.getAdapter().getItemCount() == 6);
        assertNotEquals(before, urls(home, hot));

        // past the server's last page, each grid's refresh starts again from its first page
        for (int id : new int[]{R.id.teachRefreshBtn, R.id.hotRefreshBtn, R.id.hotRefreshBtn}) {
            // Clicks teaching once and hot twice. Each time the grid must fill back up to six,
            // including when its refresh starts again from the first page.
            RecyclerView grid = id == R.id.hotRefreshBtn ? hot : teach;
            home.findViewById(id).performClick();
            TestSupport.waitFor("six videos again", () -> grid.getAdapter().getItemCount() == 6);
        }
        // After the refreshes the cells are rebound, so the test waits until the third cell exists
        // again before tapping it.
        TestSupport.waitFor("the grid laid out", () -> hot.findViewHolderForAdapterPosition(2) != null);
        View cell = hot.findViewHolderForAdapterPosition(2).itemView;
        cell.performClick();
        Intent again = shadowOf(home).getNextStartedActivity();
        // The started intent carries the cell's shown text as its title.
        assertEquals(((TextView) cell.findViewById(R.id.itemText)).getText().toString(), again.getStringExtra("title"));
        assertEquals(again.getStringExtra("url"), loadedUrl(again));
    }

    @Test
    public void aFailedRefreshLeavesNoVideoToTap() {
        DefaultActivity home = start();
        RecyclerView hot = home.findViewById(R.id.hotVideoCon);
        // Counts laid-out children rather than adapter items, because the emptying below is also
        // checked on the children.
        TestSupport.waitFor("the grid", () -> hot.getChildCount() == 6);
        System.setProperty("sopu.server", "http://127.0.0.1:1");
        try {
            home.findViewById(R.id.hotRefreshBtn).performClick();
            // Waits until OkHttp has no call in flight, so the failed answer has arrived before
            // the server is restored.
            TestSupport.waitFor("the failed answer", () -> OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        } finally {
            // Restored in finally, so that a failed wait doesn't leave the refusing address set.
            TestSupport.server();
        }
        // After the failed refresh, no video cell is left to tap.
        TestSupport.waitFor("the grid emptied", () -> hot.getChildCount() == 0);
    }

    /** The url that the web view started with this intent loads. */
    private static String loadedUrl(Intent intent) {
        // Builds the web screen from the intent and takes the first child of its container as the
        // WebView. Robolectric's shadow reports the url that the view last loaded.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = (WebView) ((FrameLayout) web.findViewById(R.id.webViewCon)).getChildAt(0);
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The urls that tapping each video of the grid opens. */
    private static Set<String> urls(DefaultActivity home, RecyclerView grid) {
        // Taps each position and collects the url that each started intent carries. A position
        // without a laid-out view holder would throw here.
        Set<String> urls = new HashSet<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            urls.add(shadowOf(home).getNextStartedActivity().getStringExtra("url"));
        }
        return urls;
    }

    @Test
    public void navigationGridStartsTheScreenItNames() {
        // Hands the metronome service's binder to any bindService for MetronomeService, so the
        // metronome screen built below can bind under Robolectric.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MetronomeService.class),
                Robolectric.buildService(MetronomeService.class).create().get().onBind(null));
        DefaultActivity home = start();
        RecyclerView nav = home.findViewById(R.id.navGridView);
        // One entry per grid cell, in order; a null marks a cell that starts nothing.
        Class<?>[] screens = {MainActivity.class, VideoActivity.class, HXADActivityGameList.class,
                VideoActivity.class, MetronomeActivity.class, SearchActivity.class, AskActivity.class,
                NewsActivity.class, null, ChatActivity.class};
        assertEquals(screens.length, nav.getAdapter().getItemCount());
        for (int i = 0; i < screens.length; i++) {
            nav.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            // That cell must only show the under-construction toast.
            if (screens[i] == null) {
                assertNull(intent);
                assertEquals("建设中，敬请期待", ShadowToast.getTextOfLatestToast());
                continue;
            }
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Index 3 is the second VideoActivity cell, which asks for the teaching videos through
            // its type extra.
            if (i == 3) assertEquals("teach", intent.getStringExtra("type"));
            // Each target screen is built from the captured intent and must not close itself right
            // after setup.
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) screens[i], intent).setup().get();
            assertTrue(!screen.isFinishing());
        }
    }
}

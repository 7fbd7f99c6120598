/*
 * Robolectric tests that drive the discovery screens: the news feed, the ask board with its post
 * and reply forms, the discovery tabs with their games and video pages, the ask and reply adapters
 * fed empty data, and the refreshes when loads fail or arrive late. The helpers find rows by
 * scrolling a list and idling the main looper, or by building a row straight from the list's
 * adapter. Tests that need the network call TestSupport.server() first. Some point the system
 * property "sopu.server" at a dead or local address and call TestSupport.server() again in a
 * finally block. Login state is the "data" shared preferences, which one test fills in.
 */
package tech.calnevia.sopu.ui.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tech.calnevia.sopu.AskActivity;
import tech.calnevia.sopu.DefaultActivity;
import tech.calnevia.sopu.NewsActivity;
import tech.calnevia.sopu.R;
import tech.calnevia.sopu.TestSupport;
import tech.calnevia.sopu.WebViewActivity;
import tech.calnevia.sopu.ui.discovery.ask.AddAskActivity;
import tech.calnevia.sopu.ui.discovery.ask.AskAdapter;
import tech.calnevia.sopu.ui.discovery.ask.AskReplyActivity;
import tech.calnevia.sopu.ui.discovery.ask.AskViewActivity;
import tech.calnevia.sopu.ui.discovery.ask.ReplyAdapter;
import tech.calnevia.sopu.ui.discovery.game.GameFragment;
import tech.calnevia.sopu.ui.login.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    /** The row at this position of the list, scrolled into view. */
    private static View rowAt(RecyclerView list, int position) {
        // scrollToPosition only asks for a layout, so the holder for the position may not exist
        // until the main looper has run.
        list.scrollToPosition(position);
        // A batch that arrives meanwhile leaves the list to lay out again before it holds rows.
        for (int frames = 0; frames < 50 && list.findViewHolderForAdapterPosition(position) == null; frames++) {
            // Each pass moves the looper clock on by 100 ms, so the wait is at most 50 passes, or
            // 5 seconds of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // If no holder appeared within the 50 passes, this call returns null and the test fails
        // with a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row whose text view {@code id} shows {@code text}, or null. */
    private static View row(RecyclerView list, int id, String text) {
        // Every adapter position is scrolled to in turn, so rows that start off screen are also
        // bound and checked. On a match the row is fetched through rowAt again rather than reused,
        // since a late batch can lay the list out between the two lookups.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView t = rowAt(list, i).findViewById(id);
            if (t != null && t.getText().toString().equals(text)) return rowAt(list, i);
        }
        // A null result lets a test assert that a row is absent, as with the "同求" reply.
        return null;
    }

    private static String text(View row, int id) {
        // A row without a view for the id, or whose view is not a TextView, fails here with an
        // exception.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View waitForRow(RecyclerView list, int id, String text) {
        // The condition runs the full scan on every check, and once it holds the list is scanned
        // once more to return the row.
        TestSupport.waitFor("the row " + text, () -> row(list, id, text) != null);
        return row(list, id, text);
    }

    /** The row at this position, as the list's adapter builds it (a late batch lays the list out again). */
    @SuppressWarnings("unchecked")
    private static View built(RecyclerView.Adapter adapter, ViewGroup parent, int position) {
        // The raw adapter is asked for a fresh holder of the position's view type and binds it
        // directly. The row then shows the adapter's data even when the RecyclerView has not laid
        // out that position. The raw type is why the unchecked warning is suppressed.
        RecyclerView.ViewHolder row = adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        return row.itemView;
    }

    /** Each video row's source and title, sorted. */
    private static List<String> videoRows(RecyclerView videos) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < videos.getAdapter().getItemCount(); i++) {
            View row = built(videos.getAdapter(), videos, i);
            // Only rows that have a videoFrom view count, so rows of other view types are skipped.
            // Each entry is the source and the title joined by one space, such as "Bilibili B".
            if (row.findViewById(R.id.videoFrom) != null) rows.add(text(row, R.id.videoFrom) + " " + text(row, R.id.videoTitle));
        }
        // String order compares UTF-16 code units, so "Bilibili B" comes before the Chinese names,
        // and "优酷视频" (U+4F18) comes before "搜狐视频" (U+641C) and "腾讯视频" (U+817E). This matches the
        // list expected in the video refresh test.
        Collections.sort(rows);
        return rows;
    }

    /** Whether the refresh layout still shows its spinner. */
    private static boolean refreshing(SmartRefreshLayout layout) {
        // Treats the layout's last child as the refresh indicator: while it is VISIBLE the refresh
        // is taken as still running.
        return layout.getChildAt(layout.getChildCount() - 1).getVisibility() == View.VISIBLE;
    }

    /** An address where nothing answers. */
    private static String deadServer() throws IOException {
        // Port 0 lets the system pick a free port. Closing the socket when the try block ends
        // leaves that port with no listener, so connections to the returned address fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    private static <T extends Activity> T open(Class<T> type, Intent started) {
        // Checks that the started intent targets the expected class, then builds the activity from
        // that same intent so its extras reach it.
        assertEquals(type.getName(), started.getComponent().getClassName());
        // setup() takes the activity through creation to resumed and visible before it is
        // returned.
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /**
     * Clicks the submit button held in the support action bar's custom view, so the form must be
     * an AppCompatActivity whose action bar has that custom view.
     */
    private static void submit(Activity form) {
        ((androidx.appcompat.app.AppCompatActivity) form).getSupportActionBar().getCustomView()
                .findViewById(R.id.addNewSubmitBtn).performClick();
    }

    @Test
    public void newsFeedShowsTheVideosAndATapOpensOneInTheWebView() {
        TestSupport.server();
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        RecyclerView list = news.findViewById(R.id.newsList);
        TestSupport.waitFor("the news rows", () -> list.getAdapter().getItemCount() > 0);
        View video = null;
        // The loop has no upper bound: it stops at the first row that has a videoTitle, and if
        // none exists, rowAt fails once the positions run out.
        for (int i = 0; video == null; i++) {
            if (rowAt(list, i).findViewById(R.id.videoTitle) != null) video = rowAt(list, i);
        }
        assertEquals("Bilibili", text(video, R.id.videoFrom));
        video.performClick();
        Intent web = shadowOf(news).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(text(video, R.id.videoTitle), web.getStringExtra("title"));
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").matches("http://127\\.0\\.0\\.1:\\d+/video/v\\d+"));
    }

    @Test
    public void askBoardListsTheAsksWithTheirAskersAndAnAskOpensWithItsReplies() {
        TestSupport.server();
        AskActivity board = Robolectric.buildActivity(AskActivity.class).setup().get();
        RecyclerView asks = board.findViewById(R.id.askListView);
        View ask = waitForRow(asks, R.id.askName, "求《晴天》吉他谱");
        assertEquals("最好是弹唱版，带和弦", text(ask, R.id.askContent));
        // The info line is the asker's name, two spaces, then a four-digit year, month and day
        // joined by hyphens, and hour and minute joined by a colon.
        assertTrue(text(ask, R.id.askInfo), text(ask, R.id.askInfo).matches("琴友小王  \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // An ask with no content shows an empty string in its content view.
        assertEquals("", text(row(asks, R.id.askName, "求《夜曲》钢琴谱"), R.id.askContent));

        ask.performClick();
        AskViewActivity view = open(AskViewActivity.class, shadowOf(board).getNextStartedActivity());
        assertEquals("求谱：求《晴天》吉他谱", ((TextView) view.findViewById(R.id.askTitleText)).getText().toString());
        RecyclerView replies = view.findViewById(R.id.replyList);
        View reply = waitForRow(replies, R.id.replyContent, "我这里有一份，稍后上传");
        assertEquals("测试用户", text(reply, R.id.replyUser));
        assertEquals("琴友小王", text(row(replies, R.id.replyContent, "曲谱区的吉他谱里可以找找"), R.id.replyUser));
        // The "同求" reply must not be shown at all, so no row matches it.
        assertNull(row(replies, R.id.replyContent, "同求"));
    }

    @Test
    public void aLoggedInUserPostsAnAskAndAReplyThatAppearUnderTheirName() {
        TestSupport.server();
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the uid, username and nickname are stored before
        // AskActivity starts and reads them.
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putString("uid", "u01").putString("username", "tester").putString("nickname", "测试用户").commit();
        AskActivity board = Robolectric.buildActivity(AskActivity.class).setup().get();
        RecyclerView asks = board.findViewById(R.id.askListView);
        waitForRow(asks, R.id.askName, "求《晴天》吉他谱");

        board.findViewById(R.id.addNewAskBtn).performClick();
        AddAskActivity form = open(AddAskActivity.class, shadowOf(board).getNextStartedActivity());
        ((EditText) form.findViewById(R.id.askTitleET)).setText("求《送别》口琴谱");
        ((EditText) form.findViewById(R.id.askContentET)).setText("C调的");
        submit(form);
        // The form finishing is taken as the sign that the post went through.
        TestSupport.waitFor("the ask to be posted", form::isFinishing);
        View ask = waitForRow(asks, R.id.askName, "求《送别》口琴谱");
        assertTrue(text(ask, R.id.askInfo), text(ask, R.id.askInfo).startsWith("测试用户  "));

        ask.performClick();
        AskViewActivity view = open(AskViewActivity.class, shadowOf(board).getNextStartedActivity());
        view.findViewById(R.id.replyCon).performClick();
        AskReplyActivity reply = open(AskReplyActivity.class, shadowOf(view).getNextStartedActivity());
        ((EditText) reply.findViewById(R.id.replyEditText)).setText("  ");
        submit(reply);
        assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
        assertFalse(reply.isFinishing());

        ((EditText) reply.findViewById(R.id.replyEditText)).setText("我有，马上传");
        submit(reply);
        TestSupport.waitFor("the reply to be posted", reply::isFinishing);
        // The posted reply has to show up in the reply list of the ask view that is still open.
        View posted = waitForRow((RecyclerView) view.findViewById(R.id.replyList), R.id.replyContent, "我有，马上传");
        assertEquals("测试用户", text(posted, R.id.replyUser));
    }

    @Test
    public void loggedOutPostingAsksToLogIn() {
        AddAskActivity form = Robolectric.buildActivity(AddAskActivity.class).setup().get();
        // This test calls TestSupport.server() nowhere and fills in no login data. Opening the
        // form must at once start LoginActivity and show a dialog with the login message.
        assertEquals(LoginActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("登录后方可回复，请先登录！", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void discoveryPageHoldsItsTabsWithTheGamesAndTheVideoFeed() {
        TestSupport.server();
        DefaultActivity main = Robolectric.buildActivity(DefaultActivity.class).setup().get();
        ((com.google.android.material.bottomnavigation.BottomNavigationView) main.findViewById(R.id.nav_view))
                .setSelectedItemId(R.id.navigation_discovery);
        TabLayout tabs = main.findViewById(R.id.discoveryTabLayout);
        // The expected tab titles, in order. Index 2 is the games page and index 4 the video page.
        String[] titles = {"动态", "求谱", "小游戏", "讨论", "视频"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        FragmentManager fragments = main.getSupportFragmentManager();
        Fragment gamePage = null;
        for (Fragment page : fragments.getFragments()) {
            // setActionBar is called directly on each DiscoveryFragment, and the title asserted
            // next depends on that call.
            if (page instanceof DiscoveryFragment) ((DiscoveryFragment) page).setActionBar();
            if (page instanceof GameFragment) gamePage = page;
        }
        assertEquals("发现", main.getSupportActionBar().getTitle().toString());

        ViewPager pager = main.findViewById(R.id.discoveryViewPaper);
        pager.setCurrentItem(2);
        // Idling lets the pager attach the games page before its list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView games = main.findViewById(R.id.gameCon);
        View game = waitForRow(games, R.id.gameName, "贪吃蛇");
        assertEquals(5, games.getAdapter().getItemCount());
        game.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // A game row starts an activity by class name, passing the game's id (2 for this row) as
        // the "id" extra.
        assertEquals("com.qq.e.o.game.HXADActivityGame", started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("id", -1));
        // the page's view made again (as on coming back to it) shows each game once
        fragments.beginTransaction().detach(gamePage).commitNow();
        fragments.beginTransaction().attach(gamePage).commitNow();
        assertEquals(5, ((RecyclerView) gamePage.getView().findViewById(R.id.gameCon)).getAdapter().getItemCount());

        pager.setCurrentItem(3);
        pager.setCurrentItem(4);
        ((SmartRefreshLayout) main.findViewById(R.id.videoRefreshLayout)).autoRefresh();
        RecyclerView videos = main.findViewById(R.id.videoListView);
        TestSupport.waitFor("the videos", () -> videos.getAdapter().getItemCount() > 0);
        Set<String> sources = new HashSet<>();
        // Splitting at the first space keeps the source, which works because none of the four
        // source names contains a space.
        for (String row : videoRows(videos)) sources.add(row.split(" ")[0]);
        assertEquals(new HashSet<>(Arrays.asList("Bilibili", "腾讯视频", "搜狐视频", "优酷视频")), sources);
        // scrolled while a refresh loads
        ((SmartRefreshLayout) main.findViewById(R.id.videoRefreshLayout)).autoRefresh();
        // Scrolls during the second refresh. No assertion follows, so the check is only that
        // nothing throws.
        videos.scrollBy(0, 2000);
    }

    @Test
    public void askAndReplyRowsWithoutTheirDataShowEmpty() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<Map<String, Object>> rows = new ArrayList<>();
        rows.add(new HashMap<String, Object>(Collections.singletonMap("type", "ask")));
        // A row map holding nothing but "type" must bind an ask row with an empty name and a reply
        // row with the user "匿名用户 ", trailing space included.
        assertEquals("", text(built(new AskAdapter(host, rows), new FrameLayout(host), 0), R.id.askName));
        assertEquals("匿名用户 ", text(built(new ReplyAdapter(host, rows), new FrameLayout(host), 0), R.id.replyUser));
    }

    @Test
    public void failedLoadsEndTheirRefreshesAndAClosedAskLetsGoOfItsReceiver() throws Exception {
        TestSupport.server();
        AskActivity board = Robolectric.buildActivity(AskActivity.class).setup().get();
        waitForRow((RecyclerView) board.findViewById(R.id.askListView), R.id.askName, "求《晴天》吉他谱").performClick();
        ActivityController<AskViewActivity> ask = Robolectric.buildActivity(AskViewActivity.class,
                shadowOf(board).getNextStartedActivity()).setup();
        waitForRow((RecyclerView) ask.get().findViewById(R.id.replyList), R.id.replyContent, "我这里有一份，稍后上传");
        SmartRefreshLayout asks = board.findViewById(R.id.askFragment);
        SmartRefreshLayout replies = ask.get().findViewById(R.id.replyRefrehsh);
        // From here on, loads go to an address where nothing answers. The finally block calls
        // TestSupport.server() again, so later tests are not left pointing at it.
        System.setProperty("sopu.server", deadServer());
        try {
            asks.autoRefresh();
            replies.autoRefresh();
            // Both spinners must end even though both loads failed.
            TestSupport.waitFor("the failed loads to end", () -> !refreshing(asks) && !refreshing(replies));
        } finally {
            TestSupport.server();
        }
        // Destroying the ask view must unregister its receiver: afterwards no registered receiver
        // may still filter the action "BROADCAST_ASKREPLY_SUCCEED".
        ask.pause().stop().destroy();
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(receiver.getIntentFilter().hasAction("BROADCAST_ASKREPLY_SUCCEED"));
        }
    }

    /** What the video sites answer: one video each, beside a component or items that can't be shown. */
    private static final String BILIBILI = "{\"code\":0,\"data\":{\"page\":1,\"numPages\":1,\"result\":[{\"result_type\":\"video\","
            + "\"data\":[{\"title\":\"B\",\"description\":\"\",\"pic\":\"127.0.0.1/p.png\",\"arcurl\":\"b\"}]}]}}";
    /**
     * The second component, with key 1010 and an empty map, has nothing to show. Only video "Y"
     * from the first component should appear.
     */
    private static final String YOUKU = "{\"pageData\":{\"isEnd\":1},\"pageComponentList\":[{\"componentKeyList\":[1005],"
            + "\"componentMap\":{\"1005\":{\"data\":[{\"videoId\":\"y\",\"userName\":\"\",\"action\":{\"report\":{\"trackInfo\":"
            + "{\"object_title\":\"Y\"}}},\"screenShotDTO\":{\"thumbUrl\":\"http://127.0.0.1/p.png\"}}]}}},"
            + "{\"componentKeyList\":[1010],\"componentMap\":{}}]}";
    /**
     * Served for both QQ and Sohu requests. Only "Q" and "S" are expected as rows: the second
     * result item has no image, and the second list item has only an info line.
     */
    private static final String QQ_AND_SOHU = "<div class=result_item><a href=q><img src=//127.0.0.1/p.png></a>"
            + "<h2 class=result_title><a href=q>Q</a></h2></div><div class=result_item><h2 class=result_title><a href=q>Q2</a></h2></div>"
            + "<ul class=list170><li><div class=pic170><a href=s><img src=//127.0.0.1/p.png></a></div>"
            + "<p class=lt-title><a href=s title=S>S</a></p></li><li><p class=lt-info><a>s</a></p></li></ul>";

    @Test
    public void eachVideoRefreshShowsTheLatestShowableVideosOfEverySite() throws Exception {
        TestSupport.server();
        // Synchronized because HttpServer runs the handler off the test thread while the test
        // later reads the list.
        List<String> agents = Collections.synchronizedList(new ArrayList<String>());
        HttpServer sites = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        sites.createContext("/", exchange -> {
            agents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
            String path = exchange.getRequestURI().getPath();
            // The request path starts with the site's host name, so one local server answers every
            // site. Paths not under Bilibili or Youku get the HTML page.
            byte[] body = (path.startsWith("/api.bilibili.com/") ? BILIBILI : path.startsWith("/search.youku.com/") ? YOUKU
                    : QQ_AND_SOHU).getBytes(StandardCharsets.UTF_8);
            // The declared length is the exact body length, so each response ends once the body is
            // written.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        sites.start();
        try {
            DefaultActivity main = Robolectric.buildActivity(DefaultActivity.class).setup().get();
            ((com.google.android.material.bottomnavigation.BottomNavigationView) main.findViewById(R.id.nav_view))
                    .setSelectedItemId(R.id.navigation_discovery);
            ((ViewPager) main.findViewById(R.id.discoveryViewPaper)).setCurrentItem(4);
            SmartRefreshLayout refresh = main.findViewById(R.id.videoRefreshLayout);
            RecyclerView videos = main.findViewById(R.id.videoListView);
            // a refresh whose requests all fail, answered only after the next refresh has started
            System.setProperty("sopu.server", deadServer());
            refresh.autoRefresh();
            // The pause lets the failing refresh get under way before the address changes. Its
            // failures then arrive after the next refresh has started.
            Thread.sleep(500);
            System.setProperty("sopu.server", "http://127.0.0.1:" + sites.getAddress().getPort());
            // Two refreshes in a row must each show exactly the four videos, sorted, with no
            // duplicates and nothing left over from the failed refresh.
            for (int refreshes = 0; refreshes < 2; refreshes++) {
                refresh.autoRefresh();
                TestSupport.waitFor("the videos", () -> !refreshing(refresh));
                assertEquals(Arrays.asList("Bilibili B", "优酷视频 Y", "搜狐视频 S", "腾讯视频 Q"), videoRows(videos));
            }
            // Every request that reached the local server must have sent a User-Agent starting
            // with "Mozilla/5.0".
            for (String agent : agents) assertTrue(agent, agent.startsWith("Mozilla/5.0"));
        } finally {
            // stop(0) closes the server without waiting, then TestSupport.server() is called again
            // before the next test.
            sites.stop(0);
            TestSupport.server();
        }
    }
}

/*
 * Robolectric tests cover the score view screen and what it hands on: its page images with an ad
 * slot, the gallery and related-video screens, the viewing history and favourites. Two further
 * tests check that the list adapters' reused views never show another row's picture. Page records
 * are stored on the test server with TestSupport.cloud before the activity opens, so its first
 * load finds them. Scores go to each screen as the JSON text from score, in the "data" extra. The
 * history test depends on each opened score view adding its score. The favourite tests depend on
 * whether a "uid" is stored in the "data" shared preferences.
 */
package tech.calnevia.sopu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.scwang.smartrefresh.header.MaterialHeader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tech.calnevia.sopu.common.JsonArrayRequestWithAuth;
import tech.calnevia.sopu.common.JsonObjectRequestWithAuth;
import tech.calnevia.sopu.common.MyListAdapter;
import tech.calnevia.sopu.common.ScoreListAdapter;
import tech.calnevia.sopu.ui.login.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class ScoreViewActivityTest {
    private static String score(String id, String name) {
        // Only id and name change; both are pasted into the JSON unescaped, so they must not
        // contain quotes.
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"info\":\"测试曲谱\",\"artist\":\"\",\"visited\":0,"
                + "\"type\":{\"name\":\"吉他谱\"},\"subtype\":{\"name\":\"弹唱\"}}";
    }

    private static ScoreViewActivity open(String data) {
        return Robolectric.buildActivity(ScoreViewActivity.class, new Intent().putExtra("data", data)).setup().get();
    }

    /** Stores a page (a file record) of a score on the server, as the upload screen does. */
    private static void addPage(String scoreId, int order, String url) throws Exception {
        // The record ties a page URL to the score id, with an order number used for sorting.
        TestSupport.cloud("POST", "file", "{\"score\":\"" + scoreId + "\",\"order\":" + order + ",\"url\":\"" + url + "\"}");
    }

    private static List<String> historyIds(ScoreHistoryActivity history) throws Exception {
        ListView list = history.findViewById(R.id.resultList);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each history row's "data" entry is the score as a JSONObject; the ids keep the
            // list's order.
            ids.add(((JSONObject) ((Map) list.getAdapter().getItem(i)).get("data")).getString("id"));
        }
        return ids;
    }

    @Test
    public void viewingAScoreShowsItsPagesInOrderAndTheHistoryListsIt() throws Exception {
        String files = TestSupport.server().baseUrl() + "/files/";
        // Pages are stored in the order 2, 0, 1, so the gallery URLs coming back in 0, 1, 2 order
        // show that the screen sorts by order, not by insertion.
        addPage("viewtest", 2, files + "score-01-3.png");
        addPage("viewtest", 0, files + "score-01-1.png");
        addPage("viewtest", 1, files + "score-01-2.png");
        ScoreViewActivity activity = open(score("viewtest", "页序测试"));
        assertEquals("页序测试", ((TextView) activity.findViewById(R.id.scoreViewName)).getText().toString());

        // the pages, then one ad slot; a page that has loaded opens the gallery at itself
        RecyclerView pages = activity.findViewById(R.id.scoreImgList);
        // Three pages plus one ad slot make four items.
        TestSupport.waitFor("the pages", () -> pages.getAdapter().getItemCount() == 4);
        // The wait treats an attached click listener as the sign that the first row's image has
        // loaded.
        TestSupport.waitFor("the first page's image", () -> pages.getChildCount() > 0
                && pages.getChildAt(0).findViewById(R.id.scoreImg).hasOnClickListeners());
        pages.getChildAt(0).findViewById(R.id.scoreImg).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(Arrays.asList(files + "score-01-1.png", files + "score-01-2.png", files + "score-01-3.png"),
                gallery.getStringArrayListExtra("urls"));
        // The default of -1 would show up if the position extra were missing; the first page gives
        // 0.
        assertEquals(0, gallery.getIntExtra("showphoto", -1));

        activity.findViewById(R.id.relativeVideoBtn).performClick();
        Intent videos = shadowOf(activity).getNextStartedActivity();
        assertEquals(RelativeVideo.class.getName(), videos.getComponent().getClassName());
        // The related-video screen receives the same score JSON.
        assertEquals("viewtest", new JSONObject(videos.getStringExtra("data")).getString("id"));

        ScoreHistoryActivity history = Robolectric.buildActivity(ScoreHistoryActivity.class).setup().get();
        // Only viewtest appears, because this test opened one score.
        assertEquals(Arrays.asList("viewtest"), historyIds(history));
    }

    /** The drawable resource the row's image shows; -1 for a loaded picture. */
    private static int shown(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.scoreImg)).getDrawable()).getCreatedFromResId();
    }

    private static Map<String, Object> page(String img) {
        Map<String, Object> page = new HashMap<>();
        page.put("img", img);
        return page;
    }

    @Test
    public void aRecycledPageHolderShowsOnlyItsOwnPage() throws Exception {
        String files = TestSupport.server().baseUrl() + "/files/";
        // The activity serves only as context and parent view; the score nopages has no stored
        // pages.
        ScoreViewActivity activity = open(score("nopages", "无页"));
        // Rows 1 and 4 have an empty image, and row 2 points to a file the server does not have.
        LinkedList<Map<String, Object>> list = new LinkedList<>(Arrays.asList(page(files + "score-05-1.png?recycled"),
                page(""), page(files + "nosuchpage.png"), page(files + "score-05-2.png?recycled"), page("")));
        ScoreListAdapter adapter = new ScoreListAdapter(activity, list);
        RecyclerView parent = activity.findViewById(R.id.scoreImgList);
        // Both holders are made for the page-image view type and bound by hand, with no layout
        // pass.
        RecyclerView.ViewHolder recycled = adapter.createViewHolder(parent, ScoreListAdapter.TYPE_SCORE_IMG);
        RecyclerView.ViewHolder other = adapter.createViewHolder(parent, ScoreListAdapter.TYPE_SCORE_IMG);

        // moved on to a page without an image before its first page loaded: that page stays away
        adapter.bindViewHolder(recycled, 0);
        adapter.bindViewHolder(recycled, 1);
        // other loads page 0 so the test can wait until that image has been delivered.
        adapter.bindViewHolder(other, 0);
        View image = other.itemView.findViewById(R.id.scoreImg);
        TestSupport.waitFor("the first page", image::hasOnClickListeners);
        // Idling the main looper runs any late delivery of page 0 to recycled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.imgerr, shown(recycled.itemView));

        // the first page's label margin stays with the first page
        image.setOnClickListener(null);
        adapter.bindViewHolder(other, 3);
        TestSupport.waitFor("the fourth page", image::hasOnClickListeners);
        // Page 3 is not the first page, so its label has no top margin even though this holder
        // showed page 0 before.
        assertEquals(0, ((ViewGroup.MarginLayoutParams) other.itemView.findViewById(R.id.scorePage).getLayoutParams()).topMargin);

        // a page whose image can't be fetched shows the error image
        adapter.bindViewHolder(recycled, 2);
        // The fetch of nosuchpage.png fails, and the holder switches to imgerr.
        TestSupport.waitFor("the failed page", () -> shown(recycled.itemView) == R.drawable.imgerr);
    }

    @Test
    public void aReusedScoreRowKeepsItsOwnPicture() throws Exception {
        String files = TestSupport.server().baseUrl() + "/files/";
        LinkedList<Map<String, Object>> rows = new LinkedList<>();
        // The first row has a picture under pic.url; the second has none.
        for (String pic : new String[]{files + "score-06-1.png", null}) {
            JSONObject data = new JSONObject().put("name", "行").put("info", "").put("artist", "");
            if (pic != null) data.put("pic", new JSONObject().put("url", pic));
            Map<String, Object> row = new HashMap<>();
            row.put("data", data);
            row.put("icon", "");
            rows.add(row);
        }
        MyListAdapter adapter = new MyListAdapter(open(score("rows", "行")), rows);
        // This view is made for row 0 and then at once reused for row 1, which has no picture.
        View reused = adapter.getView(0, null, null);
        adapter.getView(1, reused, null);
        // A fresh view for row 0 loads the same picture and shows when it has arrived.
        View other = adapter.getView(0, null, null);
        ImageView otherImage = other.findViewById(R.id.scoreImg);
        Drawable before = otherImage.getDrawable();
        // The wait ends when the picture replaces the first drawable.
        TestSupport.waitFor("the picture", () -> otherImage.getDrawable() != before);
        // The sleep and the idle give any late delivery to the reused view time to run.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The reused view, now showing row 1, must still show the puico placeholder.
        assertEquals(R.drawable.puico, shown(reused));
    }

    @Test
    public void requestsBuiltWithATextBodySendIt() throws Exception {
        String body = "{\"score\":\"sc01\"}";
        // Given a String body, both request types return its UTF-8 bytes from getBody; the
        // listeners are null because nothing is sent.
        assertEquals(body, new String(new JsonObjectRequestWithAuth(Request.Method.POST, "http://127.0.0.1/", body, null, null).getBody(), "UTF-8"));
        assertEquals(body, new String(new JsonArrayRequestWithAuth(Request.Method.POST, "http://127.0.0.1/", body, null, null).getBody(), "UTF-8"));
    }

    @Test
    public void historyListsEachScoreOnceNewestFirstAndClears() throws Exception {
        TestSupport.server();
        // h1 is opened twice with h2 in between, so newest first with one entry per score gives
        // h1, h2.
        open(score("h1", "一"));
        open(score("h2", "二"));
        open(score("h1", "一"));
        ScoreHistoryActivity history = Robolectric.buildActivity(ScoreHistoryActivity.class).setup().get();
        assertEquals(Arrays.asList("h1", "h2"), historyIds(history));

        Button clear = history.getSupportActionBar().getCustomView().findViewById(R.id.clearScoreHistoryBtn);
        clear.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirms the clear in the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the clear and the reload that were posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, historyIds(history).size());
        // the refresh that reloads the list ends: its header is hidden again
        ViewGroup refresh = history.findViewById(R.id.refreshLayout);
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i) instanceof MaterialHeader) {
                assertEquals(View.GONE, refresh.getChildAt(i).getVisibility());
            }
        }
    }

    private static boolean favListed(String scoreId) throws Exception {
        // A new activity is built on each call, so the list reflects the server's current
        // favourites.
        MyFavActivity fav = Robolectric.buildActivity(MyFavActivity.class).setup().get();
        ListView list = fav.findViewById(R.id.puListView);
        // The wait needs at least one row, so after sc02 is removed the user must still have
        // another favourite.
        TestSupport.waitFor("the favourites", () -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows without a data entry are skipped.
            Object data = ((Map) list.getAdapter().getItem(i)).get("data");
            if (data != null && ((JSONObject) data).getString("id").equals(scoreId)) return true;
        }
        return false;
    }

    @Test
    public void favouriteIsRemovedAndAddedAndMyFavouritesListsIt() throws Exception {
        TestSupport.server();
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE)
                .edit().putString("uid", "u01").commit();
        // the seed user u01 has 卡农 (sc02) among the favourites
        ScoreViewActivity activity = open(score("sc02", "卡农"));
        Button fav = activity.findViewById(R.id.favBtn);
        // The button reads 取消收藏 while the score is a favourite and 收藏 when it is not; the state
        // arrives only after the screen opens.
        TestSupport.waitFor("the favourite state", () -> fav.getText().toString().equals("取消收藏"));

        fav.performClick();
        TestSupport.waitFor("the favourite removed", () -> fav.getText().toString().equals("收藏"));
        assertEquals(false, favListed("sc02"));

        fav.performClick();
        TestSupport.waitFor("the favourite added", () -> fav.getText().toString().equals("取消收藏"));
        assertEquals(true, favListed("sc02"));
    }

    @Test
    public void favouriteWithoutLoginOpensTheLoginScreen() {
        TestSupport.server();
        ScoreViewActivity activity = open(score("sc03", "小星星"));
        // No uid is stored in this test, so the click opens the login screen.
        activity.findViewById(R.id.favBtn).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}

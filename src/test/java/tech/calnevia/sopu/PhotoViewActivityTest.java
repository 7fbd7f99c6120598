/*
 * Robolectric tests start the photo gallery activity with five image URLs from the test server and
 * a starting page, then check the pager, the page counter and the download button label. They also
 * check what a save does. The shown helper uses reflection on the Glide request stored as each
 * page view's tag to read the URL that each live page view is loading, so the tests can compare it
 * with the current page and its neighbours. The two save tests both use the "test" subfolder of
 * the public Pictures folder: one expects a saved file there, the other blocks the folder with a
 * plain file and expects the failure toast.
 */
package tech.calnevia.sopu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewActivityTest {
    /**
     * Runs the activity through its full setup; the "urls" extra carries the image list and
     * "showphoto" the zero-based page shown first.
     */
    private static PhotoViewActivity open(ArrayList<String> urls, int page) {
        Intent intent = new Intent().putStringArrayListExtra("urls", urls).putExtra("showphoto", page);
        return Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
    }

    private static ArrayList<String> pages() {
        String files = TestSupport.server().baseUrl() + "/files/";
        return new ArrayList<>(Arrays.asList(files + "score-01-1.png", files + "score-01-2.png",
                files + "score-01-3.png", files + "score-02-1.png", files + "score-02-2.png"));
    }

    /** The image URLs that the pager's page views are loading. */
    private static Set<String> shown(ViewPager pager) throws Exception {
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Glide keeps a custom view target's request under this tag id, and its private
            // "model" field holds the URL given to load, so this throws if a child has no request
            // or the field has another name.
            Object request = pager.getChildAt(i).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
            Field model = request.getClass().getDeclaredField("model");
            model.setAccessible(true);
            shown.add((String) model.get(request));
        }
        return shown;
    }

    @Test
    public void galleryOpensAtThePageAndKeepsTheRightPagesWhileSwiping() throws Exception {
        ArrayList<String> urls = pages();
        PhotoViewActivity activity = open(urls, 2);
        ViewPager pager = activity.findViewById(R.id.ViewPager);
        assertEquals(2, pager.getCurrentItem());
        // The counter is one-based, so page index 2 of five reads "3/5", and the download button
        // names the same one-based page.
        assertEquals("3/5", ((TextView) activity.findViewById(R.id.text)).getText().toString());
        assertEquals("下载本页(3)", ((TextView) activity.findViewById(R.id.downloadBtn)).getText().toString());
        // With page 2 current, the pager holds pages 1 to 3, which is subList(1, 4).
        assertEquals(new HashSet<>(urls.subList(1, 4)), shown(pager));

        // the pager keeps the page shown and its neighbours, and the screen holds no other page views
        Field pageViews = PhotoViewActivity.class.getDeclaredField("mList");
        pageViews.setAccessible(true);
        // Each move is made without animation, and the sequence visits both ends, where a page has
        // only one neighbour.
        for (int page : new int[]{1, 0, 1, 2, 3, 4, 3}) {
            pager.setCurrentItem(page, false);
            // The expected window is page-1 to page+1 clamped to 0..4: page 0 gives subList(0, 2),
            // page 4 gives subList(3, 5).
            assertEquals(new HashSet<>(urls.subList(Math.max(0, page - 1), Math.min(5, page + 2))), shown(pager));
            // Once the activity's mList matches the child count, views for pages scrolled away are
            // no longer in that list.
            assertEquals(pager.getChildCount(), ((List<?>) pageViews.get(activity)).size());
        }
        // The last page visited is index 3, shown as "4/5".
        assertEquals("4/5", ((TextView) activity.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void savingPutsTheCurrentPageIntoThePicturesFolder() {
        PhotoViewActivity activity = open(pages(), 1);
        activity.findViewById(R.id.downloadBtn).performClick();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "test");
        TestSupport.waitFor("the saved page", () -> folder.list() != null && folder.list().length > 0);
        // The saved name must be JPEG_down, one digit and .jpg.
        assertTrue(folder.list()[0].matches("JPEG_down\\d\\.jpg"));
    }

    @Test
    public void aSaveThatCannotWriteSaysSo() throws Exception {
        // a plain file where the save folder should be
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // createNewFile returns true only if nothing named "test" existed; the plain file then
        // stands where the save needs a folder.
        assertTrue(new File(pictures, "test").createNewFile());
        PhotoViewActivity activity = open(pages(), 1);
        activity.findViewById(R.id.downloadBtn).performClick();
        TestSupport.waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        // The toast names the one-based page, so start page 1 appears as (2).
        assertEquals("本页(2)保存失败", ShadowToast.getTextOfLatestToast());
    }
}

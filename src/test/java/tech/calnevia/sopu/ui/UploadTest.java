/*
 * Tests the score upload screen, SelectImageMainActivity, against the stub data cloud. Helpers
 * seed the "data" preferences from the stub's type files, write plain JPEGs into the cache dir,
 * hand the activity a picker result, fill the form and submit. opened() then waits for the success
 * dialog, and saved records are read back through TestSupport.cloud. The first test walks the
 * whole path from the home screen: login prompt, type spinners, picker over a fake media store,
 * preview, upload, stored type and subtype ids, page order and bytes, and the my-posts list. The
 * others cover form refusals, the subtype following its type, a denied storage permission and a
 * failed image upload.
 */
package tech.calnevia.sopu.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import tech.calnevia.sopu.DefaultActivity;
import tech.calnevia.sopu.MyPubActivity;
import tech.calnevia.sopu.R;
import tech.calnevia.sopu.ScoreViewActivity;
import tech.calnevia.sopu.TestSupport;
import tech.calnevia.sopu.model.Image;
import tech.calnevia.sopu.ui.login.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /** The "data" preferences with the cached types and subtypes, and the user if given. */
    private static void prefs(String uid) throws Exception {
        // commit() writes at once, so the activity built right after sees the cached types and the
        // uid.
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        editor.putString("scoretype", new String(Files.readAllBytes(Paths.get("stubs/data/cloud/score_type.json")), "UTF-8"));
        editor.putString("scoresubtype", new String(Files.readAllBytes(Paths.get("stubs/data/cloud/score_subtype.json")), "UTF-8"));
        // Without a uid the screen behaves as logged out.
        if (uid != null) editor.putString("uid", uid);
        editor.commit();
    }

    private static File image(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A blank RGB image of the given size, written as JPEG; only its size and bytes matter to
        // the tests.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SelectImageMainActivity open() {
        TestSupport.server();
        SelectImageMainActivity activity = Robolectric.buildActivity(SelectImageMainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Opens the picker with the storage permissions granted and returns its intent. */
    private static Intent pick(SelectImageMainActivity activity) {
        // Granting first makes the click start the picker directly instead of asking for
        // permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btn_select).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The picker's answer with these images, as SelectImageActivity returns it. */
    private static void choose(SelectImageMainActivity activity, File... files) {
        ArrayList<Image> images = new ArrayList<>();
        for (File f : files) images.add(new Image(f.getName(), f.getPath(), f.getPath()));
        // The result is matched to the picker intent actually started, as onActivityResult would
        // get it.
        shadowOf(activity).receiveResult(pick(activity), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("EXTRA_RESULT", images));
    }

    private static void click(Dialog dialog, int which) {
        button(dialog, which).performClick();
        idle();
    }

    private static void select(Activity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        // Advancing the main looper 100 ms lets the spinner's selection callback run before the
        // next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void submit(SelectImageMainActivity activity, String title, String info) {
        ((EditText) activity.findViewById(R.id.scoreTitleEditText)).setText(title);
        ((EditText) activity.findViewById(R.id.scoreInfoEditText)).setText(info);
        // The submit button lives in the action bar's custom view.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.addNewSubmitBtn).performClick();
    }

    private static Button button(Dialog dialog, int which) {
        // Non-AlertDialogs yield null, so the upload wait keeps polling until the right dialog
        // appears.
        return dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which) : null;
    }

    /** Waits for "曲谱上传成功！", opens the score and returns the data ScoreViewActivity gets. */
    private static JSONObject opened(SelectImageMainActivity activity) throws Exception {
        TestSupport.waitFor("the upload", () -> {
            // Only the success dialog's positive button reads "打开曲谱".
            Button open = button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
            return open != null && open.getText().toString().equals("打开曲谱");
        });
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScoreViewActivity.class.getName(), started.getComponent().getClassName());
        return new JSONObject(started.getStringExtra("data"));
    }

    private static byte[] fetch(String url) throws Exception {
        // The page's stored url is fetched as served, to compare bytes.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A device media store that lists these image files. */
    private static ContentProvider mediaStore(File... files) {
        // Each query ignores its arguments and returns one row per file, with the path and name
        // columns that the picker reads.
        return new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "_display_name"});
                for (File f : files) cursor.addRow(new Object[]{f.getPath(), f.getName()});
                return cursor;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        };
    }

    @Test
    public void userLogsInFromTheScreenPicksTwoImagesAndUploadsTheScore() throws Exception {
        // a fresh install: the main screen caches what the form offers
        TestSupport.server();
        SharedPreferences data = RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
        // Nothing is seeded here, so the home screen must fetch and cache both type lists itself.
        DefaultActivity main = Robolectric.buildActivity(DefaultActivity.class).setup().get();
        TestSupport.waitFor("the cached types", () -> data.contains("scoretype") && data.contains("scoresubtype"));
        main.getSupportActionBar().getCustomView().findViewById(R.id.addNewBtn).performClick();
        ActivityController<SelectImageMainActivity> controller = Robolectric.buildActivity(SelectImageMainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        SelectImageMainActivity activity = controller.get();
        idle();
        // With no uid the screen shows a login dialog, whose positive button opens LoginActivity.
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        data.edit().putString("uid", "u01").commit();
        // The uid is stored while away; pause and resume make the screen pick up the login.
        controller.pause().resume();
        // The type spinner lists every cloud type, defaulting to 吉他谱 and its subtype 弹唱.
        assertEquals(((JSONArray) TestSupport.cloud("GET", "score_type", null)).length(),
                ((Spinner) activity.findViewById(R.id.scoreTypeSpinner)).getAdapter().getCount());
        assertEquals("吉他谱", ((Spinner) activity.findViewById(R.id.scoreTypeSpinner)).getSelectedItem());
        assertEquals("弹唱", ((Spinner) activity.findViewById(R.id.scoreSubTypeSpinner)).getSelectedItem());

        File big = image("big.jpg", 1200, 1600), small = image("small.jpg", 600, 800);
        // The "media" authority routes the picker's media queries to the fake store.
        ShadowContentResolver.registerProviderInternal("media", mediaStore(big, small));
        Intent pick = pick(activity);
        SelectImageActivity picker = Robolectric.buildActivity(SelectImageActivity.class, pick).setup().get();
        idle();
        RecyclerView grid = picker.findViewById(R.id.rv_image);
        // small.jpg is tapped before big.jpg, and the tap order decides the page order checked
        // below.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();

        picker.findViewById(R.id.btn_preview).performClick();
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        // The preview counter follows the pager: page 1 of 2, then page 2 of 2.
        assertEquals("1/2", preview.mCount.getText().toString());
        preview.mViewPager.setCurrentItem(1);
        assertEquals("2/2", preview.mCount.getText().toString());

        picker.findViewById(R.id.btn_confirm).performClick();
        // The picker's real result code and intent are handed back to the form.
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Type index 2 and subtype index 1 must be saved as st03 and ss0302.
        select(activity, R.id.scoreTypeSpinner, 2);
        select(activity, R.id.scoreSubTypeSpinner, 1);
        submit(activity, "月光", "第一乐章");

        JSONObject score = opened(activity);
        assertEquals("月光", score.getString("name"));
        JSONObject saved = (JSONObject) TestSupport.cloud("GET", "score/" + score.getString("id"), null);
        assertEquals("u01", saved.getJSONObject("user").getString("id"));
        assertEquals("st03", saved.getJSONObject("type").getString("id"));
        assertEquals("ss0302", saved.getJSONObject("subtype").getString("id"));

        // Pages of this score in ascending "order", URL-encoded into the query.
        String filter = "{\"where\":{\"score\":\"" + score.getString("id") + "\"},\"order\":\"order ASC\"}";
        JSONArray pages = (JSONArray) TestSupport.cloud("GET", "file?filter=" + URLEncoder.encode(filter, "UTF-8"), null);
        assertEquals(2, pages.length());
        // The small image is uploaded unchanged, while the big one arrives with different bytes.
        assertArrayEquals(Files.readAllBytes(small.toPath()), fetch(pages.getJSONObject(0).getString("url")));
        assertFalse(Arrays.equals(Files.readAllBytes(big.toPath()), fetch(pages.getJSONObject(1).getString("url"))));

        // A fresh my-posts screen must list the new score's id.
        ListView pub = Robolectric.buildActivity(MyPubActivity.class).setup().get().findViewById(R.id.puListView);
        TestSupport.waitFor("我的发布", () -> pub.getAdapter().getCount() > 0);
        assertTrue(TestSupport.scoreIds(pub).contains(score.getString("id")));
    }

    @Test
    public void formRefusesMissingImagesAndAnEmptyName() throws Exception {
        prefs("u01");
        SelectImageMainActivity activity = open();
        // Counted now, so that the end can show that no dialog opened.
        int dialogs = ShadowDialog.getShownDialogs().size();

        submit(activity, "月光", "第一乐章");
        // Submitting with no images is refused with a toast.
        assertEquals("请先添加曲谱图片！", ShadowToast.getTextOfLatestToast());

        choose(activity, image("one.jpg", 600, 800));
        // A title of only a space counts as empty: the field gets an error, a toast shows and no
        // dialog opens, so no upload starts.
        submit(activity, " ", "第一乐章");
        assertEquals("请输入曲谱名称", ((EditText) activity.findViewById(R.id.scoreTitleEditText)).getError().toString());
        assertEquals("请输入曲谱名称！", ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void postedSubtypeBelongsToTheChosenType() throws Exception {
        prefs("u01");
        SelectImageMainActivity activity = open();
        choose(activity, image("one.jpg", 600, 800));
        select(activity, R.id.scoreTypeSpinner, 2);
        select(activity, R.id.scoreSubTypeSpinner, 1);
        // another type shows and posts its first subtype
        select(activity, R.id.scoreTypeSpinner, 3);
        assertEquals("名曲", ((Spinner) activity.findViewById(R.id.scoreSubTypeSpinner)).getSelectedItem());
        submit(activity, "练习曲", "初学");

        JSONObject saved = (JSONObject) TestSupport.cloud("GET", "score/" + opened(activity).getString("id"), null);
        assertEquals("st04", saved.getJSONObject("type").getString("id"));
        assertEquals("ss0401", saved.getJSONObject("subtype").getString("id"));
    }

    @Test
    public void aPermanentDenialOfStorageIsNotAskedAgain() throws Exception {
        prefs("u01");
        SelectImageMainActivity activity = open();
        // Without granted storage permissions the click asks for them.
        activity.findViewById(R.id.btn_select).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The same request object means no new request was made after the denial; only a toast
        // shows.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertEquals("需要您的存储权限!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedImageUploadIsNotReportedAsDone() throws Exception {
        prefs("u01");
        SelectImageMainActivity activity = open();
        choose(activity, image("one.jpg", 600, 800));
        submit(activity, "练习曲", "初学");
        // Changed after submit, so requests that read the address later go to port 1 on the local
        // host; the finally block points it back at the stub for later tests.
        System.setProperty("sopu.server", "http://127.0.0.1:1");
        try {
            TestSupport.waitFor("the failed upload", () -> "曲谱图片上传失败!".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            TestSupport.server();
        }
        // After the failure the form keeps the entered title.
        assertEquals("练习曲", ((EditText) activity.findViewById(R.id.scoreTitleEditText)).getText().toString());
    }
}

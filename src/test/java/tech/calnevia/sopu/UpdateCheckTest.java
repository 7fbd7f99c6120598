/*
 * Tests the update check that runs when DefaultActivity opens, using the stub server's update
 * record. With the seeded record, a prompt titled for 1.4.6 appears, and confirming it downloads a
 * file and starts the package installer on it. The other test sets the record's versionCode to 145
 * through TestSupport.cloud, so no prompt appears and the Mine tab's version row reports 1.4.5 as
 * newest. That test restores 146 afterwards. Dialogs are found among ShadowDialog's shown dialogs
 * by their title text.
 */
package tech.calnevia.sopu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;


@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * A dialog without the view yields "", so a title lookup on it simply fails to match instead
     * of throwing.
     */
    private static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /**
     * Only dialogs still showing are considered; the first whose title equals the text is
     * returned, else null.
     */
    private static AlertDialog dialogTitled(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing() && text(dialog, androidx.appcompat.R.id.alertTitle).equals(title)) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void newerRecordIsPromptedAndConfirmingDownloadsTheApk() throws Exception {
        TestSupport.server();
        DefaultActivity activity = Robolectric.buildActivity(DefaultActivity.class).setup().get();
        // The prompt depends on a background request, hence the wait.
        TestSupport.waitFor("the update prompt", () -> dialogTitled("是否升级到1.4.6版本？") != null);
        AlertDialog prompt = dialogTitled("是否升级到1.4.6版本？");
        assertTrue(text(prompt, android.R.id.message).contains("1. 新增曲谱分类\n2. 修复若干问题"));

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        // getNextStartedActivity takes intents off the queue, so the one-element array keeps the
        // intent that ended the wait for the checks below.
        TestSupport.waitFor("the installer", () -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        byte[] served = Files.readAllBytes(new File("stubs/data/files/sopu-1.4.6.apk").toPath());
        // The file the installer is pointed at must match, byte for byte, the file the stub
        // serves.
        assertArrayEquals(served, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
    }

    @Test
    public void noNewerRecordMeansNoPromptAndMineSaysNewest() throws Exception {
        // This also starts the stub, since cloud() calls server(). The finally block puts 146
        // back, because the stub is shared by every test in the run.
        setNewestVersionCode(145);
        try {
            DefaultActivity activity = Robolectric.buildActivity(DefaultActivity.class).setup().get();
            ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_mine);
            activity.findViewById(R.id.version).performClick();
            TestSupport.waitFor("the newest-version answer", () -> dialogTitled("版本更新") != null);
            assertEquals("当前版本：1.4.5为最新版本,未发现新版本！", text(dialogTitled("版本更新"), android.R.id.message));
            // No dialog of any kind, shown at any point, may carry an upgrade title.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                assertFalse(text(dialog, androidx.appcompat.R.id.alertTitle).startsWith("是否升级"));
            }
        } finally {
            setNewestVersionCode(146);
        }
    }

    /** Changes the server's update record as its owner would, through the data cloud's PUT. */
    private static void setNewestVersionCode(int versionCode) throws Exception {
        // The body holds only versionCode, sent to record up01.
        TestSupport.cloud("PUT", "update/up01", "{\"versionCode\":" + versionCode + "}");
    }
}

package tech.calnevia.sopu.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import tech.calnevia.sopu.MyPubActivity;
import tech.calnevia.sopu.R;
import tech.calnevia.sopu.ScoreViewActivity;
import tech.calnevia.sopu.TestSupport;
import tech.calnevia.sopu.model.Image;

@RunWith(RobolectricTestRunner.class)
public class UploadTrialScratch {
    @Test
    public void trial() throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        TestSupport.server();
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putString("scoretype", new String(Files.readAllBytes(Paths.get("stubs/data/cloud/score_type.json")), "UTF-8"))
                .putString("scoresubtype", new String(Files.readAllBytes(Paths.get("stubs/data/cloud/score_subtype.json")), "UTF-8"))
                .putString("uid", "u02").putString("username", "qinyou").commit();
        SelectImageMainActivity a = Robolectric.buildActivity(SelectImageMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<Image> images = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File f = new File(a.getCacheDir(), "t" + i + ".jpg");
            ImageIO.write(new BufferedImage(1500 - i * 900, 900, BufferedImage.TYPE_INT_RGB), "jpg", f);
            images.add(new Image(f.getName(), f.getPath(), f.getPath()));
        }
        shadowOf(a.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        a.findViewById(R.id.btn_select).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("EXTRA_RESULT", images));
        ((EditText) a.findViewById(R.id.scoreTitleEditText)).setText("试传曲谱");
        ((EditText) a.findViewById(R.id.scoreInfoEditText)).setText("两页");
        a.getSupportActionBar().getCustomView().findViewById(R.id.addNewSubmitBtn).performClick();
        TestSupport.waitFor("upload", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE) != null
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString().equals("打开曲谱"));
        System.out.println("TRIAL drag tip visible after success: " + a.findViewById(R.id.drag_tip).getVisibility());

        MyPubActivity pub = Robolectric.buildActivity(MyPubActivity.class).setup().get();
        ListView list = pub.findViewById(R.id.puListView);
        TestSupport.waitFor("my pub", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        System.out.println("TRIAL mypub count " + list.getAdapter().getCount() + " first " + list.getAdapter().getItem(0));
        int pos = 0;
        while (((java.util.Map) list.getAdapter().getItem(pos)).get("data") == null) pos++;
        System.out.println("TRIAL item " + list.getAdapter().getItem(pos));
        shadowOf(list).performItemClick(pos);
        Intent open = shadowOf(pub).getNextStartedActivity();
        System.out.println("TRIAL open " + open);
        ScoreViewActivity view = Robolectric.buildActivity(ScoreViewActivity.class, open).setup().get();
        RecyclerView pages = view.findViewById(R.id.scoreImgList);
        TestSupport.waitFor("pages", () -> pages.getAdapter() != null && pages.getAdapter().getItemCount() >= 2);
        System.out.println("TRIAL pages " + pages.getAdapter().getItemCount());
    }
}

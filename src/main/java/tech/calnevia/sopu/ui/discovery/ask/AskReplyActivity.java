/*
 * Lets a logged-in user post a reply to a question, and shows a banner ad. onCreate checks login
 * and opens LoginActivity if needed, reads the question id from the "askdata" extra, then builds
 * the action bar, a login dialog, a loading dialog, the text field and the ad. Submitting
 * non-blank text posts a form with the question id and the uid read from shared preferences. On
 * success it clears the field, sends a "BROADCAST_ASKREPLY_SUCCEED" broadcast and closes. onResume
 * shows the login dialog whenever the user is not logged in, so coming back from the login screen
 * without logging in leaves the screen blocked.
 */
package tech.calnevia.sopu.ui.discovery.ask;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bravin.btoast.BToast;
import com.qq.e.o.ads.v2.ads.banner.BannerAD;
import com.qq.e.o.ads.v2.ads.banner.BannerADListener;
import com.qq.e.o.ads.v2.error.AdError;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import tech.calnevia.sopu.R;
import tech.calnevia.sopu.common.AppKeyGen;
import tech.calnevia.sopu.common.common;
import tech.calnevia.sopu.ui.login.LoginActivity;

public class AskReplyActivity extends AppCompatActivity {
    ActionBar actionBar;
    Intent intent;
    JSONObject askData;
    String askID;
    private EditText replyEditText;
    AlertDialog.Builder builder;
    AlertDialog alertDialog;
    /**
     * Updated in checkLogin and again on every onResume.
     */
    private boolean isLogin = false;
    /**
     * Read from shared preferences just before each submit, so a login made after onCreate is
     * picked up.
     */
    String uid = "";
    BannerAD bannerAD = null;
    private ZLoadingDialog dialog;
    ViewGroup adCon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_reply);
        init();
    }

    private void init(){
        // checkLogin only starts LoginActivity; the rest of init still runs, and onResume decides
        // on return whether the dialog blocks the screen.
        checkLogin();
        initIntent();
        initViews();
    }

    private void checkLogin() {
        isLogin = common.checkLogin(this);
        if (!isLogin){
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    private void initViews() {
        initActionBar();
        // alertDialog must exist before onResume shows or cancels it; onCreate runs first, so it
        // is set in time.
        initDialog();
        initLoading();
        initEditText();
        initAD();
    }

    private void initAD() {
        adCon = findViewById(R.id.replyADCon);
        loadHXAD(adCon);
    }

    private void initEditText() {
        replyEditText = findViewById(R.id.replyEditText);
    }

    private void initActionBar() {
        // If getSupportActionBar returns null, the submit button is never wired and replies cannot
        // be sent.
        View actionBarView = LayoutInflater.from(this).inflate(R.layout.add_new_action_bar, null);
        actionBarView.setLayoutParams(new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(actionBarView);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);

            //find button
            Button submitBtn = actionBarView.findViewById(R.id.addNewSubmitBtn);

            TextView titleText = actionBarView.findViewById(R.id.addNewTitleText);
            titleText.setText("回复");

            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("submitbtn", "clicked");
                    doSubmit();
                }
            });
        }
    }

    private void doSubmit() {
        String replyContent = replyEditText.getText().toString();
        // The blank check trims, so whitespace-only input is rejected, but the untrimmed text is
        // what gets sent.
        if (replyContent.trim().equals("")) {
            BToast.error(this).text("请输入回复内容").animate(true).show();
        } else {
            submitReply(replyContent);
        }
    }

    private void initLoading() {
        // Only configured here; submitReply shows it and onAfter cancels it.
        dialog = new ZLoadingDialog(this);
        dialog.setLoadingBuilder(Z_TYPE.ROTATE_CIRCLE)//设置类型
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("加载中...")
                .setHintTextSize(16) // 设置字体大小 dp
                .setHintTextColor(Color.GRAY)  // 设置字体颜色
                .setDurationTime(0.5) // 设置动画时间百分比 - 0.5倍
                .setDialogBackgroundColor(Color.parseColor("#CC111111")); // 设置背景色
    }

    private void getUID(){
        SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
        // With no stored uid this gives "", which is then sent as the user field.
        uid = sp.getString("uid", "");
    }

    private void submitReply(String replyContent) {
        Log.e("submit", replyContent);
        getUID();
        //show loading
        dialog.show();

        // Form fields sent with each reply: title is always empty, type is "ask" and status is the
        // string "true".
        Map<String, String> params = new HashMap();
        params.put("title", "");
        params.put("content", replyContent);
        params.put("askID", askID);
        params.put("user", uid);
        params.put("type", "ask");
        params.put("status", "true");

        //make a post request
        PostFormBuilder postFormBuilder = OkHttpUtils.post()
                .addHeader("X-APICloud-AppId", AppKeyGen.appId)
                .addHeader("X-APICloud-AppKey", AppKeyGen.genAppKey());
        postFormBuilder.params(params).url(common.mapUrl("https://d.apicloud.com/mcm/api/askReply"))
                .build().execute(new StringCallback() {
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // onAfter runs after both onError and onResponse, so the loading dialog closes in
                // either case.
                dialog.cancel();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("replyerror", e.toString());
                BToast.error(AskReplyActivity.this).text("回复失败，请重新尝试").animate(true).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("reply", "success");

                replyEditText.setText("");
                BToast.success(AskReplyActivity.this).text("回复成功").animate(true).show();

                //refresh the ask view activity
                Intent intent = new Intent("BROADCAST_ASKREPLY_SUCCEED");
                intent.putExtra("data", "succeed");
                sendBroadcast(intent);
                finish();
            }
        });
    }

    private void initIntent() {
        intent = getIntent();
        String adata = intent.getStringExtra("askdata");
        try {
            askData = new JSONObject(adata);
            // askID is set only when the extra parses and has an "id" key; on a JSONException it
            // keeps its previous value.
            askID = askData.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("askID", askID);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        // The transition is set after finish so it applies to this activity's exit.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        return super.onSupportNavigateUp();
    }

    private void loadHXAD(ViewGroup container) {
        BannerADListener listener = new BannerADListener() {
            @Override
            public void onSuccess(int count) {
                // 1、广告加载成功需要调用该方法才可真正展示广告。
                bannerAD.showAD();
            }

            @Override
            public void onFailed(int code, AdError error) {
                // 广告加载失败，提供具体的失败原因。
            }

            @Override
            public void onADPresent() {
                // 2、广告展示成功，不需要调用任何方法。
            }

            @Override
            public void onADClicked() {
                // 3、广告点击时;
            }

            @Override
            public void onADClosed() {
                // 4、广告关闭时
            }
        };

        // The field is assigned before loadAD, so onSuccess can reach the banner through it.
        bannerAD = new BannerAD(this, container, 0, listener);
        bannerAD.loadAD();
    }


    private void initDialog() {
        builder = new AlertDialog.Builder(this);
        //        设置Dialog标题
        builder.setTitle("请登录").setMessage("登录后方可回复，请先登录！").setPositiveButton("登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(AskReplyActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
            //                设置Dialog不可退出
        }).setCancelable(false).create();

        // Showing and then cancelling at once leaves a built dialog that onResume can show again.
        // setCancelable(false) means the back key does not dismiss it, so its two buttons are the
        // only way out.
        alertDialog = builder.show();
        alertDialog.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("onResume", "onResume");
        // Checked on every resume, including the return from LoginActivity, so the dialog tracks
        // the current login state.
        isLogin = common.checkLogin(this);
        if (!isLogin){
            alertDialog.show();
        }else{
            alertDialog.cancel();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }
}

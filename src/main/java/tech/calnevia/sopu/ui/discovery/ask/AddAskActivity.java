/*
 * Lets a signed-in user submit a request with a title and body. onCreate checks login and opens
 * the login screen when it fails, then builds the action bar with a submit button, the text
 * fields, a loading dialog, a hidden login prompt and a banner ad. A submit click runs checkET
 * and, if both fields have text, doSubmit posts the form; success clears the fields, broadcasts
 * BROADCAST_ADDASK_SUCCEED and closes the activity. onResume repeats the login check and shows or
 * hides the prompt, so returning from the login screen dismisses it.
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
import com.zhy.http.okhttp.callback.StringCallback;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import tech.calnevia.sopu.R;
import tech.calnevia.sopu.common.AppKeyGen;
import tech.calnevia.sopu.common.common;
import tech.calnevia.sopu.ui.login.LoginActivity;

public class AddAskActivity extends AppCompatActivity {
    ActionBar actionBar;
    EditText titleET, contentET;
    private ZLoadingDialog dialog;
    /**
     * Refreshed by checkLogin and again on every onResume; it decides whether the login prompt is
     * shown.
     */
    private boolean isLogin = false;
    /**
     * Filled from the shared preferences by getUID just before each submission; empty when no uid
     * is stored.
     */
    String uid = "";
    /**
     * Assigned before loadAD is called, so the listener's onSuccess can reach it.
     */
    BannerAD bannerAD = null;
    ViewGroup adCon ;
    AlertDialog.Builder builder ;
    AlertDialog alertDialog ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_ask);
        init();
    }

    private void init() {
        // Runs before the views are built, so a logged-out user is sent to the login screen while
        // this activity is still set up behind it.
        checkLogin();
        initViews();
    }

    private void checkLogin() {
        isLogin = common.checkLogin(this);
        if (!isLogin) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    private void initViews() {
        initActionBar();
        initEditTexts();
        // initLoading and initDialog must run before any submit or onResume, which use the loading
        // and login dialogs they create.
        initLoading();
        initDialog();
        initAD();
    }

    private void initAD() {
        adCon = findViewById(R.id.adCon);
        loadHXAD(adCon);
    }

    private void initEditTexts() {
        titleET = findViewById(R.id.askTitleET);
        contentET = findViewById(R.id.askContentET);
    }

    private void initActionBar() {
        actionBar = getSupportActionBar();
        Log.e("AskFragment", actionBar.toString());
        getLayoutInflater();
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.add_new_action_bar, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT
        );
        TextView textView = v.findViewById(R.id.addNewTitleText);
        Button button = v.findViewById(R.id.addNewSubmitBtn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("submitBtn","onClick" );
                submit();
            }
        });
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // Title display is turned off so the inflated layout, whose own title text is set
            // below, fills the bar instead.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setCustomView(v, layoutParams);
            actionBar.setDisplayShowCustomEnabled(true);
            textView.setText("求谱");
        }
    }

    private void getUID() {
        SharedPreferences shared = getSharedPreferences("data", Context.MODE_PRIVATE);
        // Defaults to an empty string when no uid has been saved, and that empty string is then
        // sent as the user field.
        uid = shared.getString("uid", "");
    }

    private void submit() {
        // Validation failures show an error toast inside checkET, so nothing is sent and no
        // loading dialog appears.
        if(checkET()){
            doSubmit();
        }
    }

    private void initLoading() {
        dialog = new ZLoadingDialog(this);
        dialog.setLoadingBuilder(Z_TYPE.ROTATE_CIRCLE)
                .setLoadingColor(Color.WHITE)
                .setHintText("加载中...")
                .setHintTextSize(16)
                .setHintTextColor(Color.GRAY)
                .setDurationTime(0.5)
                .setDialogBackgroundColor(Color.parseColor("#CC111111"));
    }

    private void doSubmit() {
        final String title = titleET.getText().toString();
        final String content = contentET.getText().toString();
        getUID();
        // Shown before the request starts; onAfter cancels it once the request finishes, whether
        // it failed or succeeded.
        dialog.show();
        String appId = AppKeyGen.appId;
        // A fresh key is generated for each request rather than cached.
        String appKey = AppKeyGen.genAppKey();
        Map<String,String> map = new HashMap<>();
        map.put("name",title);
        map.put("content",content);
        map.put("user",uid);
        // status is sent as the literal string true, since form parameters are all strings.
        map.put("status","true");
        OkHttpUtils.post()
                .addHeader("X-APICloud-AppId",appId)
                .addHeader("X-APICloud-AppKey",appKey)
                .params(map)
                .url(common.mapUrl("https://d.apicloud.com/mcm/api/askScore"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("replyerror", e.toString());
                        BToast.error(AddAskActivity.this).text("回复失败，请重新尝试").animate(true).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("reply", "success");
                        // The fields are cleared, and a broadcast carrying data=succeed announces
                        // the new entry to any registered receiver before the activity finishes.
                        titleET.setText("");
                        contentET.setText("");
                        BToast.success(AddAskActivity.this).text("提交成功").animate(true).show();
                        Intent intent = new Intent("BROADCAST_ADDASK_SUCCEED");
                        intent.putExtra("data","succeed");
                        sendBroadcast(intent);
                        finish();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        dialog.cancel();
                    }
                });
    }

    private boolean checkET() {
        String title = titleET.getText().toString();
        String content = contentET.getText().toString();
        // Trimming makes whitespace-only input count as empty; for example a title of three spaces
        // fails here and the content is not checked.
        if(title.trim().equals("")){
            BToast.error(this).text("请输入标题").animate(true).show();
            return false;
        }
        if(content.trim().equals("")){
            BToast.error(this).text("请输入内容").animate(true).show();
            return false;
        }


        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes the activity when the up arrow enabled in initActionBar is pressed.
        finish();
        return super.onSupportNavigateUp();
    }

    private void initDialog(){
        builder = new AlertDialog.Builder(this);
        builder.setTitle("请登录")
                .setMessage("登录后方可回复，请先登录！")
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent=new Intent(AddAskActivity.this,LoginActivity.class);
                        startActivity(intent);
                    }
                }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setCancelable(false).create();
        // show builds and displays the dialog and cancel hides it at once, leaving a ready
        // instance for onResume to show or hide.
        alertDialog = builder.show();
        alertDialog.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("onResume","onResume");
        isLogin = common.checkLogin(this);
        // Because onResume also runs when the login screen returns, a successful login dismisses
        // the prompt here.
        if(!isLogin){

            alertDialog.show();
        }else {

            alertDialog.cancel();
        }
    }
    private void loadHXAD(ViewGroup container) {
        BannerADListener bannerADListener=new BannerADListener() {
            @Override
            public void onSuccess(int count) {
                bannerAD.showAD();
            }

            @Override
            public void onFailed(int code, AdError error) {
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADPresent() {
            }

            @Override
            public void onADClosed() {
            }
        };
        // The listener shows the banner only after a successful load; failures, clicks and closes
        // are ignored.
        bannerAD = new BannerAD(AddAskActivity.this,container, 0,bannerADListener);
        bannerAD.loadAD();
    }
}

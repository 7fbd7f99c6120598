/*
 * Builds the account screen: a set of clickable rows, each of which opens another activity, shows
 * a dialog or starts an update check, plus a logout button. onCreate creates the Volley queue and
 * caches the app's name, version and icon, then wires the views. The cached values feed the about
 * and version dialogs. The update check first asks the server for the newest release record and
 * compares its versionCode with the installed one, and only a higher remote code hands off to
 * XUpdate in doUpdate. One ZLoadingDialog is shown around both the check and the XUpdate run.
 */
package tech.calnevia.sopu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.xuexiang.xupdate.UpdateManager;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.proxy.impl.DefaultUpdateChecker;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tech.calnevia.sopu.common.BitmapTools;
import tech.calnevia.sopu.common.CustomUpdateParser;
import tech.calnevia.sopu.common.CustomUpdatePrompter;
import tech.calnevia.sopu.common.MyRecyclerAdapter;
import tech.calnevia.sopu.common.PackageTools;
import tech.calnevia.sopu.common.StringRequestWithAuth;
import tech.calnevia.sopu.common.common;

public class MineActivity extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    private List<String> list;
    private MyRecyclerAdapter mMyAdapter;
    private LinearLayoutManager mLayoutManager ;
    private LinearLayout myPub;
    private LinearLayout myFav;
    private LinearLayout suggestion;
    private LinearLayout version;
    private LinearLayout aboutUs;
    private LinearLayout joinQQ;
    private LinearLayout personalInfo;
    TextView agreementBtn;
    TextView policyBtn;
    private AlertDialog.Builder builder;
    private RequestQueue queue;
    /**
     * Constructed during field initialization with the activity as its context. It is styled later
     * in initLoading and reused by checkUpdate and doUpdate.
     */
    private ZLoadingDialog dialog = new ZLoadingDialog(this);
    /**
     * These defaults hold until getAppinfo runs in onCreate, so dialogs built before that would
     * show an empty name and version.
     */
    private String appName="";
    private int appVersionCode = 0;
    private String appVersionName = "";
    private Drawable appIcon = null;
    /**
     * One listener serves every row and switches on the clicked view's id. A new row needs both a
     * case here and a setOnClickListener call in initBtns. The version row calls checkUpdate
     * directly, with no confirmation dialog in between.
     */
    private LinearLayout.OnClickListener itemOnClickListener = new LinearLayout.OnClickListener() {
        @Override
        public void onClick(View v) {
                switch (v.getId()){
                    case R.id.myPub:
                        showPubFav();
                        break;
                    case R.id.myFav:
                        showMyFav();
                        break;
                    case R.id.personalInfo:
                        showPersonalInfo();
                        break;
                    case R.id.suggestion:
                        showSuggestion();
                        break;
                    case R.id.agreementBtn:
                        // The agreement and policy rows open the same activity and are told apart
                        // only by the "type" extra.
                        showAnP("agreement");
                        break;
                    case R.id.policyBtn:
                        showAnP("policy");
                        break;
                    case R.id.version:
                        checkUpdate();
                        break;
                    case R.id.aboutUs:
                        showAboutUs();
                        break;
                    case R.id.joinQQ:
                        common.showJoinQQGroup(MineActivity.this);
                        break;
                }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        // The queue belongs to this activity and is used only by checkUpdate; XUpdate makes its
        // own request in doUpdate.
        queue = Volley.newRequestQueue(this);
        getAppinfo();
        initViews();
    }

    private void getAppinfo(){
        appName = PackageTools.getAppName(this);
        appVersionCode = PackageTools.getVersionCode(this);
        appVersionName = PackageTools.getVersionName(this);
        appIcon = BitmapTools.bitmap2Drawable(PackageTools.getAppIconBitmap(this));
    }
    /**
     * The null check covers a theme without a support action bar, in which case the custom layout
     * is simply not shown. The title is set and then hidden, so only the inflated custom view is
     * visible.
     */
    private void initActionBar(){
        LayoutInflater inflater = LayoutInflater.from(MineActivity.this);
        View mActionBar = inflater.inflate(R.layout.my_action_bar, null);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setCustomView(mActionBar);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setTitle(getTitle());
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
        }
    }
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        return super.onSupportNavigateUp();

    }
    /**
     * initBtns and initLogoutBtn look up views from the layout set in onCreate, so they must run
     * after setContentView. initLoading styles the dialog before any click can show it.
     */
    private void initViews(){
        initActionBar();
        initBtns();
        initLogoutBtn();
        initLoading();
    }

    private void initLoading(){
        //加载中dialog
        dialog.setLoadingBuilder(Z_TYPE.DOUBLE_CIRCLE)//设置类型
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("加载中...")
                .setHintTextSize(16) // 设置字体大小 dp
                .setHintTextColor(Color.GRAY)  // 设置字体颜色
                .setDurationTime(0.5) // 设置动画时间百分比 - 0.5倍
                .setDialogBackgroundColor(Color.parseColor("#CC111111"));//设置背景色
    }

    /**
     * The type string becomes the "type" extra that the opened activity receives.
     */
    private void showAnP(String type){
        Intent intent = new Intent(MineActivity.this, AnPActivity.class);
        intent.putExtra("type",type);
        startActivity(intent);
    }
    private void showMyFav() {
        Intent intent = new Intent(MineActivity.this, MyFavActivity.class);
        startActivity(intent);
    }
    private void showPubFav(){
        Intent intent  = new Intent(MineActivity.this,MyPubActivity.class);
        startActivity(intent);
    }
    private void showPersonalInfo(){
        Intent intent = new Intent(MineActivity.this,PersonalInfoSettingActivity.class);
        startActivity(intent);
    }

    private void showSuggestion(){
        Intent intent = new Intent(MineActivity.this,SuggestionActivity.class);
        startActivity(intent);
    }

    /**
     * Builds a dialog showing the cached icon and version name. Its positive button runs the same
     * checkUpdate as the version row.
     */
    private void showVersion(){
        builder = new AlertDialog.Builder(this).setIcon(appIcon).setTitle("版本更新").setMessage("当前版本："+appVersionName).setPositiveButton("检查新版本", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkUpdate();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    /**
     * Sends a GET whose filter sorts update records by versionCode in descending order with limit
     * 1, so the returned array holds only the newest release. For example, an installed code of 12
     * and a remote code of 13 call doUpdate, while a remote code of 12 shows the "latest version"
     * dialog.
     */
    private void checkUpdate(){
        String api = "https://d.apicloud.com/mcm/api/update";
        String fl = "?filter={\"where\":{},\"skip\":0,\"order\":\"versionCode DESC\",\"limit\":1}";
        String url = common.mapUrl(api+fl);
        StringRequestWithAuth requestWithAuth = new StringRequestWithAuth(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject tmpObj = new JSONObject();
                        int localVerCode = PackageTools.getVersionCode(MineActivity.this);
                        // Any parse failure leaves this at 0, so the comparison below then takes
                        // the "already latest" branch.
                        int remoteVerCode = 0;
                        try {
                            JSONArray dataList = new JSONArray(response);
                            // getJSONObject(0) throws on an empty array, and the catch below then
                            // leaves remoteVerCode at 0.
                            JSONObject update = dataList.length()>=0?dataList.getJSONObject(0):tmpObj;
                            remoteVerCode = update.getInt("versionCode");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (localVerCode<remoteVerCode) {
                            doUpdate();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MineActivity.this)
                                    .setTitle(String.format("版本更新", localVerCode))
                                    .setMessage("当前版本："+appVersionName+"为最新版本,未发现新版本！")
                                    .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .setNegativeButton("返回", null)
                                    .setCancelable(true);
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }
                        // Runs after either branch, so the spinner shown before the request is
                        // closed whether or not an update exists.
                        dialog.cancel();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VolleyError", error.toString());
                        // The spinner is cancelled on a network error too; otherwise it would stay
                        // on screen.
                        dialog.cancel();
                    }
                });

        // Volley's arguments are a 500000 ms timeout, 0 retries and a backoff multiplier of 1, so
        // a failed request is reported once without being retried.
        requestWithAuth.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1F));
        // The dialog is shown before the request is queued so that it is already visible when
        // either listener cancels it.
        dialog.show();
        queue.add(requestWithAuth);
    }
    /**
     * Re-queries the same newest-record URL through XUpdate. CustomUpdateParser reads the response
     * and CustomUpdatePrompter asks the user. The checker subclass shows the shared spinner before
     * the check and cancels it afterwards. Background updating is turned off.
     */
    private void doUpdate(){
        String api = "https://d.apicloud.com/mcm/api/update";
        String fl = "?filter={\"where\":{},\"skip\":0,\"order\":\"versionCode DESC\",\"limit\":1}";
        String url = common.mapUrl(api+fl);
        UpdateManager.Builder updateManagerBuilder = XUpdate.newBuild(this);
        updateManagerBuilder.updateUrl(url);
        updateManagerBuilder.updateParser(new CustomUpdateParser());
        updateManagerBuilder.updatePrompter(new CustomUpdatePrompter(this));
        updateManagerBuilder.updateChecker(new DefaultUpdateChecker(){
            @Override
            public void onBeforeCheck() {
                super.onBeforeCheck();
                dialog.show();
            }
            @Override
            public void onAfterCheck() {
                super.onAfterCheck();
                int localVerCode = PackageTools.getVersionCode(MineActivity.this);
                dialog.cancel();
            }
        });

        updateManagerBuilder.supportBackgroundUpdate(false);
        updateManagerBuilder.update();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Uses the name, version and icon that getAppinfo cached in onCreate.
     */
    private void showAboutUs(){
        builder = new AlertDialog.Builder(this).setIcon(appIcon).setTitle("关于我们").setMessage(appName+"App\n版本："+appVersionName+"\n\nAll Rights Reserved by maker.example").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }
    /**
     * Every id must exist in activity_mine. If one is missing, findViewById returns null and the
     * setOnClickListener call after it throws.
     */
    private void initBtns(){
        personalInfo = findViewById(R.id.personalInfo);
        myFav = findViewById(R.id.myFav);
        myPub = findViewById(R.id.myPub);
        suggestion = findViewById(R.id.suggestion);
        version = findViewById(R.id.version);
        aboutUs = findViewById(R.id.aboutUs);
        joinQQ = findViewById(R.id.joinQQ);
        personalInfo.setOnClickListener(itemOnClickListener);
        myFav.setOnClickListener(itemOnClickListener);
        myPub.setOnClickListener(itemOnClickListener);
        suggestion.setOnClickListener(itemOnClickListener);
        version.setOnClickListener(itemOnClickListener);
        aboutUs.setOnClickListener(itemOnClickListener);
        joinQQ.setOnClickListener(itemOnClickListener);
        agreementBtn = findViewById(R.id.agreementBtn);
        policyBtn = findViewById(R.id.policyBtn);
        agreementBtn.setOnClickListener(itemOnClickListener);
        policyBtn.setOnClickListener(itemOnClickListener);
    }

    /**
     * initData has to run first because the adapter is built from the list it fills. The layout
     * manager's third argument, true, reverses the item order. The touch listener returns false,
     * so it never intercepts touches.
     */
    private void initRecycleView(){
        initData();
        mMyAdapter = new MyRecyclerAdapter(MineActivity.this,list);
        mLayoutManager = new LinearLayoutManager(MineActivity.this, LinearLayoutManager.VERTICAL, true);
        mRecyclerView.setAdapter(mMyAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return false;
            }
            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    private void initData() {
        list = new ArrayList<>();
        // The bound runs from 0 through 2 inclusive, giving three entries, "Item 0" to "Item 2".
        for (int i = 0; i <= 2; i++) {
            list.add("Item " + i);
        }

    }

    /**
     * Logging out wipes every key in the "data" preferences, including the uid and username that
     * MyFavActivity reads. After that those reads fall back to "".
     */
    private void initLogoutBtn(){
        Button logouBtn = findViewById(R.id.logouBtn);
        logouBtn.setOnClickListener(new LinearLayout.OnClickListener(){

            @Override
            public void onClick(View v) {
                SharedPreferences shared = getSharedPreferences("data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = shared.edit();
                editor.clear();
                editor.apply();
                editor.commit();
                String logoutName = shared.getString("username","");
                Toast.makeText(getApplicationContext(), "已退出登录！", Toast.LENGTH_LONG).show();
                // Closing here returns to the previous screen with the same slide animation as
                // navigating up.
                MineActivity.this.finish();
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            }
        });
    }

    /**
     * Inflates root_preferences. When rootKey is not null, it names the nested preference screen
     * to show as the root.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
        }
    }
}

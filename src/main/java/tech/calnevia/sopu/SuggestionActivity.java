/*
 * Collects a free-text suggestion and posts it as JSON to a feedback endpoint through a Volley
 * queue, with a banner ad under the form and pause/resume reported to the analytics agent.
 * onCreate builds the queue and wires the views. A tap on submit runs doSubmit, which checks the
 * text, fills appVersionName and uid into fields, and only then calls submitReq, which copies
 * those fields into the request body. The progress bar stays visible from sending until a response
 * callback hides it: success closes the screen, while failure leaves the text in place for another
 * try.
 */
package tech.calnevia.sopu;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.qq.e.o.ads.v2.ads.banner.BannerAD;
import com.qq.e.o.ads.v2.ads.banner.BannerADListener;
import com.qq.e.o.ads.v2.error.AdError;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import tech.calnevia.sopu.common.JsonObjectRequestWithAuth;
import tech.calnevia.sopu.common.PackageTools;
import tech.calnevia.sopu.common.common;

public class SuggestionActivity extends AppCompatActivity {

    private TextView suggestionTitleText;
    private EditText suggestionEditText;
    private Button suggestionSubmitBtn;
    private String IMEI;
    private String MEID;
    private String netOperator;
    private String deviceNo;
    private String phoneNo;
    private String phoneModel;
    private String OS;
    private String appVersionName;
    /**
     * Starts as "" and is overwritten from preferences by getUid before every submit.
     */
    private String uid = "";
    RequestQueue queue;
    BannerAD bannerAD = null;
    ProgressBar suggestionLoading;
    ViewGroup adCon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        queue = Volley.newRequestQueue(getApplicationContext());
        initViews();
    }

    /**
     * Every lookup here relies on setContentView having already run in onCreate.
     */
    private void initViews() {
        initActionBar();
        initEditText();
        initSubmitBtn();
        initLoading();
        initAD();
    }

    private void initAD() {
        adCon = findViewById(R.id.adCon);
        loadHXAD(adCon);
    }

    /**
     * Builds the banner inside the given container and starts loading at once; every listener
     * callback has an empty body, so no load result, click or close changes this screen.
     */
    private void loadHXAD(ViewGroup container){

        BannerADListener bannerADListener = new BannerADListener() {
            @Override
            public void onSuccess(int i) {
            }

            @Override
            public void onADClosed() {
            }

            @Override
            public void onADPresent() {

            }

            @Override
            public void onFailed(int i, AdError adError) {
            }

            @Override
            public void onADClicked() {

            }
        };

        bannerAD = new BannerAD(this, container, 0, bannerADListener);
        bannerAD.loadAD();
    }

    private void initLoading() {
        suggestionLoading = findViewById(R.id.suggestionLoading);
    }

    private void initEditText() {
        suggestionEditText = findViewById(R.id.suggestionEditText);
        // Focus is requested so the cursor is already in the text box when the screen opens.
        suggestionEditText.setFocusable(true);
        suggestionEditText.requestFocus();
    }

    private void initSubmitBtn() {
        suggestionSubmitBtn = findViewById(R.id.suggestionSubmitBtn);
        suggestionSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit();
            }
        });
    }

    /**
     * The text is read at tap time; blank input returns here before preferences are read, and no
     * request is sent.
     */
    private void doSubmit() {
        String content = suggestionEditText.getText().toString();
        if (!checkSuggestion(content))
            return;
        // Both calls must run before submitReq, because it copies appVersionName and uid into the
        // body; without them the version would be null and the user would be the initial "".
        getDeviceInfo();
        getUid();

        //提交
        submitReq(content);
    }

    /**
     * Rejects null or whitespace-only text with a toast: "   " trims to "" and fails, while " a "
     * passes and is sent untrimmed.
     */
    private boolean checkSuggestion(String content) {
        if (content == null || content.trim() == "" || content.trim().isEmpty()){
            Toast.makeText(this,"请填写您的建议！",Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void getUid() {
        // Reads the "uid" key from the private "data" preferences file; a user with no saved uid
        // is sent as "".
        SharedPreferences  prefs = getSharedPreferences("data", MODE_PRIVATE);
        this.uid = prefs.getString("uid","");
        SharedPreferences.Editor editor = prefs.edit();
    }

    private void submitReq(String content) {
        // The body carries the keys content, user and appVersion; if a put throws, the trace is
        // printed and the request still goes out with whatever keys were put.
        JSONObject reqJSON = new JSONObject();
        try {
            reqJSON.put("content",content);
            reqJSON.put("user",uid);
            reqJSON.put("appVersion",appVersionName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Shown before the request is queued; each of the two callbacks below hides it again.
        suggestionLoading.setVisibility(View.VISIBLE);
        // The address actually requested is whatever common.mapUrl returns for this base URL.
        String reqUrl = common.mapUrl("https://d.apicloud.com/mcm/api/suggestion");
        JsonObjectRequestWithAuth jsonObjectReq = new JsonObjectRequestWithAuth(Request.Method.POST, reqUrl, reqJSON, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("返回值:" + response.toString());
                // On success the box is cleared and the spinner hidden, then the screen finishes;
                // the slide animation is set after finish so it applies to this closing
                // transition.
                suggestionEditText.setText("");
                Toast.makeText(getApplicationContext(),"提交成功，感谢您的建议！",Toast.LENGTH_LONG).show();
                suggestionLoading.setVisibility(View.GONE);
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the typed text is kept, so the user can submit again without
                // retyping.
                suggestionLoading.setVisibility(View.GONE);
                Toast.makeText(SuggestionActivity.this,"提交失败，请重新提交！",Toast.LENGTH_LONG).show();
                System.out.println("返回值error:" + error.toString());
            }
        });
        // Timeout is 5*100000 = 500000 ms (500 s) with 0 retries, so a slow server is waited on
        // for a long time but a failed send is never repeated.
        jsonObjectReq.setRetryPolicy(new DefaultRetryPolicy(5*100000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Add the request to the RequestQueue.
        queue.add(jsonObjectReq);
    }


    private void getDeviceInfo() {
        // Read fresh on each submit; the version name is the only device detail gathered here.
        appVersionName = PackageTools.getVersionName(this);
    }

    private void initActionBar() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflated with no parent, so the layout params are set by hand to fill the action bar's
        // width and height.
        View actionbarLayout = layoutInflater.inflate(R.layout.suggestion_action_bar, null);
        actionbarLayout.setLayoutParams(new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        ActionBar actionBar = getSupportActionBar();
        // Without a support action bar, none of this setup runs and suggestionTitleText stays
        // null.
        if(actionBar != null){
            actionBar.setCustomView(actionbarLayout);
            actionBar.setDisplayHomeAsUpEnabled(true);//设置返回箭头显示
            actionBar.setHomeButtonEnabled(true);//设置返回箭头是否可点
            actionBar.setDisplayShowCustomEnabled(true);
            suggestionTitleText = actionbarLayout.findViewById(R.id.suggestionTitleText);
            // The custom title shows the activity's own title.
            suggestionTitleText.setText(getTitle());
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // finish runs before overridePendingTransition so the slide applies to this exit, matching
        // the success path.
        finish();//结束这个Activity
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        return super.onSupportNavigateUp();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume are reported in pairs so the analytics agent can time the visit to this
        // screen.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}

/*
 * Runs a sign-up screen that checks a username and two password fields as the user types, then
 * chains three Volley requests: register, log in, then fetch the user record. One request queue,
 * the form fields and the progress bar are shared by every step, and each step starts only from
 * the success callback of the one before. A successful chain saves the user's id, username and
 * nickname under the "data" preferences and closes the screen. Banner ads and page-tracking calls
 * run beside the form.
 */
package tech.calnevia.sopu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.xuexiang.xupdate.XUpdate;

import org.json.JSONException;
import org.json.JSONObject;

import tech.calnevia.sopu.common.JsonObjectRequestWithAuth;
import tech.calnevia.sopu.common.common;
import tech.calnevia.sopu.data.model.LoggedInUser;

public class RegActivity extends AppCompatActivity {
    private ActionBar actionBar;
    WebView webView;
    /**
     * Created once in onCreate and used by doReg, login and getUserinfo, so all three requests go
     * through the same Volley queue.
     */
    private RequestQueue queue;
    BannerAD bannerAD = null;
    private EditText usernameEditText;
    private EditText passwordEditText;
    private EditText confirmEditText;
    private Button regBtn;
    /**
     * Shown when doReg starts and hidden again when the chain fails at any step or when
     * getUserinfo finishes.
     */
    private ProgressBar loadingProgressBar;
    private ViewGroup regADCon;
    private FrameLayout regZYBannerADCon;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        // The queue must exist before the form can send anything, so it is built before initUI
        // wires the button.
        queue = Volley.newRequestQueue(this);
        initUI();
    }

    /**
     * Builds the action bar, the form listeners and the ads, in that order; each part looks up
     * only its own views.
     */
    private void initUI() {
        initActionBar();
        initForm();
        initAD();
    }


    private void initWebView() {
        webView = findViewById(R.id.regWebView);
        WebSettings ws = webView.getSettings();
        ws.setBuiltInZoomControls(true);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);//可以缩放
        ws.setDisplayZoomControls(false);//是否显示缩放按钮
        ws.setUseWideViewPort(true); //将图片调整到适合WobView的大小
        ws.setLoadWithOverviewMode(true);
        ws.setSavePassword(true);
        ws.setSaveFormData(true);//保存表单数据
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(false);//js自动打开窗口
        ws.getUserAgentString();
        ws.setDomStorageEnabled(true);//是否支持HTML5本地存储
        ws.setSupportMultipleWindows(true);//多窗口
        webView.canGoForward();
        webView.canGoBack();
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        };
        //设置WebChromeClient类
        webView.setWebChromeClient(wvcc);
        //设置WebViewClient类
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //设置在webView点击打开的新网页在当前界面显示,而不跳转到新的浏览器中
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });
        webView.loadUrl("https://4g.baizhan.net/05/");
    }

    /**
     * Two banners are filled: regADCon by loadHXAD and regZYBannerADCon by the shared helper in
     * common.
     */
    private void initAD() {
        regADCon = findViewById(R.id.regADCon);
        loadHXAD(regADCon);
        regZYBannerADCon = findViewById(R.id.regZYBannerADCon);
        common.loadZYBannerAD(this,regZYBannerADCon);
    }

    private void loadHXAD(ViewGroup bannerContainer) {
        // Every callback is empty, so a failed or closed ad changes nothing on the form.
        BannerADListener adListener = new BannerADListener() {
            @Override
            public void onSuccess(int adNum) {
            }

            @Override
            public void onFailed(int i, AdError adError) {

            }

            @Override
            public void onADPresent() {

            }

            @Override
            public void onADClicked() {

            }

            @Override
            public void onADClosed() {

            }
        };
        bannerAD = new BannerAD(this, bannerContainer, 0, adListener);
        bannerAD.loadAD();
    }


    /**
     * 初始化ActionBar
     */
    private void initActionBar() {
        // The up arrow enabled here is handled by onSupportNavigateUp, which closes the screen.
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    /**
     * Looks up the form views and attaches one text watcher to all three fields, plus the
     * keyboard-done and button handlers that start doReg.
     */
    private void initForm() {
        usernameEditText = findViewById(R.id.username);
        usernameEditText.setFocusable(true);
        // Puts the cursor in the username field when the screen opens.
        usernameEditText.requestFocus();
        passwordEditText = findViewById(R.id.password);
        confirmEditText = findViewById(R.id.confirmPassword);
        regBtn = findViewById(R.id.reg);
        loadingProgressBar = findViewById(R.id.loading);
        // One shared watcher, so an edit in any field re-checks the whole form and can set an
        // error on a field the user is not typing in.
        TextWatcher afterTextChangedListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                validateForm(usernameEditText.getText().toString(), passwordEditText.getText().toString(), confirmEditText.getText().toString());
            }
        };
        usernameEditText.addTextChangedListener(afterTextChangedListener);
        passwordEditText.addTextChangedListener(afterTextChangedListener);
        confirmEditText.addTextChangedListener(afterTextChangedListener);

        confirmEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's done action on the confirm field submits; other actions are
                // ignored. Returning false lets the default editor handling run as well.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (validateForm(usernameEditText.getText().toString(), passwordEditText.getText().toString(), confirmEditText.getText().toString())) {
                        doReg();
                    }
                }
                return false;
            }
        });

        regBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateForm(usernameEditText.getText().toString(), passwordEditText.getText().toString(), confirmEditText.getText().toString())) {
                    // The input method service is fetched from the XUpdate context rather than
                    // from this activity; a null result simply skips the hide step.
                    InputMethodManager imm = (InputMethodManager) XUpdate.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    doReg();
                }
            }
        });

    }

    /**
     * 验证表单
     */
    private boolean validateForm(String username, String password, String confirm) {
        // Checks run in order and stop at the first failure, so one call marks at most one field.
        // For example, username "abc" gets an error and the passwords are not checked at all.
        if (!isUserNameValid(username)) {
            return false;
        }

        if (!isPasswordValid(password)) {
            return false;
        }

        if (!isConfirmPasswordValid(password, confirm)) {
            return false;
        }

        // This is the only place the button is enabled, and it runs only after all three checks
        // pass.
        enableRegBtn();
        return true;
    }

    /**
     * 验证用户名
     */
    private boolean isUserNameValid(String username) {
        // The empty test uses the raw text, but the length test trims it, so six spaces pass the
        // first test and then fail the second (trimmed length 0 is less than 6).
        if (username == null || username.isEmpty()) {
            usernameEditText.setError("用户名不能为空");
            return false;
        }

        if (username.trim().length() < 6) {
            usernameEditText.setError("用户名不能低于6位");
            return false;
        }

        return true;
    }

    /**
     * 验证密码
     */
    private boolean isPasswordValid(String password) {
        // Length is measured after trimming, so "  abc  " counts as 3 and fails, while the
        // untrimmed text is what gets sent.
        if (password == null || password.trim().length() < 6) {
            passwordEditText.setError("密码不能低于6位");
            return false;
        }
        return true;
    }

    /**
     * 验证确认密码
     */
    private boolean isConfirmPasswordValid(String password, String confirm) {
        // A trimmed length of 5 or less fails, which is the same as requiring at least 6.
        if (confirm == null || confirm.trim().length() <= 5) {
            confirmEditText.setError("确认密码不能低于5位");
            return false;
        }

        // The match is exact and untrimmed, so "secret1" and "secret1 " are treated as different.
        if (!confirm.equals(password)) {
            confirmEditText.setError("两次输入的密码不一致");
            return false;
        }
        return true;
    }

    private void enableRegBtn() {
        regBtn.setEnabled(true);
    }


    /**
     * Locks the fields, POSTs the new user, and on success calls login with the username returned
     * by the server and the password still in the field.
     */
    private void doReg() {
        String username = usernameEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        // The fields stay locked while the request is running and are unlocked again only when
        // registration fails.
        usernameEditText.setEnabled(false);
        passwordEditText.setEnabled(false);
        confirmEditText.setEnabled(false);

        // Besides the credentials, the body sets the verified and active flags to true and uses
        // the username as the nickname. put only fails on invalid values, so the catch is not
        // expected to run.
        JSONObject params = new JSONObject();

        try {
            params.put("username", username);
            params.put("password", password);
            params.put("emailVerified", true);
            params.put("active", true);
            params.put("nickname", username);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        loadingProgressBar.setVisibility(View.VISIBLE);
        // The fixed endpoint goes through common.mapUrl before use, so the address actually called
        // depends on that mapping.
        JsonObjectRequestWithAuth request = new JsonObjectRequestWithAuth(Request.Method.POST, common.mapUrl("https://d.apicloud.com/mcm/api/user"), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("login res", response.toString());
                        // isNull is true both when there is no "error" key and when it holds JSON
                        // null; either case counts as a successful registration.
                        if (response.isNull("error")) {
                            Toast.makeText(RegActivity.this, "注册成功！", Toast.LENGTH_LONG).show();
                            try {
                                response.getString("id");
                                String username = response.getString("username");
                                String password = passwordEditText.getText().toString();
                                // If "id" or "username" is missing, the JSONException skips this
                                // call, so login is never reached and the progress bar stays
                                // visible.
                                login(username, password);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // On failure the fields are unlocked and the spinner hidden before the
                            // error body is read, so a badly shaped body still leaves the form
                            // usable.
                            Toast.makeText(RegActivity.this, "注册失败！", Toast.LENGTH_LONG).show();
                            usernameEditText.setEnabled(true);
                            passwordEditText.setEnabled(true);
                            confirmEditText.setEnabled(true);
                            loadingProgressBar.setVisibility(View.GONE);
                            try {
                               // Only status 202 gets a field-level message and focus on the
                               // username; any other status shows just the toast.
                               if (response.getJSONObject("error").getInt("status") == 202) {
                                    usernameEditText.setError("用户名已存在");
                                    usernameEditText.setFocusable(true);
                                    usernameEditText.requestFocus();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error from Volley follows the same recovery as a
                // server-reported error, but without the field message.
                Log.e("返回值error:", error.toString());
                Toast.makeText(RegActivity.this, "注册失败！", Toast.LENGTH_LONG).show();
                usernameEditText.setEnabled(true);
                passwordEditText.setEnabled(true);
                confirmEditText.setEnabled(true);
                loadingProgressBar.setVisibility(View.GONE);
            }
        });
        //设置请求超时时间为500秒
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        // The retry policy above uses zero retries, so the POST is sent once and waits up to the
        // timeout.
        queue.add(request);
    }

    /**
     * POSTs the credentials to the mapped login endpoint and passes the returned "userId" and "id"
     * on to getUserinfo.
     */
    public void login(String username, String password) {


        String login_url = common.mapUrl("https://d.apicloud.com/mcm/api/user/login");
        Log.d("url:", login_url);
        JSONObject params = new JSONObject();

        try {
            params.put("username", username);
            params.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequestWithAuth request = new JsonObjectRequestWithAuth(Request.Method.POST, login_url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String userId = "";
                        String uid = "";
                        try {
                            // If either key is missing, the exception is only printed and the
                            // empty defaults are passed on to getUserinfo.
                            userId = response.getString("userId");
                            uid = response.getString("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(RegActivity.this, "登陆成功！", Toast.LENGTH_LONG).show();
                        getUserinfo(userId,uid);

                        new LoggedInUser("uid",
                                "nickname");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("返回值error:", error.toString());
                Toast.makeText(RegActivity.this, "登录失败！", Toast.LENGTH_LONG).show();
                // Only the spinner is reset here; this method does not touch the fields.
                loadingProgressBar.setVisibility(View.GONE);
            }
        });
        //设置请求超时时间为500秒
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        queue.add(request);
    }

    //获取用户信息
    private void getUserinfo(String userId,String uid) {


        // The user record is fetched by appending userId to the mapped user endpoint, with an
        // empty JSON body on a GET.
        String userUrl = common.mapUrl("https://d.apicloud.com/mcm/api/user/" + userId);
        Log.d("url:", userUrl);
        JSONObject params = new JSONObject();

        JsonObjectRequestWithAuth request = new JsonObjectRequestWithAuth(Request.Method.GET, userUrl, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("userinfo res", response.toString());


                        String nickname = "";
                        String username = "";
                        try {
                            username = response.getString("username");
                            nickname = response.getString("nickname");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Writes to the same "data" preference file that other screens read. The
                        // value stored under "uid" is userId, not the uid argument.
                        SharedPreferences sh_Pre = getSharedPreferences("data", MODE_PRIVATE);
                        Log.e("initsharedPreferences", "initsharedPreferences");
                        String temp = sh_Pre.getString("username", "");
                        Log.e("username", temp.getClass().toString());
                        SharedPreferences.Editor editor = sh_Pre.edit();
                        Log.e("username", username);
                        Log.e("nickname", nickname);
                        editor.putString("uid", userId);
                        editor.putString("username", username);
                        editor.putString("nickname", nickname);
                        editor.commit();
                        editor.apply();
                        // This is the end of a successful chain: hide the spinner, greet the user
                        // by the returned username and close the screen.
                        loadingProgressBar.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(),"欢迎您，"+ username, Toast.LENGTH_LONG).show();
                        finish();
                        // The slide animation must be set right after finish to apply to this
                        // exit; onSupportNavigateUp does the same.
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("返回值error:", error.toString());
                loadingProgressBar.setVisibility(View.GONE);
            }
        });
        //设置请求超时时间为500秒
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        queue.add(request);
    }

    /**
     * 导航条返回按钮响应事件
     */
    @Override
    public boolean onSupportNavigateUp() {
        // Closes the screen with the same slide used after a successful registration, then lets
        // the superclass handle the rest of the up navigation.
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        return super.onSupportNavigateUp();
    }

    /**
     * 页面跟踪
     */
    @Override
    public void onPause() {
        super.onPause();
        // Paired with the onResume call below so the analytics agent can record the time spent on
        // this screen.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}

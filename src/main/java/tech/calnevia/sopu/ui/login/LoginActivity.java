/*
 * Logs a user in against the data cloud in two requests: it posts the username and password to
 * user/login, then reads the user's record by the returned userId. On success it stores uid,
 * username and nickname in the "data" preferences, sends the BROADCAST_LOGIN_COMPLETE broadcast
 * and closes; any failure re-enables the form and shows the message as a toast and as the password
 * field's error. The form stays disabled while requests run, and both requests go through
 * common.mapUrl and one Volley queue.
 */
package tech.calnevia.sopu.ui.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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

import org.json.JSONException;
import org.json.JSONObject;

import tech.calnevia.sopu.R;
import tech.calnevia.sopu.RegActivity;
import tech.calnevia.sopu.common.JsonObjectRequestWithAuth;
import tech.calnevia.sopu.common.common;

/**
 * Logs a user in: checks the form, posts user/login, reads the user's record, keeps uid, username
 * and nickname in the "data" preferences and tells the other screens by BROADCAST_LOGIN_COMPLETE.
 */
public class LoginActivity extends AppCompatActivity {
    private RequestQueue queue;
    private EditText usernameEditText;
    private EditText passwordEditText;
    private Button loginBtn;
    private ProgressBar loadingProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        queue = Volley.newRequestQueue(this);
        initActionBar();
        initForm();
    }

    /**
     * Back from RegActivity: a user who registered there is logged in already.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // checkLogin looks only for a stored uid, so any uid written while this screen was stopped
        // closes it as a login.
        if (common.checkLogin(this)) {
            loginComplete();
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the up arrow; a tap on it lands in onSupportNavigateUp.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    private void initForm() {
        usernameEditText = findViewById(R.id.username);
        usernameEditText.requestFocus();
        passwordEditText = findViewById(R.id.password);
        loginBtn = findViewById(R.id.login);
        loadingProgressBar = findViewById(R.id.loading);
        TextWatcher afterTextChangedListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks both fields after every edit, so error marks appear while typing and
                // after each edit the button is enabled exactly when the form is valid.
                loginBtn.setEnabled(validateForm(usernameEditText.getText().toString(), passwordEditText.getText().toString()));
            }
        };
        usernameEditText.addTextChangedListener(afterTextChangedListener);
        passwordEditText.addTextChangedListener(afterTextChangedListener);
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the keyboard logs in only when the button is enabled; returning false
                // lets the keyboard's default handling run too.
                if (actionId == EditorInfo.IME_ACTION_DONE && loginBtn.isEnabled()) {
                    doLogin();
                }
                return false;
            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the form again at click time, so a click while invalid marks the field
                // and sends nothing.
                if (validateForm(usernameEditText.getText().toString(), passwordEditText.getText().toString())) {
                    doLogin();
                }
            }
        });
        findViewById(R.id.toReg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegActivity.class));
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
    }

    /**
     * Only the first failing field gets an error, and the other's mark stays as it was. The
     * username may not be blank; the password needs at least 6 characters after trimming, so "
     * abc12 " (5 after trim) fails while "abc123" passes.
     */
    private boolean validateForm(String username, String password) {
        if (username.trim().isEmpty()) {
            usernameEditText.setError("用户名不能为空");
            return false;
        }
        if (password.trim().length() < 6) {
            passwordEditText.setError("密码不能低于6位");
            return false;
        }
        return true;
    }

    /**
     * Locks the fields and button and shows the spinner while a request runs, so a second login
     * can't start; true reverses it.
     */
    private void setFormEnabled(boolean enabled) {
        usernameEditText.setEnabled(enabled);
        passwordEditText.setEnabled(enabled);
        loginBtn.setEnabled(enabled);
        loadingProgressBar.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    /**
     * Every failure path ends here, so the form is usable again after any error.
     */
    private void loginFailed(String msg) {
        setFormEnabled(true);
        passwordEditText.setError(msg);
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    private void doLogin() {
        JSONObject params = new JSONObject();
        try {
            params.put("username", usernameEditText.getText().toString());
            params.put("password", passwordEditText.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setFormEnabled(false);
        JsonObjectRequestWithAuth request = new JsonObjectRequestWithAuth(Request.Method.POST,
                common.mapUrl("https://d.apicloud.com/mcm/api/user/login"), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // isNull is true for a missing or JSON-null "error", so only an "error"
                        // with a value counts as a failed login.
                        if (!response.isNull("error")) {
                            loginFailed("用户名或密码错误！");
                            return;
                        }
                        try {
                            // A reply without "userId" throws here and is reported as a failed
                            // login.
                            getUserinfo(response.getString("userId"));
                        } catch (JSONException e) {
                            loginFailed("登录失败！");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("返回值error:", error.toString());
                // Any transport or HTTP error is shown as wrong credentials.
                loginFailed("用户名或密码错误！");
            }
        });
        // Timeout of 500000 ms with 0 retries and backoff 1.0: one attempt that waits up to about
        // eight minutes.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        queue.add(request);
    }

    private void getUserinfo(final String userId) {
        // A GET with an empty JSON body, for the user just logged in.
        JsonObjectRequestWithAuth request = new JsonObjectRequestWithAuth(Request.Method.GET,
                common.mapUrl("https://d.apicloud.com/mcm/api/user/" + userId), new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String username;
                        try {
                            // "username" is required; "nickname" below is optional and optString
                            // stores "" when it is missing.
                            username = response.getString("username");
                        } catch (JSONException e) {
                            loginFailed("登录失败！");
                            return;
                        }
                        SharedPreferences.Editor editor = getSharedPreferences("data", MODE_PRIVATE).edit();
                        // The uid stored is the login reply's userId, which checkLogin tests for.
                        editor.putString("uid", userId);
                        editor.putString("username", username);
                        editor.putString("nickname", response.optString("nickname"));
                        // commit writes synchronously, so the preferences hold the uid before the
                        // broadcast reaches other screens.
                        editor.commit();
                        Toast.makeText(getApplicationContext(), "欢迎您，" + username, Toast.LENGTH_LONG).show();
                        loginComplete();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("返回值error:", error.toString());
                loginFailed("登录失败！");
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        queue.add(request);
    }

    private void loginComplete() {
        Intent intent = new Intent("BROADCAST_LOGIN_COMPLETE");
        // Sent only after the preferences are written, on a login here or on return from
        // registration.
        intent.putExtra("data", "succeed");
        sendBroadcast(intent);
        finish();
        // Set right after finish so the closing uses these slide animations.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes with the same slide as a completed login, sending no broadcast.
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        return super.onSupportNavigateUp();
    }
}

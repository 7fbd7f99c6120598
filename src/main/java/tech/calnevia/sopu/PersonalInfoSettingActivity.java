/*
 * Lets a signed-in user view and edit profile details (nickname, age, sex, mobile, QQ) and change
 * the password, all through JSON requests added to one Volley queue. onCreate builds the views,
 * reads uid and username from the "data" preferences, then fetches the profile to fill the form;
 * the submit button posts the edited form back and refreshes the fields from the server's reply.
 * The password dialog validates its inputs locally, re-checks the old password with a login
 * request, and only when that succeeds sends the new one. Every request shows the shared loading
 * bar and hides it again in both its success and error callbacks, while a banner ad and analytics
 * hooks run alongside.
 */
package tech.calnevia.sopu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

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

/**
 * The uid and username fields must be filled before any request is built, since they form each
 * user URL and the login body; the password EditText fields always point at the inputs of the most
 * recently opened dialog.
 */
public class PersonalInfoSettingActivity extends AppCompatActivity {
    private RequestQueue queue;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private AppCompatEditText nicknameEditText;
    private AppCompatEditText ageEditText;
    private RadioGroup sexualGroup;
    private AppCompatEditText mobileEditText;
    private AppCompatEditText QQEditText;
    private Button submitBtn;
    /**
     * Rebound each time the password dialog opens, so validateForm, the text watcher and
     * checkOldPwd set their errors on the latest dialog's inputs.
     */
    EditText oldPwdEditText;
    EditText newPwdEditText;
    EditText confrimNewPwdEditText;
    TextView titleText;
    ProgressBar loadingBar;
    /**
     * Only assigned by initPreference.
     */
    SettingsFragment settingsFragment;
    private LinearLayout modPwdBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        // Created before anything else because every request method in this class adds to this
        // single queue.
        queue = Volley.newRequestQueue(this);
        initViews();
        // Order matters: initViews must run first so loadingBar is set when getPersonalInfo shows
        // it, and uid must be read before getPersonalInfo builds its URL from it.
        getSharedUserinfo();
        getPersonalInfo();

    }


    //初始化页面
    private void initViews() {
        initActionBar();
        initEditTexts();
        initButtons();
        initLoading();
        initAD();
    }

    //广告相关
    FrameLayout adCon;
    /**
     * Kept as a field so the banner object stays referenced for the life of the activity.
     */
    BannerAD bannerAD = null;
    private void initAD(){
        adCon = findViewById(R.id.adCon);
        loadHXAD(adCon);
    }
    /**
     * Builds a banner inside the given container; every listener callback is empty, so a failed or
     * closed ad leaves the rest of the screen unchanged.
     */
    private void loadHXAD(ViewGroup viewGroup){
        BannerADListener listener = new BannerADListener() {
            @Override
            public void onFailed(int i, AdError adError) {

            }

            @Override
            public void onSuccess(int i) {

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
        bannerAD = new BannerAD(this, viewGroup, 0, listener);
        bannerAD.loadAD();
    }

    private void initEditTexts(){
        nicknameEditText = findViewById(R.id.nicknameEditText);
        ageEditText = findViewById(R.id.ageEditText);
        sexualGroup = findViewById(R.id.sexualGroup);
        maleRadio = findViewById(R.id.male);
        femaleRadio = findViewById(R.id.female);
        mobileEditText = findViewById(R.id.mobileEditText);
        QQEditText = findViewById(R.id.QQEditText);

        // The nickname field takes focus as soon as the screen opens.
        nicknameEditText.setFocusable(true);
        nicknameEditText.requestFocus();
    }

    private void initLoading(){
        loadingBar = findViewById(R.id.personalInfoLoading);
    }

    private void initActionBar(){
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            // The up arrow shown here is handled by onSupportNavigateUp, which closes the screen.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }


    //初始化按钮
    private void initButtons(){
        submitBtn = findViewById(R.id.personalInfoSubmitBButton);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit();
            }
        });
        modPwdBtn = findViewById(R.id.modPwdBtn);
        modPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModPwdDialog();
            }
        });

    }

    //修改密码
    private void showModPwdDialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.mod_pwd_dialog,null);
        dialog.setTitle("修改密码");
        dialog.setView(dialogView);
        // The positive button re-reads the three inputs from this dialog's view and sends nothing
        // unless validateForm passes; a failed check leaves error marks on the inputs and shows a
        // failure toast, and the builder's button closes the dialog in both cases.
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                EditText oldPwdEditText = dialogView.findViewById(R.id.oldPwd);
                EditText newPwdEditText = dialogView.findViewById(R.id.newPwd);
                EditText confrimPwdEditText = dialogView.findViewById(R.id.confrimNewPwd);
                String oldPwd = oldPwdEditText.getText().toString();
                String newPwd = newPwdEditText.getText().toString();
                String confrimNewPwd = confrimPwdEditText.getText().toString();

                if(validateForm(oldPwd,newPwd,confrimNewPwd)){
                    doModPwd(oldPwd,newPwd);
                }else {
                    Toast.makeText(PersonalInfoSettingActivity.this,"密码修改失败！",Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
        // Looked up only after show() and stored in fields, so the watcher, the focus listener and
        // the validation helpers all act on this dialog's inputs.
        oldPwdEditText = dialogView.findViewById(R.id.oldPwd);
        newPwdEditText = dialogView.findViewById(R.id.newPwd);
        confrimNewPwdEditText = dialogView.findViewById(R.id.confrimNewPwd);

        oldPwdEditText.setFocusable(true);
        oldPwdEditText.requestFocus();


        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs the full validation after every edit to any of the three inputs, so error
                // marks appear while the user types; the returned result is ignored here.
                validateForm(oldPwdEditText.getText().toString(),newPwdEditText.getText().toString(),confrimNewPwdEditText.getText().toString());
            }
        };
        oldPwdEditText.addTextChangedListener(textWatcher);
        newPwdEditText.addTextChangedListener(textWatcher);
        confrimNewPwdEditText.addTextChangedListener(textWatcher);

        oldPwdEditText.requestFocusFromTouch();

        oldPwdEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                String pwd = oldPwdEditText.getText().toString().trim();

                // Leaving a non-empty old-password field checks it against the server at once; the
                // empty new password passed here makes checkOldPwd stop after verifying.
                if(!hasFocus&&!pwd.isEmpty()){
                    checkOldPwd(pwd,"");
                }

            }
        });
        // Asks the input method to show the keyboard for the old and then the new password field,
        // using the system service from XUpdate's context rather than from this activity.
        InputMethodManager mInput = (InputMethodManager)XUpdate.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(mInput != null){
            mInput.showSoftInput(oldPwdEditText,InputMethodManager.SHOW_FORCED);
            mInput.showSoftInput(newPwdEditText,InputMethodManager.SHOW_FORCED);
        }

    }

    /**
     * Checks old, new, then confirmation in that order and returns at the first failure, so each
     * call marks at most one input; for example a three-character old password returns false
     * without the new password being looked at.
     */
    private boolean validateForm(String oldPwd, String newPwd,String confrimNewPwd){
        boolean flag;
        flag =  isPasswordValid(oldPwd,oldPwdEditText);
        if(!flag){
            return false;
        }
        flag =  isPasswordValid(newPwd,newPwdEditText);
        if(!flag){
            return false;
        }

        flag = isConfirmPasswordValid(newPwd,confrimNewPwd);
        if(!flag){
            return false;
        }

        return true;
    }

    //密码长度限制
    private boolean isPasswordValid (String password,EditText editText){
        boolean isValid;
        if(password==null||password.trim().length()<=5){
            isValid = false;
            editText.setError("密码不能低于5位");
        }else {
            isValid = true;
        }
        return isValid;
    }

    //判断两次密码是否一致
    private boolean isConfirmPasswordValid (String pwd, String ConfirmPwd){
        boolean isValid;
        if(ConfirmPwd==null||ConfirmPwd.trim().length()<=5){
            isValid = false;
            confrimNewPwdEditText.setError("确认密码不能低于5位");
        }else if(!(ConfirmPwd).equals(pwd)){
            isValid = false;
            confrimNewPwdEditText.setError("两次输入的密码不一致");
        }else {
            isValid = true;
        }

        return isValid;
    }

    //修改密码数据请求
    private void doModPwd(String oldPwd, String newPwd){

        // Changing the password is a two-step chain: the old password is verified first, and
        // modPwdReq runs only from that check's success callback.
        checkOldPwd(oldPwd,newPwd);


    }

    //旧密码验证
    private void checkOldPwd(String pwd, String newPwd){
        // Verifies the password by posting it with the stored username to the login endpoint; a
        // non-empty newPwd makes a successful check go on to modPwdReq, while an empty one only
        // verifies.
        String url = common.mapUrl("https://d.apicloud.com/mcm/api/user/login");
        JSONObject postData = new JSONObject();

        try {
            postData.put("username",username);
            postData.put("password",pwd);

        } catch (JSONException e){
            e.printStackTrace();
        }
        loadingBar.setVisibility(View.VISIBLE);
        JsonObjectRequestWithAuth request = new JsonObjectRequestWithAuth(Request.Method.POST, url, postData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject data ) {
                // A reply counts as success when its "error" key is absent or JSON null.
                if(data.isNull("error")){

                    // Only a non-empty new password continues to the update; the focus-change
                    // check passes "" and ends here.
                    if(!newPwd.isEmpty() && !newPwd.equals("") &&!newPwd.equals(null))
                        modPwdReq(newPwd);
                }else{
                    oldPwdEditText.setError("旧密码错误");
                    oldPwdEditText.requestFocus();
                    Toast.makeText(PersonalInfoSettingActivity.this,"旧密码错误！",Toast.LENGTH_LONG).show();
                }
                loadingBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error, whether network, timeout or HTTP failure, is reported to the
                // user exactly like a wrong old password.
                oldPwdEditText.setError("旧密码错误");
                oldPwdEditText.requestFocus();
                Toast.makeText(PersonalInfoSettingActivity.this.getApplicationContext(),"旧密码错误！",Toast.LENGTH_LONG).show();
                loadingBar.setVisibility(View.GONE);

            }
        });
        // A 500000 ms timeout with zero retries: the request is sent once and may wait about eight
        // minutes before the error callback fires.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        queue.add(request);
    }

    //修改密码数据请求
    private void modPwdReq(String pwd){
        // Sends the new password to this user's record as a POST whose body carries "_method" set
        // to "PUT"; uid comes from getSharedUserinfo and is empty if it was never stored.
        String url = common.mapUrl("https://d.apicloud.com/mcm/api/user/" + uid);
        JSONObject postData = new JSONObject();

        try {
            postData.put("password",pwd);
            postData.put("_method","PUT");
        } catch (JSONException e){
            e.printStackTrace();
        }
        loadingBar.setVisibility(View.VISIBLE);
        JsonObjectRequestWithAuth request = new JsonObjectRequestWithAuth(Request.Method.POST, url, postData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject data ) {
                // Success again means no "error" in the reply; an error reply and a transport
                // failure both show the same failure toast.
                if(data.isNull("error")){

                    Toast.makeText(PersonalInfoSettingActivity.this,"密码修改成功！",Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(PersonalInfoSettingActivity.this,"密码修改失败！",Toast.LENGTH_LONG).show();

                }
                loadingBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(PersonalInfoSettingActivity.this,"密码修改失败！",Toast.LENGTH_LONG).show();

                loadingBar.setVisibility(View.GONE);

            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        queue.add(request);
    }



    //保存数据
    private void doSubmit() {
        //隐藏软键盘
        InputMethodManager mInput = (InputMethodManager)XUpdate.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(mInput != null){
            mInput.hideSoftInputFromWindow(getCurrentFocus().getWindowToken() , 0 /* hides even a keyboard shown with SHOW_FORCED */);
        }
        // Saving starts only after the keyboard is hidden; savePersonalInfo can still stop early
        // on an invalid age.
        savePersonalInfo();

    }

    //Preferences
    private void initPreference() {
        // Creates a fresh SettingsFragment and looks up its "signature" preference; when that
        // lookup yields null the method returns without changing anything.
        settingsFragment = new SettingsFragment();
        Preference signature = settingsFragment.findPreference("signature");
        if (signature == null){
            return;
        }

        // Returning false from the change listener rejects every new value, so the signature
        // preference keeps its stored value.
        Preference.OnPreferenceChangeListener listener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return false;
            }
        };
        signature.setTitle("sdfad");
        signature.setOnPreferenceChangeListener(listener);


    }


    /**
     * Preference screen inflated from root_preferences; rootKey picks which part of that hierarchy
     * is shown.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);

        }

    }

    //获取数据请求
    private String uid = "";
    private String username = "";
    private void getSharedUserinfo(){
        // Missing keys leave uid and username empty, so the user URLs end at "/user/" and the login
        // check sends an empty username.
        SharedPreferences data = getSharedPreferences("data",Context.MODE_PRIVATE);
        // Both values are read from the private "data" file and kept in fields for every later
        // request in this class.
        uid = data.getString("uid","");
        username = data.getString("username","");
        SharedPreferences.Editor ed = data.edit();
    }
    private void getPersonalInfo() {
        // Fetches the user record with a GET and copies its fields into the form; this runs once
        // per onCreate.
        String url = common.mapUrl("https://d.apicloud.com/mcm/api/user/" + uid);
        JSONObject postData = new JSONObject();
        loadingBar.setVisibility(View.VISIBLE);
        JsonObjectRequestWithAuth request = new JsonObjectRequestWithAuth(Request.Method.GET, url, postData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject data) {
                if (data.isNull("error")){
                    try {
                        // Keys are read one after another, so a missing key throws JSONException
                        // after earlier fields are already filled and leaves the later ones as
                        // they were.
                        String id = data.getString("id");
                        nicknameEditText.setText(data.getString("nickname"));
                        ageEditText.setText(data.getString("age"));
                        // A false "sexual" checks the female button and true checks male;
                        // savePersonalInfo maps the buttons back the same way.
                        if(!data.getBoolean("sexual")){
                            femaleRadio.setChecked(true);
                        }else {
                            maleRadio.setChecked(true);
                        }
                        mobileEditText.setText(data.getString("mobile"));
                        QQEditText.setText(data.getString("qq"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }



                }else {
                    // A reply carrying "error" shows a toast and leaves the form as it was.
                    Toast.makeText(PersonalInfoSettingActivity.this,"获取用户信息失败！",Toast.LENGTH_LONG).show();
                    try {
                        JSONObject error = data.getJSONObject("error");
                        int status = error.getInt("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
                loadingBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure only hides the loading bar, so the form stays empty and no
                // message is shown.
                loadingBar.setVisibility(View.GONE);

            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        queue.add(request);

    }

    //保存用户信息数据请求
    private void savePersonalInfo() {

        String nickname = nicknameEditText.getText().toString();
        int rid = sexualGroup.getCheckedRadioButtonId();
        boolean sexual;
        // Any checked id other than the female button, including -1 when neither button is
        // selected, is sent as true.
        if(rid == R.id.female){
            sexual = false;
        }else {
            sexual = true;
        }
        // Age must be an integer string; empty or non-numeric text is refused before any request
        // is built.
        Integer age;
        try {
            // For example "25" parses to 25, while " 25" with a leading space or a value too large
            // for an int such as "99999999999" also throws and ends the method here.
            age =Integer.parseInt( ageEditText.getText().toString() );
        } catch (NumberFormatException e) {
            Toast.makeText(PersonalInfoSettingActivity.this,"请填写正确的年龄！",Toast.LENGTH_LONG).show();
            return;
        }
        String mobile = mobileEditText.getText().toString();
        String QQ = QQEditText.getText().toString();

        String url = common.mapUrl("https://d.apicloud.com/mcm/api/user/" + uid);
        JSONObject postData = new JSONObject();

        try {
            postData.put("nickname",nickname);
            postData.put("sexual",sexual);
            postData.put("age",age);
            postData.put("mobile",mobile);
            postData.put("qq",QQ);
            // The HTTP method is POST, but the body also carries "_method" set to "PUT", as in
            // modPwdReq.
            postData.put("_method","PUT");
        } catch (JSONException e){
            e.printStackTrace();
        }
        loadingBar.setVisibility(View.VISIBLE);
        JsonObjectRequestWithAuth request = new JsonObjectRequestWithAuth(Request.Method.POST, url, postData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject data ) {
                // On success the form is refilled from the server's reply rather than from the
                // sent values, and the success toast appears only if every field was read without
                // a JSONException.
                if(data.isNull("error")){
                    try {
                        String id = data.getString("id");
                        nicknameEditText.setText(data.getString("nickname"));
                        ageEditText.setText(data.getString("age"));
                        if(!data.getBoolean("sexual")){
                            femaleRadio.setChecked(true);
                        }else {
                            maleRadio.setChecked(true);
                        }
                        mobileEditText.setText(data.getString("mobile"));
                        QQEditText.setText(data.getString("qq"));
                        Toast.makeText(PersonalInfoSettingActivity.this,"个人资料修改成功！",Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(PersonalInfoSettingActivity.this,"个人资料修改失败！",Toast.LENGTH_LONG).show();
                    try {
                        JSONObject error = data.getJSONObject("error");
                        int status = error.getInt("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                loadingBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures get the same failure toast as an error reply.
                Toast.makeText(PersonalInfoSettingActivity.this,"个人资料修改失败！",Toast.LENGTH_LONG).show();
                loadingBar.setVisibility(View.GONE);

            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        queue.add(request);
    }

    //ActionBar back
    @Override
    public boolean onSupportNavigateUp() {
        // finish() runs before the transition override so the slide animation applies to this
        // activity's exit.
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        return super.onSupportNavigateUp();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the analytics session in step with the activity lifecycle.
        MobclickAgent.onPause(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Called on every return to the foreground, including the first start right after
        // onCreate, so it runs more than once per visit to this screen.
        common.openInterstitialAD(this);

    }
}

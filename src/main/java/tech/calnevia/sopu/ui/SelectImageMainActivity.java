/*
 * Lets a signed-in user pick score page images, order them, fill in a title, description, type and
 * subtype, and publish them as one score. The type and subtype choices come from JSON cached in
 * shared preferences and drive two linked spinners whose selected names are resolved back to ids.
 * Submitting validates the form, then sends images wider than 1000 px through a compressor into a
 * list aligned by index with the selection, and posts the score record with Volley once every
 * image is accounted for. The id from that response tags one multipart upload per image through
 * OkHttpUtils, and a shared counter decides when to report the result and reset the form. The uid
 * is reread from preferences in init and on each resume, and when it is empty a login prompt
 * appears.
 */
package tech.calnevia.sopu.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bravin.btoast.BToast;
import com.jkt.tcompress.OnCompressListener;
import com.jkt.tcompress.TCompress;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tech.calnevia.sopu.R;
import tech.calnevia.sopu.ScoreViewActivity;
import tech.calnevia.sopu.common.AppKeyGen;
import tech.calnevia.sopu.common.FileSizeUtil;
import tech.calnevia.sopu.common.JsonObjectRequestWithAuth;
import tech.calnevia.sopu.model.Image;
import tech.calnevia.sopu.ui.adapter.SelectedImageAdapter;
import tech.calnevia.sopu.ui.login.LoginActivity;
import tech.calnevia.sopu.utils.TDevice;
import tech.calnevia.sopu.widget.recyclerview.SpaceGridItemDecoration;
import tech.calnevia.sopu.common.common;

public class SelectImageMainActivity extends BaseActivity {

    /**
     * Request code for the picker; onActivityResult acts only on results with this code, RESULT_OK
     * and non-null data.
     */
    private static final int SELECT_IMAGE_REQUEST = 0x11;
    /**
     * Request code for the storage permission prompt, matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;

    /**
     * Three-column grid of the selected images; dragging an item reorders it and swiping removes
     * it, both through mItemTouchHelper.
     */
    @BindView(R.id.rv_selected_image)
    RecyclerView mSelectedImageRv;

    /**
     * Hint that checkTip shows only while there are at least two images to reorder.
     */
    @BindView(R.id.drag_tip)
    TextView mDragTip;

    @BindView(R.id.scoreTypeSpinner)
    Spinner scoreTypeSpinner;

    @BindView(R.id.scoreSubTypeSpinner)
    Spinner scoreSubTypeSpinner;

    /**
     * Scrolled by posted runnables so the form fields come into view when focus moves between
     * them.
     */
    @BindView(R.id.selectImgScrollView)
    ScrollView selectImgScrollView;

    private Button selectImgBtn;
    private Button addNewSubmitBtn;
    private TextView addNewTitleText;

    /**
     * Current selection in display order. The grid, the touch helper and the compression step all
     * index into this list, so its order is the page order used on upload.
     */
    private ArrayList<Image> mSelectImages = new ArrayList<>();
    /**
     * Rebuilt by doCompress with one entry per selected image at the same index; each entry starts
     * with the original path and name and is overwritten when a compressed file is made.
     * uploadFile reads paths from here.
     */
    private ArrayList<Image> mCompressedImages = new ArrayList<>();
    private SelectedImageAdapter mAdapter;

    EditText scoreTitleEditText;
    EditText scoreInfoEditText;
    TCompress tCompress;
    RequestQueue queue;
    /**
     * One loading dialog reused for the score POST and the image uploads; only its hint text
     * changes between stages.
     */
    private ZLoadingDialog dialog = new ZLoadingDialog(SelectImageMainActivity.this);

    /**
     * Empty means not signed in. submitScoreReq will not post while it is empty, and it is the
     * prefix of every uploaded file name.
     */
    private String uid = "";
    ArrayAdapter<ArrayList> scoreTypeAdapter;
    ArrayAdapter<ArrayList> scoreSubTypeAdapter;

    /**
     * Parsed from the cached preference strings; each type entry needs name and id, each subtype
     * entry name, id and parent, where parent holds a type id.
     */
    private JSONArray scoreTypeJA = new JSONArray();
    private JSONArray scoreSubTypeJA = new JSONArray();

    /**
     * Ids sent as type and subtype in the score body; they start as the first type and its first
     * subtype and change with the spinners.
     */
    private String selectScoreTypeID = "";
    private String selectScoreSubTypeID = "";
    /**
     * Backing lists of the two spinner adapters. ArrayAdapter displays the list object it was
     * given, so these lists are cleared and refilled in place and the adapter is then notified.
     */
    ArrayList scoreTypeStringList = new ArrayList();
    ArrayList scoreSubTypeArrList = new ArrayList();

    /**
     * Count of images whose compression step has ended, successful or not; when it reaches the
     * selection size the score is submitted. Reset at the start of each doCompress.
     */
    private int compressCount = 0;
    /**
     * Response of the last successful score POST, passed on from the success dialog.
     */
    JSONObject scoreData = new JSONObject();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_selectimg_main;
    }

    @Override
    protected void init() {

        // One Volley queue for the activity, used only for the score POST; the image uploads go
        // through OkHttpUtils instead.
        queue = Volley.newRequestQueue(this);

        // Configured once here; later stages only swap the hint text and show or cancel it.
        dialog.setLoadingBuilder(Z_TYPE.DOUBLE_CIRCLE)//设置类型
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("加载中...")
                .setHintTextSize(16) // 设置字体大小 dp
                .setHintTextColor(Color.GRAY)  // 设置字体颜色
                .setDurationTime(0.5) // 设置动画时间百分比 - 0.5倍
                .setDialogBackgroundColor(Color.parseColor("#CC111111")); // 设置背景色

        // Vertical grid of three columns; the decoration spaces cells by 1 dp converted to pixels
        // for this screen.
        mSelectedImageRv.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        mSelectedImageRv.addItemDecoration(new SpaceGridItemDecoration((int) TDevice.dipToPx(getResources(), 1)));


        selectImgBtn = findViewById(R.id.btn_select);
        // Goes through selectImage so the storage permission check runs before the picker opens.
        selectImgBtn.setOnClickListener(view -> selectImage());

        getUserinfo();
        initActionBar();
        // checkLogin may put a blocking dialog on top, but the rest of the screen is still built
        // behind it.
        checkLogin();

        // Needs the bound spinners and scroll view, which exist once the layout is set.
        initForm();

    }


    /**
     * uid is read here in init and again on every resume, so a login made from this screen's
     * dialog counts at once.
     */
    private void getUserinfo(){
        SharedPreferences sharedPreferences= getSharedPreferences("data", Context.MODE_PRIVATE);
        uid=sharedPreferences.getString("uid", "");
    }

    /**
     * The data must be loaded before the spinners are built, because both adapters are created
     * over the lists that loading fills.
     */
    private void initForm(){
        initScoreTitle();
        initScoreInfo();
        initScoreTypeAndSubtypeData();
        initScoreType();
        initScoreSubType();
    }

    /**
     * An empty or malformed preference string makes the JSONArray constructor throw; the exception
     * is caught and printed, and every step after it is skipped, leaving the lists and ids as they
     * were. The first type becomes the default choice, matching the spinner's initial position 0.
     */
    private void initScoreTypeAndSubtypeData(){
        SharedPreferences sharedPreferences= getSharedPreferences("data", Context.MODE_PRIVATE);
        String scoretypeStr=sharedPreferences.getString("scoretype", "");
        String scoreSubTypeStr=sharedPreferences.getString("scoresubtype", "");

        try {
            scoreTypeJA = new JSONArray(scoretypeStr);
            scoreSubTypeJA = new JSONArray(scoreSubTypeStr);
            // Names are added at index i, so spinner position i shows the name of entry i of
            // scoreTypeJA.
            for(int i=0;i<scoreTypeJA.length();i++){
                String name=scoreTypeJA.getJSONObject(i).getString("name");
                scoreTypeStringList.add(i,name);
                Log.e("scoreTypeStringArr",name);
            }

            // Throws when the type array is empty, so the subtype list is then never filled.
            selectScoreTypeID = scoreTypeJA.getJSONObject(0).getString("id");
            Log.e("selectScoreTypeID",selectScoreTypeID);

            // scoreSubType仅选择parent==selectScoreTypeID的数据
            scoreSubTypeArrList.clear();
            // Example: types [{id:a,name:Piano},{id:b,name:Guitar}] and subtypes with parents b,
            // a, a give type id a, a subtype list holding the second and third names, and the
            // second entry's id as the default subtype id.
            for(int i=0;i<scoreSubTypeJA.length();i++){
                JSONObject subObj=scoreSubTypeJA.getJSONObject(i);
                String parentID=subObj.getString("parent");
                String name=subObj.getString("name");
                String id=subObj.getString("id");

                Log.e("parent"+i,parentID+"--"+name);

                // The default subtype id is the first subtype of the selected type. Spinner
                // callbacks then overwrite it by name.
                if(parentID.equalsIgnoreCase(selectScoreTypeID)){
                    scoreSubTypeArrList.add(name);
                    if(scoreSubTypeArrList.size()==1){
                        selectScoreSubTypeID=id;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("scoreSubType Len",scoreSubTypeArrList.size()+"");

    }

    /**
     * Maps a shown type name back to its id by scanning scoreTypeJA, ignoring case; the first
     * match wins, and if none matches selectScoreTypeID keeps its value. A JSON error on one entry
     * is printed and the scan goes on.
     */
    private void getSelectScoreType(String selectType){
        Log.e("getSelectScoreType","val--"+selectType);
        for(int i=0;i<scoreTypeJA.length();i++){
            try {
                String name=scoreTypeJA.getJSONObject(i).getString("name");
                String id=scoreTypeJA.getJSONObject(i).getString("id");
                if(name.equalsIgnoreCase(selectType)){
                    selectScoreTypeID=id;
                    Log.e("selectTypeID",name+"--"+selectScoreTypeID);
                    break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the subtype names for the current selectScoreTypeID, so it has to run after
     * getSelectScoreType has updated that id. If no subtype has that parent, the list ends empty
     * and the subtype id is left as it was. A JSON error stops the rebuild and goes to the caller.
     */
    private void   scoreTypeChanged() throws JSONException {
        Log.e("scoreTypeChanged","scoreTypeChanged");
        // Cleared in place because scoreSubTypeAdapter displays this same list object.
        scoreSubTypeArrList.clear();
        for(int i=0;i<scoreSubTypeJA.length();i++){
            JSONObject subObj=scoreSubTypeJA.getJSONObject(i);
            String parentID=subObj.getString("parent");
            String name=subObj.getString("name");
            String id=subObj.getString("id");

            // This follows the same rule as the initial load: the id comes from the first
            // subtype of the selected type.
            if(parentID.equalsIgnoreCase(selectScoreTypeID)){
                scoreSubTypeArrList.add(name);
                if(scoreSubTypeArrList.size()==1){
                    selectScoreSubTypeID=id;
                }
            }

        }
    }

    /**
     * Names are compared case-sensitively here, unlike the type lookup. The first entry of the
     * selected type with a matching name wins, since other types may have a subtype of the same
     * name. If nothing matches, the previous id is kept.
     */
    private void getSelectScoreSubType(String selectSubType){
        for(int i=0;i<scoreSubTypeJA.length();i++){
            try {
                String name=scoreSubTypeJA.getJSONObject(i).getString("name");
                String id=scoreSubTypeJA.getJSONObject(i).getString("id");
                String parentID=scoreSubTypeJA.getJSONObject(i).getString("parent");
                if(name.equals(selectSubType)&&parentID.equalsIgnoreCase(selectScoreTypeID)){
                    selectScoreSubTypeID=id;
                    Log.e("selectSubTypeID",name+"--"+selectScoreSubTypeID);
                    break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When the title field loses focus the scroll view jumps to its bottom. The scroll is posted
     * to the main looper so it runs after the focus change and the layout it may cause.
     */
    private void initScoreTitle() {
        scoreTitleEditText = findViewById(R.id.scoreTitleEditText);
        scoreTitleEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus){
                    new Handler().post(new Runnable() {
                        public void run() {
                            selectImgScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
            }
        });
        TextWatcher textWatcher = new TextWatcher(){
            public void afterTextChanged(Editable s) {
                new Handler().post(new Runnable() {
                    public void run() {
                        selectImgScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        };
    }

    /**
     * Same posted scroll to the bottom as the title field, but done when the description field
     * gains focus.
     */
    private void initScoreInfo() {
        scoreInfoEditText = findViewById(R.id.scoreInfoEditText);
        scoreInfoEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    new Handler().post(new Runnable() {
                        public void run() {
                            selectImgScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the type spinner over scoreTypeStringList. Picking a type resolves its id, rebuilds
     * the subtype list for it, and puts the subtype spinner back on its first entry.
     */
    private void initScoreType() {
        //示例文字数据（未使用）
        String[] scoreTypeArr = new String[] {"张三","李四","王二麻子"};
        //初始化ArrayAdapter（即适配器），三个参数分别为：要显示的上下文对象、spinner布局组件对应的一个布局文件、文字数据
        scoreTypeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, scoreTypeStringList);

        //设置显示文字数据列表时所使用的布局文件
        scoreTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        //将适配器添加到Spinner组件中
        scoreTypeSpinner.setAdapter(scoreTypeAdapter);
        //为Spinner组件添加监听事件
        scoreTypeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){

            // Spinner also calls this for its first selection after layout, which repeats the
            // default type and subtype choice made during loading.
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id){
                //parent是当前选项数据所属的Spinner组件引用， view则是当前显示的数据视图
                Log.i("tag", "onItemSelected : parent.id=" + parent.getId()
                        + ",isSpinnerId=" +( parent.getId()==R.id.scoreTypeSpinner)
                        + ",viewid=" + view.getId()
                        + ",pos=" + position
                        + ",id=" + id);
                // The name at this position is turned back into an id, which must happen before
                // scoreTypeChanged filters by that id.
                getSelectScoreType(scoreTypeStringList.get(position).toString());

                try {
                    scoreTypeChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // scoreSubTypeAdapter is created by initScoreSubType, which initForm runs right
                // after this method, so it exists before any selection callback arrives.
                scoreSubTypeAdapter.notifyDataSetChanged();
                // scoreTypeChanged took the first subtype, so the spinner shows that one
                scoreSubTypeSpinner.setSelection(0);

            }

            @Override
            public void onNothingSelected(AdapterView<?> view) {

            }
        });
   }

   /**
    * Subtype spinner over scoreSubTypeArrList; picking an entry resolves its name to an id under
    * the current type through getSelectScoreSubType.
    */
   private void initScoreSubType(){
       //示例文字数据（未使用）
       String[] scoreTypeArr = new String[] {"张三1","李四2","王二麻子3"};

        //初始化ArrayAdapter（即适配器），三个参数分别为：要显示的上下文对象、spinner布局组件对应的一个布局文件、文字数据
        scoreSubTypeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, scoreSubTypeArrList);

        //设置显示文字数据列表时所使用的布局文件
        scoreSubTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        //将适配器添加到Spinner组件中
        scoreSubTypeSpinner.setAdapter(scoreSubTypeAdapter);
        //为Spinner组件添加监听事件
        scoreSubTypeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){

            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id){
                //parent是当前选项数据所属的Spinner组件引用， view则是当前显示的数据视图
                Log.i("tag", "onItemSelected : parent.id=" + parent.getId()
                        + ",isSpinnerId=" +( parent.getId()==R.id.scoreSubTypeSpinner)
                        + ",viewid=" + view.getId()
                        + ",pos=" + position
                        + ",id=" + id);
                // Position indexes the refilled list, so the name always belongs to a subtype of
                // the current type.
                getSelectScoreSubType(scoreSubTypeArrList.get(position).toString());

            }

            @Override
            public void onNothingSelected(AdapterView<?> view) {

            }
        });
   }

    private void initTCompress(){
        new TCompress.Builder()
                .setMaxWidth(700)
                .setMaxHeight(900)
                .setQuality(80)
                .setFormat(Bitmap.CompressFormat.JPEG)
                .setConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Shows a prompt when no uid is stored: one button opens LoginActivity, the other closes this
     * screen. Any exception while checking is logged and the screen stays open.
     */
    private void checkLogin(){
        try {
            SharedPreferences sharedPreferences= getSharedPreferences("data", Context.MODE_PRIVATE);
            Log.e("initsharedPreferences","initsharedPreferences");
            String username=sharedPreferences.getString("uid", "");
            Log.e("username",username.getClass().toString());
            SharedPreferences.Editor editor=sharedPreferences.edit();
            if(username.equals("")||username.isEmpty()){
                AlertDialog.Builder loginAlert = new AlertDialog.Builder(this);
                loginAlert.setTitle("未登录");
                loginAlert.setMessage("您还未登录，请先登录。");
                loginAlert.setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This screen stays open; coming back from LoginActivity triggers
                        // onResume, which rereads uid and runs this check again.
                        Intent intent = new Intent(SelectImageMainActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                });
                loginAlert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                // Back presses and outside taps do not dismiss it, so one of the two buttons has
                // to be chosen.
                loginAlert.setCancelable(false);
                loginAlert.show();
            }
        }catch (Exception error){
            Log.e("error",error.toString());
        }
    }

    /**
     * Replaces the action bar content with a custom layout holding the title and the submit
     * button. Without a support action bar neither view is looked up and the submit button is not
     * wired.
     */
    private void initActionBar(){
        LayoutInflater inflater = LayoutInflater.from(this);
        View actionBarLayout = inflater.inflate(R.layout.add_new_action_bar, null);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        actionBarLayout.setLayoutParams(lp);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null){
            actionBar.setCustomView(actionBarLayout);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);

            addNewTitleText = actionBarLayout.findViewById(R.id.addNewTitleText);
            addNewTitleText.setText(getTitle());

            addNewSubmitBtn = actionBarLayout.findViewById(R.id.addNewSubmitBtn);
            addNewSubmitBtn.setOnClickListener(view -> {
                doSubmit();
            });

        }
    }

    /**
     * Start of the submit chain: doCheckForm, then doCompress, whose last compression step calls
     * submitScoreReq, whose response calls uploadFiles.
     */
    private void doSubmit() {
        Log.e("TAG", "doSubmit: " );
        if(doCheckForm()){
            doCompress();
        }
    }

    private void setEditTextFocus(EditText editText) {
        //  强制显示Android输入法窗口 解决无法弹出键盘的问题
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // This window mode stays in effect for the rest of the activity, as nothing here changes
        // it back.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText,0);//显示键盘

    }


    /**
     * Checks in a fixed order, images, then title, then description, and reports only the first
     * problem. Both texts are trimmed, so whitespace alone counts as empty. Returns true only when
     * all three are present.
     */
    private boolean doCheckForm() {
        Log.e("do","check");
        String scoreTitle = scoreTitleEditText.getText().toString().trim();
        String scoreInfo = scoreInfoEditText.getText().toString().trim();
        Log.e("name", scoreTitle);
        Log.e("info", scoreInfo);
        Log.e("mSelectImages.size()",mSelectImages.size()+"");
        if(mSelectImages.size() == 0){
            Log.e("mSelectImages", "0");
            BToast.error(this).text("请先添加曲谱图片！").animate(true).target(selectImgBtn).show();
            return false;
        }
        else if (scoreTitle.equals("")||scoreTitle.isEmpty()){
            Log.e("name", "空");
            scoreTitleEditText.setError("请输入曲谱名称");
            setEditTextFocus(scoreTitleEditText);
            BToast.error(this).animate(true).target(scoreTitleEditText).text("请输入曲谱名称！").show();
            return false;
        }
        else if (scoreInfo.equals("")||scoreInfo.isEmpty()){
            Log.e("info", "空");
            scoreInfoEditText.setError("请输入曲谱简介");
            setEditTextFocus(scoreInfoEditText);
            // Posted so the scroll happens after the focus request above has taken effect.
            new Handler().post(new Runnable() {
                public void run() {
                    selectImgScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
            BToast.warning(this).animate(true).target(scoreInfoEditText).text("请输入曲谱简介！").show();
            return false;
        }
        else{
            Log.e("checked","true");
            return true;
        }
    }

    /**
     * Both read and write storage permissions must already be granted to open the picker at once;
     * otherwise both are requested and the picker opens from onRequestPermissionsResult.
     */
    private void selectImage() {
    int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
    int writePermission=ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    if (readPermission == PackageManager.PERMISSION_GRANTED&&writePermission == PackageManager.PERMISSION_GRANTED) {
        startSelectImageActivity();
    } else {
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }
}

    private void startSelectImageActivity() {
        Intent intent = new Intent(SelectImageMainActivity.this, SelectImageActivity.class);


        // The current selection goes to the picker under selected_images; whatever list it returns
        // replaces the selection as a whole in onActivityResult.
        intent.putParcelableArrayListExtra("selected_images", mSelectImages);
        startActivityForResult(intent, SELECT_IMAGE_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Only the first grant result is checked, which is the read permission. A denial shows
            // a toast and asks again only while the system may still show the request, so a
            // permanent denial does not loop.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startSelectImageActivity();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                }
                // The toast appears on every denial, whether or not the request is shown again.
                Toast.makeText(this, "需要您的存储权限!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles only the picker result. The returned list replaces mSelectImages in place, a new
     * adapter is put on the grid, and the user is prompted for the first empty text field.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == SELECT_IMAGE_REQUEST && data != null) {
            ArrayList<Image> images = data.getParcelableArrayListExtra("EXTRA_RESULT");
            mSelectImages.clear();
            // Precondition: with RESULT_OK the picker has to put a list under EXTRA_RESULT, since
            // addAll of null throws NullPointerException.
            mSelectImages.addAll(images);

            checkTip();

            // A fresh adapter is made on every pick; the touch helper and showSuccess reach it
            // through mAdapter.
            mAdapter = new SelectedImageAdapter(this, mSelectImages, R.layout.selected_image_item);
            mSelectedImageRv.setAdapter(mAdapter);
            // ItemTouchHelper returns at once when attached again to the same RecyclerView, so
            // repeated picks do not stack gesture handlers.
            mItemTouchHelper.attachToRecyclerView(mSelectedImageRv);

            // Only one prompt is shown: the title if empty, otherwise the description if empty.
            if(scoreTitleEditText.getText().toString().trim().equals("")){
                setEditTextFocus(scoreTitleEditText);
                BToast.info(this).target(scoreTitleEditText).animate(true).text("请输入曲谱名称").show();
            }
            else if(scoreInfoEditText.getText().toString().trim().equals("")){
                setEditTextFocus(scoreInfoEditText);
                new Handler().post(new Runnable() {
                    public void run() {
                        selectImgScrollView.fullScroll(ScrollView.FOCUS_UP);
                    }
                });
                BToast.info(this).target(scoreInfoEditText).animate(true).text("请输入曲谱简介").show();
            }
        }
    }

    /**
     * Logs name, paths, file size and pixel size of each image and changes no state.
     * inJustDecodeBounds makes decodeFile read only the header and fill outWidth and outHeight
     * without building a bitmap.
     */
    private void showItems(ArrayList<Image> imagelist) {
        Log.e("begin show Items","------------------------------------");
        for(int i=0;i<imagelist.size();i++){
            String imgName=imagelist.get(i).getName();
            String imgThumbPath=imagelist.get(i).getThumbPath();
            String imgPath=imagelist.get(i).getPath();
            double imgfileSize= FileSizeUtil.getFileOrFilesSize(imgPath,3);

            Log.e("imgName",i+"---"+imgName);
            Log.e("thumbPath",i+"---"+imgThumbPath);
            Log.e("path",i+"---"+imgPath);
            Log.e("size",i+"---"+imgfileSize+"M");

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgPath, options);

            int imgWidth=options.outWidth;
            int imgHeight=options.outHeight;
            Log.e("imgWidth",i+"---"+imgWidth);
            Log.e("imgHeight",i+"---"+imgHeight);
        }

    }

    /**
     * Two passes: the first fills mCompressedImages so every index has an entry before any
     * callback writes to it, the second starts one compression step per image. Submission is left
     * to whichever step finishes last.
     */
    private void doCompress(){
        compressCount=0;
        mCompressedImages.clear();
        // Only name and path are copied; other Image fields do not reach the upload list.
        for(int i=0;i<mSelectImages.size();i++){
            Image compressedImg = new Image();
            Image simg = mSelectImages.get(i);
            compressedImg.setName(simg.getName());
            compressedImg.setPath(simg.getPath());
            mCompressedImages.add(compressedImg);
        }

        for (int i=0;i<mSelectImages.size();i++){
            String imgName=mSelectImages.get(i).getName();
            String imgPath=mSelectImages.get(i).getPath();
            double imgfileSize= FileSizeUtil.getFileOrFilesSize(imgPath,2);

            Log.e("imgName",i+"---"+imgName);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgPath, options);

            int imgWidth=options.outWidth;
            int imgHeight=options.outHeight;

            // Index i ties the result back to slot i of mCompressedImages, so upload order follows
            // the selection no matter which step finishes first.
            asyncCompressFile(new File(imgPath), i);

        }

    }

    /**
     * Images up to 1000 px wide pass through unchanged and are counted at once; wider ones are
     * compressed to JPEG at quality 80 in RGB_565 within a 1000 px width bound.
     */
    private void asyncCompressFile(File file,int index) {
        double imgfileSize= FileSizeUtil.getFileOrFilesSize(file.getAbsolutePath(),2);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        int imgWidth=options.outWidth;
        int imgHeight=options.outHeight;

        // A file that cannot be decoded reports a width of -1, so it takes the unchanged branch.
        if(imgWidth>1000){
            // Integer division, so the height bound only shrinks by whole factors. Example: 2400 x
            // 3200 gives factor 2 and a height bound of 1600; 1500 x 2000 gives factor 1, so the
            // height bound stays 2000 and only the width bound limits it.
            int factor=imgWidth/1000;
            int imgfixHeight=imgHeight/factor;

            // A new compressor per image, because the height bound differs from image to image.
            TCompress tc=new TCompress.Builder()
                    .setMaxWidth(1000)
                    .setMaxHeight(imgfixHeight)
                    .setQuality(80)
                    .setFormat(Bitmap.CompressFormat.JPEG)
                    .setConfig(Bitmap.Config.RGB_565)
                    .build();

            tc.compressToFileAsync(file, new OnCompressListener<File>() {
                @Override
                public void onCompressStart() {}

                @Override
                public void onCompressFinish(boolean success, File compressFile) {
                    // On success the slot at index takes the compressed file's path and name,
                    // which uploadFile reads later.
                    if (success) {
                        Image compressImage = mCompressedImages.get(index);
                        compressImage.setPath(compressFile.getAbsolutePath());
                        compressImage.setName(compressFile.getName());

                        Log.e("file",index+"------"+compressFile.getAbsolutePath());
                        double imgfileSize= FileSizeUtil.getFileOrFilesSize(compressFile.getAbsolutePath(),2);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(compressFile.getAbsolutePath(), options);

                        int imgWidth=options.outWidth;
                        int imgHeight=options.outHeight;

                        Log.e("imgfileSize",index+"---"+imgfileSize+"Kb");
                        Log.e("imgfileWidth",index+"---"+imgWidth);
                    }
                    compressCount+=1;
                    Log.e("compressCount",compressCount+"个");

                    // A failed compression also counts: its slot keeps the original path from
                    // doCompress, so that image passes through unchanged. The score is submitted
                    // once the count equals the number of selected images.
                    if(compressCount==mSelectImages.size()){
                        showItems(mCompressedImages);

                        submitScoreReq();
                    }

                }
            });
        }else{
            // Counted synchronously; when every image is 1000 px wide or less, the last one
            // reaching this point submits from inside the doCompress loop.
            compressCount+=1;
            Image compressImage = mCompressedImages.get(index);
            compressImage.setPath(file.getAbsolutePath());
            compressImage.setName(file.getName());

            Log.e("compressCount",compressCount+"个");

            if(compressCount==mSelectImages.size()) {
                showItems(mCompressedImages);

                submitScoreReq();
            }
        }
    }

    /**
     * The uid here is the value read at the last init or resume. Without it, only a toast is shown
     * and nothing is posted.
     */
    private void submitScoreReq(){
        if(uid.isEmpty()||uid.equals("")){
            Toast.makeText(SelectImageMainActivity.this, "您还未登录，请先登录!", Toast.LENGTH_LONG).show();

        }
        else{
            // The fields are read only now, after compression, so their current text is what gets
            // sent.
            String title = scoreTitleEditText.getText().toString().trim();
            String info = scoreInfoEditText.getText().toString().trim();

            Log.e("title",title);
            Log.e("info",info);
            Log.e("selectScoreTypeID",selectScoreTypeID);
            Log.e("selectScoreSubTypeID",selectScoreSubTypeID);
            //实例化JsonObject对象
            JSONObject jsonobject = new JSONObject();
            try{
                //添加需要发送的数据
                jsonobject.put("name",title);
                jsonobject.put("info",info);
                // num and visited start at 0 and status at true for each new score; user, type and
                // subtype carry the uid and the ids chosen with the spinners.
                jsonobject.put("num",0);
                jsonobject.put("visited",0);
                jsonobject.put("user",uid);
                jsonobject.put("type",selectScoreTypeID);
                jsonobject.put("subtype",selectScoreSubTypeID);
                jsonobject.put("status",true);

            } catch (JSONException e){
                e.printStackTrace();
            }

            String requestUrl=common.mapUrl("https://d.apicloud.com/mcm/api/score");

            //根据URL,请求方式，请求内容，成功回调，失败回调构造一个请求对象
            JsonObjectRequestWithAuth jsonreq=new JsonObjectRequestWithAuth(Request.Method.POST,requestUrl,jsonobject,new Response.Listener<JSONObject>()
            {
                //请求成功时回调到onResponse()方法
                @Override
                public void onResponse(JSONObject response)
                {
                    Log.e("TAG","onResponse: "+response.toString());
                    // Kept so the success dialog can pass the created record on to
                    // ScoreViewActivity.
                    scoreData=response;
                    String scoreId="";
                    try {
                        // If the response has no id, scoreId stays empty and the uploads still run
                        // with it.
                        scoreId=response.getString("id");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Cancelled here and shown again by uploadFile with a new hint.
                    dialog.cancel();

                    uploadFiles(scoreId);


                }
            },new Response.ErrorListener()
            {
                //请求失败时回调到onErrorResponse()方法
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // On failure the form and selection stay as they are, so submitting again
                    // compresses the images anew and repeats the POST.
                    Log.e("TAG","error: "+ error.toString());
                    dialog.cancel();

                }
            }) ;

            // Shown before queuing so it is up for the whole POST.
            dialog.setHintText("曲谱提交中..");
            dialog.show();
            // 10 s timeout, 0 retries, backoff multiplier 1.0: a single attempt, and a timeout
            // goes to the error listener.
            jsonreq.setRetryPolicy(new DefaultRetryPolicy( 10*1000, 0, 1.0f ));
            //将构造好的请求加入调度队列中
            queue.add(jsonreq);
        }
    }

    /**
     * Resets the shared counters and starts one upload per entry of mCompressedImages; the uploads
     * run in parallel and finish in any order.
     */
    private void uploadFiles(String scoreId) {
        completeNum = 0;
        uploadFailed = false;
        for (int i=0;i<mCompressedImages.size();i++){
            uploadFile(scoreId,i);
        }
    }

    /**
     * Sends one image as multipart form data with the score id and its index as order; as the
     * uploads finish in any order, order is the only value here that carries page position.
     */
    private void uploadFile(String scoreId,int idx){
        JSONObject jsonobject = new JSONObject();
        JSONObject values = new JSONObject();
        JSONObject files = new JSONObject();

        String filePath = mCompressedImages.get(idx).getPath();
        String selectFileName=mCompressedImages.get(idx).getName();
        Log.e("filePath",filePath);
        Log.e("fileName",selectFileName);

        //实例化JsonObject对象
        try {
            files.put("file", filePath);
            values.put("score(uz*R*id)",scoreId);

            jsonobject.put("files", files);
            jsonobject.put("values", values);
            jsonobject.put("values", values);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        dialog.setHintText("图片上传中...");
        dialog.show();
        // Values are Objects here; transform turns them into strings, so index 2 is sent as the
        // text 2.
        Map<String, Object> formParams = new HashMap<String, Object>();
        formParams.put("score(uz*R*id)",scoreId);
        formParams.put("order",idx);
        File file = new File(filePath);


        Log.e("filepath", file.getPath());
        Log.e("getName", file.getName());
        UUID uuid = UUID.randomUUID();

        // The sent file name is uid followed by the current time in milliseconds and .jpg.
        selectFileName = uid+System.currentTimeMillis()+".jpg";
        // The file goes under the form field file, with the app id and a key from
        // AppKeyGen.genAppKey as headers.
        OkHttpUtils.post()
                .addFile("file", selectFileName, file)
                .addHeader("X-APICloud-AppId", AppKeyGen.appId)
                .addHeader("X-APICloud-AppKey", AppKeyGen.genAppKey())
                .url(common.mapUrl("https://d.apicloud.com/mcm/api/file"))
                .params(transform(formParams))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Failed uploads also count toward completion. Once every upload has
                        // finished, showSuccess reports the failure instead of success.
                        completeNum++;
                        uploadFailed = true;

                        if(completeNum==mCompressedImages.size()){
                            showSuccess();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Progress shows finished uploads over total, for example 2/3 after the
                        // second reply.
                        completeNum++;
                        dialog.setHintText("上传完成"+completeNum+"/"+ mCompressedImages.size());
                        dialog.show();

                        // The last callback to arrive, success or error, calls showSuccess.
                        if(completeNum==mCompressedImages.size()){
                            showSuccess();
                        }
                        Log.e("TAG", "onResponse: " + response);
                    }
                });
    }
   /**
    * Uploads finished for the current score, counted by both callbacks and compared with
    * mCompressedImages.size().
    */
   private int completeNum = 0;
   /**
    * Set by any upload error and read by showSuccess once all uploads have finished.
    */
   private boolean uploadFailed = false;
    /**
     * This resets the screen for a new score: selection, tip, grid, compressed list, both texts
     * and the subtype spinner. scoreData still holds the last score response, which is passed to
     * ScoreViewActivity as a JSON string. If an upload failed, it only says so and keeps the form.
     */
    private void showSuccess(){
        if(uploadFailed){
            dialog.cancel();
            Toast.makeText(SelectImageMainActivity.this, "曲谱图片上传失败!", Toast.LENGTH_LONG).show();
            return;
        }
        // mAdapter exists here, since uploads start only after a pick through onActivityResult
        // filled the selection.
        mSelectImages.clear();
        checkTip();
        mAdapter.notifyDataSetChanged();
        mCompressedImages.clear();
        scoreTitleEditText.setText("");
        scoreInfoEditText.setText("");
        // The type spinner keeps its current entry; only the subtype spinner goes back to its
        // first.
        scoreSubTypeSpinner.setSelection(0);

        dialog.cancel();
        new AlertDialog.Builder(this)
                .setTitle(String.format("完成"))
                .setMessage("曲谱上传成功！")
                .setPositiveButton("打开曲谱", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent data = new Intent(SelectImageMainActivity.this, ScoreViewActivity.class);
                        Bundle bundle=new Bundle();
                        // scoreData goes as a JSON string under the key data.
                        data.putExtra("data", scoreData.toString());
                        startActivity(data);
                    }

                })
                .setNegativeButton("取消", null)
                .setCancelable(true)
                .create()
                .show();
    }

    /**
     * Copies each value as its toString form into a TreeMap, so the params come out sorted by key:
     * order before score(uz*R*id).
     */
    private Map<String, String> transform( Map<String, Object> formParams) {
        Map<String, String> stringStringMap = new TreeMap<>();

        Set<Map.Entry<String, Object>> entries = formParams.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            stringStringMap.put(entry.getKey(), entry.getValue().toString());
        }

        return stringStringMap;
    }

    /**
     * Handles grid gestures: drag to reorder, swipe left or right to remove. Both change
     * mSelectImages directly, which is the list compressed and uploaded later.
     */
    private ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags;
            int swipeFlags=ItemTouchHelper.LEFT|ItemTouchHelper.RIGHT;

            // The grid set up in init uses GridLayoutManager, so all four drag directions apply;
            // the vertical-only branch is for other layout managers.
            if(recyclerView.getLayoutManager() instanceof GridLayoutManager){
                dragFlags= ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            }
            else{
                dragFlags= ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
            return makeMovementFlags(dragFlags, swipeFlags);
        }


        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Moves the item by adjacent swaps, so the items in between keep their relative order.
            // Example: moving from 0 to 2 in [A, B, C] swaps 0 and 1, then 1 and 2, giving [B, C,
            // A].
            int fromPosition = viewHolder.getAdapterPosition();//得到拖动ViewHolder的position
            int toPosition = target.getAdapterPosition();//得到目标ViewHolder的position
            if (fromPosition < toPosition) {
                //分别把中间所有的item的位置重新交换
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(mSelectImages, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(mSelectImages, i, i - 1);
                }
            }
            // notifyItemMoved animates the one move; returning true tells ItemTouchHelper the move
            // was applied.
            mAdapter.notifyItemMoved(fromPosition, toPosition);
            showItems(mSelectImages);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The swiped image is dropped from the selection only; its file is left alone.
            int position = viewHolder.getAdapterPosition();

            mSelectImages.remove(position);
            mAdapter.notifyItemRemoved(position);

            // Updates the drag hint, which hides once fewer than two images remain.
            checkTip();

            showItems(mSelectImages);

        }
    });

    /**
     * The hint is visible only for two or more images, since one image has nothing to reorder
     * against.
     */
    private void checkTip() {
        if (mSelectImages.size() > 1) {
            mDragTip.setVisibility(View.VISIBLE);
        } else {
            mDragTip.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the screen with a slide transition in place of the default one.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        return super.onSupportNavigateUp();
    }

    /**
     * Pairs with onResume to mark the analytics session for this screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Runs on first start too, right after init, and again whenever the screen returns, such as
     * from LoginActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // uid is reread before the check so a login finished elsewhere is used by the next submit.
        getUserinfo();
        checkLogin();
    }


}

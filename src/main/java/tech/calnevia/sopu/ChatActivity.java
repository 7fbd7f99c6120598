/*
 * Screen for joining chat groups: two pairs of buttons either join a group by its key or open it
 * by its numeric ID, both through helpers in common, while a banner ad and a native ad load into
 * their own containers. onCreate sets the layout, then initViews sets the action bar, starts both
 * ads and wires the buttons. The ad listeners only log or ignore callbacks, so a failed ad leaves
 * its container as it is and does not affect the buttons.
 */
package tech.calnevia.sopu;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.qq.e.o.ads.v2.ads.banner.BannerAD;
import com.qq.e.o.ads.v2.ads.banner.BannerADListener;
import com.qq.e.o.ads.v2.ads.nativ.NativeAD;
import com.qq.e.o.ads.v2.ads.nativ.NativeADListener;
import com.qq.e.o.ads.v2.error.AdError;

import java.util.Random;

import tech.calnevia.sopu.common.ScreenTools;
import tech.calnevia.sopu.common.common;

public class ChatActivity extends AppCompatActivity {

    Button joinGroupOne, openGroupOne, joinGroupTwo, openGroupTwo;
    BannerAD bannerAD = null;
    ViewGroup bannerADCon;
    ViewGroup nativeADCon;
    /**
     * Five entries; the shown code reads only its length, to bound the random index in
     * showXHNativeAD.
     */
    int styles[] = {2, 3, 6, 7, 9};
    private NativeAD nativeAD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        initViews();
    }

    private void initViews() {
        initActionBar();
        initAD();
        initButtons();

    }

    private void initButtons() {
        joinGroupOne = findViewById(R.id.joinGroupOne);
        openGroupOne = findViewById(R.id.openGroupOne);
        joinGroupTwo = findViewById(R.id.joinGroupTwo);
        openGroupTwo = findViewById(R.id.openGroupTwo);

        // One listener is shared by all four buttons and dispatches on the clicked view's id; an
        // id not listed in the switch does nothing.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.joinGroupOne:
                        JoinQQGroup("IrV1nuMY4SqFyrjP_iIhDoLH8j41sGb5");
                        break;
                    case R.id.openGroupOne:
                        openQQGroup("126742230");
                        break;
                    case R.id.joinGroupTwo:
                        JoinQQGroup("6auApELMSMUCXKO_VdfBDHGc_xRXgQXA");
                        break;
                    case R.id.openGroupTwo:
                        openQQGroup("450577961");
                        break;
                }
            }
        };
        joinGroupOne.setOnClickListener(onClickListener);
        openGroupOne.setOnClickListener(onClickListener);
        joinGroupTwo.setOnClickListener(onClickListener);
        openGroupTwo.setOnClickListener(onClickListener);
    }

    private void JoinQQGroup(String key) {
        common.joinQQGroup(this, key);
    }

    private void openQQGroup(String groupID) {
        common.openQQGroup(this, groupID);
    }

    private void initAD() {
        bannerADCon = findViewById(R.id.bannerADCon);
        nativeADCon = findViewById(R.id.nativeADCon);
        // Both ads start loading at once; their containers come from activity_chat and are handed
        // straight to the loaders.
        loadHXAD(bannerADCon);
        showXHNativeAD(nativeADCon);
    }

    private void showXHNativeAD(ViewGroup viewGroup) {
        // Every native ad callback is only logged under the tag showXHNativeAD, with the code and,
        // on failure, the error.
        NativeADListener listener = new NativeADListener() {

            @Override
            public void onSuccess(int i, View view) {
                Log.e("showXHNativeAD", i + "");
            }

            @Override
            public void onFailed(int i, AdError adError) {
                Log.e("showXHNativeAD", i + " " + adError);
            }

            @Override
            public void onADPresent() {
                Log.e("showXHNativeAD", "onADPresent");
            }

            @Override
            public void onADClicked() {
                Log.e("showXHNativeAD", "onADClicked");
            }

            @Override
            public void onADClosed() {
                Log.e("showXHNativeAD", "onADClosed");
            }

            @Override
            public void onPreload() {
                Log.e("showXHNativeAD", "onPreload");
            }
        };
        // 屏幕宽 dp
        int screenWidthDp = ScreenTools.px2dip(this, ScreenTools.getScreenWidth(this));
        Random random = new Random();
        // nextInt(5) yields 0 to 4; for a draw of 3, the value 3 itself is logged and passed as
        // the constructor's fifth argument.
        int randIndex = random.nextInt(styles.length);
        Log.e("random",randIndex+"");
        nativeAD=new NativeAD(this,viewGroup,0,100,randIndex,listener);
        nativeAD.loadAD();

    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Unlike the other screens there is no null check here, so the theme must supply an action
        // bar or this line throws NullPointerException.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("加入群聊");
    }

    private void loadHXAD(ViewGroup viewContainer) {
        // Every banner callback is empty, so load results are neither logged nor retried.
        BannerADListener listener = new BannerADListener() {
            @Override
            public void onSuccess(int i) {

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
        // Kept in the bannerAD field so the activity holds the banner object; loadAD then starts
        // the request.
        bannerAD = new BannerAD(this, viewContainer, 0, listener);
        bannerAD.loadAD();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // finish closes the screen, and the super call then returns its default result.
        finish();
        return super.onSupportNavigateUp();
    }

}

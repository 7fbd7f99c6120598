/*
 * Shows the news screen from activity_news with an action bar titled 动态 and an Up arrow; Up
 * finishes the activity, and each post-resume calls the shared interstitial ad helper.
 */
package tech.calnevia.sopu;

import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import tech.calnevia.sopu.common.common;

public class NewsActivity extends AppCompatActivity {
    private String TAG = "NewsActivity";
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        initViews();
    }

    /**
     * 初始化UIs
     */
    private void initViews(){
        initActionBar();
    }

    /**
     * 初始化ActionBar
     */
    private void initActionBar(){
        actionBar = getSupportActionBar();


        LayoutInflater mInflater = LayoutInflater.from(this);

        // getSupportActionBar returns null when the theme has no action bar, hence the guard.
        if (actionBar != null) {



            actionBar.setTitle("动态");
            actionBar.setDisplayHomeAsUpEnabled(true); //设置返回键可用
        }


    }



    /**
     * actionBar按键事件
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();

        return super.onSupportNavigateUp();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        common.openInterstitialAD(this);
    }
}

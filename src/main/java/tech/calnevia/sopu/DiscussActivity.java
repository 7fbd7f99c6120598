/*
 * Shows the discussion screen from activity_discuss, with an up arrow and the title 讨论 in the
 * action bar. Each time the screen finishes resuming, it asks common.openInterstitialAD to show an
 * ad.
 */
package tech.calnevia.sopu;

import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import tech.calnevia.sopu.common.common;

public class DiscussActivity extends AppCompatActivity{
    private ActionBar actionBar;
    private String TAG = "NewsActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discuss);
        initViews();
    }

    private void initViews() {
        initActionBar();
    }
    private void initActionBar() {
        actionBar = getSupportActionBar();
        LayoutInflater.from(this);
        if(actionBar != null){
            actionBar.setTitle("讨论");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp(){
        // finish() closes this screen before the default up handling runs.
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs after every resume, including on return from another screen.
        common.openInterstitialAD(this);
    }
}

/*
 * Shows the request screen: an action bar whose up arrow finishes the activity, and an add button
 * that opens AddAskActivity. onCreate sets the layout before initViews so findViewById can find
 * the button, and each time the screen resumes an interstitial ad is requested through common.
 */
package tech.calnevia.sopu;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import tech.calnevia.sopu.common.common;
import tech.calnevia.sopu.ui.discovery.ask.AddAskActivity;

public class AskActivity extends AppCompatActivity {
    private String TAG = "AskActivity";
    private LinearLayout defaultActionBar;
    private ActionBar actionBar;
    private ImageView addNewAskBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask);
        initViews();
    }

    private void initViews() {

        initActionBar();
        initBtns();
    }

    private void initBtns() {
        addNewAskBtn = findViewById(R.id.addNewAskBtn);
        // Each tap logs and starts a new AddAskActivity on top, so this screen stays in the back
        // stack underneath it.
        addNewAskBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onClick: ");
                Intent intent = new Intent(AskActivity.this, AddAskActivity.class);
                startActivity(intent);
            }
        });

    }

    private void initActionBar() {
        actionBar = getSupportActionBar();
        LayoutInflater inflater = LayoutInflater.from(this);
        // getSupportActionBar returns null when the theme has no action bar, so the title and up
        // arrow are set only when one exists.
        if (actionBar != null) {
            actionBar.setTitle("求谱");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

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

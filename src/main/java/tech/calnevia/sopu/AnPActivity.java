/*
 * Shows a bundled HTML page from the app's assets in a WebView, under an action bar whose up arrow
 * closes the screen with a slide animation. onCreate sets the layout first, then initViews sets up
 * the action bar, reads the caller's intent and loads the page.
 */
package tech.calnevia.sopu;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class AnPActivity extends AppCompatActivity {

    String type = "agreement";
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anp);

        initViews();
    }

    private void initViews() {

        initActionBar();
        getIntentInfo();
        initInfo();
        initWebView();
    }

    private void initInfo() {
    }

    private void initWebView() {
        webView = findViewById(R.id.webView);
        webView.loadUrl("file:////android_asset/html/anp.html");
    }

    private void getIntentInfo() {
        Intent intent = getIntent();
        // Replaces the default "agreement" with the "type" extra, which is null when the caller
        // sets none.
        type = intent.getStringExtra("type");
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(getTitle());
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Calling overridePendingTransition right after finish picks the animation used for this
        // closing transition.
        finish();
        //设置返回动画
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        return super.onSupportNavigateUp();
    }
}

/*
 * Shows the page named by the extra_url extra in a web view with a back button, titles the action
 * bar from extra_title when that key is present, and closes with the exit animation.
 */
package flipboard.activities;

import android.os.Bundle;

import flipboard.app.R;
import flipboard.gui.FLTextView2;
import flipboard.gui.FLWebView;
import flipboard.gui.actionbar.FLActionBar;

public class LightBoxHintActivity extends FlipboardActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkFirstLaunch = false;

        setContentView(R.layout.light_box_hint);

        FLActionBar actionBar = getFlipboardActionBar();
        actionBar.addBackButton(true, true);

        Bundle extras = getIntent().getExtras();
        if (extras.containsKey("extra_title")) {
            String title = extras.getString("extra_title");
            FLTextView2 titleView = (FLTextView2) actionBar.findViewById(R.id.action_bar_title);
            titleView.setText(title);
        }

        String url = extras.getString("extra_url");
        FLWebView webView = (FLWebView) findViewById(R.id.webView);
        // Page loading in the web view goes through LightBoxWebViewClient, built with this
        // activity.
        webView.setWebViewClient(new LightBoxWebViewClient(this, this));
        webView.loadUrl(url);
    }

    @Override protected final void applyExitTransition() {
        // No enter animation for the screen returned to, and the exit animation for this one.
        overridePendingTransition(0, R.anim.exit_animation);
    }
}

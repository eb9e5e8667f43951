/*
 * Builds its whole view from one TextView, whose text is the sign-in title filled in with the
 * service extra.
 */
package flipboard.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.util.StringUtil;

/**
 * Stand-in for the sign-in screen of a service (the extra "service"), which is not rebuilt: it
 * shows its title and ends with RESULT_CANCELED when the user goes back.
 */
public class ServiceLoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(StringUtil.format(getString(R.string.service_login_title), getIntent().getStringExtra("service")));
        setContentView(title);
        // Set before the user does anything, so leaving the screen in any way reports that no
        // sign-in happened.
        setResult(RESULT_CANCELED);
    }
}

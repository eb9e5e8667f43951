package flipboard.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import flipboard.app.R;

/**
 * Stand-in for signing in to a service (extra "service", the service's id), which is not rebuilt:
 * it says so and ends with RESULT_CANCELED when the user goes back, connecting no account.
 */
public class ServiceLoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.service_login_title);
        setContentView(title);
        setResult(RESULT_CANCELED);
    }
}

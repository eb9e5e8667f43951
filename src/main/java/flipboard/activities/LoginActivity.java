/*
 * An activity whose whole view is one TextView showing login_title. It sets RESULT_CANCELED right
 * away, so a caller waiting for a result gets a cancel when the user leaves.
 */
package flipboard.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import flipboard.app.R;

/**
 * Stand-in for the sign-in screen, which is not rebuilt: it shows its title and ends with
 * RESULT_CANCELED when the user goes back.
 */
public class LoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.login_title);
        setContentView(title);
        setResult(RESULT_CANCELED);
    }
}

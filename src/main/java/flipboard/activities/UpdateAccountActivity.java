/*
 * Shows one line with the update-account title and always returns RESULT_CANCELED to its caller.
 */
package flipboard.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import flipboard.app.R;

/**
 * Stand-in for the screen where a user without an account signs in or creates one, which is not
 * rebuilt: it shows its title and ends with RESULT_CANCELED when the user goes back.
 */
public class UpdateAccountActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.update_account_title);
        setContentView(title);
        // Set in onCreate so any exit, including back, reports canceled; nothing here sets
        // RESULT_OK.
        setResult(RESULT_CANCELED);
    }
}

/*
 * Builds a vertical layout from the intent extras: the account name, a signed-in-as line only when
 * a user name is given, and a disconnect button. The button removes the account through the shared
 * flipboardManager, keyed by the account_id extra, then reports RESULT_OK and closes. That result
 * is how the caller learns the accounts changed.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.R;

/**
 * A connected account (extras account_name, account_image, account_username, account_id: the
 * service's id): its name and user name, and a button that disconnects it, which ends the screen
 * with RESULT_OK.
 */
public class ServiceSettingsActivity extends FlipboardActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once as final, so the click listener removes the account the screen was opened
        // for.
        final String service = getIntent().getStringExtra("account_id");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(this);
        name.setText(getIntent().getStringExtra("account_name"));
        layout.addView(name);
        String userName = getIntent().getStringExtra("account_username");
        // Without a user name the line is left out, rather than showing the format with a missing
        // value.
        if (userName != null) {
            TextView signedInAs = new TextView(this);
            signedInAs.setText(getString(R.string.service_settings_username, userName));
            layout.addView(signedInAs);
        }
        Button disconnect = new Button(this);
        disconnect.setText(R.string.service_settings_disconnect);
        disconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipboardManager.removeAccountForService(service);
                setResult(RESULT_OK);
                finish();
            }
        });
        layout.addView(disconnect);
        setContentView(layout);
    }
}

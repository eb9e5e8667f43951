/*
 * Builds its screen in code as a vertical column: a title, a text field and a post button. The
 * button calls post(), which sends the section id and the typed text as a JSON body to the
 * "compose" call for the current user. Both server callbacks move their UI work to the main
 * thread: success closes the screen with RESULT_OK, and failure turns the button back on.
 */
package flipboard.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.Dialogs;
import flipboard.json.JsonObject;
import flipboard.service.ResultCallback;

/**
 * Writes a post to the section named by the extra "extra_section_id": the text is sent to the
 * server, where it becomes the section's newest item, shown once the section is refreshed. Ends
 * with RESULT_OK when the post was sent; a failure is shown and the post can be sent again.
 */
public class ComposeActivity extends FlipboardActivity {
    String sectionId;
    EditText textView;
    Button postButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once at creation and sent unchanged with every attempt.
        sectionId = getIntent().getStringExtra("extra_section_id");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(R.string.compose_title);
        layout.addView(title);
        textView = new EditText(this);
        textView.setHint(R.string.compose_hint);
        layout.addView(textView);
        postButton = new Button(this);
        postButton.setText(R.string.compose_post_button);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
        layout.addView(postButton);
        setContentView(layout);
    }

    /**
     * Sends the text as the user's post; the button stays off until the server answered.
     */
    void post() {
        // Turning the button off keeps a second tap from sending the same post twice while the
        // first is still pending.
        postButton.setEnabled(false);
        JsonObject body = new JsonObject().set("sectionid", sectionId).set("text", textView.getText().toString());
        // Uri.encode escapes characters such as '&' or '=' in the uid, so they cannot break the
        // query string.
        flipboardManager.getFlap().call("compose?userid=" + Uri.encode(flipboardManager.getUser().uid), body, new ResultCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                // setResult and finish are posted to the main thread, so they run there whatever
                // thread the callback arrives on.
                flipboardManager.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                flipboardManager.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Turning the button back on lets the user try again with the text still
                        // in the field.
                        postButton.setEnabled(true);
                    }
                });
                Dialogs.showMessage(ComposeActivity.this, getString(R.string.requestFailedMessage));
            }
        });
    }
}

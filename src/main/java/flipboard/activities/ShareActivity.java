/*
 * Shows a name field and a create button. A trimmed, non-empty name goes to createMagazine, which
 * builds the Magazine, adds it to the user at once and then asks flipboardManager to save it. The
 * screen closes with RESULT_OK only from the save callback, which is posted to the main thread. A
 * failed save is logged and the screen stays open.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.json.JsonObject;
import flipboard.model.Magazine;
import flipboard.service.ResultCallback;
import flipboard.service.User;
import flipboard.util.Log;

import java.util.Locale;

/**
 * The share screen, opened to make something to share into. With the extra
 * create_magazine_object it makes a new magazine of the user's: the user names it, and it is
 * stored with the user's magazines (the server keeps no magazines made here). It ends with
 * RESULT_OK once the magazine is made.
 */
public class ShareActivity extends FlipboardActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final User user = flipboardManager.getUser();
        user.loadMagazines();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(R.string.share_create_magazine_title);
        layout.addView(title);
        final EditText name = new EditText(this);
        name.setHint(R.string.share_magazine_name_hint);
        layout.addView(name);
        Button create = new Button(this);
        create.setText(R.string.share_create_magazine_button);
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String magazineName = name.getText().toString().trim();
                // An empty or all-space name is ignored, so the button does nothing.
                if (magazineName.length() > 0) {
                    createMagazine(user, magazineName);
                }
            }
        });
        layout.addView(create);
        // The layout is built either way but is shown only in the magazine case.
        if (getIntent().getBooleanExtra("create_magazine_object", false)) {
            setContentView(layout);
        } else {
            // Nothing else is shared from here.
            finish();
        }
    }

    /**
     * A magazine of the user's named so, with an id made from the user's and the name, stored
     * with the user's magazines.
     */
    void createMagazine(User user, String magazineName) {
        final Magazine magazine = new Magazine();
        magazine.title = magazineName;
        magazine.service = "flipboard";
        magazine.feedType = "magazine";
        // Each run of anything but lower-case letters and digits becomes one dash, so "My Mag!"
        // gives magazine/<uid>/my-mag-, and names that differ only in case or punctuation give the
        // same id.
        magazine.remoteid = "magazine/" + user.uid + "/" + magazineName.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-");
        magazine.sectionId = magazine.remoteid;
        // Added before the save answers, so the magazine stays with the user even if the save
        // fails.
        user.addMagazine(magazine);
        flipboardManager.saveMagazine(user, magazine, new ResultCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                // Posted so that setResult and finish run on the main thread, whatever thread the
                // callback comes on.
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
                // The magazine added above stays in place; only the log records the failure.
                Log.main.warning("magazine %s not stored: %s", magazine.remoteid, message);
            }
        });
    }
}

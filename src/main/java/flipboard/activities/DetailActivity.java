/*
 * Shows one item of a section in a scrolling column with previous and next buttons, built in code.
 * onCreate resolves the section and the list of ids and finds the start position. moveTo changes
 * the position and updates the counters, and show() fills the views. onResume and onPause add up
 * the active time, and finish() puts the final position and counters into the result intent.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.Section2;
import flipboard.util.ContentUtil;

/**
 * Shows one item of a section (extras "sid" and "extra_current_item") and lets the user move
 * through the items whose ids "extra_item_ids" lists, in that order. Going back returns the item
 * shown last ("extra_result_item_id"), how often the user moved, how long the screen was active,
 * and the pages since the last ad ("pages_since_last_ad", counted on from the one given). Each item
 * shown counts as read for its source's metering (ContentUtil).
 */
public class DetailActivity extends FlipboardActivity {
    Section2 section;
    String[] itemIds;
    int index;
    int moves;
    int pagesSinceLastAd;
    private long activeTime;
    private long resumedAt;
    private TextView title;
    private TextView byline;
    private TextView text;
    private Button previous;
    private Button next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        section = flipboardManager.getUser().findSection(intent.getStringExtra("sid"));
        String current = intent.getStringExtra("extra_current_item");
        itemIds = intent.getStringArrayExtra("extra_item_ids");
        // Without an id list, the screen shows just the current item and both buttons stay off.
        if (itemIds == null) {
            itemIds = new String[]{current};
        }
        // Looks for the current id in the list; with duplicates the last match wins, and with no
        // match the index stays at 0.
        for (int i = 0; i < itemIds.length; i++) {
            if (itemIds[i].equals(current)) {
                index = i;
            }
        }
        // A value of -1 (also used when the extra is missing) means no ad count is kept, and the
        // value is passed back unchanged.
        pagesSinceLastAd = intent.getIntExtra("pages_since_last_ad", -1);

        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(this);
        title.setTextSize(22);
        byline = new TextView(this);
        text = new TextView(this);
        page.addView(title);
        page.addView(byline);
        page.addView(text);
        LinearLayout buttons = new LinearLayout(this);
        previous = new Button(this);
        previous.setText(R.string.detail_previous);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveTo(index - 1);
            }
        });
        next = new Button(this);
        next.setText(R.string.detail_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveTo(index + 1);
            }
        });
        buttons.addView(previous);
        buttons.addView(next);
        page.addView(buttons);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(page);
        setContentView(scroll);
        show();
    }

    void moveTo(int newIndex) {
        // Out-of-range moves are ignored, so nothing is counted when the user is already at either
        // end.
        if (newIndex >= 0 && newIndex < itemIds.length) {
            index = newIndex;
            moves++;
            // Counts only when a count was given; for example, 2 becomes 3 after one move, while
            // -1 stays -1.
            if (pagesSinceLastAd >= 0) {
                pagesSinceLastAd++;
            }
            show();
        }
    }

    private void show() {
        // If the section or item cannot be found, all three text fields are cleared and nothing is
        // counted as read.
        FeedItem item = section != null ? section.findItem(itemIds[index]) : null;
        if (item != null) {
            ContentUtil.countRead(this, item);
        }
        title.setText(item != null ? item.getTitle() : null);
        byline.setText(item != null ? item.getDisplayName() : null);
        text.setText(item != null ? item.text : null);
        // Previous is off on the first item and next is off on the last; with one item both are
        // off.
        previous.setEnabled(index > 0);
        next.setEnabled(index < itemIds.length - 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks when the current active span began, so onPause can add its length.
        resumedAt = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        activeTime += SystemClock.elapsedRealtime() - resumedAt;
    }

    @Override
    public void finish() {
        // If the screen is still resumed, the running span is added. For example, with 3,000 ms
        // already stored, a resume at 10,000 and finish at 12,500, the result is 5,500.
        long active = activeTime + (isActive() ? SystemClock.elapsedRealtime() - resumedAt : 0);
        setResult(Activity.RESULT_OK, new Intent()
                .putExtra("extra_result_item_id", itemIds[index])
                .putExtra("usage_intent_extra_flipcount", moves)
                .putExtra("extra_result_active_time", active)
                .putExtra("pages_since_last_ad", pagesSinceLastAd));
        super.finish();
    }
}

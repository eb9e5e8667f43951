package flipboard.gui.debug;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import flipboard.activities.BaseFragment;
import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.io.LogEntry;

/**
 * Debug view that shows one log entry as formatted JSON. setEntry must be called before the view
 * is created, because the format task reads the entry.
 */
public final class ParsedJsonFragment extends BaseFragment {
    LogEntry entry;

    public final void setEntry(LogEntry entry) {
        this.entry = entry;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int padding = context.getResources().getDimensionPixelSize(R.dimen.debug_view_padding);
        ScrollView scrollView = new ScrollView(context);
        scrollView.setPadding(padding, padding, padding, padding);
        // The content stretches to fill the screen even when it is short.
        scrollView.setFillViewport(true);
        // Long JSON lines scroll sideways instead of wrapping.
        HorizontalScrollView horizontalContainer = new HorizontalScrollView(context);
        scrollView.addView(horizontalContainer);
        FLTextView contentView = new FLTextView(context);
        // Placeholder shown until the task finishes.
        contentView.setText("Parsing and formatting json...");
        horizontalContainer.addView(contentView);
        // Formatting runs off the main thread.
        new JsonFormatTask(this, contentView).execute(new Void[]{null});
        return scrollView;
    }
}

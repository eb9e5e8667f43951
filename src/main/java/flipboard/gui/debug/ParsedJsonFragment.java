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

import java.io.ByteArrayOutputStream;

/**
 * Debug view that shows one log entry as formatted JSON. setEntry must be called before the
 * fragment is added, because the format task reads the entry (or its copy in the arguments).
 */
public final class ParsedJsonFragment extends BaseFragment {
    LogEntry entry;

    public final void setEntry(LogEntry entry) {
        this.entry = entry;
        // Kept in the arguments too, which a fragment recreated after a rotation or a process
        // restore gets back.
        Bundle args = new Bundle();
        args.putString("method", entry.method);
        args.putString("url", entry.url);
        args.putString("job_id", entry.jobId);
        args.putInt("status_code", entry.statusCode);
        args.putLong("duration", entry.duration);
        args.putByteArray("body", entry.body != null ? entry.body.toByteArray() : null);
        setArguments(args);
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
        if (entry == null) {
            Bundle args = getArguments();
            entry = new LogEntry();
            entry.method = args.getString("method");
            entry.url = args.getString("url");
            entry.jobId = args.getString("job_id");
            entry.statusCode = args.getInt("status_code");
            entry.duration = args.getLong("duration");
            byte[] body = args.getByteArray("body");
            if (body != null) {
                entry.body = new ByteArrayOutputStream(body.length);
                entry.body.write(body, 0, body.length);
            }
        }
        // Formatting runs off the main thread.
        new JsonFormatTask(this, contentView).execute(new Void[]{null});
        return scrollView;
    }
}

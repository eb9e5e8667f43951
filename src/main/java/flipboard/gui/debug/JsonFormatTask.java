/*
 * Formats the fragment's log entry as JSON text off the main thread, then shows that text in the
 * given view.
 */
package flipboard.gui.debug;

import android.os.AsyncTask;

import flipboard.gui.FLTextView;
import flipboard.util.DateUtil;

final class JsonFormatTask extends AsyncTask {
    final ParsedJsonFragment fragment;
    final FLTextView textView;

    JsonFormatTask(ParsedJsonFragment fragment, FLTextView textView) {
        this.fragment = fragment;
        this.textView = textView;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Reads fragment.entry, so the entry must be set before execute is called.
        return DateUtil.formatJson(this.fragment.entry);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // onPostExecute runs on the main thread, where setting the view's text is allowed.
        String text = (String) result;
        super.onPostExecute(text);
        this.textView.setText(text);
    }
}

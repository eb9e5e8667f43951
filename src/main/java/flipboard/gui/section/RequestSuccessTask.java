/*
 * Main-thread success path of RequestCallback. It closes the progress dialog, then either shares
 * the result as a link or opens the returned section.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.json.JsonObject;
import flipboard.model.FeedItem;
import flipboard.util.LinkifyUtil;

final class RequestSuccessTask implements Runnable {
    final RequestCallback outer;
    final JsonObject meta;
    final String result;

    RequestSuccessTask(RequestCallback requestCallback, JsonObject meta, String result) {
        this.outer = requestCallback;
        this.meta = meta;
        this.result = result;
    }

    @Override
    public final void run() {
        this.outer.dialog.dismiss();
        // An invite is shared: the result and an optional permalink are shared for the top item.
        // Otherwise result is a section id to open.
        if (this.outer.invite) {
            String permalink;
            // With no meta object, the link is shared without a permalink.
            if (this.meta != null) {
                permalink = this.meta.getString("permalink");
            } else {
                permalink = null;
            }
            LinkifyUtil.shareLink((FlipboardActivity) this.outer.section.getActivity(), this.outer.section.topItem, this.result, permalink);
            return;
        }
        // openSection gets a FeedItem of type section whose remoteId is the returned id, titled
        // with the generic section title string.
        FeedItem feedItem = new FeedItem();
        feedItem.remoteId = this.result;
        feedItem.type = "section";
        FlipboardActivity flipboardActivity = (FlipboardActivity) this.outer.section.getActivity();
        if (flipboardActivity != null) {
            LinkifyUtil.openSection(feedItem, this.outer.section.section, flipboardActivity, flipboardActivity.getString(R.string.sectionTitle));
        }
    }
}

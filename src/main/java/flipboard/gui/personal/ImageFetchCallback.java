/*
 * Fills the fragment's imageUrls map from one batch result keyed by section id, then posts a
 * main-thread adapter refresh. For each user section it takes the first non-null of mediumURL,
 * largeURL, xlargeURL and smallURL. If DateUtil.isBlank reports that value, it falls back to the
 * first image of the section's items. A section left without a URL keeps any earlier entry. On
 * failure it backdates lastFetchTime so that the ten-minute gate opens sooner.
 */
package flipboard.gui.personal;

import android.os.SystemClock;

import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.ResultCallback;
import flipboard.service.Section2;
import flipboard.util.AndroidUtil;
import flipboard.util.DateUtil;
import flipboard.json.JsonObject;

import java.util.List;

final class ImageFetchCallback implements ResultCallback {
    final SectionGridFragment fragment;

    ImageFetchCallback(SectionGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JsonObject result) {
        // Walks all user sections, not just this batch's ids, so each batch's callback revisits
        // sections requested by the others.
        for (Section2 section : FlipboardManager.instance.getUser().sections) {
            JsonObject imageJson = result.getObject(section.getSectionId());
            String imageUrl = null;
            if (imageJson != null) {
                imageUrl = imageJson.getString("mediumURL");
                if (imageUrl == null) {
                    imageUrl = imageJson.getString("largeURL");
                }
                if (imageUrl == null) {
                    imageUrl = imageJson.getString("xlargeURL");
                }
                if (imageUrl == null) {
                    imageUrl = imageJson.getString("smallURL");
                }
            }
            if (DateUtil.isBlank(imageUrl)) {
                List<FeedItem> items = section.getAllItems();
                // The item fallback is skipped for sections with no loaded items.
                if (!items.isEmpty()) {
                    imageUrl = AndroidUtil.getFirstImageUrl(items);
                }
            }
            if (!DateUtil.isBlank(imageUrl)) {
                fragment.imageUrls.put(section.getSectionId(), imageUrl);
            }
        }

        // One refresh per callback, posted only after every section has been processed.
        FlipboardManager.instance.postOnMainThread(new NotifyImagesChangedRunnable(this));
    }

    @Override
    public void onFailure(String error) {
        // lets the next fetch run ten seconds from now
        fragment.lastFetchTime = SystemClock.elapsedRealtime() - 10 * 60 * 1000 + 10 * 1000;
    }
}

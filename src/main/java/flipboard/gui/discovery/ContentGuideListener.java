/*
 * Receives the downloaded content guide for the discovery drawer and parses it. It stores the
 * guide's groups on the shared manager and filters its sections. It then posts a SectionsLoadTask
 * to the main thread, so the list is built and handed to the fragment's search view there. Load
 * failures and maintenance responses are only logged.
 */
package flipboard.gui.discovery;

import flipboard.json.JsonParser;
import flipboard.model.ContentGuide;
import flipboard.model.UsageSectionPage;
import flipboard.service.FlipboardManager;
import flipboard.service.RemoteFileListener;
import flipboard.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class ContentGuideListener implements RemoteFileListener {

    final RightDrawerDiscoveryFragment fragment;

    ContentGuideListener(RightDrawerDiscoveryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onLoaded(String url, byte[] response, boolean modified) throws IOException {
        try {
            // The fragment's view is not touched here; it is touched only inside the posted task.
            ContentGuide contentGuide = new JsonParser(response).parseContentGuide();
            if (contentGuide != null && contentGuide.sections != null) {
                List<UsageSectionPage> contentGuideSection = contentGuide.sections;
                // Groups are stored before filtering, even when no section survives the filter.
                FlipboardManager.instance.setGroups(contentGuide.groups);
                ArrayList<UsageSectionPage> section = new ArrayList<UsageSectionPage>();
                // Keep only the "new" and "simplifiedui" sections, and only when there is more than one group
                for (int i = 0; i < contentGuideSection.size(); i++) {
                    UsageSectionPage uTarget = contentGuideSection.get(i);
                    // With at most one group every section is skipped, but an empty list is still
                    // posted, so the search view then gets only the footer.
                    if (uTarget.type != null && contentGuide.groups.size() > 1) {
                        if (uTarget.type.equals("new")) { section.add(uTarget); }
                        else if (uTarget.type.equals("simplifiedui")) { section.add(uTarget); }
                    }
                }

                FlipboardManager.instance.postOnMainThread(new SectionsLoadTask(this, section));

            } else {
                Log.main.error("Failed to load valid content guide, it or its sections is null");
            }
        } catch (IOException ex) {
            Log.main.error("failed to parse sections.json: %-E", ex);
            // Rethrown after logging so the caller of the listener still sees the parse failure.
            throw ex;
        }
    }

    @Override
    public final void onLoadFailed(String url) {
        Log.main.warning("fail loading sections.json: %s", url);
    }

    @Override
    public final void onMaintenance(String url) {
        Log.main.warning("fail loading sections.json, maintenance: %s", url);
    }
}

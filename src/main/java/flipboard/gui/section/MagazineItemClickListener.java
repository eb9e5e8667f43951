/*
 * Opens the section of the first author of a list item when its row is clicked. Nothing happens
 * when the dialog has no activity or the item has no authors. Otherwise the author's section is
 * added as pending if the user lacks it, the dialog is dismissed, and the section's activity is
 * started from the dialog with "magazine-like" as its source.
 */
package flipboard.gui.section;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.model.Author;
import flipboard.model.UsageItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section2;

import java.util.List;

final class MagazineItemClickListener implements View.OnClickListener {
    
    final SectionItemAdapter adapter;
    final UsageItem item;

    MagazineItemClickListener(SectionItemAdapter adapter, UsageItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        FlipboardActivity activity = adapter.dialog.getFlipboardActivity();
        List<Author> authors = item.authors;
        // A null or empty author list gives null here, which skips the whole click.
        Author author = authors == null || authors.isEmpty() ? null : authors.get(0);
        Section2 authorSection = author != null ? new Section2(author) : null;
        if (activity != null && authorSection != null) {
            Bundle b = new Bundle();
            b.putString("source", "magazine-like");
            Intent intent = authorSection.getLaunchIntent(activity, b);
            
            if (FlipboardManager.instance.getUser().findSection(authorSection.getSectionId()) == null) {
                FlipboardManager.instance.getUser().addPendingSection(authorSection);
            }
            adapter.dialog.dismiss();
            adapter.dialog.startActivity(intent);
        }
    }
}

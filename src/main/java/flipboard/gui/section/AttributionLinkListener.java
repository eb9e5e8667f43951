/*
 * Opens the section of a given author when its view is clicked, and records where the tap came
 * from. The click builds a section for the author. If the current user has no section with that id
 * yet, it registers the section as pending with the user. It then starts that section's activity
 * with a bundle that names the source and the id of the section the link was shown in.
 */
package flipboard.gui.section;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import flipboard.model.Author;
import flipboard.service.FlipboardManager;
import flipboard.service.Section2;

final class AttributionLinkListener implements View.OnClickListener {

    final Attribution attribution;
    final Author author;
    final Section2 sectionInfo;
    final Context context;

    AttributionLinkListener(Attribution attribution, Author author, Section2 sectionInfo, Context context) {
        this.attribution = attribution;
        this.author = author;
        this.sectionInfo = sectionInfo;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        Section2 authorSection = new Section2(author);
        Bundle b = new Bundle();
        b.putString("source", "sectionLink");
        b.putString("originSectionIdentifier", sectionInfo.getSectionId());
        if (FlipboardManager.instance.getUser().findSection(authorSection.getSectionId()) == null) {
            FlipboardManager.instance.getUser().addPendingSection(authorSection);
        }
        Intent intent = authorSection.getLaunchIntent(context, b);
        context.startActivity(intent);
    }

}

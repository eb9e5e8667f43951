/*
 * Click handler for a page's read-more action: it looks up the franchise section by id among the
 * user's sections and launches its screen.
 */
package flipboard.gui.section;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import flipboard.service.Section2;

/**
 * Opens the section of the franchise, creating it first if it is not known yet.
 */
final class FranchiseReadMoreListener implements View.OnClickListener {
    final SectionLayout sectionLayout;

    FranchiseReadMoreListener(SectionLayout sectionLayout) {
        this.sectionLayout = sectionLayout;
    }

    @Override
    public final void onClick(View view) {
        // Groups whose page info has no franchise id ignore the click.
        if (sectionLayout.group.pageInfo.franchiseId != null) {
            Section2 section = sectionLayout.flipboardManager.getUser().findSection(sectionLayout.group.pageInfo.franchiseId);
            // An unknown franchise gets a new section built from its id and title, which is added
            // to the user's pending sections before it is launched.
            if (section == null) {
                section = new Section2(sectionLayout.group.pageInfo.franchiseId, sectionLayout.group.pageInfo.franchiseTitle, null, null, false);
                sectionLayout.flipboardManager.getUser().addPendingSection(section);
            }
            Bundle args = new Bundle();
            // The launch arguments name franchiseReadMore as the source.
            args.putString("source", "franchiseReadMore");
            Intent intent = section.getLaunchIntent(sectionLayout.getContext(), args);
            intent.putExtra("update_section_if_needed", true);
            sectionLayout.getContext().startActivity(intent);
        }
    }
}

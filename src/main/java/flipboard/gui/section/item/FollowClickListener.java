/*
 * Handles a click on a profile's button for the section held by the ProfileBioItem. If the current
 * user owns the profile or the section, it starts LoginActivity; otherwise it adds the section to
 * the user's sections and notifies observers. The static helpers can also be called on their own
 * with any section.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import flipboard.activities.LoginActivity;
import flipboard.model.Author;
import flipboard.service.FlipboardManager;
import flipboard.service.Section2;
import flipboard.service.SectionEvent;
import flipboard.service.SectionInfo;
import flipboard.service.User;

/**
 * The button of a profile's bio card: on the user's own profile or magazine it opens the account
 * screen (where the user manages them); on anyone else's it follows the profile.
 */
public final class FollowClickListener implements View.OnClickListener {
    final ProfileBioItem bioItem;

    FollowClickListener(ProfileBioItem bioItem) {
        this.bioItem = bioItem;
    }

    @Override
    public final void onClick(View v) {
        Section2 section = bioItem.feedSection;
        // Either test is enough: the author check reads the section info, while isOwner asks the
        // section itself.
        if (isOwnProfile(section) || section.isOwner(FlipboardManager.instance.getUser())) {
            openAccount(v.getContext());
        } else {
            setFollowing(section, true, "profile");
        }
    }

    /**
     * True when the section's info names the user as its author.
     */
    public static boolean isOwnProfile(Section2 section) {
        SectionInfo info = section.getSectionInfo();
        Author author = info != null ? info.author : null;
        // Without section info or an author this is false, and an author with no userId never
        // matches the user's uid.
        return author != null && FlipboardManager.instance.getUser().uid.equals(author.userId);
    }

    public static void openAccount(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * Adds the section to the user's sections (fromTag says where from; one already there stays
     * as it is), or removes it; then tells FlipboardManager's observers (FOLLOWING_CHANGED).
     */
    public static void setFollowing(Section2 section, boolean follow, String fromTag) {
        User user = FlipboardManager.instance.getUser();
        if (follow) {
            user.addSectionAndSync(section, true, fromTag);
        } else {
            user.deleteSection(section);
        }
        // Observers are notified on both paths, after the user's sections have changed.
        FlipboardManager.instance.notifyObservers(SectionEvent.FOLLOWING_CHANGED, section);
    }
}

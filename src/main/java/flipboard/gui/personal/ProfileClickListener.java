/*
 * Handles taps on the profile area of the left drawer. With no account for service "flipboard" it
 * starts account creation; otherwise it registers that account's profile section as pending and
 * opens it.
 */
package flipboard.gui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import flipboard.activities.CreateAccountActivity;
import flipboard.service.FlipboardManager;
import flipboard.service.Account;
import flipboard.service.Section2;

final class ProfileClickListener implements View.OnClickListener {
    final LeftDrawerPersonalFragment fragment;
  
    ProfileClickListener(LeftDrawerPersonalFragment parentFragment) {
        fragment = parentFragment;
    }

    @Override
    public final void onClick(View v) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            Account profileSection = FlipboardManager.instance.getUser().getAccountByService("flipboard");
            // A missing account sends the user to account creation instead of a profile.
            if (profileSection == null) {
                Intent intent = new Intent(activity, CreateAccountActivity.class);
                fragment.startActivity(intent);
            } else if (!FlipboardManager.readOnly) {
                Section2 flipboardSection = new Section2(profileSection);
                Bundle arguments = new Bundle();
                arguments.putString("source", "userSectionList");
                arguments.putString("rootGroupIdentifier", "profile");
                FlipboardManager.instance.getUser().addPendingSection(flipboardSection);
                Intent contentDrawerIntent = flipboardSection.getLaunchIntent(activity, arguments);
                fragment.startActivity(contentDrawerIntent);
            }
        }

    }
}

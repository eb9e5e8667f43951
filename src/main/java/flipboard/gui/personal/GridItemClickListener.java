/*
 * Handles a tap on a grid cell. The placeholder cell closes the drawer and opens the right one. A
 * section for which needsLogin() is true opens the login activity for its service. Any other
 * section opens in the hosting activity. Nothing happens once getActivity() returns null.
 */
package flipboard.gui.personal;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import flipboard.activities.SectionTabletActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.model.UsageSource;
import flipboard.service.Section2;

final class GridItemClickListener implements AdapterView.OnItemClickListener {
    final SectionGridFragment fragment;

    GridItemClickListener(SectionGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView,
            View view, int position, long id) {
        // The cast throws ClassCastException if the fragment is hosted by any other activity type.
        SectionTabletActivity activity = (SectionTabletActivity) fragment.getActivity();
        if (activity != null) {
            if (fragment.adapter.isPlaceholderPosition(position)) {
                activity.closeDrawer();
                activity.openRightDrawer();
            } else {
                Section2 section = fragment.adapter.getSection(position);
                // Login takes precedence, so such a section is not opened until needsLogin()
                // returns false.
                if (section.needsLogin()) {
                    Intent intent = new Intent(fragment.getActivity(), ServiceLoginActivity.class);
                    intent.putExtra("service", section.getService());
                    // These extras pass the service and the origin tag that the login activity
                    // reads.
                    intent.putExtra("extra_content_discovery_from_source", "usageSocialLoginOriginSocialPane");
                    fragment.startActivity(intent);
                } else {
                    activity.openSection(fragment.adapter.getSection(position), UsageSource.user_section_list.toString());
                }
            }
        }
    }
}

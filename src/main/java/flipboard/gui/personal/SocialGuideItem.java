/*
 * A load-more row placed at the end of the notifications list. It is reported as an action row, so
 * taps ignore it.
 */
package flipboard.gui.personal;

import flipboard.model.ActionListItem;
import flipboard.service.Section2;

 final class SocialGuideItem extends ActionListItem {
        final Section2 section;
        final PersonalListFragment fragment;

        SocialGuideItem(PersonalListFragment fragment, Section2 section) {
            this.fragment = fragment;
            this.section = section;
        }

        @Override   public final int getType() {
            // Asking for the type has a side effect: while the feed has more pages, each call
            // requests the next page, so rendering this row loads more.
            if (!(this.section).isEndOfFeed()) {
                (this.section).loadMore(true);
            }
            return TYPE_ACTION;
        }
    }

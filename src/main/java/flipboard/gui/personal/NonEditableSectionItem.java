/*
 * A magazine list entry that reports itself as disabled, so PersonalAdapter makes its row
 * unselectable; it is used for contributor magazines.
 */
package flipboard.gui.personal;

import flipboard.model.UsageTarget;

final class NonEditableSectionItem extends UsageTarget {
        final PersonalSectionsFragment fragment;

    NonEditableSectionItem(PersonalSectionsFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override    public final boolean isEnabled() {
            return false;
        }
    }

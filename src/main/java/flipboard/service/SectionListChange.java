/*
 * Applied through User.scheduleSyncAfterChange like every StateChange, and always returns true, so
 * a list change is always pushed. removed is the caller's list, and apply only adds to it.
 */
package flipboard.service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Makes the given list the user's section list: sections missing from it go into removed, and
 * each section's position becomes its index, stored where it changed.
 */
final class SectionListChange implements StateChange {
    final User user;
    final List<Section2> newList;
    final List<Section2> removed;

    SectionListChange(User user, List<Section2> newList, List<Section2> removed) {
        this.user = user;
        this.newList = newList;
        this.removed = removed;
    }

    @Override
    public boolean apply() {
        // This must run before user.sections is replaced; afterwards every section would be found
        // in newList and nothing would count as removed. Example: [A, B, C] changed to [C, A] puts
        // B in removed.
        for (Section2 section : user.sections) {
            if (!newList.contains(section)) {
                removed.add(section);
            }
        }
        // When the caller passes the live list itself, no copy is made. A new list becomes a
        // separate copy, so later edits to the caller's list do not reach the user.
        if (newList != user.sections) {
            user.sections = new CopyOnWriteArrayList<>(newList);
        }
        List<Section2> sections = user.sections;
        for (int i = 0; i < sections.size(); i++) {
            Section2 section = sections.get(i);
            // Only moved sections are saved. In the [C, A] example, C goes from 2 to 0 and A from
            // 0 to 1, so both are saved.
            if (section.getPosition() != i) {
                section.setPosition(i);
                user.saveSection(section, false);
            }
        }
        return true;
    }
}

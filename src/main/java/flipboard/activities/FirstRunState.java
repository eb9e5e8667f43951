/*
 * Holds the first-run selection, its configuration and its build task, so the activity can hand
 * them to its recreated instance as retained state; the activity argument is not stored.
 */
package flipboard.activities;

import flipboard.model.CategoryEntry;
import flipboard.model.UsagePages;
import flipboard.util.TocBuildListener;

import java.util.Set;

/**
 * What FirstRunActivity carries across its recreation.
 */
final class FirstRunState {
    final Set<CategoryEntry> selectedCategories;
    final UsagePages firstRunConfig;
    final TocBuildListener firstRunTask;

    FirstRunState(FirstRunActivity activity, Set<CategoryEntry> selectedCategories, UsagePages firstRunConfig, TocBuildListener firstRunTask) {
        this.selectedCategories = selectedCategories;
        this.firstRunConfig = firstRunConfig;
        this.firstRunTask = firstRunTask;
    }
}

/*
 * Runnable that holds a fragment and a feed item holder. Its run() body is empty, so posting it
 * has no effect.
 */
package flipboard.gui.section;

import flipboard.gui.item.FeedItemHolder;

final class ItemHolderTask implements Runnable {
    final SectionFragment section;
    final FeedItemHolder item;

    ItemHolderTask(SectionFragment sectionFragment, FeedItemHolder feedItemHolder) {
        this.section = sectionFragment;
        this.item = feedItemHolder;
    }

    @Override
    public final void run() {
    }
}

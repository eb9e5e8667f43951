/*
 * Declares what a view showing one feed item of a section must offer: binding to a section and
 * item, reporting that item, layout and item type, and adjusting text size, thumbnails and bounds.
 */
package flipboard.gui.section.item;

import flipboard.model.FeedItem;
import flipboard.service.Section2;

public interface FeedItemView {
    void bind(Section2 section2, FeedItem feedItem);

    FeedItem getFeedItem();

    LayoutType getLayoutType();

    int getItemType();

    void setTextSizeAt(int position, int size);

    void setTextSize(int size);

    void setThumbnailState(boolean shown, int position);

    void setBounds(int left, int top, int right, int bottom);

    void refresh();

    void recycle();

    void detach();
}

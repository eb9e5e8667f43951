/*
 * Lays out the sub-items of one feed item as a vertical list of rows, inflating one ListItem per
 * sub-item whose primary item has status or plain text. The outer group measures every row. When
 * the rows overflow, it trims text lines from the rows with the most lines and measures them
 * again. Leftover height becomes an equal gap above, between and below the rows, capped at three
 * item spacings. Each ListItem shows an author image, a title and a meta line of relative time and
 * social counts on one row with text below, and redraws the meta line on social updates while
 * registered with its item.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.ItemFormatter;
import flipboard.model.FeedItem;
import flipboard.model.ItemContainer;
import flipboard.model.ItemEvent;
import flipboard.service.FlipboardManager;
import flipboard.service.Section2;
import flipboard.util.DateUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListItemTablet extends ViewGroup implements FeedItemHolder {
    /**
     * Computed in onMeasure and read in onLayout. It keeps its previous value, initially 0,
     * whenever the leftover height is not more than one item spacing.
     */
    int gap;

    public ListItemTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds one row per sub-item of sectionFeedItem, appending to any existing children. Rows with
     * neither status nor plain text are skipped and logged.
     */
    @Override
    public final void bind(Section2 section, FeedItem sectionFeedItem) {
        for (FeedItem fi : sectionFeedItem.items) {
            ListItem li = (ListItem) View.inflate(getContext(), R.layout.list_item_tablet_item, null);
            FeedItem item = fi.getPrimaryItem();
            if ((item.getStatusText() != null && item.getStatusText().length() > 0) || (item.getPlainText() != null && item.getPlainText().length() > 0)) {
                li.bind(section, item);
                addView(li);
            } else {
                Log.main.warning("Got invalid status item from server: %s in feed %s", fi.id, section.getSectionId());
            }
        }
    }

    /**
     * The group holds no single item; each row returns its own.
     */
    @Override
    public final FeedItem getFeedItem() {
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int pad = getResources().getDimensionPixelSize(R.dimen.item_spacing);
        int maxWidth = width - getPaddingLeft() - getPaddingRight();
        int maxHeight = height - getPaddingTop() - getPaddingBottom();
        // Each row may take up to twice its even share of the height; Math.max guards against zero
        // children. For a height of 600 with 3 rows, each row may reach 400.
        int maxHeightPerItem = 2 * height / Math.max(1, getChildCount());
        int neededHeight = 0;
        List<ListItem> measured = new ArrayList<ListItem>();
        for (int x = 0; x < getChildCount(); x++) {
            ListItem child = (ListItem) getChildAt(x);
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(maxHeightPerItem, MeasureSpec.AT_MOST));
            neededHeight += child.getMeasuredHeight();
            if (x > 0) {
                neededHeight += pad;
            }
            measured.add(child);
        }
        int available;
        if (neededHeight > maxHeight) {
            // We exceed the available space
            Collections.sort(measured);
            // Converts the overflow into lines of the first row's line height. numToFix is that
            // count rounded up.
            double diff = (neededHeight - maxHeight) / measured.get(0).textView.getLineHeightPx();
            int numToFix = (int) Math.ceil(diff);
            // Each round reads the first row's line count and lowers every leading row with that
            // same count by one line, one line per row, until numToFix lines are removed. It stops
            // once the first row is down to one line.
            while (numToFix > 0) {
                int linesThisRound = measured.get(0).getMinLineCount();
                if (linesThisRound <= 1) {
                    break;
                }
                for (int cnt = 0; cnt < measured.size() && numToFix > 0; cnt++) {
                    ListItem li = measured.get(cnt);
                    if (li.getMinLineCount() != linesThisRound) {
                        break;
                    }
                    li.setTextLines(linesThisRound - 1);
                    numToFix--;
                }
            }

            // final change
            int heightAvailable = maxHeight;
            for (int x = 0; x < getChildCount(); x++) {
                ListItem child = (ListItem) getChildAt(x);
                int maxChildHeight = Math.min(maxHeightPerItem, heightAvailable);
                child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.AT_MOST));
                heightAvailable -= child.getMeasuredHeight() + pad;
                heightAvailable = Math.max(0, heightAvailable);
            }
            available = heightAvailable;

        } else {

            // We got space to spare
            available = maxHeight - neededHeight;
        }
        // With 300 pixels spare, 2 rows and a spacing of 10, the gap would be 300 / 3 = 100, but
        // it is capped at 30.
        if (available > pad) {
            gap = available / (getChildCount() + 1);
            gap = Math.min(gap, pad * 3);
        }
        // The group always reports the full spec sizes, however tall its rows are.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int pad = getResources().getDimensionPixelSize(R.dimen.item_spacing);
        // The gap is placed before the first row and after each row, on top of the fixed spacing.
        int y = getPaddingTop() + gap;
        for (int x = 0; x < getChildCount(); x++) {
            View child = getChildAt(x);
            child.layout(getPaddingLeft(), y, getPaddingLeft() + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            y += child.getMeasuredHeight() + pad;
            y += gap;
        }
    }

    /**
     * Rows compare by how many text lines they show; the outer onMeasure sorts them this way when
     * trimming.
     */
    public static class ListItem extends ViewGroup implements ItemContainer, FeedItemHolder, Comparable {
        private FLImageView imageView;
        private FLLabelTextView titleView;
        private FLLabelTextView metaView;
        FLStaticTextView textView;

        private FeedItem feedItem;

        public ListItem(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * The context must be an Activity, or this cast throws; registering lets a long press open
         * a context menu for the row.
         */
        @Override
        protected void onFinishInflate() {
            super.onFinishInflate();
            ((Activity) getContext()).registerForContextMenu(this);
            imageView = (FLImageView) findViewById(R.id.list_item_image);
            titleView = (FLLabelTextView) findViewById(R.id.list_item_title);
            metaView = (FLLabelTextView) findViewById(R.id.list_item_meta);
            textView = (FLStaticTextView) findViewById(R.id.list_item_text);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The image is measured at exactly its layout-param width and height. The title, meta
            // and text share the column to its right, less one spacing.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int pad = getResources().getDimensionPixelSize(R.dimen.item_spacing);
            int maxWidth = width - getPaddingLeft() - getPaddingRight();
            int maxHeight = height - getPaddingTop() - getPaddingBottom();
            imageView.measure(MeasureSpec.makeMeasureSpec(imageView.getLayoutParams().width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(imageView.getLayoutParams().height, MeasureSpec.EXACTLY));
            int widthAvailable = Math.max(0, maxWidth - imageView.getMeasuredWidth() - pad);
            titleView.measure(MeasureSpec.makeMeasureSpec(widthAvailable, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
            metaView.measure(MeasureSpec.makeMeasureSpec(widthAvailable, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
            // If the title and meta do not fit side by side, the narrower one, when under half the
            // width, keeps its size and the other takes the rest; otherwise each gets half. For a
            // width of 400, a spacing of 10, a 300-pixel title and a 150-pixel meta line, the sum
            // 450 exceeds 390, and the title is measured again at 400 − 150 − 10 = 240.
            if (titleView.getMeasuredWidth() + metaView.getMeasuredWidth() > widthAvailable - pad) {
                if (titleView.getMeasuredWidth() < (widthAvailable - pad) / 2) {
                    metaView.measure(MeasureSpec.makeMeasureSpec(widthAvailable - titleView.getMeasuredWidth() - pad, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
                } else if (metaView.getMeasuredWidth() < (widthAvailable - pad) / 2) {
                    titleView.measure(MeasureSpec.makeMeasureSpec(widthAvailable - metaView.getMeasuredWidth() - pad, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
                } else {
                    titleView.measure(MeasureSpec.makeMeasureSpec((widthAvailable - pad) / 2, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
                    metaView.measure(MeasureSpec.makeMeasureSpec((widthAvailable - pad) / 2, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
                }
            }
            // Only the title height is subtracted, since the meta line sits on the same row.
            int heightAvailable = Math.max(0, maxHeight - titleView.getMeasuredHeight());
            textView.measure(MeasureSpec.makeMeasureSpec(widthAvailable, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(heightAvailable, MeasureSpec.AT_MOST));
            // Shrinks the row by the height the text left unused. With a height of 400, 350
            // available and text of 200, the row measures 400 − 150 = 250.
            int fixedHeight = height - Math.max(0, heightAvailable - textView.getMeasuredHeight());
            setMeasuredDimension(width, fixedHeight);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The meta line is right-aligned on the title row, and the text starts under the title
            // at the title's left edge.
            int w = r - l;
            int pad = getResources().getDimensionPixelSize(R.dimen.item_spacing);
            int y = getPaddingTop();
            int x = getPaddingLeft();
            imageView.layout(x, y, x + imageView.getMeasuredWidth(), y + imageView.getMeasuredHeight());
            x += imageView.getMeasuredWidth() + pad;
            titleView.layout(x, y, x + titleView.getMeasuredWidth(), y + titleView.getMeasuredHeight());
            int right = w - getPaddingRight();
            metaView.layout(right - metaView.getMeasuredWidth(), y, right, y + metaView.getMeasuredHeight());
            y += titleView.getMeasuredHeight();
            textView.layout(x, y, x + textView.getMeasuredWidth(), y + textView.getMeasuredHeight());
        }

        /**
         * Registers this row with the item so it receives social updates; the registration is
         * undone on detach. Status text is shown in preference to plain text.
         */
        @Override
        public final void bind(Section2 section, FeedItem pFeedItem) {
            feedItem = pFeedItem;
            pFeedItem.register(this);
            setTag(pFeedItem);
            String text = pFeedItem.getStatusText();
            if (text == null) {
                text = pFeedItem.getPlainText();
            }
            textView.setText(text);
            imageView.setImage(pFeedItem.authorImage);
            titleView.setText(pFeedItem.getTitle());
            bindMeta();
        }

        @Override
        public final FeedItem getFeedItem() {
            return feedItem;
        }

        final void bindMeta() {
            // dateCreated is multiplied by 1000 to give milliseconds for the relative-time
            // formatter.
            String meta = DateUtil.getRelativeTime(getContext(), feedItem.dateCreated * 1000L).toString();
            String source = ItemFormatter.formatSocial(getContext(), feedItem.socialCounts);
            if (source != null && source.length() > 0) {
                // A middle dot separates the time from the social counts, and only when the counts
                // format to a non-empty string.
                meta += " \u00b7 " + source;
            }
            metaView.setText(meta);
        }

        @Override
        public final void onSocialUpdate(ItemEvent event) {
            // Posted so that the meta text is always changed on the main thread.
            FlipboardManager.instance.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    bindMeta();
                }
            });
        }

        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if (feedItem != null) {
                feedItem.unregister(this);
            }
        }

        /**
         * Used in onMeasure to limit the max number of lines for an item.
         */
        final void setTextLines(int lines) {
            textView.setMaxLineCount(lines);
        }

        /**
         * The number of lines the text will actually show: its total line count, capped by its
         * current maximum.
         */
        final int getMinLineCount() {
            return Math.min(textView.getTotalLineCount(), textView.getMaxLineCount());
        }

        @Override
        public int compareTo(Object o) {
            ListItem other = (ListItem) o;
            return other.getMinLineCount() - getMinLineCount();
        }
    }
}

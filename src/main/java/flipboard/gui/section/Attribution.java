/*
 * Base of an item's attribution row. Subclasses bind a section and item, toggle the active state,
 * refresh, and report whether the row is expanded. The base supplies the padding and spacing sizes
 * and a helper that places views left to right, centred on the tallest. It also has an exact-size
 * measure helper and a topic tag bound from a preference flag. topicTagView, primaryButton and
 * secondaryButton are left for subclasses to assign; layoutChildren and bindTopicTags read them.
 */
package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.model.Author;
import flipboard.model.FeedItem;
import flipboard.service.Section2;
import flipboard.util.TopicPicker;

import java.util.List;

/**
 * Base view for the attribution row of an item.
 */
public abstract class Attribution extends ViewGroup {
    protected final int padding = getResources().getDimensionPixelSize(R.dimen.attribution_padding);
    protected final int horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.attribution_spacing);
    protected FLTextView topicTagView;
    protected AttributionButtonWithText primaryButton;
    protected AttributionButtonWithText secondaryButton;

    public Attribution(Context context) {
        super(context);
    }

    public Attribution(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void bindSection(Section2 section, FeedItem feedItem);

    public abstract void setActive(boolean active);

    public void reset() {}

    public abstract boolean isExpanded();

    /**
     * Returns the row height, which is the tallest measured height among all given views,
     * including ones it does not place.
     */
    protected final int layoutChildren(int l, int t, List<View> viewsToLayout) {
        int maxHeight = 0;
        for (View v: viewsToLayout) {
            maxHeight = Math.max(maxHeight, v.getMeasuredHeight());
        }

        for (View v: viewsToLayout) {
            // The two buttons are positioned elsewhere but still count toward maxHeight above.
            if ((v == primaryButton) || (v == secondaryButton)) {
                continue;
            }
            // A GONE view takes no horizontal space, so the next view starts where it would have.
            if (v.getVisibility() == View.GONE) {
                continue;
            }
            // Centres vertically: with maxHeight 41 and a 24 px view, 20 - 12 = 8 px down.
            int yOffset = (maxHeight / 2) - (v.getMeasuredHeight() / 2);
            int left = l;
            int top = t + yOffset;
            int right = left + v.getMeasuredWidth();
            int bottom = top + v.getMeasuredHeight();
            v.layout(left, top, right, bottom);
            // The next view starts horizontalSpacing past this one's right edge.
            l = right + horizontalSpacing;
        }
        return maxHeight;
    }

    public abstract void refresh();

    /**
     * Uses the layout params' width and height directly as exact pixel sizes, ignoring the
     * parent's constraints.
     */
    protected static void measureToExact(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        int width = MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
        view.measure(width, height);
    }

    public final void bindTopicTags(FeedItem item, Section2 section, Context context) {
        // Off unless the "enable_topic_tags" preference is true; then items with no topics are
        // skipped too.
        if (!context.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE).getBoolean("enable_topic_tags", false)) {
            return;
        }
        if (item.topics == null || item.topics.isEmpty()) {
            return;
        }
        final Author topic = TopicPicker.getInstance().pickTopic(item, section);
        // With no topic picked, the tag view is left as it was; nothing here hides it.
        if (topic != null) {
            topicTagView.setText(topic.name);
            topicTagView.setVisibility(View.VISIBLE);
            topicTagView.setOnClickListener(new AttributionLinkListener(this, topic, section, context));
        }
    }

}

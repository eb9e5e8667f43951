/*
 * Renders the tablet attribution row for a section-link item. It shows a thumbnail, a title that
 * can link the posting author, an optional source line or avatar-and-label pair, a subtitle of
 * time, formatter text and author, a service icon and topic tags. bind resolves the referred item
 * to its primary item, fills every view and builds the subtitle, and setActive then recolours the
 * title and source text. While attached to a window, the row registers with the referred item, and
 * onSocialUpdate hands each event to the main thread. onMeasure stacks the text column beside the
 * thumbnail with the topic tag at the right, and onLayout places the views in that same order.
 */
package flipboard.gui.section;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.ItemFormatter;
import flipboard.gui.item.FeedItemHolder;
import flipboard.model.Author;
import flipboard.model.FeedInfo;
import flipboard.model.FeedItem;
import flipboard.model.ItemContainer;
import flipboard.model.ItemEvent;
import flipboard.service.FlipboardManager;
import flipboard.service.Section2;
import flipboard.util.DateUtil;
import flipboard.util.LinkifyUtil;
import flipboard.util.StringUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AttributionTablet extends Attribution implements ItemContainer, FeedItemHolder {
    FeedItem item;
    /**
     * The item whose image, title and service fill the row. It is the referred item, or that
     * item's primary item when the two differ.
     */
    FeedItem sectionItem;
    /**
     * Set only when the referred item has a separate primary item; it is then the referred item
     * itself.
     */
    FeedItem parentItem;
    private flipboard.gui.FLImageView thumbnail;
    private FLTextView titleView;
    private FLTextView subtitleView;
    private FLImageView serviceIcon;
    private boolean highlighted;
    private FLTextView sourceView;
    private ImageView avatarView;
    private FLLabelTextView labelView;
    /**
     * The avatar and label as one list, set when a non-flipboard parent is shown and laid out
     * together by layoutChildren.
     */
    private List<View> labelViews;

    final FlipboardActivity activity;
    Section2 sectionHost;
    /**
     * Tracking data passed to every linkifyAuthors call, so author links opened from this row
     * report a sectionLink source, the origin section and a magazine link type.
     */
    private Bundle trackingArgs;

    public AttributionTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (FlipboardActivity) context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        thumbnail = (FLImageView) findViewById(R.id.icon_image);
        titleView = (FLTextView) findViewById(R.id.attribution_title);
        subtitleView = (FLTextView) findViewById(R.id.attribution_subtitle);
        sourceView = (FLTextView) findViewById(R.id.source);
        serviceIcon = (FLImageView) findViewById(R.id.service);
        avatarView = (ImageView) findViewById(R.id.avatar);
        labelView = (FLLabelTextView) findViewById(R.id.label);
        topicTagView = (FLTextView)findViewById(R.id.topic_tag);

    }


    /**
     * Binds the row as an Attribution; the same as bind, the FeedItemHolder's name for it.
     */
    @Override
    public final void bindSection(Section2 container, FeedItem item) {
        bind(container, item);
    }

    @Override
    public final void bind(Section2 container, FeedItem item) {
        this.item = item;
        sectionHost = container;
        setTag(item);

        // All display data comes from the referred item. The original item is kept for tagging,
        // timestamps, author info and the social-event registration.
        sectionItem = item.getReferredItem();
        FeedItem primarySectionItem = sectionItem.getPrimaryItem();

        trackingArgs = new Bundle();
        trackingArgs.putString("source", "sectionLink");
        trackingArgs.putString("originSectionIdentifier", container.getSectionId());
        trackingArgs.putString("linkType", "magazine");

        // When the referred item wraps a different primary item, the wrapper becomes parentItem
        // and describes where the content came from.
        if (primarySectionItem != sectionItem) {
            parentItem = sectionItem;
            sectionItem = primarySectionItem;
            // A flipboard parent gets a source line. It names both the poster and a linked author,
            // unless the container is already that author's section, in which case only the poster
            // is named.
            if (parentItem.service.equals("flipboard")) {
                sourceView.setVisibility(View.VISIBLE);
                String username = parentItem.getDisplayName();
                Author author = parentItem.getPrimaryAuthor();
                if (!container.isAuthorSection(author)) {
                    String template;
                    template = getResources().getString(R.string.item_divider_posted_by_and_shared_in);
                    template = StringUtil.format(template, username, author.name);
                    LinkifyUtil.linkifyAuthors(sourceView, template, Collections.singletonList(author), trackingArgs);
                } else {
                    String template;
                    template = getResources().getString(R.string.item_divider_posted_by);
                    template = StringUtil.format(template, username);
                    sourceView.setText(template);
                }
            } else {
                // A non-flipboard parent shows an avatar and label instead. A "status" item labels
                // the row with its own display name; otherwise the section item's display name is
                // used.
                FeedItem label = item.type.equals("status") ? item : sectionItem;
                labelView.setVisibility(View.VISIBLE);
                labelView.setText(label.getDisplayName());
                avatarView.setVisibility(View.VISIBLE);
                this.labelViews = Arrays.asList(avatarView, labelView);
            }
        }

        if (container.isServiceSection() && container.getService().equals("flipboard")) {
        }

        // Without an image URL the thumbnail shows a placeholder drawable rather than being
        // hidden, so it still takes up space in measure and layout.
        if (sectionItem.image != null && sectionItem.image.getUrl() != null) {
            thumbnail.setImage(sectionItem.image.getUrl());
        } else {
            thumbnail.setImageResource(R.drawable.item_video_placeholder);

        }
        boolean linkedToAuthor = false;
        // For a flipboard section item whose author is not the container's author, the title
        // combines the section name with a linked "posted by" author. In every other case the
        // title is the plain display name.
        if (sectionItem.service != null && sectionItem.service.equals("flipboard")) {
            Author author = sectionItem.getPrimaryAuthor();
            if (author != null && !container.isAuthorSection(author)) {
                linkedToAuthor = true;
                String template;
                template = getResources().getString(R.string.item_divider_section_and_posted_by);
                template = StringUtil.format(template, sectionItem.getDisplayName(), author.name);
                LinkifyUtil.linkifyAuthors(titleView, template, Collections.singletonList(author), trackingArgs);
            }
        }
        if (!linkedToAuthor) {
            titleView.setText(sectionItem.getDisplayName());
        }
        FeedInfo feedInfo = FlipboardManager.instance.getServiceInfo(sectionItem.service);
        // The service icon is hidden for googlereader, for an unknown service, or when the service
        // has no icon URL.
        if ("googlereader".equals(sectionItem.service) || feedInfo == null || feedInfo.iconUrl == null) {
            serviceIcon.setVisibility(View.GONE);
        } else {
            serviceIcon.setImage(feedInfo.iconUrl);
        }
        updateSubtitle();
        bindTopicTags(item, sectionHost, activity);
    }

    @Override
    public final FeedItem getFeedItem() {
        return item;
    }

    @Override
    public final void setActive(boolean active) {
        if (active != highlighted) {
            highlighted = active;
            updateTextColors();
        }
    }

    @Override
    public final boolean isExpanded() {
        return highlighted;
    }

    @Override
    public final void refresh() {
    }

    @Override
    public final void onSocialUpdate(ItemEvent event) {
        // The event is handed to a SubscribeRunnable posted on the main thread, so all resulting
        // view work runs there.
        FlipboardManager.instance.postOnMainThread(new SubscribeRunnable(this, event));
    }

    /**
     * Builds the subtitle from up to three parts joined by " · ". For example, a relative time
     * "5m", a formatter label "Video" and an author label "by Ann" give "5m · Video · by Ann". The
     * method ends by reapplying the text colours.
     */
    final void updateSubtitle() {
        StringBuilder sb = new StringBuilder();
        if (!item.hideTimestamp) {
            // dateCreated is in seconds, so it is multiplied by 1000 to get the milliseconds that
            // getRelativeTime takes. The 1000L keeps the product in long arithmetic.
            sb.append(DateUtil.getRelativeTime(getContext(), item.dateCreated * 1000L).toString());
        }
        String label = ItemFormatter.getSubtitle(getContext(), sectionItem);
        if (label != null && label.length() > 0) {
            if (!item.hideTimestamp) {
                sb.append(" · ");
            }
            sb.append(label);
        }
        Section2 section = this.sectionHost;
        String authorLabel = null;
        Author author = null;
        // Only the first listed author is used, and the item's own author label wins over the
        // formatted "by" string.
        if (item.authorInfo != null && item.authorInfo.authors != null && !item.authorInfo.authors.isEmpty()) {
            authorLabel = item.authorInfo.label;
            author = item.authorInfo.authors.get(0);
        }
        // When the author is not the container's own author section, the whole subtitle is
        // linkified around that author. Otherwise it is plain text.
        if (author != null && !section.isAuthorSection(author)) {
            String posted = getResources().getString(R.string.item_divider_by_author);
            subtitleView.setVisibility(View.VISIBLE);
            if (authorLabel == null) {
                authorLabel = StringUtil.format(posted, author.name);
            }
            if (sb.length() > 0) {
                sb.append(" · ");
            }
            sb.append(authorLabel);
            LinkifyUtil.linkifyAuthors(subtitleView, sb.toString(), Collections.singletonList(author), trackingArgs);
        } else {
            // With no parts at all, the subtitle's visibility and text are not changed.
            if (sb.length() > 0) {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(sb.toString());
            }
        }
        updateTextColors();
    }

    private void updateTextColors() {
        titleView.setTextColor(getResources().getColor(highlighted ? R.color.text_dark : R.color.text_light));
        sourceView.setTextColor(getResources().getColor(highlighted ? R.color.text_dark : R.color.text_light));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int h = 0;
        int w = 0;
        if (thumbnail.getVisibility() != View.GONE) {
            measureToExact(thumbnail);
        }
        // The text column starts as the width minus the thumbnail and one padding. For example,
        // 600 − 80 − 10 gives 510.
        w = width - thumbnail.getMeasuredWidth() - padding;
        if(topicTagView.getVisibility() != View.GONE){
            // The topic tag may take at most half the column. With 510 available it gets up to
            // 255, and the title gets the exact remainder.
            topicTagView.measure(MeasureSpec.makeMeasureSpec(w/2, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
        }
        w-=(topicTagView.getMeasuredWidth());
        if (titleView.getVisibility() != View.GONE) {
            titleView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
        }
        // The avatar and label are measured only when both are visible, matching the pair check in
        // onLayout.
        if (avatarView.getVisibility() != View.GONE && labelView.getVisibility() != View.GONE) {
            avatarView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
            labelView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
        }
        if (serviceIcon.getVisibility() != View.GONE) {
            measureToExact(serviceIcon);
        }
        if (subtitleView.getVisibility() != View.GONE) {
            if (serviceIcon.getVisibility() != View.GONE) {
                // The subtitle shares its line with the service icon, so it loses the icon's width
                // and one spacing.
                w -= (serviceIcon.getMeasuredWidth() + horizontalSpacing);
            }
            subtitleView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
        }

        h = titleView.getMeasuredHeight();
        h += subtitleView.getMeasuredHeight();
        // The label line is as tall as the taller of the avatar and the label. A view that was
        // never measured here contributes its last measured height.
        h += Math.max(labelView.getMeasuredHeight(), avatarView.getMeasuredHeight());

        // The content is at least as tall as the thumbnail.
        if (h < thumbnail.getMeasuredHeight()) h = thumbnail.getMeasuredHeight();

        w = width;

        // spacing added above and below the content, plus one more gap when the source line is shown
        int spacing = horizontalSpacing * 2;
        if (sourceView.getVisibility() != View.GONE) {
            sourceView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
            h += sourceView.getMeasuredHeight();
            spacing += horizontalSpacing;
        }
        // Spacing is added only when some content has height, so an empty row measures 0 high.
        h += h==0?0:spacing;
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int offset = 0;
        int width = right - left;
        // Layout begins one spacing from the top. A visible source line takes the first band, and
        // everything else starts below it.
        int y = horizontalSpacing;
        int x = 0;
        if (sourceView.getVisibility() != View.GONE) {
            sourceView.layout(x, y, x + sourceView.getMeasuredWidth(), y + sourceView.getMeasuredHeight());
            y += sourceView.getMeasuredHeight() + horizontalSpacing;
        }

        if (thumbnail.getVisibility() != View.GONE) {
            offset += thumbnail.getMeasuredHeight();
            thumbnail.layout(x, y, offset, y + thumbnail.getMeasuredWidth());
            x += offset + horizontalSpacing;
        }

        offset = titleView.getMeasuredWidth();
        titleView.layout(x, y, x + offset, y + titleView.getMeasuredHeight());
        // The topic tag is right-aligned at width minus padding, on the same top line as the
        // title.
        topicTagView.layout(width-topicTagView.getMeasuredWidth()-padding, y, width-padding, y + topicTagView.getMeasuredHeight());
        y += titleView.getMeasuredHeight();

        if (avatarView.getVisibility() != View.GONE && labelView.getVisibility() != View.GONE) {
            // layoutChildren returns the height the avatar and label take, which pushes the
            // service icon and subtitle down.
            int labelHeight = layoutChildren(x, y, labelViews);
            y += labelHeight;
        }

        if (serviceIcon.getVisibility() != View.GONE) {
            // Centres the service icon against the title's height, measured from the current y.
            serviceIcon.layout(x, y + (titleView.getMeasuredHeight() - serviceIcon.getMeasuredHeight()) / 2, x + serviceIcon.getMeasuredWidth(), y + (titleView.getMeasuredHeight() - serviceIcon.getMeasuredHeight()) / 2 + serviceIcon.getMeasuredHeight());
            x += horizontalSpacing + serviceIcon.getMeasuredWidth();
        }
        if (subtitleView.getVisibility() != View.GONE) {
            subtitleView.layout(x, y, x + subtitleView.getMeasuredWidth(), y + subtitleView.getMeasuredHeight());
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering with the referred item routes its social events to onSocialUpdate while the
        // row is on screen. An unbound row, with item still null, registers nothing.
        if (item != null) {
            item.getReferredItem().register(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters from the same referred item that onAttachedToWindow used, so a detached row
        // receives no more events.
        if (item != null) {
            item.getReferredItem().unregister(this);
        }
    }
}

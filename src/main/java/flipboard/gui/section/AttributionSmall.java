/*
 * Renders a compact attribution row for one feed item: a section icon, a title, an optional
 * service icon, a flip button and topic tags. bindSection fills these views from the item's
 * primary item, and setActive then switches the highlight, which recolours the title and rebinds
 * the buttons. onMeasure sizes the title to the space the icons leave, and onLayout puts the icons
 * and title on the left and the flip button and topic tag against the right edge. bindSection must
 * run before setActive, because the highlight code reads the bound section.
 */
package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.model.FeedInfo;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section2;

public class AttributionSmall extends Attribution {
    FeedItem item;
    /**
     * The item's primary item, set in bindSection. Its image, service and title fill the row, and
     * updateHighlight reads its content service.
     */
    FeedItem section;
    private FLImageView iconImage;
    private FLTextView attributionText;
    private FLImageView serviceIcon;
    private boolean highlighted;
    /**
     * The highlight state last applied to the buttons and text colour. updateHighlight compares it
     * with highlighted so that it rebinds only on a real change.
     */
    private boolean lastHighlighted;
    final FlipboardActivity activity;
    private Section2 sectionHost;

    /**
     * The context is cast to FlipboardActivity, so inflating this view from any other kind of
     * Context throws ClassCastException.
     */
    public AttributionSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (FlipboardActivity) context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconImage = (FLImageView) findViewById(R.id.icon_image);
        attributionText = (FLTextView) findViewById(R.id.attribution_title);
        serviceIcon = (FLImageView) findViewById(R.id.service);
        // topicTagView is an inherited field. It is assigned here so that onMeasure, onLayout and
        // bindTopicTags can find the tag view.
        topicTagView = (FLTextView)findViewById(R.id.topic_tag);
    }

    @Override
    public final void setActive(boolean active) {
        // Work is skipped when the state is unchanged. Calling setActive(true) twice rebinds the
        // buttons only once.
        if (active != highlighted) {
            highlighted = active;
            updateHighlight();
        }
    }


    @Override
    public final boolean isExpanded() {
        return highlighted;
    }

    @Override
    public final void refresh() {
    }

    /**
     * Reads section, so bindSection must have run first. Looks up the service info for the
     * section's content service and rebinds both buttons and the title colour only when
     * highlighted differs from lastHighlighted.
     */
    private void updateHighlight() {
        String service = section.getContentService();
        // An item with no content service is treated as a "flipboard" item for the service lookup.
        if (service == null) {
            service = "flipboard";
        }
        FeedInfo feedInfo = FlipboardManager.instance.getServiceInfo(service);
        if (lastHighlighted != highlighted) {

            if (primaryButton != null) {
                primaryButton.bindAction(feedInfo, ItemAction.flip, false, highlighted);
            }
            if (secondaryButton != null) {
                secondaryButton.bindAction(feedInfo, ItemAction.author, false, highlighted);
            }
            attributionText.setTextColor(getResources().getColor(highlighted ? R.color.text_dark : R.color.text_light));
        }
        lastHighlighted = highlighted;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int h = padding;
        int w = padding;

        if (iconImage.getVisibility() != View.GONE) {
            measureToExact(iconImage);
            w += iconImage.getMeasuredWidth() + horizontalSpacing;
        }
        if (serviceIcon.getVisibility() != View.GONE) {
            measureToExact(serviceIcon);
            w += serviceIcon.getMeasuredWidth() + horizontalSpacing;
        }
        // The title width is the full width minus both icons' measured widths, two paddings and
        // three spacings. For example, width 400, icon 40, service icon 20, padding 10 and spacing
        // 5 give 400 − 40 − 20 − 20 − 15 = 305.
        w = width - iconImage.getMeasuredWidth() - serviceIcon.getMeasuredWidth() - padding * 2 - horizontalSpacing * 3;
        attributionText.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
        h = attributionText.getMeasuredHeight();
        w += attributionText.getMeasuredWidth();
        int buttonHeight = getResources().getDimensionPixelSize(R.dimen.section_divider_button_height);
        int buttonWidth = getResources().getDimensionPixelSize(R.dimen.section_divider_button_width);
        if (primaryButton != null && primaryButton.getVisibility() != View.GONE) {
            primaryButton.measure(MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY));
            h = Math.max(h, primaryButton.getMeasuredHeight());
            w += primaryButton.getMeasuredWidth();
        }
        if (topicTagView.getVisibility() != View.GONE) {
            topicTagView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY));
            w += topicTagView.getMeasuredWidth();
        }

        // The height is the taller of the title and the button, plus two spacings and one padding.
        // A 30 px title, a 36 px button, spacing 5 and padding 10 give 36 + 10 + 10 = 56. The
        // measured width is always the full offered width.
        h += horizontalSpacing * 2 + (padding);
        w += horizontalSpacing + (padding);
        setMeasuredDimension(width, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int offset = 0;
        int width = right - left;
        int y = padding;
        int x = padding;
        offset += iconImage.getMeasuredWidth();
        if (iconImage.getVisibility() != View.GONE) {
            iconImage.layout(x, y, x + offset, y + iconImage.getMeasuredHeight());
        }
        x += offset + horizontalSpacing;
        offset = 0;
        offset += attributionText.getMeasuredWidth();
        attributionText.layout(x, y, x + offset, y + attributionText.getMeasuredHeight());
        x += offset;
        if (serviceIcon.getVisibility() != View.GONE) {
            // Centres the service icon vertically on the title line. A 30 px title and a 20 px
            // icon put the icon's top 5 px below y.
            serviceIcon.layout(x + horizontalSpacing, y + (attributionText.getMeasuredHeight() - serviceIcon.getMeasuredHeight()) / 2, x + serviceIcon.getMeasuredWidth() + horizontalSpacing, y + (attributionText.getMeasuredHeight() - serviceIcon.getMeasuredHeight()) / 2 + serviceIcon.getMeasuredHeight());
            x += horizontalSpacing + serviceIcon.getMeasuredWidth();
        }
        // The right-aligned views line up against width minus padding. The flip button goes there
        // first, and the topic tag sits left of it with one more padding gap.
        int rightAlignx = width - padding;
        int primaryButtonWidth = 0;
        if (primaryButton != null) {
            primaryButtonWidth = primaryButton.getMeasuredWidth();
            primaryButton.layout(rightAlignx - primaryButton.getMeasuredWidth(), y, rightAlignx, y + primaryButton.getMeasuredHeight());
        }
        if (topicTagView != null) {
            topicTagView.layout(
                    rightAlignx - primaryButtonWidth - topicTagView.getMeasuredWidth() - padding,
                    y,
                    rightAlignx - primaryButtonWidth -padding ,
                    y + topicTagView.getMeasuredHeight());
        }
    }

    /**
     * Stores the item and host and tags the view with the item. It then fills the icon, service
     * icon and title from the primary item, rebuilds the flip button when flipping is allowed,
     * binds topic tags and applies the current highlight.
     */
    @Override
    public final void bindSection(Section2 container, FeedItem item) {
        this.item = item;
        this.sectionHost = container;
        this.setTag(item);

        section = item.getPrimaryItem();
        if (section.image != null && section.image.getUrl() != null) {
            iconImage.setImage(section.image.getUrl());
        } else {
            iconImage.setVisibility(View.GONE);
        }
        FeedInfo feedInfo = FlipboardManager.instance.getServiceInfo(section.service);
        // The service icon is hidden for the "flipboard" and "googlereader" services and shows the
        // service's icon URL otherwise.
        if ("flipboard".equals(feedInfo.id) || "googlereader".equals(feedInfo.id)) {
            serviceIcon.setVisibility(View.GONE);
        } else {
            serviceIcon.setImage(feedInfo.iconUrl);
        }
        if (feedInfo.id.equals("linkedin")) {
            System.out.println("Check point");
        }
        attributionText.setText(getItemTitle(section));
        if (FlipboardApplication.instance.isFlipEnabled() && !FlipboardManager.readOnly) {
            // A row bound again (its page refreshed) replaces its flip button.
            removeView(primaryButton);
            primaryButton = (AttributionButtonWithText) View.inflate(activity, R.layout.section_attribution_icon_text_button, null);
            primaryButton.bindAction(FlipboardManager.instance.getServiceInfo(section.getContentService()), ItemAction.flip, false, highlighted);
            this.addView(primaryButton);
            // The listener gets this row, the container and the original item, not the primary
            // item.
            primaryButton.setOnClickListener(new AttributionClickListener(this, container,item));
        }
        bindTopicTags(item, sectionHost,activity);
        // Runs last so that the colours and buttons match highlighted. If highlighted equals
        // lastHighlighted, nothing is rebound.
        updateHighlight();
    }

    /**
     * Picks a title in three steps. A "status" item uses its display name; otherwise the first
     * section link's title is used when that link and its title are non-null; in every other case
     * the item's own title is used.
     */
    public static String getItemTitle(FeedItem item) {
        if (item.type!=null  && item.type.equals("status")) {
            return item.getDisplayName();
        } else {
            if (item.sectionLinks != null && item.sectionLinks.size() > 0) {
                if (item.sectionLinks.get(0) != null) {
                    if (item.sectionLinks.get(0) != null && item.sectionLinks.get(0).title != null) {
                        return item.sectionLinks.get(0).title;
                    }
                }
            }
        }
        return item.getTitle();
    }
}

/*
 * A row view that shows where a feed item came from: avatar, title, service icon and time on one
 * line, then attribution, body or source byline, then a row of action buttons, with an optional
 * magazine footer at the bottom. bindSection resolves the item to the section it points to, picks
 * which optional parts are shown, and inflates the buttons into extraViews, which the next bind
 * removes again. updateButtons keeps the buttons and text colours in step with the selected state
 * and the like state, comparing against cached copies so that unchanged buttons are not rebound.
 * onMeasure, onLayout and onDraw stack the parts top to bottom and must agree on the same padding
 * and spacing.
 */
package flipboard.gui.section;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.app.FlipboardApplication;
import flipboard.gui.ActionPopup;
import flipboard.gui.FLButton;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLTextView;
import flipboard.model.Author;
import flipboard.model.Category;
import flipboard.model.FeedInfo;
import flipboard.model.FeedItem;
import flipboard.model.ItemContainer;
import flipboard.model.ItemEvent;
import flipboard.service.FlipboardManager;
import flipboard.service.Section2;
import flipboard.util.AndroidUtil;
import flipboard.util.DateUtil;
import flipboard.util.LinkifyUtil;
import flipboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AttributionPhone extends Attribution implements ItemContainer {
    /**
     * True on tablets until setCompact or reset clears it; adds extra top space in measuring and
     * layout, and enables the line drawn near the top in onDraw.
     */
    private boolean showDivider;
    /**
     * Read throughout bindSection, so setCompact has to run before binding to take effect; compact
     * rows skip the comment button, visit button, primary button, footer and byline, and get an
     * author button instead.
     */
    boolean compact;
    private Paint dividerLinePaint;

    /**
     * selected is the current active state; wasSelected is the state updateButtons last applied,
     * so it can tell whether colours and buttons need rebinding.
     */
    private boolean selected;
    private boolean wasSelected;
    private FLImageView avatarView;
    private FLTextView titleView;
    private FLTextView attributionView;
    private FLTextView bodyView;
    private FLImageView iconView;
    private FLLabelTextView timeView;

    private ImageView sourceIcon;
    private FLLabelTextView sourceView;
    FLTextView footerView;
    private FLImageView ownerImage;

    /**
     * Views this row adds itself while binding (the action buttons and the visit button);
     * bindSection removes and clears them before adding new ones, and layout puts them in one row
     * in insertion order.
     */
    private List<View> extraViews;
    /**
     * At most one of these is set per bind: the referred section when it is not a "flipboard"
     * service (shown as a source byline) or when it is (shown as the magazine footer).
     */
    private FeedItem nonFlipboardSection;
    FeedItem magazineSection;

    private AttributionButtonWithText likeButton;
    private AttributionButtonWithText commentButton;
    private AttributionButtonWithText shareButton;
    /**
     * The source icon and label, laid out as one row under the body; set only on the non-flipboard
     * branch of bindSection.
     */
    private List<View> bylineViews;

    /**
     * Static, so every row shares these paints; each constructor sets their colours again from
     * resources.
     */
    private static final Paint backgroundPaint;
    private static final Paint dividerPaint;
    public static int animationDuration = 300;

    static {
        backgroundPaint = new Paint();
        dividerPaint = new Paint();
    }

    Section2 fromSection;
    FeedItem item;
    FeedItem targetSection;
    /**
     * Last like state and last "has likes" state seen by updateButtons, kept so the like button is
     * rebound only when one of them changes.
     */
    private boolean liked;
    private boolean hasSocialActivity;

    final FlipboardActivity activity;
    /**
     * False until updateButtons has run once after a bind; while false, updateButtons rebinds
     * every button regardless of the cached state.
     */
    private boolean bound;


    /**
     * The context must be a FlipboardActivity, since it is cast directly and later used to inflate
     * the buttons.
     */
    public AttributionPhone(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = ((FlipboardActivity) context);

        showDivider = FlipboardApplication.instance.isTablet();
        if (showDivider) {
            dividerLinePaint = new Paint();
            dividerLinePaint.setColor(getResources().getColor(R.color.divider));
            dividerLinePaint.setStrokeWidth(AndroidUtil.dpToPixels(1.0F, context));
        }
        // Without this a view group skips onDraw, and the footer band and divider line would never
        // be drawn.
        setWillNotDraw(false);

        extraViews = new ArrayList<View>();

        // These calls write to the shared static paints, so the colour set by the last constructed
        // row applies to all rows.
        backgroundPaint.setColor(getResources().getColor(R.color.default_item_background));
        dividerPaint.setColor(getResources().getColor(R.color.default_divider));
        dividerPaint.setStrokeWidth(1 * getResources().getDisplayMetrics().density);
        setOnClickListener(new AttributionPhoneClickListener(this));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = (FLImageView) findViewById(R.id.avatar_view);
        titleView = (FLTextView) findViewById(R.id.item_title_view);
        iconView = (FLImageView) findViewById(R.id.icon_view);
        timeView = (FLLabelTextView) findViewById(R.id.item_time_label_view);
        attributionView = (FLTextView) findViewById(R.id.item_attribution_view);
        bodyView = (FLTextView) findViewById(R.id.item_body_view);

        sourceIcon = (ImageView) findViewById(R.id.source_icon);
        sourceView = (FLLabelTextView) findViewById(R.id.source_view);

        ownerImage = (FLImageView) findViewById(R.id.owner_image);
        footerView = (FLTextView) findViewById(R.id.owner_text);

        // topicTagView is a field of the superclass; it is looked up here with the other children
        // so bindSection can hide it and bindTopicTags can fill it.
        topicTagView = (FLTextView) findViewById(R.id.topic_tag);
    }

    /**
     * Turns off the divider as well, so a compact row gets no top line and less top spacing.
     */
    public final void setCompact() {
        compact = true;
        showDivider = false;
    }

    /**
     * Shows item in the context of fromSection. The item is first resolved to the section it
     * refers to; if that section has a different primary item, the row shows the primary item and
     * uses the referring section as a footer or byline. Example: a referred magazine whose primary
     * item is an article gives an article row with a "magazine by author" footer. The order
     * matters: targetSection must be final before the buttons are created and before
     * bindAttribution and updateButtons read it.
     */
    @Override
    public final void bindSection(Section2 fromSection, FeedItem item) {
        this.item = item;
        this.fromSection = fromSection;
        setTag(item);
        // A row bound again starts over: the last bind's buttons, byline and footer go.
        for (View v : extraViews) {
            removeView(v);
        }
        extraViews.clear();
        // Clearing these references makes updateCounts and updateButtons skip buttons that this
        // bind does not create again.
        likeButton = commentButton = shareButton = primaryButton = secondaryButton = null;
        nonFlipboardSection = magazineSection = null;
        // Every optional part starts hidden; the branches below show only the parts that apply to
        // this item.
        for (View v : new View[]{attributionView, bodyView, sourceIcon, sourceView, ownerImage, footerView, topicTagView}) {
            v.setVisibility(View.GONE);
        }
        targetSection = item.getReferredItem();
        FeedItem parentItem = targetSection.getPrimaryItem();

        Bundle analyticsExtras = new Bundle();
        analyticsExtras.putString("source", "sectionLink");
        analyticsExtras.putString("originSectionIdentifier", fromSection.getSectionId());
        analyticsExtras.putString("linkType", "magazine");
        // Only non-compact rows whose referred section has its own primary item get a footer or
        // byline; afterwards targetSection points at that primary item for the rest of the bind.
        if (!compact && parentItem != targetSection) {
            // The "flipboard" service marks the referred section as a magazine, which gets the
            // footer with the owner image; any other service gets the source byline instead.
            if (targetSection.service.equals("flipboard")) {
                magazineSection = targetSection;
                ownerImage.setVisibility(View.VISIBLE);
                footerView.setVisibility(View.VISIBLE);
                Author author = magazineSection.getPrimaryAuthor();
                // The author is named only if they are not the owner of fromSection; otherwise just
                // the magazine title is shown.
                if (author != null && !fromSection.isAuthorSection(author)) {
                    String authorText = StringUtil.format(getResources().getString(R.string.magazine_footer_text_by_author), magazineSection.getTitle(), author.name);
                    LinkifyUtil.linkifyAuthors(footerView, authorText, Collections.singletonList(author), analyticsExtras);
                } else {
                    footerView.setText(magazineSection.getTitle());
                }
                FeedInfo feedInfo = FlipboardManager.instance.getServiceInfo(magazineSection.service);
                ownerImage.setImage(feedInfo.iconUrl);
            } else {
                nonFlipboardSection = targetSection;
                sourceView.setVisibility(View.VISIBLE);
                sourceView.setText(nonFlipboardSection.getTitle());
                sourceIcon.setVisibility(View.VISIBLE);
                bylineViews = Arrays.asList(sourceIcon, sourceView);
            }
            targetSection = parentItem;
        }
        // In read-only mode the magazine footer is hidden even when it was set up above, and since
        // the footer is then gone, the body text may still be shown below.
        if (FlipboardManager.readOnly) {
            ownerImage.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
        }

        // Set up attribution.
        if (targetSection.image != null && targetSection.image.getUrl() != null) {
            avatarView.setImage(targetSection.image.getUrl());
        } else {
            avatarView.setImageResource(R.drawable.placeholder_contextual);
        }
        avatarView.setOnClickListener(new AttributionToggleListener(this));
        titleView.setText(targetSection.getTitle());
        FeedInfo feedInfo = FlipboardManager.instance.getServiceInfo(targetSection.getContentService());
        // The icon is hidden for "googlereader" items and whenever the service has no icon URL.
        if (targetSection.service.equals("googlereader") || feedInfo == null || feedInfo.iconUrl == null) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setImage(feedInfo.iconUrl);
        }

        if (item.hideTimestamp) {
            timeView.setVisibility(View.GONE);
        } else {
            // dateCreated is scaled from seconds to milliseconds; the long literal keeps the
            // product in long arithmetic.
            String timeStr = DateUtil.formatTime(getContext(), item.dateCreated * 1000L).toString();
            timeView.setText(timeStr);
            timeView.setVisibility(View.VISIBLE);
        }

        // Each optional button follows the same steps: inflate, add as a child, record in
        // extraViews for removal on the next bind, tag with its model object, then attach its
        // listener.
        if (targetSection.likeable) {
            likeButton = (AttributionButtonWithText) View.inflate(activity, R.layout.tablet_button, null);
            addView(likeButton);
            extraViews.add(likeButton);
            likeButton.setTag(targetSection);
            likeButton.setOnClickListener(new AttributionLikeListener(this, fromSection, item));
        }
        if (targetSection.commentable && !compact) {
            commentButton = (AttributionButtonWithText) View.inflate(activity, R.layout.tablet_button, null);
            addView(commentButton);
            extraViews.add(commentButton);
            commentButton.setTag(item);
            commentButton.setOnClickListener(new AttributionCommentListener(this, fromSection, item));
        }
        if (targetSection.isSupported(feedInfo)) {
            shareButton = (AttributionButtonWithText) View.inflate(activity, R.layout.tablet_button, null);
            addView(shareButton);
            extraViews.add(shareButton);
            shareButton.setTag(targetSection);
            shareButton.setOnClickListener(new AttributionShareListener(this, fromSection));
        }
        if (item.buttonText != null && !compact) {
            FLButton button = (FLButton) View.inflate(activity, R.layout.tablet_visit_magazine_button, null);
            button.setText(item.buttonText);
            addView(button);
            extraViews.add(button);
            button.setTag(item);
            button.setOnClickListener(new AttributionOpenListener(this, fromSection));
        }
        // Sets the starting counts from the section's social counts; this runs before the primary
        // button exists, so only the like, comment and share buttons get counts here.
        if (targetSection.commentable || targetSection.likeable) {
            updateCounts(targetSection.socialCounts);
        }
        // The primary button is added on tablets only, and not in compact or read-only mode.
        if (FlipboardApplication.instance.isTablet() && !compact && !FlipboardManager.readOnly) {
            primaryButton = (AttributionButtonWithText) View.inflate(activity, R.layout.tablet_button, null);
            addView(primaryButton);
            extraViews.add(primaryButton);
            primaryButton.setTag(targetSection);
            primaryButton.setOnClickListener(new AttributionShareListener(this, fromSection));
        }

        String body = targetSection.getPlainText();
        // The body is shown only when there is no source byline and no visible footer, so a row
        // shows at most one of body, byline or footer.
        if (nonFlipboardSection == null && body != null && body.length() > 0 && footerView.getVisibility() == View.GONE) {
            if (compact) {
                // A very high line limit lets compact rows show the whole body instead of the
                // layout's limit.
                bodyView.setMaxLines(100000);
            }
            LinkifyUtil.linkifyAuthors(bodyView, body, targetSection.authors, analyticsExtras);
            bodyView.setVisibility(View.VISIBLE);
        }

        bindAttribution(analyticsExtras);

        // Compact rows get an author button for the first author of type "author"; with no such
        // author, no button is added.
        if (compact) {
            Author tagAuthor = null;
            if (targetSection.authors != null && targetSection.authors.size() > 0) {
                for (Author author : targetSection.authors) {
                    if (author.type.equals("author")) {
                        tagAuthor = author;
                        break;
                    }
                }
            }
            if (tagAuthor != null) {
                secondaryButton = (AttributionButtonWithText) View.inflate(activity, R.layout.tablet_button, null);
                addView(secondaryButton);
                extraViews.add(secondaryButton);
                secondaryButton.setTag(tagAuthor);
                secondaryButton.setOnClickListener(new AttributionTagListener(this, fromSection, item));
            }
        }
        // Resetting bound makes the updateButtons call below rebind every button and reapply the
        // text colours, even if the selected and liked states match the previous bind.
        bound = false;
        bindTopicTags(item, fromSection, activity);
        updateButtons();
    }

    /**
     * Binds the attribution text if there is any.
     */
    private void bindAttribution(Bundle analyticsExtras) {
        // Prefers the item's own author info (its label and first author); failing that, for
        // "flipboard" sections, uses the first author of type "magazine". The line stays hidden
        // when no author is found.
        boolean hasValidAuthor = false;
        Author author = null;
        String authorText = null;
        if (item.authorInfo != null && item.authorInfo.authors != null && !item.authorInfo.authors.isEmpty()) {
            authorText = item.authorInfo.label;
            author = item.authorInfo.authors.get(0);
            hasValidAuthor = author != null;
        } else {
            if (targetSection.service != null
                    && targetSection.service.equals("flipboard") && targetSection.authors != null && targetSection.authors.size() > 0) {
                for (Author tagAuthor : targetSection.authors) {
                    if (tagAuthor.type.equals("magazine")) {
                        author = tagAuthor;
                        hasValidAuthor = tagAuthor != null;
                        break;
                    }
                }
            }
        }

        // No byline when the author owns fromSection, since the reader is already in that author's
        // section.
        if (hasValidAuthor && !fromSection.isAuthorSection(author)) {
            attributionView.setVisibility(View.VISIBLE);
            // A label from authorInfo is used as it is; otherwise the text is built from the
            // byline string and the author's name.
            if (authorText == null) {
                authorText = StringUtil.format(getResources().getString(R.string.byline),
                        author.name);
            }
            LinkifyUtil.linkifyAuthors(attributionView, authorText, Collections.singletonList(author), analyticsExtras);
        }
    }

    /**
     * Only clears the divider; the bound content is kept until the next bindSection.
     */
    @Override
    public final void reset() {
        showDivider = false;
    }

    /**
     * Does nothing when the state is unchanged, so repeated calls with the same value do no
     * rebinding.
     */
    @Override
    public final void setActive(boolean active) {
        if (active != selected) {
            selected = active;
            updateButtons();
        }
    }

    /**
     * The update is handed to the main thread before any view is touched, since views may only be
     * changed there.
     */
    @Override
    public final void onSocialUpdate(final ItemEvent event) {
        FlipboardManager.instance.postOnMainThread(new SocialUpdateListener(this, event));
    }

    /**
     * A null category leaves the counts as they are, but buttons are still refreshed through
     * updateButtons.
     */
    final void updateCounts(Category category) {
        if (category != null) {
            if (commentButton != null) {
                commentButton.setCount(category.comments);
            }
            if (likeButton != null) {
                likeButton.setCount(category.likes);
            }
            if (shareButton != null) {
                shareButton.setCount(category.shares);
            }
            if (primaryButton != null) {
                // The primary button shows the share count only for items from the "flipboard"
                // service; for others its count is left unchanged.
                if (item.service != null && item.service.equals("flipboard")) {
                    primaryButton.setCount(category.shares);
                }
            }

        }
        updateButtons();
    }

    /**
     * Needs targetSection to be set, so it may only run after bindSection has assigned it.
     */
    final void updateButtons() {
        boolean newHasSocialActivity = targetSection != null && targetSection.socialCounts != null && targetSection.socialCounts.likes > 0;
        String itemService = targetSection.getContentService();
        // Items with no content service fall back to the "flipboard" service info for button
        // styling.
        if (itemService == null) {
            itemService = "flipboard";
        }
        FeedInfo feedInfo = FlipboardManager.instance.getServiceInfo(itemService);
        // The like button depends on the like state, on whether there are any likes, and on
        // selection; if none of these changed since the last call, it is not rebound.
        if (!bound || targetSection.liked != liked || hasSocialActivity != newHasSocialActivity || wasSelected != selected) {
            liked = targetSection.liked;
            if (likeButton != null) {
                likeButton.bindAction(feedInfo, ItemAction.like, liked, selected);
            }
            hasSocialActivity = newHasSocialActivity;
        }
        // The other buttons and the text colours depend only on selection, so they are rebound
        // only after a new bind or a change of selected.
        if (!bound || wasSelected != selected) {
            if (commentButton != null) {
                commentButton.bindAction(feedInfo, ItemAction.comment, false, selected);
            }
            if (shareButton != null) {
                shareButton.bindAction(feedInfo, ItemAction.share, false, selected);
            }

            if (primaryButton != null) {
                primaryButton.bindAction(feedInfo, ItemAction.flip, false, selected);
            }
            if (secondaryButton != null) {
                secondaryButton.bindAction(feedInfo, ItemAction.author, false, selected);
            }

            titleView.setTextColor(getResources().getColor(selected ? R.color.sectioncell_title_text_active : R.color.sectioncell_title_text));
            bodyView.setTextColor(getResources().getColor(selected ? R.color.sectioncell_title_text_active : R.color.sectioncell_title_text));
            timeView.setTextColor(getResources().getColor(selected ? R.color.sectioncell_time_text_active : R.color.sectioncell_time_text));
        }
        // Recording the applied state here is what lets the next call skip work; clearing bound
        // forces a full rebind again.
        bound = true;
        wasSelected = selected;
    }

    /**
     * Always takes the full width it is given; the height is the top spacing y plus the sum of the
     * stacked text parts, the button row and the footer.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        int y = padding;
        int entryHeight = 0;

        measureToExact(avatarView);
        int avatarWidth = avatarView.getMeasuredWidth();


        if (iconView.getVisibility() != View.GONE) {
            measureToExact(iconView);
        }

        // The text column gets what is left after the avatar, the icon, the time and the gaps.
        // Example: w=480, avatar 48, icon 16, time 40, padding 8, spacing 6 gives
        // 480-48-16-40-16-18=342; without a time the time width and one gap drop out.
        int usableWidth;
        int timeWidth = 0;
        if (timeView.getVisibility() == View.GONE) {
            usableWidth = w - avatarWidth - iconView.getMeasuredWidth() - timeWidth - 2 * padding - 2 * horizontalSpacing;
        } else {
            timeView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));
            timeWidth = timeView.getMeasuredWidth();
            usableWidth = w - avatarWidth - iconView.getMeasuredWidth() - timeWidth - 2 * padding - 3 * horizontalSpacing;
        }
        titleView.measure(MeasureSpec.makeMeasureSpec(usableWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));

        entryHeight += titleView.getMeasuredHeight();

        if (attributionView.getVisibility() != View.GONE) {
            attributionView.measure(MeasureSpec.makeMeasureSpec(usableWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));
            entryHeight += attributionView.getMeasuredHeight();
        }

        if (bodyView.getVisibility() != View.GONE) {
            bodyView.measure(MeasureSpec.makeMeasureSpec(usableWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));
            entryHeight += bodyView.getMeasuredHeight();
        }
        // The byline counts toward the height only when both its icon and its label are visible,
        // and then by the taller of the two.
        if (sourceIcon.getVisibility() != View.GONE && sourceView.getVisibility() != View.GONE) {
            sourceIcon.measure(MeasureSpec.makeMeasureSpec(usableWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));
            sourceView.measure(MeasureSpec.makeMeasureSpec(usableWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));
            entryHeight += Math.max(sourceView.getMeasuredHeight(), sourceIcon.getMeasuredHeight());
        }

        int maxButtonHeight = getResources().getDimensionPixelSize(R.dimen.button_toolbar_height);
        int usedWidth = 0;
        // Buttons are measured at their natural width and the toolbar height; usedWidth sums their
        // widths plus one gap each, and limits the topic tag below.
        for (View v : extraViews) {
            if (v.getVisibility() != View.GONE) {
                v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(maxButtonHeight, MeasureSpec.EXACTLY));
                usedWidth += v.getMeasuredWidth() + horizontalSpacing;
            }
        }
        // Rows with a divider get a full padding of extra top space; other rows get only one
        // spacing.
        if (showDivider) {
            y += padding;
        } else {
            y += horizontalSpacing;
        }
        // The button row always adds its height plus a gap, even when no buttons were added.
        entryHeight += maxButtonHeight + horizontalSpacing;

        // The footer may use the full width; it adds padding above it, and a second padding when
        // not selected to make room for the shaded band drawn in onDraw.
        if (footerView.getVisibility() != View.GONE) {
            footerView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));
            measureToExact(ownerImage);
            entryHeight += footerView.getMeasuredHeight();
            y += padding;
            if (!selected) {
                y += padding;
            }
        }
        if (topicTagView.getVisibility() != View.GONE) {
            int avatarHeightWithMargins = avatarView != null ? avatarView.getMeasuredHeight() : 0;
            int primaryButtonWidth = primaryButton != null ? primaryButton.getMeasuredWidth() : 0;
            // The topic tag gets the width left after the avatar, padding, the measured buttons
            // and the primary button.
            int tagWidth = w - avatarHeightWithMargins - padding - usedWidth - primaryButtonWidth;
            topicTagView.measure(MeasureSpec.makeMeasureSpec(tagWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(maxButtonHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(w, y + entryHeight);
    }

    /**
     * Places children top to bottom in the order onMeasure counted them, with the text column
     * starting right of the avatar at titleX.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int usableWidth = right - left;
        int x = padding;
        int y = padding;
        if (showDivider) {
            y += horizontalSpacing;
        }
        int avatarHeight = avatarView.getMeasuredHeight();
        int avatarX = x;
        int avatarY = y;
        // The avatar is laid out using its measured height as the width and its measured width as
        // the height.
        avatarView.layout(avatarX, avatarY, x + avatarHeight, y + avatarView.getMeasuredWidth());

        int titleX = avatarX + avatarHeight + horizontalSpacing;

        titleView.layout(titleX, y, titleX + titleView.getMeasuredWidth(),
                y + titleView.getMeasuredHeight());

        x = titleX + titleView.getMeasuredWidth();
        // The icon starts one gap after the title; x only moves past it when the icon is visible,
        // so the time follows either the icon or the title.
        int iconX = x + horizontalSpacing;
        if (iconView.getVisibility() != View.GONE) {
            x = iconX + iconView.getMeasuredWidth();
        }
        // The icon is vertically centered on the title line
        int iconY = y + (titleView.getMeasuredHeight() - iconView.getMeasuredHeight()) / 2;
        iconView.layout(iconX, iconY, x,
                iconY + iconView.getMeasuredHeight());

        if (timeView.getVisibility() != View.GONE) {
            x += horizontalSpacing;
            timeView.layout(x, y,
                    x + timeView.getMeasuredWidth(), y + timeView.getMeasuredHeight());
        }

        // From here each visible part is placed under the previous one at titleX and pushes y down
        // by its height.
        y += titleView.getMeasuredHeight();
        if (attributionView.getVisibility() != View.GONE) {
            attributionView.layout(titleX, y, titleX + attributionView.getMeasuredWidth(),
                    y + attributionView.getMeasuredHeight());
            y += attributionView.getMeasuredHeight();
        }

        if (bodyView.getVisibility() != View.GONE) {
            bodyView.layout(titleX, y, titleX + bodyView.getMeasuredWidth(),
                    y + bodyView.getMeasuredHeight());
            y += bodyView.getMeasuredHeight();
        }

        if (sourceIcon.getVisibility() != View.GONE && sourceView.getVisibility() != View.GONE) {
            y += layoutChildren(titleX, y, bylineViews);
        }

        // The button row sits one gap below the last text part, in the order the buttons were
        // added during binding.
        layoutChildren(titleX, y + horizontalSpacing, extraViews);

        // Right-aligned buttons end one padding from the right edge
        int buttonRight = usableWidth - padding;
        // The primary and secondary buttons are laid out again flush right; this later layout call
        // sets their final bounds over the ones given by the row.
        if (primaryButton != null) {
            int buttonWidth = primaryButton.getMeasuredWidth();
            primaryButton.layout(buttonRight - buttonWidth, y + horizontalSpacing,
                    buttonRight, y + horizontalSpacing + primaryButton.getMeasuredHeight());
        }
        if (secondaryButton != null) {
            int buttonWidth = secondaryButton.getMeasuredWidth();
            secondaryButton.layout(buttonRight - buttonWidth, y + horizontalSpacing,
                    buttonRight, y + horizontalSpacing + secondaryButton.getMeasuredHeight());
        }
        if (topicTagView != null) {
            int endPadding = padding;
            int primaryWidth = (primaryButton != null) ? primaryButton.getMeasuredWidth() : 0;
            // The topic tag ends one padding left of the primary button, or of the right edge when
            // there is no primary button.
            topicTagView.layout(buttonRight - primaryWidth - topicTagView.getMeasuredWidth() - padding, y + horizontalSpacing,
                    buttonRight - primaryWidth - endPadding, y + horizontalSpacing + topicTagView.getMeasuredHeight());
        }


        if (footerView.getVisibility() != View.GONE) {
            // The footer is pinned to the bottom, one padding above it, with its text placed right
            // of the owner image.
            int footerBaseline = bottom - top - padding;
            int footerTop = footerBaseline - footerView.getMeasuredHeight();
            footerView.layout(padding + ownerImage.getMeasuredWidth() + horizontalSpacing, footerTop, padding + ownerImage.getMeasuredWidth() + horizontalSpacing + footerView.getMeasuredWidth(), footerBaseline);

            // Centres the owner image on the footer text. Example: baseline 200, footer height 20,
            // image height 24 gives endAlignedY=202, so the image spans 178..202 and the text
            // 180..200, both centred at 190.
            int endAlignedY = footerBaseline - (footerView.getMeasuredHeight() / 2) + (ownerImage.getMeasuredHeight() / 2);

            ownerImage.layout(padding, endAlignedY - ownerImage.getMeasuredHeight(), padding + ownerImage.getMeasuredWidth(), endAlignedY);
        }
    }

    /**
     * The top of the footer band, worked out again in each onDraw.
     */
    int dividerY;

    /**
     * Unselected rows get a shaded band with a line at its top behind the footer, plus a divider
     * line near the top when showDivider is on; selected rows draw neither.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (footerView.getVisibility() != View.GONE) {
            // The band covers the footer text and the two paddings that onMeasure adds above it
            // for unselected rows.
            dividerY = getHeight() - footerView.getMeasuredHeight() - (padding * 2);
            if (!selected) {
                canvas.drawRect(0, dividerY, getWidth(), getHeight(), backgroundPaint);
                canvas.drawLine(0, dividerY, getWidth(), dividerY, dividerPaint);
            }
        }
        super.onDraw(canvas);
        if (showDivider && !selected) {
            canvas.drawLine(padding, horizontalSpacing, getWidth() - padding, horizontalSpacing, dividerLinePaint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (item != null) {
            // Registration is paired with unregister on detach, so only attached rows receive
            // social updates. item is null until bindSection runs.
            item.getReferredItem().getPrimaryItem().register(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters from the same primary item that onAttachedToWindow registered with, resolved
        // again through the item.
        if (item != null) {
            item.getReferredItem().getPrimaryItem().unregister(this);
        }
    }

    /**
     * A row counts as expanded exactly while it is the active (selected) row.
     */
    @Override
    public final boolean isExpanded() {
        return selected;
    }

    /**
     * Does nothing before a bind. The popup takes its styling from the item's service but is bound
     * to targetSection, the section the row shows.
     */
    protected final void showPopup(View anchor) {
        if (item != null) {
            FeedInfo feedInfo = FlipboardManager.instance.getServiceInfo(item.service);
            ActionPopup popup = new ActionPopup(anchor, R.layout.action_popup_cell);
            popup.setColors(getResources().getColor(R.color.text_light), getResources().getColor(R.color.ui_dark));
            popup.setDimensions(getResources().getDimensionPixelSize(R.dimen.action_popup_min_width), getResources().getDimensionPixelSize(R.dimen.action_popup_min_height));
            popup.bindItem(targetSection, fromSection, feedInfo);
            // dismissAll is called before show, so this popup is not affected by it.
            ActionPopup.dismissAll();
            popup.show();
        }
    }

    /**
     * Runs a RefreshTask after a 500 ms delay rather than right away.
     */
    @Override
    public final void refresh() {
        FlipboardManager.instance.postDelayed(500L, new RefreshTask(this));
    }
}

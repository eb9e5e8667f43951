/*
 * Lays out a profile header over a cover image that fills the whole view: an avatar, a name label
 * and bio text stacked upward from the bottom-left, a button at the bottom-right, and a divider
 * along the bottom. bind fills these from the section's SectionInfo and its author. When no cover
 * URL is stored, bind picks one from the section's items and saves it back to the section. While
 * attached to a window the view keeps an observer registered with FlipboardManager. onMeasure and
 * onLayout share one bottom-up stacking scheme based on bio_padding, so a change to one needs the
 * same change in the other.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.item.FeedItemHolder;
import flipboard.model.Author;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.SectionEvent;
import flipboard.service.Section2;
import flipboard.service.SectionInfo;
import flipboard.util.AndroidUtil;
import flipboard.util.Observer;
import flipboard.util.StringUtil;

public class ProfileBioItem extends ViewGroup implements FeedItemHolder {
    FeedItem feedItem;
    FLButton followButton;
    FLImageView coverImage;
    FLImageView avatar;
    FLLabelTextView nameLabel;
    FLTextView bioText;
    Section2 feedSection;
    private View divider;
    /**
     * Non-null only between onAttachedToWindow and onDetachedFromWindow.
     */
    private Observer<FlipboardManager, SectionEvent, Object> observer;

    public ProfileBioItem(Context context) {
        super(context);
    }

    public ProfileBioItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(this);
        // Children are looked up once here, and measure, layout and bind dereference all six
        // without null checks.
        this.avatar = (FLImageView) findViewById(R.id.avatar);
        this.coverImage = (FLImageView) findViewById(R.id.cover_image);
        this.nameLabel = (FLLabelTextView) findViewById(R.id.name_label);
        this.bioText = (FLTextView) findViewById(R.id.bio_text);
        this.followButton = (FLButton) findViewById(R.id.follow_button);
        this.divider = findViewById(R.id.divider);
    }

    @Override
    public final FeedItem getFeedItem() {
        return this.feedItem;
    }

    @Override
    protected void onAttachedToWindow() {
        // A fresh observer is made on each attach, and detach removes this same instance, so the
        // field must not be replaced while attached.
        this.observer = new ProfileBioObserver(this);
        FlipboardManager.instance.addObserver(this.observer);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        FlipboardManager.instance.removeObserver(this.observer);
        this.observer = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        Resources resources = getResources();
        int padding = resources.getDimensionPixelSize(R.dimen.bio_padding);
        int doublePadding = padding * 2;
        // Stacked children sit inside a margin of twice bio_padding on every side, so four
        // paddings come off each axis; e.g. width 400 with padding 8 leaves 368.
        int paddedWidth = width - (doublePadding * 2);
        int currentHeightLimit = height - (doublePadding * 2);
        // 1073741824 is MeasureSpec.EXACTLY and Integer.MIN_VALUE is MeasureSpec.AT_MOST, so the
        // cover is forced to the full view size while the other children may be smaller than their
        // limits.
        this.coverImage.measure(MeasureSpec.makeMeasureSpec(width, 1073741824), MeasureSpec.makeMeasureSpec(height, 1073741824));
        this.followButton.measure(MeasureSpec.makeMeasureSpec(paddedWidth, Integer.MIN_VALUE), MeasureSpec.makeMeasureSpec(currentHeightLimit, Integer.MIN_VALUE));
        // The bio and name share the space left of the button, so the button is measured first and
        // its width plus one padding is taken off; e.g. 368 with a 100 px button and padding 8
        // leaves 260.
        paddedWidth = (paddedWidth - this.followButton.getMeasuredWidth()) - padding;
        this.bioText.measure(MeasureSpec.makeMeasureSpec(paddedWidth, Integer.MIN_VALUE), MeasureSpec.makeMeasureSpec(currentHeightLimit, Integer.MIN_VALUE));
        // Each stacked child uses its height plus one padding from the vertical budget, which caps
        // the child measured after it.
        currentHeightLimit -= this.bioText.getMeasuredHeight() + padding;
        this.nameLabel.measure(MeasureSpec.makeMeasureSpec(paddedWidth, Integer.MIN_VALUE), MeasureSpec.makeMeasureSpec(currentHeightLimit, Integer.MIN_VALUE));
        currentHeightLimit -= this.nameLabel.getMeasuredHeight() + padding;
        // padding is reused to hold the avatar side: bio_avatar_size, shrunk to the height still
        // left so the avatar fits above the name.
        padding = Math.min(resources.getDimensionPixelSize(R.dimen.bio_avatar_size), currentHeightLimit);
        this.avatar.measure(MeasureSpec.makeMeasureSpec(padding, 1073741824), MeasureSpec.makeMeasureSpec(padding, 1073741824));
        // The divider height is the view height minus the unused space above the avatar, so when
        // laid out at the bottom its top lands twice bio_padding above the avatar; e.g. height
        // 600, padding 8, bio 100, name 40 and avatar 64 leave 412 - 64 = 348 unused, giving 252.
        this.divider.measure(MeasureSpec.makeMeasureSpec(width, 1073741824), MeasureSpec.makeMeasureSpec(height - (currentHeightLimit - this.avatar.getMeasuredHeight()), 1073741824));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int padding = getResources().getDimensionPixelSize(R.dimen.bio_padding);
        int doublePadding = padding * 2;
        this.coverImage.layout(0, 0, width, height);
        // Placement follows onMeasure's order from the bottom margin upward and relies entirely on
        // the measured sizes.
        int paddedLeft = doublePadding + 0;
        int paddedBottom = height - doublePadding;
        // The button's bottom lines up with the bio's bottom at the right-hand margin.
        this.followButton.layout((width - doublePadding) - this.followButton.getMeasuredWidth(), paddedBottom - this.followButton.getMeasuredHeight(), width - doublePadding, paddedBottom);
        this.bioText.layout(paddedLeft, paddedBottom - this.bioText.getMeasuredHeight(), this.bioText.getMeasuredWidth() + paddedLeft, paddedBottom);
        // The baseline moves up past the bio plus one padding before the name is placed, and does
        // the same again before the avatar, mirroring the height budget in onMeasure.
        paddedBottom -= this.bioText.getMeasuredHeight() + padding;
        this.nameLabel.layout(paddedLeft, paddedBottom - this.nameLabel.getMeasuredHeight(), this.nameLabel.getMeasuredWidth() + paddedLeft, paddedBottom);
        paddedBottom -= this.nameLabel.getMeasuredHeight() + padding;
        this.avatar.layout(paddedLeft, paddedBottom - this.avatar.getMeasuredHeight(), this.avatar.getMeasuredWidth() + paddedLeft, paddedBottom);
        this.divider.layout(0, height - this.divider.getMeasuredHeight(), width, height);
    }

    @Override
    public final void bind(Section2 section, FeedItem feedItem) {
        this.feedSection = section;
        this.feedItem = feedItem;
        // Without SectionInfo only the section and item fields change; every child keeps what an
        // earlier bind gave it.
        SectionInfo sectionInfo = section.getSectionInfo();
        if (sectionInfo != null) {
            // Missing name parts stay empty strings, so the format below never receives null.
            String firstName = "";
            String lastName = "";
            if (sectionInfo.coverImage != null) {
                this.coverImage.setImage(sectionInfo.coverImage);
            } else {
                // The cover is the first item image with at least 40% of the screen's pixel
                // count; e.g. 1080x1920 gives 829440.
                int maxSize = (AndroidUtil.getScreenWidth() * AndroidUtil.getScreenHeight()) * 4 / 10;
                FeedItem coverImage = AndroidUtil.findItemWithImage(section.getItems(), maxSize);
                // When no usable image comes back, the divider is hidden and nothing is stored, so
                // the next bind looks again.
                if (coverImage == null || coverImage.getImageUrl() == null) {
                    this.divider.setVisibility(View.GONE);
                } else {
                    this.coverImage.setImageFromItem(coverImage);
                    // Storing the URL and saving the section makes later binds take the
                    // setImage branch instead of looking again.
                    sectionInfo.coverImage = coverImage.getImageUrl();
                    FlipboardManager.instance.getUser().saveSection(section, true);
                }
            }
            // The avatar, name, bio and button are set only when the section has an author.
            Author author = sectionInfo.author;
            if (author != null) {
                if (author.avatarUrl != null) {
                    this.avatar.setImage(author.avatarUrl);
                } else {
                    this.avatar.setImageResource(R.drawable.avatar_blank_gray);
                }
                // A null name leaves the label's previous text in place.
                if (author.name != null) {
                    this.nameLabel.setText(author.name);
                }
                if (author.firstName != null) {
                    firstName = author.firstName;
                }
                if (author.lastName != null) {
                    lastName = author.lastName;
                }
                // The possessive form is applied to the first name only when both parts are
                // non-blank; with a first name but a blank last name, the first name goes in
                // unchanged.
                if (!(firstName.trim().isEmpty() || lastName.trim().isEmpty())) {
                    firstName = StringUtil.format(getResources().getString(R.string.possessive), firstName);
                }
                this.bioText.setText(StringUtil.format(getResources().getString(R.string.first_name_section_of_last_name), firstName, lastName));
                // The signed-in user's own profile gets the account label, otherwise a section the
                // user owns gets edit, and anything else gets follow; a FollowClickListener is
                // attached in all three cases.
                String buttonLabel = FlipboardManager.instance.getUser().uid.equals(author.userId) ? getResources().getString(R.string.account)
                        : section.isOwner(FlipboardManager.instance.getUser()) ? getResources().getString(R.string.edit)
                        : getResources().getString(R.string.follow);
                this.followButton.setText(buttonLabel);
                this.followButton.setOnClickListener(new FollowClickListener(this));
            }
        }
    }
}

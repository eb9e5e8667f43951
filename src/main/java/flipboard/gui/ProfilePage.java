/*
 * Profile header view that binds one section's info and sidebar groups into a cover image, avatar,
 * name, by-line, follow button, reader and magazine counts and three magazine thumbnails, and
 * positions them by hand. bind stores the section and item and fills the views, and it must run
 * before openMagazine, which reads the stored section. onMeasure sizes children from the bottom
 * bar upward, with each child getting the height the earlier ones left. onLayout and onDraw then
 * place children and divider lines from those measured sizes. A section observer is registered
 * with the shared manager only while the view is attached.
 */
package flipboard.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.item.FeedItemHolder;
import flipboard.io.NetworkManager;
import flipboard.model.Author;
import flipboard.model.FeedGroup;
import flipboard.model.FeedItem;
import flipboard.model.UsageSectionItem;
import flipboard.service.FlipboardManager;
import flipboard.service.SectionEvent;
import flipboard.service.Section2;
import flipboard.service.SectionInfo;
import flipboard.util.AndroidUtil;
import flipboard.util.Observer;
import flipboard.util.StringUtil;

import java.util.List;

public class ProfilePage extends ViewGroup implements FeedItemHolder {
    FLImageView coverImage;
    FLImageView avatar;
    LinearLayout bottomBar;
    FLLabelTextView titleLabel;
    FLTextView descriptionText;
    FLButton followButton;
    private View divider;
    FLTextView readersCount;
    FLTextView readersLabel;
    FLTextView magazineCount;
    FLTextView magazineCountLabel;
    private LinearLayout magazinesRow;

    Section2 section;
    /**
     * Holds the item from the latest bind; getFeedItem returns it, and it stays null before any
     * bind.
     */
    FeedItem magazine;

    private MagazineThumbView firstThumb;
    private MagazineThumbView secondThumb;
    private MagazineThumbView thirdThumb;

    public ProfilePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // super runs first. The following cast requires an Activity context, and registering lets
        // a long press open that activity's context menu for this view.
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(this);
        avatar = (FLImageView) findViewById(R.id.profile_author_image);
        coverImage = (FLImageView) findViewById(R.id.profile_author_cover);
        bottomBar = (LinearLayout) findViewById(R.id.profile_bottom_bar);
        titleLabel = (FLLabelTextView) findViewById(R.id.profile_author_name);
        descriptionText = (FLTextView) findViewById(R.id.profile_author_description);
        followButton = (FLButton) findViewById(R.id.profile_action_follow);
        divider = findViewById(R.id.profile_header_divider);
        readersCount = (FLTextView) findViewById(R.id.profile_readers_count);
        readersLabel = (FLTextView) findViewById(R.id.profile_readers_title);
        magazineCount = (FLTextView) findViewById(R.id.profile_magazine_count);
        magazineCountLabel = (FLTextView) findViewById(R.id.profile_magazines_title);
        magazinesRow = (LinearLayout) findViewById(R.id.profile_magazines_contributor_row);
        firstThumb = (MagazineThumbView) findViewById(R.id.first_thumb);
        secondThumb = (MagazineThumbView) findViewById(R.id.second_thumb);
        thirdThumb = (MagazineThumbView) findViewById(R.id.third_thumb);
        // One listener instance is shared by all three thumbnails, and each thumbnail gets
        // resetCover before bind can fill it.
        ThumbClickListener listener = new ThumbClickListener(this);
        firstThumb.resetCover();
        firstThumb.setOnClickListener(listener);
        secondThumb.resetCover();
        secondThumb.setOnClickListener(listener);
        thirdThumb.resetCover();
        thirdThumb.setOnClickListener(listener);
        magazinesRow.setOnClickListener(new MagazinesRowClickListener(this));

        // Paint for the two divider lines drawn in onDraw: a 1dp stroke (3px at density 3) in the
        // gray_ee color.
        dividerPaint = new Paint();
        dividerPaint.setColor(getResources().getColor(R.color.gray_ee));
        dividerPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setStrokeWidth(1f * getResources().getDisplayMetrics().density);
        // A ViewGroup skips onDraw by default, so without clearing this flag the divider lines
        // would never be drawn.
        setWillNotDraw(false);
    }

    private Paint dividerPaint;

    private Observer<FlipboardManager, SectionEvent, Object> sectionListener;

    @Override
    protected void onAttachedToWindow() {
        // A new observer is made on each attach, and the same instance is removed on detach, so
        // the manager holds it only while this view is attached.
        sectionListener = new SectionObserver(this);
        FlipboardManager.instance.addObserver(sectionListener);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        FlipboardManager.instance.removeObserver(sectionListener);
        sectionListener = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        // With parentWidth 1080 and margin 24, halfWidth = (1080 - 48) / 2 = 516 and thumbHeight =
        // (1080 - 96) / 3 = 328, a third of the width left after four margins.
        final int margin = getResources().getDimensionPixelSize(R.dimen.grid_unit_large);
        final int halfWidth = (parentWidth - margin * 2) / 2;
        final int thumbHeight = (parentWidth - margin * 4) / 3;

        // The bottom bar is fixed at the thumbnail height plus a margin above and below it, 328 +
        // 48 = 376 in the example; everything else shares the space above it.
        bottomBar.measure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(margin * 2 + thumbHeight, MeasureSpec.EXACTLY));

        // One more margin is reserved above the bar. With parentHeight 1800, bottomBarHeight is
        // 400 and contentHeight is 1400.
        int bottomBarHeight = margin + bottomBar.getMeasuredHeight();
        int contentHeight = parentHeight - bottomBarHeight;

        final int labelHeightSpec = contentHeight;

        // The readers label is measured first, and the count gets whatever height the label
        // leaves; both are capped at half the width because they sit in the right half.
        readersLabel.measure(MeasureSpec.makeMeasureSpec(halfWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(labelHeightSpec, MeasureSpec.AT_MOST));
        final int countHeightSpec = contentHeight - readersLabel.getMeasuredHeight();
        readersCount.measure(MeasureSpec.makeMeasureSpec(halfWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(countHeightSpec, MeasureSpec.AT_MOST));

        // One dp in pixels, rounded (3 at density 3), matching the stroke width of the drawn
        // divider lines.
        final int dividerSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));

        // headerHeight is the stacked readers block. The magazines row gets that height plus four
        // margins, and half the width less the divider, so it fits beside the block on the left.
        int headerHeight = readersCount.getMeasuredHeight() + readersLabel.getMeasuredHeight();
        magazinesRow.measure(MeasureSpec.makeMeasureSpec(halfWidth - dividerSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(headerHeight + margin * 4, MeasureSpec.EXACTLY));

        // From here each child gets the height its predecessors left, clamped at zero so a short
        // view yields empty children instead of a negative spec. With headerHeight 150 and
        // dividerSize 3, the description gets 1400 - 150 - 48 - 3 - 48 = 1151.
        int followInset = margin * 2;
        int remainingSpaceForDescription = Math.max(contentHeight - headerHeight - followInset - dividerSize - margin * 2, 0);
        descriptionText.measure(MeasureSpec.makeMeasureSpec(parentWidth - margin * 2, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(remainingSpaceForDescription, MeasureSpec.AT_MOST));
        // If the description measures 200, the name gets 1151 - 200 - 24 = 927.
        int authorNameHeight = Math.max(remainingSpaceForDescription - descriptionText.getMeasuredHeight() - margin, 0);
        titleLabel.measure(MeasureSpec.makeMeasureSpec(parentWidth - margin * 2, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(authorNameHeight, MeasureSpec.AT_MOST));
        // A name of height 80 leaves 927 - 80 - 72 = 775, and the cover is sized to exactly that,
        // so it takes the rest of the top area.
        int imageH = Math.max(authorNameHeight - titleLabel.getMeasuredHeight() - margin * 3, 0);
        coverImage.measure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(imageH, MeasureSpec.EXACTLY));
        // The follow button must fit within the cover height less one margin (751 in the example),
        // because it is placed over the cover's lower edge.
        int followSpace = Math.max(imageH - margin, 0);
        followButton.measure(MeasureSpec.makeMeasureSpec(parentWidth - margin * 2, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(followSpace, MeasureSpec.AT_MOST));
        // The avatar is a fixed 60dp square whatever the space, 180px at density 3.
        int imageSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()));
        avatar.measure(MeasureSpec.makeMeasureSpec(imageSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(imageSize, MeasureSpec.EXACTLY));
        // The divider strip spans the full width and is as tall as the taller of the avatar and
        // follow button plus a margin; onLayout aligns its bottom with the cover's bottom.
        int dividerHeight = margin + Math.max(avatar.getMeasuredHeight(), followButton.getMeasuredHeight());
        divider.measure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(dividerHeight, MeasureSpec.EXACTLY));

        // The spec sizes are taken as they are, whatever their mode.
        setMeasuredDimension(parentWidth, parentHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int halfWidth = width / 2;
        final int quarterWidth = halfWidth / 2;
        final int height = b - t;
        final int margin = getResources().getDimensionPixelSize(R.dimen.grid_unit_large);
        // The cover sits at the top-left at its measured size, and the divider is placed so its
        // bottom edge meets the cover's bottom.
        coverImage.layout(0, 0, coverImage.getMeasuredWidth(), coverImage.getMeasuredHeight());
        divider.layout(0, coverImage.getMeasuredHeight() - divider.getMeasuredHeight(), width, coverImage.getMeasuredHeight());

        // The bottom bar is flush with the bottom edge, and the magazines row sits directly above
        // it, inset by one margin on the left.
        bottomBar.layout(0, (height - bottomBar.getMeasuredHeight()), bottomBar.getMeasuredWidth(), (height - bottomBar.getMeasuredHeight()) + bottomBar.getMeasuredHeight());
        magazinesRow.layout(margin, (height - bottomBar.getMeasuredHeight()) - magazinesRow.getMeasuredHeight(), margin + magazinesRow.getMeasuredWidth(), (height - bottomBar.getMeasuredHeight()));
        // The readers label and count stack upward from two margins above the bottom bar, each
        // centered horizontally on the right half.
        int bottomOfTextSection = height - bottomBar.getMeasuredHeight() - margin * 2;
        // With width 1080, halfWidth is 540 and quarterWidth 270, so rightHalfCenter = 1080 - 270
        // = 810.
        int rightHalfCenter = width - quarterWidth;
        readersLabel.layout(rightHalfCenter - (readersLabel.getMeasuredWidth() / 2),
                bottomOfTextSection - readersLabel.getMeasuredHeight(),
                rightHalfCenter + (readersLabel.getMeasuredWidth() / 2),
                bottomOfTextSection);
        int bottomOfReadersCount = bottomOfTextSection - readersLabel.getMeasuredHeight();
        readersCount.layout(rightHalfCenter - (readersCount.getMeasuredWidth() / 2),
                bottomOfReadersCount - readersCount.getMeasuredHeight(),
                rightHalfCenter + (readersCount.getMeasuredWidth() / 2),
                bottomOfReadersCount);
        // The description sits above the magazines row with a two-margin gap, so its bottom is
        // height - bar - row - 2 margins.
        int descriptionTop = height - bottomBar.getMeasuredHeight() - magazinesRow.getMeasuredHeight() - descriptionText.getMeasuredHeight() - margin * 2;
        descriptionText.layout(margin,
                descriptionTop,
                margin + descriptionText.getMeasuredWidth(),
                descriptionTop + descriptionText.getMeasuredHeight());
        // labelBottom holds the name's top edge, so the name ends exactly one margin above the
        // description.
        int labelBottom = descriptionTop - titleLabel.getMeasuredHeight() - margin;
        titleLabel.layout(margin,
                labelBottom,
                margin + titleLabel.getMeasuredWidth(),
                labelBottom + titleLabel.getMeasuredHeight());

        // The avatar on the left and the follow button on the right share a bottom edge one margin
        // above the cover's bottom, inside the divider strip.
        int avatarBottom = coverImage.getMeasuredHeight() - margin;
        followButton.layout(width - followButton.getMeasuredWidth() - margin,
                avatarBottom - followButton.getMeasuredHeight(),
                width - margin,
                avatarBottom);
        avatar.layout(margin,
                avatarBottom - avatar.getMeasuredHeight(),
                margin + avatar.getMeasuredWidth(),
                avatarBottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The lines are computed from measured sizes, matching onLayout's readers block. The
        // vertical line runs at the view's center, from the top of the count down to two margins
        // above the bottom bar, between the left-hand magazines row and the right-half stats.
        int centerX = getWidth() / 2;
        int margin = getResources().getDimensionPixelSize(R.dimen.grid_unit_large);
        float deviation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

        final int bottom = getHeight() - bottomBar.getMeasuredHeight() - margin * 2;
        int top = bottom - readersCount.getMeasuredHeight() - readersLabel.getMeasuredHeight();
        canvas.drawLine(centerX, top, centerX, bottom, dividerPaint);

        // The horizontal line lies two margins plus 1dp above that top, and spans the width less
        // one margin on each side.
        float horizontalY = top - margin * 2 - deviation;
        canvas.drawLine(0 + margin, horizontalY, getWidth() - margin, horizontalY, dividerPaint);
    }

    @Override
    public final void bind(Section2 section, FeedItem item) {
        // The section is stored for openMagazine, which records its id as the origin.
        this.section = section;
        this.magazine = item;
        SectionInfo info = section.getSectionInfo();
        // With no section info, only the sidebar groups below are applied.
        if (info != null) {
            if (info.coverImage != null) {
                coverImage.setImage(info.coverImage);
            } else {
                // The threshold is 40% of the screen's pixel area, multiplied before dividing: a
                // 1080 x 1920 screen gives 2073600 * 4 / 10 = 829440.
                int pixelCount = (AndroidUtil.getScreenWidth() * AndroidUtil.getScreenHeight()) * 4 / 10;
                FeedItem coverItem = AndroidUtil.findItemWithImage(section.getItems(), pixelCount);
                // A found URL is written into the section info and the section saved, so later
                // binds take the cached branch above without searching the items again. With no
                // usable image the cover stays empty and the divider strip is hidden.
                if (coverItem != null && coverItem.getImageUrl() != null) {
                    coverImage.setImageFromItem(coverItem);
                    info.coverImage = coverItem.getImageUrl();
                    section.save();
                } else {
                    divider.setVisibility(GONE);
                }
            }
            Author author = info.author;
            if (author != null) {
                // Without an avatar URL the bundled avatar drawable is shown.
                if (author.avatarUrl != null) {
                    avatar.setImage(author.avatarUrl);
                } else {
                    avatar.setImageResource(R.drawable.avatar);
                }
                if (author.name != null) {
                    titleLabel.setText(author.name);
                }
                // Null names become empty strings. Only when both are non-blank is the first name
                // passed through the author_count format, before both go into the by-line format.
                String firstName = author.firstName != null ? author.firstName : "";
                String lastName = author.lastName != null ? author.lastName : "";
                if (!firstName.trim().isEmpty() && !lastName.trim().isEmpty()) {
                    firstName = StringUtil.format(getResources().getString(R.string.author_count), firstName);
                }
                descriptionText.setText(StringUtil.format(getResources().getString(R.string.profile_by_line), firstName, lastName));

                // The label is you on the signed-in user's own profile, following when the section
                // reports isUserSection, and follow otherwise. A new click listener is attached on
                // every bind.
                String followText;
                if (FlipboardManager.instance.getUser().uid.equals(author.userId)) {
                    followText = getResources().getString(R.string.you);
                } else if (section.isUserSection()) {
                    followText = getResources().getString(R.string.following);
                } else {
                    followText = getResources().getString(R.string.follow);
                }
                followButton.setText(followText);
                followButton.setOnClickListener(new FollowClickListener(this));
            }
        }
        // imageCount carries the next free thumbnail slot across groups. Each group whose type
        // contains magazines sets the stats and fills slots in list order. Only the last group
        // whose type contains contributor is kept, and it is filled after the loop into whatever
        // slots remain. A type containing both words counts as magazines. Example: a magazines
        // group of two items fills slots 0 and 1, so the contributor group's first item lands in
        // slot 2.
        int imageCount = 0;
        FeedGroup foundGroup = null;
        List<FeedGroup> groups = section.getSidebarGroups();
        if (groups != null) {
            for (FeedGroup group : groups) {
                if (group.type.contains("magazines")) {
                    if (group.stats != null) {
                        for (UsageSectionItem kv : group.stats) {
                            // A stat with a null value shows 0. Keys match case-insensitively, and
                            // labels are shown uppercased.
                            String value = kv.value != null ? kv.value : "0";
                            if (kv.key != null && kv.key.equalsIgnoreCase("magazineCount")) {
                                magazineCount.setText(value);
                                magazineCountLabel.setText(kv.label.toUpperCase());
                            } else if (kv.key != null && kv.key.equalsIgnoreCase("readers")) {
                                readersCount.setText(value);
                                readersLabel.setText(kv.label.toUpperCase());
                            }
                        }
                    }
                    imageCount = loadContributors(group, imageCount);
                } else if (group.type.contains("contributor")) {
                    foundGroup = group;
                }
            }
            if (foundGroup != null) {
                loadContributors(foundGroup, imageCount);
            }
        }
    }

    /**
     * Fills the three thumbnails from the group's items, starting at the given index,
     * and returns the index raised by the number of thumbnails filled.
     */
    private int loadContributors(FeedGroup group, int imageCount) {
        int typeSize = group.items.size();
        // j walks this group's items from its first; i is the next thumbnail slot not filled yet.
        // For example, after two thumbnails are filled, a second group's first item goes to the
        // third thumbnail. Items past the last slot fill nothing. A null item fills no slot.
        for (int j = 0; j < typeSize; j++) {
            FeedItem item = group.items.get(j);
            int i = imageCount;
            if (item != null) {
                boolean letterAvatar = item.title == null || item.title.isEmpty();
                if (i == 0) {
                    firstThumb.setCover(item.image, letterAvatar);
                    firstThumb.setTitle(item.title);
                    firstThumb.setTag(item);
                    imageCount++;
                } else if (i == 1) {
                    secondThumb.setCover(item.image, letterAvatar);
                    secondThumb.setTitle(item.title);
                    secondThumb.setTag(item);
                    imageCount++;
                } else if (i == 2) {
                    thirdThumb.setCover(item.image, letterAvatar);
                    thirdThumb.setTitle(item.title);
                    thirdThumb.setTag(item);
                    imageCount++;
                }
            }
        }
        return imageCount;
    }

    @Override
    public final FeedItem getFeedItem() {
        return magazine;
    }

    /**
     * Reuses the user's own section with the item's remote id when one exists, and otherwise
     * builds a new section from the item's fields. When offline it only shows a failure message.
     */
    public final void openMagazine(FeedItem item) {
        Section2 sectionImpl = null;
        if (item.remoteId != null) {
            sectionImpl = FlipboardManager.instance.getUser().findSection(item.remoteId);
        }
        if (sectionImpl == null) {
            sectionImpl = new Section2(item.remoteId,
                    item.title, item.service, item.getImageUrl(), false);
        }
        FlipboardActivity activity = (FlipboardActivity) getContext();
        if (activity != null) {
            if (!NetworkManager.instance.isOnline()) {
                Dialogs.showMessage(activity,
                        getResources().getString(R.string.failed_to_open_magazine));

            } else {
                // The usage extras name the profile as the source and this page's section as the
                // origin, so bind must have run first.
                final Bundle detailUsageExtras = new Bundle();
                detailUsageExtras.putString("source", "profile");
                detailUsageExtras.putString("originSectionIdentifier", section.getSectionId());
                detailUsageExtras.putString("linkType", "magazine");

                Intent intent = sectionImpl.getLaunchIntent(getContext(), detailUsageExtras);
                intent.putExtra("update_section_if_needed", true);
                // A section found by the first lookup passes this check, so only a section the
                // user lacks is added as pending before launch.
                if (FlipboardManager.instance.getUser().findSection(sectionImpl.getSectionId()) == null) {
                    FlipboardManager.instance.getUser().addPendingSection(sectionImpl);
                }
                getContext().startActivity(intent);
            }
        }
    }
}

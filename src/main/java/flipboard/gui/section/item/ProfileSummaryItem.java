/*
 * Shows a profile summary: a bottom row one thumbnail side tall, and above it a magazines row on
 * the left and a readers count over its label centered in the right half, with a vertical line
 * drawn between the two halves. bind walks the section's sidebar groups, takes counts and labels
 * from the stats of groups whose type contains magazines, and fills up to four magazine thumbnail
 * slots in order, with the last contributor group's items placed after them. Whether a fourth
 * thumbnail exists is decided once at inflation, and measuring, layout and slot filling all read
 * that flag. openProfile opens a given item's section in a new activity, or reports that the
 * network is down.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.Dialogs;
import flipboard.gui.FLTextView;
import flipboard.gui.MagazineThumbView;
import flipboard.gui.item.FeedItemHolder;
import flipboard.io.NetworkManager;
import flipboard.model.FeedGroup;
import flipboard.model.FeedItem;
import flipboard.model.UsageSectionItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section2;
import flipboard.util.AndroidUtil;

import java.util.List;

public class ProfileSummaryItem extends ViewGroup implements FeedItemHolder {
    private FeedItem feedItem;
    Section2 feedSection;
    private LinearLayout statsRow;
    private FLTextView readersCount;
    private FLTextView readersLabel;
    private FLTextView magazineCount;
    private FLTextView magazineLabel;
    private LinearLayout magazinesRow;
    private MagazineThumbView thumb1;
    private MagazineThumbView thumb2;
    private MagazineThumbView thumb3;
    private MagazineThumbView thumb4;
    /**
     * Fixed in onFinishInflate; when false, thumb4 is gone, the stats row weight sum is 3, and
     * normal_padding with three-way thumbnail sizing is used in onMeasure and onLayout.
     */
    private boolean fourthThumbShown;
    /**
     * Used only by onDraw; its stroke is one dip wide.
     */
    private Paint dividerPaint;

    public ProfileSummaryItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(this);
        // Children and listeners are set up once here, and one ThumbClickListener instance is
        // shared by all thumbnails.
        this.statsRow = (LinearLayout) findViewById(R.id.stats_row);
        this.readersCount = (FLTextView) findViewById(R.id.reader_count_number);
        this.readersLabel = (FLTextView) findViewById(R.id.reader_count_label);
        this.magazineCount = (FLTextView) findViewById(R.id.magazine_count_number);
        this.magazineLabel = (FLTextView) findViewById(R.id.magazine_count_label);
        this.magazinesRow = (LinearLayout) findViewById(R.id.magazines_row);
        this.thumb1 = (MagazineThumbView) findViewById(R.id.profile_summary_thumb_1);
        this.thumb2 = (MagazineThumbView) findViewById(R.id.profile_summary_thumb_2);
        this.thumb3 = (MagazineThumbView) findViewById(R.id.profile_summary_thumb_3);
        this.thumb4 = (MagazineThumbView) findViewById(R.id.profile_summary_thumb_4);
        OnClickListener clickListener = new ThumbClickListener(this);
        this.thumb1.resetCover();
        this.thumb1.setOnClickListener(clickListener);
        this.thumb2.resetCover();
        this.thumb2.setOnClickListener(clickListener);
        this.thumb3.resetCover();
        this.thumb3.setOnClickListener(clickListener);
        // The fourth slot is used only when the tab list has exactly three entries; with two or
        // four tabs only three thumbnails appear.
        this.fourthThumbShown = AndroidUtil.getInstance().tabs.size() == 3;
        if (this.fourthThumbShown) {
            this.thumb4.resetCover();
            this.thumb4.setOnClickListener(clickListener);
        } else {
            this.thumb4.setVisibility(GONE);
            this.statsRow.setWeightSum(3.0f);
        }
        this.magazinesRow.setOnClickListener(new MagazinesClickListener(this));
        this.dividerPaint = new Paint();
        this.dividerPaint.setColor(getResources().getColor(R.color.gray_inset));
        this.dividerPaint.setStyle(Paint.Style.FILL);
        this.dividerPaint.setStrokeWidth(1.0f * getResources().getDisplayMetrics().density);
        // ViewGroup skips onDraw by default, and this turns drawing on so the divider line
        // appears.
        setWillNotDraw(false);
    }

    @Override
    public final void bind(Section2 section, FeedItem feedItem) {
        this.feedSection = section;
        this.feedItem = feedItem;
        // With no sidebar groups nothing is updated, so the counts, labels and thumbnails keep
        // their earlier values.
        List<FeedGroup> feedGroups = section.getSidebarGroups();
        if (feedGroups != null) {
            FeedGroup contributorMagazines = null;
            // Counts the slots filled so far and carries across groups, so each magazines group
            // continues where the previous one stopped.
            int magazinesIndex = 0;
            for (FeedGroup feedGroup : feedGroups) {
                // type is read without a null check, so every group needs one; groups are handled
                // in list order.
                if (feedGroup.type.contains("magazines")) {
                    if (feedGroup.stats != null) {
                        for (UsageSectionItem keyValue : feedGroup.stats) {
                            // A missing value shows as 0, and keys match without regard to case,
                            // while a matching entry's label is upper-cased and must be non-null.
                            String value = keyValue.value != null ? keyValue.value : "0";
                            if (keyValue.key != null && keyValue.key.equalsIgnoreCase("magazineCount")) {
                                this.magazineCount.setText(value);
                                this.magazineLabel.setText(keyValue.label.toUpperCase());
                            } else if (keyValue.key != null && keyValue.key.equalsIgnoreCase("readers")) {
                                this.readersCount.setText(value);
                                this.readersLabel.setText(keyValue.label.toUpperCase());
                            }
                        }
                    }
                    magazinesIndex = bindMagazines(feedGroup, magazinesIndex);
                } else if (feedGroup.type.contains("contributor")) {
                    // Only the last contributor group is kept, and it is bound after every
                    // magazines group so its items take whatever slots remain.
                    contributorMagazines = feedGroup;
                }
            }
            if (contributorMagazines != null) {
                bindMagazines(contributorMagazines, magazinesIndex);
            }
        }
    }

    /**
     * Fills the slots from magazinesIndex on with the group's items from its first, and returns
     * the index advanced by one per slot filled, so starting at 2 puts this group's items 0 and 1
     * in slots 2 and 3. Null items, and items past the last visible slot, are skipped without
     * advancing.
     */
    private int bindMagazines(FeedGroup feedGroup, int magazinesIndex) {
        int size = feedGroup.items.size();
        for (int j = 0; j < size; j++) {
            FeedItem magazine = feedGroup.items.get(j);
            int i = magazinesIndex;
            if (magazine != null) {
                // displayTitle is true exactly when the magazine has no title; setTitle is still
                // called with that title either way.
                boolean displayTitle;
                if (magazine.title == null || magazine.title.isEmpty()) {
                    displayTitle = true;
                } else {
                    displayTitle = false;
                }
                // Slots are never cleared here, so a slot this bind does not reach keeps the
                // cover, title and tag it had before.
                if (i == 0) {
                    this.thumb1.setCover(magazine.image, displayTitle);
                    this.thumb1.setTitle(magazine.title);
                    this.thumb1.setTag(magazine);
                    magazinesIndex++;
                } else if (i == 1) {
                    this.thumb2.setCover(magazine.image, displayTitle);
                    this.thumb2.setTitle(magazine.title);
                    this.thumb2.setTag(magazine);
                    magazinesIndex++;
                } else if (i == 2) {
                    this.thumb3.setCover(magazine.image, displayTitle);
                    this.thumb3.setTitle(magazine.title);
                    this.thumb3.setTag(magazine);
                    magazinesIndex++;
                } else if (i == 3 && this.fourthThumbShown) {
                    this.thumb4.setCover(magazine.image, displayTitle);
                    this.thumb4.setTitle(magazine.title);
                    this.thumb4.setTag(magazine);
                    magazinesIndex++;
                }
            }
        }
        return magazinesIndex;
    }

    @Override
    public final FeedItem getFeedItem() {
        return this.feedItem;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        Resources resources = getResources();
        int padding = resources.getDimensionPixelSize(R.dimen.bio_padding);
        int statsRowPadding = resources.getDimensionPixelSize(R.dimen.stats_row_padding);
        int normalPadding = resources.getDimensionPixelSize(R.dimen.normal_padding);
        // With three thumbnails the sides use normal_padding instead of stats_row_padding,
        // matching onLayout.
        if (!this.fourthThumbShown) {
            statsRowPadding = normalPadding;
        }
        int doublePadding = padding * 2;
        int paddedWidth = availableWidth - (statsRowPadding * 2);
        // The thumbnail side is the padded width minus the gaps between thumbnails, divided by
        // their count; e.g. width 480, row padding 16, bio_padding 8 and four thumbnails give (480
        // - 32 - 24) / 4 = 106.
        int thumbSize = this.fourthThumbShown ? ((availableWidth - (statsRowPadding * 2)) - (padding * 3)) / 4 : ((availableWidth - (statsRowPadding * 2)) - (padding * 2)) / 3;
        this.statsRow.measure(MeasureSpec.makeMeasureSpec(paddedWidth, 1073741824), MeasureSpec.makeMeasureSpec(thumbSize, 1073741824));
        // This is the height above the stats row less one padding, which caps the readers label
        // and count.
        int remainingHeight = (height - this.statsRow.getMeasuredHeight()) - padding;
        this.readersLabel.measure(MeasureSpec.makeMeasureSpec(paddedWidth / 2, Integer.MIN_VALUE), MeasureSpec.makeMeasureSpec(remainingHeight, Integer.MIN_VALUE));
        // Label and count each get at most half the padded width, and the count may use only the
        // height the label left.
        this.readersCount.measure(MeasureSpec.makeMeasureSpec(paddedWidth / 2, Integer.MIN_VALUE), MeasureSpec.makeMeasureSpec(remainingHeight - this.readersLabel.getMeasuredHeight(), Integer.MIN_VALUE));
        // one dip left free for the divider line drawn in onDraw
        int dividerWidth = Math.round(TypedValue.applyDimension(1, 1.0f, getResources().getDisplayMetrics()));
        // The magazines row is as tall as the readers block plus four bio_paddings; e.g. count 40
        // and label 20 with padding 8 give 92.
        int magazinesRowHeight = (this.readersCount.getMeasuredHeight() + this.readersLabel.getMeasuredHeight()) + (doublePadding * 2);
        this.magazinesRow.measure(MeasureSpec.makeMeasureSpec((paddedWidth / 2) - dividerWidth, 1073741824), MeasureSpec.makeMeasureSpec(magazinesRowHeight, 1073741824));
        setMeasuredDimension(availableWidth, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        Resources resources = getResources();
        int padding = resources.getDimensionPixelSize(R.dimen.bio_padding);
        int statsRowPadding = resources.getDimensionPixelSize(R.dimen.stats_row_padding);
        int normalPadding = resources.getDimensionPixelSize(R.dimen.normal_padding);
        if (!this.fourthThumbShown) {
            statsRowPadding = normalPadding;
        }
        int paddedLeft = 0 + statsRowPadding;
        // The stats row sits on the bottom edge, inset by the same side padding chosen in
        // onMeasure.
        this.statsRow.layout(paddedLeft, height - this.statsRow.getMeasuredHeight(), paddedLeft + this.statsRow.getMeasuredWidth(), height);
        // The magazines row and the readers block are both centered vertically on the middle of
        // the area above the stats row; e.g. height 300 with a 106 px row gives 97.
        int centerY = (height - this.statsRow.getMeasuredHeight()) / 2;
        int magazinesRowBottom = centerY + (this.magazinesRow.getMeasuredHeight() / 2);
        // The magazines row is inset by bio_padding, not by the stats row padding.
        paddedLeft = 0 + padding;
        this.magazinesRow.layout(paddedLeft, magazinesRowBottom - this.magazinesRow.getMeasuredHeight(), paddedLeft + this.magazinesRow.getMeasuredWidth(), magazinesRowBottom);
        int readersBottom = centerY + ((this.readersCount.getMeasuredHeight() + this.readersLabel.getMeasuredHeight()) / 2);
        // Readers text is centered at three quarters of the width, the middle of the right half;
        // e.g. width 480 gives 360.
        int readersCenterX = (width * 3) / 4;
        int labelLeft = readersCenterX - (this.readersLabel.getMeasuredWidth() / 2);
        this.readersLabel.layout(labelLeft, readersBottom - this.readersLabel.getMeasuredHeight(), labelLeft + this.readersLabel.getMeasuredWidth(), readersBottom);
        // The count sits directly on top of the label with no gap.
        readersBottom -= this.readersLabel.getMeasuredHeight();
        int countLeft = readersCenterX - (this.readersCount.getMeasuredWidth() / 2);
        this.readersCount.layout(countLeft, readersBottom - this.readersCount.getMeasuredHeight(), countLeft + this.readersCount.getMeasuredWidth(), readersBottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line runs down the horizontal center from the count's top to the label's bottom, so
        // it depends on onLayout having placed both views.
        int x = getWidth() / 2;
        canvas.drawLine((float) x, (float) this.readersCount.getTop(), (float) x, (float) this.readersLabel.getBottom(), this.dividerPaint);
    }

    /**
     * Reuses the account's section with feedItem.remoteId when one exists, and otherwise builds a
     * new one. When offline, a message is shown and nothing is added.
     */
    public final void openProfile(FeedItem feedItem) {
        Section2 targetSection = null;
        // With a null remoteId the lookup is skipped and a new Section2 is always built.
        if (feedItem.remoteId != null) {
            targetSection = FlipboardManager.instance.getUser().findSection(feedItem.remoteId);
        }
        if (targetSection == null) {
            targetSection = new Section2(feedItem.remoteId, feedItem.title, feedItem.service, feedItem.getImageUrl(), false);
        }
        // The context must be a FlipboardActivity, and the null check only covers a missing
        // context.
        FlipboardActivity flipboardActivity = (FlipboardActivity) getContext();
        if (flipboardActivity != null) {
            if (NetworkManager.instance.isOnline()) {
                Bundle arguments = new Bundle();
                arguments.putString("source", "profile");
                // The origin comes from feedSection, so bind must have run before this call.
                arguments.putString("originSectionIdentifier", this.feedSection.getRemoteId());
                arguments.putString("linkType", "magazine");
                Intent intent = targetSection.getLaunchIntent(getContext(), arguments);
                intent.putExtra("update_section_if_needed", true);
                // Only a section that the user's list does not already hold is added as pending
                // before the activity starts.
                if (FlipboardManager.instance.getUser().findSection(targetSection.getRemoteId()) == null) {
                    FlipboardManager.instance.getUser().addPendingSection(targetSection);
                }
                getContext().startActivity(intent);
                return;
            }
            // Reached only when offline, since the online branch returns.
            Dialogs.showMessage(flipboardActivity, getResources().getString(R.string.network_unavailable_short));
        }
    }
}

/*
 * Fills a magazine thumbnail's child views: title, optional subtitle, cover image or placeholder,
 * a status badge and a selection checkmark. bindMagazine stores the magazine as the view's tag and
 * hides both badge views before choosing one, so a reused view does not keep the previous
 * magazine's badge. setCover chooses between a supplied image, a placeholder drawable and a
 * separate default cover view.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import flipboard.app.R;
import flipboard.model.ImageInfo;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;
import flipboard.util.StringUtil;

/**
 * Thumbnail for showing a Magazine.
 */
public class MagazineThumbView extends FLRelativeLayout {
    /**
     * Tracks the checkmark state; setSelected acts only when this value changes.
     */
    private boolean selected;

    public MagazineThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagazineThumbView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MagazineThumbView(Context context) {
        super(context);
    }

    @Override
    public void setSelected(boolean selected) {
        // A missing checkmark view is tolerated; the state is still recorded.
        if (this.selected != selected) {
            this.selected = selected;
            View checkmark = findViewById(R.id.checkmark);
            if (checkmark != null) {
                AndroidUtil.setVisibility(checkmark, selected ? View.VISIBLE : View.GONE);
            }
        }
    }

    public final void setSubtitle(String txt) {
        // A null subtitle leaves the subtitle view as it was, visible or not.
        if (txt != null) {
            FLTextView2 subtitleFeedNumber = (FLTextView2) findViewById(R.id.subtitle);
            AndroidUtil.setVisibility(subtitleFeedNumber, View.VISIBLE);
            subtitleFeedNumber.setText(StringUtil.format(getResources().getString(R.string.subtitle_format), txt));
        }
    }

    public final void bindMagazine(Magazine magazine) {
        // The tag lets click handlers get the bound magazine back from the view.
        setTag(magazine);

        String userid = FlipboardManager.instance.getUser().uid;
        // Private visibility, compared case-insensitively, takes precedence over the follow badge.
        // Both branches use the same status icon view; neither is shown for the user's own public
        // magazine.
        findViewById(R.id.status_icon).setVisibility(View.GONE);
        findViewById(R.id.private_label).setVisibility(View.GONE);
        if (magazine.magazineVisibility != null
                && (magazine.magazineVisibility.equalsIgnoreCase("private"))) {
            // For a private magazine, show the status icon and the private label on top of the thumbnail
            ImageView lockImage = (ImageView) findViewById(R.id.status_icon);
            lockImage.setVisibility(View.VISIBLE);
            FLLabelTextView privateLabel = (FLLabelTextView) findViewById(R.id.private_label);
            privateLabel.setVisibility(View.VISIBLE);
        } else if (magazine.author != null
                && !magazine.author.userId.equals(userid)) {
            // The follow badge is shown when the author's user id differs from the current user's;
            // a magazine with no author gets no badge.
            ImageView followImage = (ImageView) findViewById(R.id.status_icon);
            followImage.setImageResource(R.drawable.follow_badge);
            followImage.setVisibility(View.VISIBLE);
        }

        FLImageView cover = (FLImageView) findViewById(R.id.cover);
        // Here the cover view is optional, unlike in setCover, which uses it without a check.
        if (cover != null) {
            // Bundled covers are set as the background drawable instead of being loaded as an
            // image.
            if (magazine.useCoverResource) {
                cover.setBackgroundResource(magazine.coverResource);
            } else {
                cover.setImage(magazine.getImage());
            }
        }

        FLTextView2 titleText = (FLTextView2) findViewById(R.id.title);
        titleText.setText(magazine.title);
    }

    public final void setTitle(String str) {
        FLTextView2 titleText = (FLTextView2) findViewById(R.id.title);
        titleText.setText(str);
    }

    /**
     * Shows the placeholder cover.
     */
    public final void resetCover() {
        setCover(null, true);
    }

    public final void setCover(ImageInfo info, boolean loggedInUser) {
        FLImageView cover = (FLImageView) findViewById(R.id.cover);
        View defaultCoverImageView = findViewById(R.id.default_cover);

        if (info != null) {
            // Show the given cover image
            cover.setImage(info);
            defaultCoverImageView.setVisibility(View.GONE);
        } else {
            // With no image, a logged-in user (resetCover passes true) gets the placeholder
            // drawable; otherwise the cover is cleared and the separate default cover view is
            // shown.
            if (loggedInUser) {
                cover.setImageDrawable(getResources().getDrawable(R.drawable.cover_placeholder));
                defaultCoverImageView.setVisibility(View.GONE);
            } else {
                cover.setImage(info);
                cover.setImageDrawable(null);
                defaultCoverImageView.setVisibility(View.VISIBLE);
            }
        }
    }
}

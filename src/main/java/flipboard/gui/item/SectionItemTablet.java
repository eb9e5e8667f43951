/*
 * Binds a section item into a picture-with-text area. bind stores the item and tags this view with
 * it for the click handler. It sets the title, shows the description only when it has text, and
 * always passes the item's image on.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView2;
import flipboard.model.FeedItem;
import flipboard.service.Section2;

/**
 * A page area that shows a section item: the section's picture with its title and description
 * over it. The tag is the item, so a tap opens the section (see SectionFragment.onClick).
 */
public class SectionItemTablet extends FLRelativeLayout implements FeedItemHolder {
    private FLImageView imageView;
    private FLTextView2 titleView;
    private FLStaticTextView descriptionView;

    private FeedItem item;

    public SectionItemTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (FLImageView) findViewById(R.id.section_item_image);
        titleView = (FLTextView2) findViewById(R.id.section_item_title);
        descriptionView = (FLStaticTextView) findViewById(R.id.section_item_description);
    }

    @Override
    public void bind(Section2 section, FeedItem item) {
        this.item = item;
        // Tagging on each bind keeps the tag in step with the item shown.
        setTag(item);
        titleView.setText(item.getTitle());
        String description = item.getPlainText();
        if (description != null && description.length() > 0) {
            descriptionView.setText(description);
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            // The hidden view keeps its old text; it is only made visible again together with new
            // text.
            descriptionView.setVisibility(View.GONE);
        }
        // Without a picture the placeholder colour of the image view shows.
        imageView.setImage(item.getImage());
    }

    @Override
    public FeedItem getFeedItem() {
        return item;
    }
}

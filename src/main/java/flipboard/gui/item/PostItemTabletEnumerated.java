/*
 * Binds one ranked post to its views. bind fills the title, source line, excerpt and picture, and
 * tags the view with the post. setOrdinal sets the rank number separately, so the caller supplies
 * the place itself. Each view is set GONE or VISIBLE on every bind, so a later bind never keeps
 * the previous post's visibility.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView2;
import flipboard.gui.ItemFormatter;
import flipboard.model.FeedItem;
import flipboard.service.Section2;

/**
 * A post of a numbered section (a ranking, e.g. most read): its place in the ranking beside its
 * title, source, excerpt and picture. The tag is the post, so a tap opens it.
 */
public class PostItemTabletEnumerated extends FLRelativeLayout implements FeedItemHolder {
    private FLTextView2 ordinalView;
    private FLTextView2 titleView;
    private FLLabelTextView sourceView;
    private FLStaticTextView excerptView;
    private FLImageView imageView;

    private FeedItem item;

    public PostItemTabletEnumerated(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ordinalView = (FLTextView2) findViewById(R.id.post_ordinal);
        titleView = (FLTextView2) findViewById(R.id.post_title);
        sourceView = (FLLabelTextView) findViewById(R.id.post_source);
        excerptView = (FLStaticTextView) findViewById(R.id.post_excerpt);
        imageView = (FLImageView) findViewById(R.id.post_image);
    }

    /**
     * The post's place in the section, counted from 1.
     */
    public final void setOrdinal(int ordinal) {
        ordinalView.setText(String.valueOf(ordinal));
    }

    @Override
    public void bind(Section2 section, FeedItem item) {
        this.item = item;
        // The tag is what a click handler reads to find the post.
        setTag(item);
        titleView.setText(item.getTitle());

        // "Author · site", or whichever of the two is known.
        String author = item.getDisplayName();
        String site = ItemFormatter.getSubtitle(getContext(), item);
        // Example: author A and site S give "A · S". With an empty author only S shows, and with a
        // null site only A. With neither, the line is hidden.
        StringBuilder source = new StringBuilder();
        if (author != null && author.length() > 0) {
            source.append(author);
        }
        if (site != null) {
            if (source.length() > 0) {
                source.append(" \u00b7 ");
            }
            source.append(site);
        }
        sourceView.setText(source);
        sourceView.setVisibility(source.length() > 0 ? View.VISIBLE : View.GONE);

        String excerpt = item.getPlainText();
        excerptView.setText(excerpt);
        // The excerpt shows only for non-empty plain text.
        excerptView.setVisibility(excerpt != null && excerpt.length() > 0 ? View.VISIBLE : View.GONE);

        if (item.hasImage()) {
            imageView.setImage(item.getImage());
            imageView.setVisibility(View.VISIBLE);
        } else {
            // The cast picks the String overload of setImage, clearing any picture from an earlier
            // bind.
            imageView.setImage((String) null);
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public FeedItem getFeedItem() {
        return item;
    }
}

/*
 * Fills a section-cover layout from the cover item and its section. bind stores both and calls
 * refresh. refresh sets the title, rebuilds one row per story from getCoverStories and picks the
 * picture. setOnClickListener keeps the listener so that rows built by later refreshes get it too.
 * Each row carries its story as its tag, so the shared listener can tell which story, or the
 * cover, was tapped.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLTextView2;
import flipboard.gui.ItemFormatter;
import flipboard.model.FeedItem;
import flipboard.model.ImageInfo;
import flipboard.service.Section2;

import java.util.ArrayList;
import java.util.List;

/**
 * The cover of a section (an item of type "sectionCover"): the section's title over a picture,
 * with the section's cover stories listed below it. The cover stories are the cover item's own
 * items, or else the first stories of the section. The tag of a story's row is the story and a
 * tap on it goes to the click listener set on this view, which opens the story.
 */
public class CoverSectionItemTablet extends FLRelativeLayout implements FeedItemHolder {
    /**
     * The most stories listed.
     */
    private static final int MAX_STORIES = 4;

    private FLImageView imageView;
    private FLTextView2 titleView;
    private LinearLayout storiesView;

    private Section2 section;
    private FeedItem item;
    /**
     * Null until setOnClickListener is called; refresh hands it to every row it builds.
     */
    private OnClickListener storyClickListener;

    public CoverSectionItemTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (FLImageView) findViewById(R.id.cover_image);
        titleView = (FLTextView2) findViewById(R.id.cover_title);
        storiesView = (LinearLayout) findViewById(R.id.cover_stories);
    }

    @Override
    public void bind(Section2 section, FeedItem item) {
        this.section = section;
        this.item = item;
        refresh();
    }

    @Override
    public FeedItem getFeedItem() {
        return item;
    }

    /**
     * Shows the cover anew from the section's current items, e.g. after new cover stories came.
     * Does nothing before bind.
     */
    public final void refresh() {
        if (section == null) {
            return;
        }
        titleView.setText(section.getTitle(getContext()));

        List<FeedItem> stories = getCoverStories();
        // Old rows are removed first, so repeated refreshes replace rows rather than add to them.
        storiesView.removeAllViews();
        // The cover item's own picture wins. Otherwise the loop below takes the first listed story
        // that has one; if none does, the image view gets null.
        ImageInfo picture = item.hasImage() ? item.getImage() : null;
        for (FeedItem story : stories) {
            View row = inflate(getContext(), R.layout.cover_story_item, null);
            row.setTag(story);
            ((FLTextView2) row.findViewById(R.id.cover_story_title)).setText(story.getTitle());
            String source = ItemFormatter.getSubtitle(getContext(), story);
            FLLabelTextView sourceView = (FLLabelTextView) row.findViewById(R.id.cover_story_source);
            sourceView.setText(source);
            // The source line is hidden when ItemFormatter gives no subtitle.
            sourceView.setVisibility(source != null ? VISIBLE : GONE);
            row.setOnClickListener(storyClickListener);
            storiesView.addView(row);
            if (picture == null && story.hasImage()) {
                picture = story.getImage();
            }
        }
        imageView.setImage(picture);
    }

    /**
     * Up to MAX_STORIES stories with a title: the cover item's items, or else the section's.
     */
    private List<FeedItem> getCoverStories() {
        // Falls back to the section's items when the cover item's list is null or empty. With
        // neither, the cover lists no stories.
        List<FeedItem> candidates = item.items;
        if (candidates == null || candidates.isEmpty()) {
            candidates = section.getItems();
        }
        List<FeedItem> stories = new ArrayList<FeedItem>();
        if (candidates == null) {
            return stories;
        }
        for (FeedItem candidate : candidates) {
            // Each candidate stands for its primary item, which is what gets listed and used as
            // the row's tag.
            FeedItem story = candidate.getPrimaryItem();
            if (stories.size() >= MAX_STORIES) {
                break;
            }
            // Skips the cover item itself, any other section cover and untitled stories. Example:
            // the cover, an untitled A, then B to F gives B, C, D and E; the size check above
            // stops at MAX_STORIES before F.
            if (story != item && !"sectionCover".equals(story.type) && story.getTitle() != null) {
                stories.add(story);
            }
        }
        return stories;
    }

    /**
     * The listener also gets the taps on the stories, with the story's row as the view.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        storyClickListener = listener;
        // Rows already built are updated too. storiesView is only set in onFinishInflate, so this
        // must not run before inflation finishes.
        for (int i = 0; i < storiesView.getChildCount(); i++) {
            storiesView.getChildAt(i).setOnClickListener(listener);
        }
    }
}

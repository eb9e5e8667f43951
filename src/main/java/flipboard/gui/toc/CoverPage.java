/*
 * prepare() writes the date, picks stories and shows the first; start() marks the cover started
 * and, if it is attached, schedules a repeating timer task. Attaching and detaching schedule and
 * cancel that task. The shared LiveCover.current slot records which cover may refresh, so only the
 * cover that scheduled most recently changes stories. Each tick moves from the timer thread to the
 * main thread before it touches views.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLTextView2;
import flipboard.gui.ItemFormatter;
import flipboard.gui.section.LiveCover;
import flipboard.gui.section.PageTimerTask;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section2;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's cover, the first page of the user's cover stories: one cover story at a time, its
 * picture over the whole page with its title and source, under the date. Once started, and while
 * it is on screen, it is the live cover and shows the next story every REFRESH_INTERVAL_MS. The
 * tag is the story shown, so a tap opens it.
 */
public class CoverPage extends FLRelativeLayout {
    /**
     * This is both the first delay and the period, so the first change comes 6 s after scheduling
     * and then every 6 s.
     */
    static final long REFRESH_INTERVAL_MS = 6000;
    /**
     * The most stories the cover goes through.
     */
    private static final int MAX_STORIES = 10;

    private FLImageView imageView;
    private FLTextView2 titleView;
    private FLLabelTextView sourceView;
    private FLLabelTextView dateView;

    /**
     * Set by prepare(), and pickStories reads it, so prepare must run before start or any refresh.
     */
    private Section2 coverStories;
    /**
     * Holds the picked stories in display order; storyIndex always points into it when it is not
     * empty.
     */
    private final List<FeedItem> stories = new ArrayList<FeedItem>();
    private int storyIndex;

    /**
     * start() sets this and nothing clears it, so every later attach schedules the refresh again.
     */
    private boolean started;
    private PageTimerTask refreshTask;
    /**
     * Shows the next story; LiveCover.current while the cover is started and on screen.
     */
    private final LiveCover liveCover = new LiveCover() {
        @Override
        public void refresh() {
            showNextStory();
        }
    };

    public CoverPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (FLImageView) findViewById(R.id.cover_page_image);
        titleView = (FLTextView2) findViewById(R.id.cover_page_title);
        sourceView = (FLLabelTextView) findViewById(R.id.cover_page_source);
        dateView = (FLLabelTextView) findViewById(R.id.cover_page_date);
    }

    /**
     * Shows today's date and the first of the user's cover stories, or the section's title while
     * they are not loaded.
     */
    public final void prepare() {
        dateView.setText(DateUtils.formatDateTime(getContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY));
        coverStories = FlipboardManager.instance.getUser().getCoverStories();
        // This title stays until a story replaces it, and it stays when there are no stories.
        titleView.setText(coverStories.getTitle(getContext()));
        pickStories();
        // Reset after picking, because the old index may be past the end of the new list.
        storyIndex = 0;
        showStory();
    }

    /**
     * Goes through the stories from now on, whenever the cover is on screen.
     */
    public final void start() {
        started = true;
        if (isAttachedToWindow()) {
            scheduleRefresh();
        }
    }

    /**
     * Up to MAX_STORIES of the section's stories with a title, those with a picture first.
     */
    private void pickStories() {
        stories.clear();
        List<FeedItem> items = coverStories.getItems();
        if (items != null) {
            List<FeedItem> withoutPicture = new ArrayList<FeedItem>();
            for (FeedItem candidate : items) {
                // Filtering and ordering use each entry's primary item, not the entry itself.
                FeedItem story = candidate.getPrimaryItem();
                // The null check on type comes before startsWith, which would throw on null.
                if (story.getTitle() == null || story.type == null || story.type.startsWith("synthetic-")) {
                    continue;
                }
                if (story.hasImage()) {
                    stories.add(story);
                } else {
                    withoutPicture.add(story);
                }
            }
            // Pictured stories keep their order and come first: items A (no image), B (image), C
            // (image) give B, C, A.
            stories.addAll(withoutPicture);
            // Trimming after the merge keeps pictured stories ahead: with 12 pictured and 3
            // without, the first 10 pictured stay.
            if (stories.size() > MAX_STORIES) {
                stories.subList(MAX_STORIES, stories.size()).clear();
            }
        }
    }

    /**
     * The stories are picked again while there are none, e.g. until the section is loaded.
     */
    final void showNextStory() {
        if (stories.isEmpty()) {
            pickStories();
            storyIndex = 0;
        } else {
            // The index wraps around: with 3 stories it goes 0, 1, 2, 0.
            storyIndex = (storyIndex + 1) % stories.size();
        }
        showStory();
    }

    /**
     * Without stories the section's title stays and the tag is cleared.
     */
    private void showStory() {
        if (stories.isEmpty()) {
            setTag(null);
            // This clears the previous story's picture and source line.
            imageView.setImage((String) null);
            sourceView.setVisibility(GONE);
            return;
        }
        FeedItem story = stories.get(storyIndex);
        setTag(story);
        titleView.setText(story.getTitle());
        String source = ItemFormatter.getSubtitle(getContext(), story);
        sourceView.setText(source);
        sourceView.setVisibility(source != null ? VISIBLE : GONE);
        imageView.setImage(story.getImage());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (started) {
            scheduleRefresh();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelRefresh();
    }

    private void scheduleRefresh() {
        // Cancelling first keeps at most one task per cover, since both start and attach schedule.
        cancelRefresh();
        // This claims the shared slot; when another cover schedules later it takes the slot, and
        // this cover's ticks then do nothing.
        LiveCover.current = liveCover;
        refreshTask = new PageTimerTask(this) {
            @Override
            public void run() {
                // Runs on the timer thread; the story changes on the main thread.
                FlipboardManager.instance.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The check runs on the main thread, so a tick queued before a cancel, or
                        // after another cover took the slot, does not change the story.
                        if (LiveCover.current == liveCover) {
                            liveCover.refresh();
                        }
                    }
                });
            }
        };
        FlipboardManager.instance.timer.schedule(refreshTask, REFRESH_INTERVAL_MS, REFRESH_INTERVAL_MS);
    }

    private void cancelRefresh() {
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        // The slot is released only if this cover still holds it, so cancelling never clears
        // another cover's claim.
        if (LiveCover.current == liveCover) {
            LiveCover.current = null;
        }
    }
}

/*
 * Runs the first run flow as a flippable page list: a cover page followed by category grid pages
 * of up to 18 entries each. A repeating timer task posts live cover refreshes until the user
 * touches or flipTo is called. A second repeating task shows the category warning while the cover
 * is current. The config.json subscription lives from attach to detach and refreshes the category
 * hint. Page changes are reported as exit and enter usage events once a flip finishes.
 */
package flipboard.gui.firstrun;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.model.CategoryEntry;
import flipboard.model.EventType;
import flipboard.model.UsageAction;
import flipboard.model.UsageEvent;
import flipboard.model.UsageKey;
import flipboard.model.UsagePages;
import flipboard.gui.FLTextView;
import flipboard.gui.flip.PageDirection;
import flipboard.gui.section.PageTimerTask;
import flipboard.gui.flip.SectionPageList;
import flipboard.service.FlipboardManager;
import flipboard.service.RemoteFile;
import flipboard.service.RemoteFileListener;
import flipboard.util.AndroidUtil;
import flipboard.util.DateUtil;
import flipboard.util.StringUtil;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Controls the cover and category selection screens in the first run functionality.
 */
public final class FirstRunView extends SectionPageList {
    private Button nextButton;
    private View categoriesView;
    /**
     * Runs every 5 seconds after a 1 second delay. Once cancelled it is never scheduled again
     * here, since a cancelled TimerTask can't be rescheduled.
     */
    private final PageTimerTask refreshTask;
    private final Timer timer = FlipboardManager.instance.timer;
    /**
     * Volatile because the refresh task reads it on the timer thread. It is set by the first
     * touch, by flipTo or by detaching, and is never reset.
     */
    volatile boolean dismissed = false;
    /**
     * The page kind last reported in usage events; onFlipFinished compares against it to detect a
     * change.
     */
    private FirstRunPage currentPage;

    private RemoteFileListener configListener;
    private RemoteFile configSubscription;
    /**
     * Checked again under the view's lock so that only one warning task is scheduled at a time.
     */
    private volatile TimerTask warningTask;

    public FirstRunView(Context context) {
        super(context);
        loopPages = false;

        View cover = inflate(context, R.layout.first_run_cover, null);
        FLTextView button = (FLTextView) cover.findViewById(R.id.first_run_cover_button);
        if (button != null) {
            // Underlines the cover button text.
            button.setPaintFlags(button.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }

        if (FlipboardManager.wideCoverLogo) {
            ((ImageView) cover.findViewById(R.id.cover_logo)).setImageResource(R.drawable.cover_logo_wide);
        }
        // currentPageState and scheduleWarning treat index 0 as this cover.
        addPage(-1, cover);
        refreshTask = new FirstRunRefreshTask(this);
        this.timer.schedule(this.refreshTask, 1000, 5000);
        scheduleWarning();
        currentPage = currentPageState();
    }

    /**
     * Add the provided categories to the (category selection) second view in first run
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public final void addCategories(UsagePages cycleCategories, Set<CategoryEntry> selectedCategories) {
        if (cycleCategories != null) {
            int categoriesPerGrid = 18;
            // Example: 40 categories give ceil(40/18) = 3 pages, holding 18, 18 and 4 categories.
            int pages = (int) ( Math.ceil(cycleCategories.categories.size() / (double)categoriesPerGrid));
            SelectCategoriesGrid grid = null;
            int count = 0;
            for (CategoryEntry category : cycleCategories.categories) {
                // A new page and grid start every 18 categories, so grid is always set before the
                // first addCategory call.
                if (count % categoriesPerGrid == 0) {
                    View categoryPage = inflate(getContext(), R.layout.first_run_categories_page, null);
                    grid = (SelectCategoriesGrid) categoryPage.findViewById(R.id.first_run_category_grid);
                    View goArrow = categoryPage.findViewById(R.id.go_arrow);
                    // The page number is count/18 + 1. With 40 categories, counts 0 and 18 give
                    // pages 1 and 2, which are below 3 and get the arrow; count 36 gives page 3,
                    // which gets the done button.
                    if ((int) (count / (double) categoriesPerGrid + 1) < pages) {
                        goArrow.setVisibility(View.VISIBLE);
                    } else {
                        nextButton = (Button) categoryPage.findViewById(R.id.done_button);
                        if (FlipboardManager.instance.getFirstRunInfo().usesAlternateStartText()) {
                            nextButton.setText(R.string.get_started_turkish);
                        }
                        nextButton.setVisibility(View.VISIBLE);
                        categoriesView = categoryPage;
                        // The hint can show only now, because categoriesView is first set for the
                        // last page.
                        showCategoryHint();
                    }
                    addPage(-1, categoryPage);

                }
                count++;
                // Categories found in the selected set start styled as selected.
                grid.addCategory(category, selectedCategories.contains(category));
            }
        }
    }

    @Override
    public final void flipTo(int page) {
        super.flipTo(page);
        // A programmatic flip counts as dismissal, and the cover refresh stops for good.
        refreshTask.cancel();
        dismissed = true;
        currentPage = currentPageState();
    }

    public final void scheduleWarning() {
        // When either flag is set, nothing is scheduled or cancelled here. Otherwise the task runs
        // only on the cover page and is cancelled on any other page.
        if (!FlipboardApplication.instance.isFirstRunWarningDisabled() && !FlipboardManager.instance.categoryWarningDisabled) {
            if (getCurrentIndex() == 0) {
                if (warningTask == null) {
                    synchronized (this) {
                        // Rechecked under the lock so two callers that both passed the outer check
                        // schedule only one task.
                        if (getCurrentIndex() == 0 && warningTask == null) {
                            warningTask = new CategoryWarningTask(this);
                            // First shown after 14 seconds, then every 14 seconds until cancelled.
                            timer.schedule(warningTask, 14000, 14000);
                        }
                    }
                }
            } else {
                cancelWarning();
            }
        }
    }

    /**
     * Clears the field so scheduleWarning can create a fresh task later, since a cancelled
     * TimerTask can't be scheduled again.
     */
    private void cancelWarning() {
        if (warningTask != null) {
            synchronized (this) {
                if (warningTask != null) {
                    warningTask.cancel();
                    warningTask = null;
                }
            }
        }
    }

    @Override
    public final void flip(PageDirection direction) {
        super.flip(direction);
        // Rechecked after every flip so the warning runs only while the cover is current.
        scheduleWarning();
    }

    @Override
    protected final void onFlipFinished() {
        super.onFlipFinished();
        FirstRunPage page = currentPageState();
        // Events are sent only when the page kind changes. Flipping between two category pages
        // reports nothing, because both map to category_selector.
        if (currentPage != page) {
            UsageEvent exitEvent = new UsageEvent(UsageAction.exit, EventType.firstlaunch);
            exitEvent.setValue(UsageKey.type, currentPage);
            if (currentPage == FirstRunPage.category_selector) {
                // Leaving the category selector is reported with success 0, and leaving the cover
                // with success 1.
                exitEvent.setValue(UsageKey.success, 0);
            } else if (currentPage == FirstRunPage.cover) {
                exitEvent.setValue(UsageKey.success, 1);
            }
            exitEvent.sendAsync();

            // Do the entry event.
            UsageEvent enterEvent = new UsageEvent(UsageAction.enter, EventType.firstlaunch);
            enterEvent.setValue(UsageKey.type, page);
            enterEvent.sendAsync();
            currentPage = page;
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // Only the first touch is handled here: it ends the cover refresh and seeds the drag from
        // the touch point.
        if (!dismissed) {
            dismissed = true;
            refreshTask.cancel();
            float viewSize;
            float position;
            if (vertical) {
                viewSize = pageHeight /2;
                position = event.getY();
            } else {
                viewSize = pageWidth /2;
                position = event.getX();
            }
            // Measured from the page centre and clamped to half the page. Example with width 1000:
            // x = 900 gives viewSize 500, position 400, dragStart 400 and dragOffset 0. x = 600
            // gives position 100, dragStart 250 and dragOffset −150.
            position = DateUtil.clamp(position - viewSize, -viewSize, viewSize);
            if (position >= 0) {
                // dragStart is kept at least a quarter page from the centre, on the side that was
                // touched.
                dragStart = Math.max(position, viewSize / 2.0f);
            } else {
                dragStart = Math.min(position, viewSize / -2.0f);
            }
            this.dragOffset = position - dragStart;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected final synchronized void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching stops both timer tasks and drops the config listener; attaching again
        // subscribes anew, but the refresh task stays cancelled.
        refreshTask.cancel();
        cancelWarning();
        dismissed = true;
        if (configListener != null) {
            configSubscription.removeListener(configListener);
            configListener = null;
            configSubscription = null;
        }
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        configListener = new ConfigListener(this);
        // Subscribed again on every attach, which matches the removal on detach.
        configSubscription = FlipboardManager.instance.addFileListener("config.json", configListener);
    }

    @Override
    public final void resume() {
        super.resume();
        scheduleWarning();
    }

    @Override
    public final void pause() {
        super.pause();
        // Pause stops the cover refresh for good, while resume only reschedules the warning.
        refreshTask.cancel();
        cancelWarning();
    }

    public final void setNextEnabled(boolean enabled) {
        // nextButton is set only when addCategories builds the last page, so this call needs
        // addCategories to have run with at least one category.
        nextButton.setEnabled(enabled);
    }

    public final boolean isAtFirstPage() {
        return currentPageIndex == 0;
    }

    final void showCategoryHint() {
        // Does nothing until addCategories has built the last page. ConfigUpdateTask also calls it
        // after config.json loads, so the text picks up the latest first run info.
        if (categoriesView != null) {
            String usedFor = FlipboardManager.instance.getFirstRunInfo().usedFor;
            String mostExcited = FlipboardManager.instance.getFirstRunInfo().mostExcited;
            FLTextView categoryHint = (FLTextView) categoriesView.findViewById(R.id.category_interests_hint);
            categoryHint.setVisibility(View.VISIBLE);
            AndroidUtil.setText(categoryHint, StringUtil.format(getResources().getString(R.string.category_interests_hint), usedFor, mostExcited));
        }
    }

    public final FirstRunPage currentPageState() {
        FirstRunPage page;
        // Index 0 is the cover, and every other index is a category page.
        switch (currentPageIndex) {
            case 0:
                page = FirstRunPage.cover;
                break;

            default:
                page = FirstRunPage.category_selector;
                break;
        }
        return page;
    }
}

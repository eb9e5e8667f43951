/*
 * Roadblock page for the fixed source key used both for the feed info lookup and for the report.
 * Inflation adds a back button to the footer, fills the logo, subtitle and description from the
 * source's feed info, and underlines two text links. On tablets the links get alternate wording
 * and sizes. Page-state callbacks arm a flag that onDetachedFromWindow checks before reporting the
 * dismissal.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.model.FeedInfo;
import flipboard.service.FlipboardManager;
import flipboard.util.ContentUtil;
import flipboard.util.DismissAction;
import flipboard.util.PageType;
import flipboard.util.RoadBlockListener;
import flipboard.util.StringUtil;

/**
 * Roadblock page for one fixed source. It reports its dismissal on detach, but only after it was
 * seen at rest.
 */
public class RoadBlock extends FrameLayout implements ActionHandler, RoadBlockListener {

    /**
     * Reported with the action below, which stays cancel unless setDismissAction replaces it.
     */
    private String sourceName = "nytimes";

    private DismissAction action = DismissAction.cancel;

    /**
     * Starts false, so a roadblock detached without ever resting in view reports nothing.
     */
    private boolean reportOnDetach;

    public RoadBlock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RoadBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoadBlock(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((FLActionBar) findViewById(R.id.footer)).addBackButton(true, true);
        // feedInfo is dereferenced without a check, so feed info for this source must exist before
        // inflation.
        FeedInfo feedInfo = FlipboardManager.instance.getServiceInfo("nytimes");
        ((FLImageView) findViewById(R.id.image)).setImage(feedInfo.logoImage);

        // Subtitle and description are both formatted with the feed info's article count, and the
        // subtitle format receives it twice. A null format leaves that view's inflated text in
        // place.
        FLStaticTextView subtitleView =
                ((FLStaticTextView) findViewById(R.id.subtitle));
        String format = ContentUtil.getSubtitleFormat(feedInfo);
        if (format != null) {
            subtitleView.setText(StringUtil.format(format, feedInfo.articleCount, feedInfo.articleCount));
        }

        FLStaticTextView descriptionView =
                ((FLStaticTextView) findViewById(R.id.description));
        format = ContentUtil.getDescriptionFormat(feedInfo);
        if (format != null) {
            descriptionView.setText(StringUtil.format(format, feedInfo.articleCount));
        }

        FLTextView sectionName = (FLTextView) findViewById(R.id.section_name);
        sectionName.setPaintFlags(sectionName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Both links are underlined and carry this roadblock as their tag.
        sectionName.setTag(this);

        FLTextView menuItem = (FLTextView) findViewById(R.id.menu_item);
        menuItem.setPaintFlags(menuItem.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        menuItem.setTag(this);

        // On tablets the menu link and its unavailable notice get alternate strings and larger
        // text sizes, 26 and 24.
        if (FlipboardApplication.instance.isTablet()) {
            menuItem.setText(R.string.other_source);
            menuItem.setTextSize(26f);

            FLTextView menuItemIsGone =
                    ((FLTextView) findViewById(R.id.menu_item_is_gone));
            menuItemIsGone.setText(R.string.other_source_unavailable);
            menuItemIsGone.setTextSize(24f);
        }
    }

    @Override
    public final PageType getPageType() {
        return PageType.roadblockPage;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // super runs first. The report carries the source key and whichever action was set last.
        if (reportOnDetach) ContentUtil.reportRoadblock(this, sourceName, action);
    }

    @Override
    public final void onPageStateChanged(boolean shown, int scrollState) {
        // Only the page shown at rest (scroll state 0) arms the report. It stays armed.
        if (shown && scrollState == 0) reportOnDetach = true;
    }

    @Override
    public final void setDismissAction(DismissAction action) {
        this.action = action;
    }
}

/*
 * Full-screen page for one source, showing a background image, an action bar, a summary built from
 * the source's article limit and read count, a title block and two centred footer rows.
 * onFinishInflate looks up every child and fills in the source-level content, so bind, which sets
 * the item's source name, title and byline, only works after inflation. onMeasure and onLayout
 * place the children by hand around a vertically centred title. The view records whether it was
 * shown while settled, and once detached after that it reports a dismissal with the last action
 * given to setDismissAction.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.model.FeedInfo;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.util.ContentUtil;
import flipboard.util.DateUtil;
import flipboard.util.DismissAction;
import flipboard.util.PageType;
import flipboard.util.RoadBlockListener;
import flipboard.util.StringUtil;

public class Interstitial extends ViewGroup implements ActionHandler, RoadBlockListener {

    private FLImageView imageView;
    private FLStaticTextView summaryView;
    private FLStaticTextView titleView;
    /**
     * The one gap used throughout the layout, set at inflation to 1.5 times the spacing dimension
     * and truncated: a 15 px spacing gives 22.
     */
    private int margin;
    private FLStaticTextView infoView;
    private FLStaticTextView sourceView;
    private View detailView;
    private View sideView;
    private View footerView;
    /**
     * Read count captured at inflation, but only when the source has limit text; otherwise it
     * stays 0. hasSameCount compares against it.
     */
    private int savedCount;
    private FLActionBar actionBar;
    /**
     * Set once the page is shown while not scrolling and never cleared; it gates the dismissal
     * report on detach.
     */
    private boolean wasVisible;
    /**
     * Reported on detach; stays cancel unless setDismissAction replaces it.
     */
    private DismissAction dismissAction = DismissAction.cancel;
    /**
     * Source whose service info, read count and dismissal reports this page uses; nothing here
     * changes it.
     */
    private String sourceId = "nytimes";
    private View actionView;
    /**
     * The same view as the skip button looked up in onFinishInflate, laid out as a second centred
     * row above the footer.
     */
    private View secondFooterView;

    public Interstitial(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Interstitial(Context context) {
        super(context);
    }

    public Interstitial(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Bind a source name and an item to the interstitial.
     */
    public final void bind(String sourceName, FeedItem feedItem) {
        this.sourceView.setText(sourceName);
        this.titleView.setText(feedItem.getTitle());
        // dateCreated is multiplied by a long so the millisecond value cannot overflow int:
        // 1,500,000,000 seconds becomes 1,500,000,000,000 ms, far past Integer.MAX_VALUE.
        String date = String.valueOf(DateUtil.formatTime(getContext(), feedItem.dateCreated * 1000L));
        String author = feedItem.getDisplayName();
        // Without a display name the byline is only the upper-cased date, with no separator.
        if (author != null) {
            this.infoView.setText(author + " | " + date.toUpperCase());
        }
        else {
            this.infoView.setText(date.toUpperCase());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        actionBar = (FLActionBar) findViewById(R.id.action_bar);
        actionBar.addBackButton(true, true);
        actionBar.setHomeButtonInverted(true);

        // The source's service info supplies both the background image and the limit summary.
        FeedInfo info = FlipboardManager.instance.getServiceInfo(this.sourceId);

        imageView = ((FLImageView) findViewById(R.id.background_image));
        imageView.setImage(info.backgroundImage);


        summaryView = (FLStaticTextView) findViewById(R.id.summary);
        String limitFormat = ContentUtil.getLimitText(info);
        // With no limit text the summary keeps its inflated text and savedCount stays 0; otherwise
        // the format receives the read count and then info.articleLimit.
        if (limitFormat != null) {
            savedCount = ContentUtil.getReadCount(getContext(), this.sourceId);
            summaryView.setText(StringUtil.format(limitFormat, savedCount, info.articleLimit));
        }

        FLTextView nextButton = (FLTextView) findViewById(R.id.next_button);
        nextButton.setPaintFlags(nextButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Tagging the buttons with this view lets the code handling their clicks reach the
        // interstitial from the clicked view.
        nextButton.setTag(this);

        FLTextView skipButton = (FLTextView) findViewById(R.id.skip_button);
        skipButton.setPaintFlags(skipButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        skipButton.setTag(this);

        if (FlipboardManager.alternateBuild) {
            skipButton.setText(R.string.skip_alternate);
        }

        sourceView = (FLStaticTextView) findViewById(R.id.source);
        titleView = (FLStaticTextView) findViewById(R.id.title);
        infoView = (FLStaticTextView) findViewById(R.id.byline);
        sideView = findViewById(R.id.side);
        detailView = findViewById(R.id.detail);

        footerView = findViewById(R.id.footer);
        secondFooterView = findViewById(R.id.skip_button);

        this.margin = (int) (getResources().getDimensionPixelSize(R.dimen.spacing) * 1.5F);

        actionView = findViewById(R.id.action);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        int contentWidth = width - margin * 2;
        // AT_MOST specs let each child take at most the width inside both margins: a 1080 px view
        // with a 22 px margin offers 1036 px.
        int contentWidthSpec = View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.AT_MOST);
        int contentHeightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST);
        // The side view is measured first because the title's width depends on it.
        sideView.measure(contentWidthSpec, contentHeightSpec);

        // Title width leaves room for three margins and the side view: 1080 px, margin 22 and a
        // 200 px side view give 1080 - 66 - 200 = 814. Height is capped at half the view.
        titleView.measure(View.MeasureSpec.makeMeasureSpec(width - margin * 3 - sideView.getMeasuredWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(height / 2, View.MeasureSpec.AT_MOST));

        // Measured only when the show_source resource is true; onLayout checks the same flag.
        if (getResources().getBoolean(R.bool.show_source))
            sourceView.measure(contentWidthSpec, contentHeightSpec);
        infoView.measure(contentWidthSpec, contentHeightSpec);
        detailView.measure(contentWidthSpec, contentHeightSpec);
        // The action bar spans the full width, ignoring the margins.
        actionBar.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), contentHeightSpec);
        footerView.measure(contentWidthSpec, contentHeightSpec);
        secondFooterView.measure(contentWidthSpec, contentHeightSpec);
        summaryView.measure(contentWidthSpec, contentHeightSpec);

        // Needs summaryView measured just above: the action row is forced to exactly the summary's
        // width and to the height in its layout params, which must therefore be a pixel value, not
        // a match or wrap constant.
        actionView.measure(
                View.MeasureSpec.makeMeasureSpec(summaryView.getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(actionView.getLayoutParams().height, View.MeasureSpec.EXACTLY)
        );

        // The background image is stretched to exactly fill the view.
        imageView.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        );

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;

        imageView.layout(0, 0, width, height);
        actionBar.layout(0, 0, actionBar.getMeasuredWidth(), actionBar.getMeasuredHeight());

        // The side view is pinned to the right edge and centred vertically.
        int sideTop = height / 2 - sideView.getMeasuredHeight() / 2;
        sideView.layout(width - sideView.getMeasuredWidth(), sideTop, width, sideTop + sideView.getMeasuredHeight());

        // Everything above the title is stacked upward from titleTop and the byline goes below
        // titleBottom, each gap one margin.
        int titleTop = height / 2 - titleView.getMeasuredHeight() / 2;
        int titleBottom = titleTop + titleView.getMeasuredHeight();
        titleView.layout(margin, titleTop, margin + titleView.getMeasuredWidth(), titleBottom);

        int sourceBottom = titleTop - margin;
        // When the source row is hidden and was never measured, its measured height is 0, so the
        // detail view sits one margin above the title.
        int sourceTop = sourceBottom - sourceView.getMeasuredHeight();

        if (getResources().getBoolean(R.bool.show_source)) {
            sourceView.layout(margin, sourceTop, margin + sourceView.getMeasuredWidth(), sourceBottom);
            // The extra gap between source and detail is added only when the source row is
            // present.
            sourceTop -= margin;
        }

        int detailTop = sourceTop - detailView.getMeasuredHeight();
        detailView.layout(margin, detailTop, margin + detailView.getMeasuredWidth(), sourceTop);

        int rowBottom = detailTop - margin;
        // Upward stack order above the title: source, detail, action row, then summary at the top.
        int actionTop = rowBottom - actionView.getMeasuredHeight();
        actionView.layout(margin, actionTop, margin + actionView.getMeasuredWidth(), rowBottom);

        rowBottom = actionTop - margin;
        int summaryTop = rowBottom - summaryView.getMeasuredHeight();
        summaryView.layout(margin, summaryTop, margin + summaryView.getMeasuredWidth(), rowBottom);

        int infoTop = titleBottom + margin;
        infoView.layout(margin, infoTop, margin + infoView.getMeasuredWidth(), infoTop + infoView.getMeasuredHeight());

        // Footers are centred horizontally and stacked from the bottom: the footer one margin
        // above the bottom edge, the skip button one margin above the footer.
        int footerLeft = (width - footerView.getMeasuredWidth()) / 2;
        int footerBottom = height - margin;
        int footerTop = footerBottom - footerView.getMeasuredHeight();
        footerView.layout(footerLeft, footerTop, footerLeft + footerView.getMeasuredWidth(), footerBottom);

        int secondLeft = (width - secondFooterView.getMeasuredWidth()) / 2;
        int secondBottom = footerTop - margin;
        int secondTop = secondBottom - secondFooterView.getMeasuredHeight();
        secondFooterView.layout(secondLeft, secondTop, secondLeft + secondFooterView.getMeasuredWidth(), secondBottom);
    }

    public final boolean hasSameCount() {
        // Reads the count again; true when it still equals the value captured at inflation,
        // meaning no reads were recorded in between.
        return savedCount == ContentUtil.getReadCount(getContext(), this.sourceId);
    }

    @Override
    public final void setDismissAction(DismissAction dismissAction) {
        this.dismissAction = dismissAction;
    }

    @Override
    public final PageType getPageType() {
        return PageType.interstitialPage;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only a page that was actually seen reports a dismissal; detaching an unseen page reports
        // nothing.
        if (wasVisible) {
            ContentUtil.reportDismiss(this, this.sourceId, dismissAction);
        }
    }

    @Override
    public final void onPageStateChanged(boolean shown, int scrollState) {
        // A scrollState of 0 counts as settled; a page shown while still scrolling is not marked
        // as seen.
        if (shown && scrollState == 0) {
            this.wasVisible = true;
        }
    }

}

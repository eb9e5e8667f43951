/*
 * A one-line attribution view that shows an item's title and, unless hidden, its time. initViews
 * inflates the layout and caches the active and inactive colours; setHighlighted swaps between
 * them. bindSection fills the text and sets a click listener for the referred item, and measuring
 * gives the time first and the title the width that is left. Activation, refresh and expansion do
 * nothing here.
 */
package flipboard.gui.section;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLTextView;
import flipboard.model.FeedItem;
import flipboard.service.Section2;
import flipboard.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class AttributionSimple extends Attribution {

    private FLTextView titleView;
    private FLLabelTextView timeView;
    /**
     * Children in layout order, title then time; layoutChildren in onLayout places them in this
     * order.
     */
    private List<View> childViews = new ArrayList<View>(3);
    private int activeTitleColor;
    private int inactiveTitleColor;

    private int activeTimeColor;
    private int inactiveTimeColor;

    public AttributionSimple(Context context) {
        super(context);
        initViews(context);
    }

    public AttributionSimple(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Both constructors go through here, so the children and colours are ready before any
     * bindSection or setHighlighted call.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.item_simple_attribution, this);
        titleView = (FLTextView) findViewById(R.id.item_title_view);
        childViews.add(titleView);
        timeView = (FLLabelTextView) findViewById(R.id.item_time_label_view);
        childViews.add(timeView);

        Resources res = getResources();
        activeTitleColor = res.getColor(R.color.attribution_title_text_active);
        inactiveTitleColor = res.getColor(R.color.attribution_title_text);

        activeTimeColor = res.getColor(R.color.sectioncell_time_text_active);
        inactiveTimeColor = res.getColor(R.color.sectioncell_time_text);
    }

    public final void setHighlighted(boolean active) {
        titleView.setTextColor(active ? activeTitleColor : inactiveTitleColor);
        timeView.setTextColor(active ? activeTimeColor : inactiveTimeColor);
    }

    /**
     * Measures the time first so the title can use only what remains. Example: width 300, time 50,
     * spacing 6 gives the title at most 244. The view reports its content width unless the parent
     * requested an exact width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        int x = 0;
        int y = 0;

        if (timeView.getVisibility() != View.GONE) {
            timeView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));
            x += horizontalSpacing;
            x += timeView.getMeasuredWidth();
            y = Math.max(y, timeView.getMeasuredHeight());
        }

        int availableWidth = w - x;
        titleView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));
        x += titleView.getMeasuredWidth();
        y = Math.max(y, titleView.getMeasuredHeight());

        int actualWidth = x;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            actualWidth = w;
        }
        setMeasuredDimension(actualWidth, y);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutChildren(0, 0, childViews);
    }

    /**
     * Intentionally empty; highlighting goes through setHighlighted instead.
     */
    @Override
    public final void setActive(boolean active) {

    }

    /**
     * Clicks open the referred item rather than item itself, while the time still comes from item.
     */
    @Override
    public final void bindSection(Section2 section, FeedItem item) {
        setTag(item);
        final FeedItem itemToShow = item.getReferredItem();
        setOnClickListener(new SimpleClickListener(this, itemToShow, section));
        titleView.setText(itemToShow.getTitle());

        if (item.hideTimestamp) {
            timeView.setVisibility(View.GONE);
        } else {
            // dateCreated is scaled from seconds to milliseconds; the long literal keeps the
            // product in long arithmetic.
            String timeStr = DateUtil.formatTime(getContext(), item.dateCreated * 1000L).toString();
            timeView.setText(timeStr);
            timeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final boolean isExpanded() {
        return false;
    }

    @Override
    public final void refresh() {

    }
}

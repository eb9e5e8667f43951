/*
 * A button that shows an action icon and an optional count. bindAction picks the icon for the
 * action and sets the label colour and background from the active and subtle flags. setCount
 * stores the count and shows the label only when the count is positive. The like icon also depends
 * on the stored count, so setCount must run before bindAction for that icon to reflect it. Both
 * methods need the children that onFinishInflate looks up.
 */
package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLLabelTextView;
import flipboard.model.FeedInfo;
import flipboard.util.AndroidUtil;

public class AttributionButtonWithText extends LinearLayout {

    /**
     * Kept so that bindAction can tell whether a like has any count.
     */
    private int count;

    public ImageView icon;
    public FLLabelTextView countLabel;

    public AttributionButtonWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Until inflation finishes these are null, and bindAction or setCount would throw.
        icon = (ImageView) findViewById(R.id.attribution_icon);
        countLabel = (FLLabelTextView) findViewById(R.id.attribution_count);
    }

    public final void bindAction(FeedInfo feedInfo, ItemAction iconAction, boolean active, boolean subtleActions) {
        // Any action not listed here leaves the icon unchanged.
        switch (iconAction) {
            case comment:
                icon.setImageResource(AndroidUtil.getCommentIcon(feedInfo, subtleActions));
                break;
            case like:
                icon.setImageResource(AndroidUtil.getLikeIcon(feedInfo, subtleActions, active, count > 0));
                break;
            case share:
                icon.setImageResource(AndroidUtil.getShareIcon(feedInfo, subtleActions));
                break;
            case flip:
                icon.setImageResource(AndroidUtil.getFlipIcon(subtleActions));
                break;
            case author:
                icon.setImageResource(AndroidUtil.getAuthorIcon(subtleActions));
                break;
        }
        // The highlighted label colour is used when either flag is set; only the inactive,
        // non-subtle case uses the plain colour.
        if (active || subtleActions) {
            countLabel.setTextColor(getResources().getColor(R.color.attribution_count_text_highlighted));
        } else {
            countLabel.setTextColor(getResources().getColor(R.color.attribution_count_text));
        }
        if (active) {
            // The two flags choose one of four backgrounds.
            setBackgroundResource(subtleActions ? R.drawable.attribution_button_active_subtle: R.drawable.attribution_button_active);
        } else {
            setBackgroundResource(subtleActions ? R.drawable.attribution_button_subtle: R.drawable.attribution_button);
        }

    }

    public final void setCount(int count) {
        this.count = count;
        // Zero or negative counts hide the label with GONE, so it takes no space in the layout.
        if (count > 0) {
            countLabel.setVisibility(View.VISIBLE);
            countLabel.setText(String.valueOf(count));
        } else {
            countLabel.setVisibility(View.GONE);
        }
    }

}

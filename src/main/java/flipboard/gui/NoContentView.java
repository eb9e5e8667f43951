package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.service.Section2;

/**
 * Shows a message describing the reason there is no content.
 */
public class NoContentView extends LinearLayout {
    private Section2 messageSource;
    private TextView messageView;
    private FLBusyView busyView;

    public NoContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setMessageSource(Section2 messageSource) {
        this.messageSource = messageSource;
    }

    /**
     * The views are looked up on every call. The busy view is optional, but the message view must
     * exist.
     */
    public final void updateState(boolean loadIncomplete) {
        messageView = (TextView) findViewById(R.id.message);
        busyView = (FLBusyView) findViewById(R.id.busy);

        // Offline takes precedence over the loading state.
        if (!NetworkManager.instance.isOnline()) {
            // Offline: show the "offline" message.
            messageView.setText(R.string.offline_message);
            if (busyView != null)
                busyView.setVisibility(View.GONE);
        } else if (loadIncomplete) {
            // Online and still loading: show the loading message.
            messageView.setText(R.string.loading_message);
            if (busyView != null)
                busyView.setVisibility(View.VISIBLE);
        } else {
            // Online and not loading: show the source's own empty message, or the default one.
            if (messageSource.getEmptyMessage() != null) {
                messageView.setText(messageSource.getEmptyMessage());
            } else {
                messageView.setText(R.string.empty_message);
            }
            if (busyView != null)
                busyView.setVisibility(View.GONE);
        }
    }
}

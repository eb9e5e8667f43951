/*
 * LinearLayout inflated from XML that wires the edition-switch and account buttons once its
 * children exist. It hides the account button for users who already have an account. Both
 * listeners get the header, through which they reach its activity.
 */
package flipboard.gui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.service.FlipboardManager;

/**
 * The top of the content guide: a button that switches the guide's edition
 * (SwitchContentGuideClickListener) and, for a user without an account, one that signs in
 * (UpdateAccountClickListener).
 */
public class AccountHeader extends LinearLayout {
    /**
     * The screen the header is in, which starts the buttons' screens.
     */
    Activity activity;

    public AccountHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Assumes the header is inflated with an Activity context; any other context fails this
        // cast.
        activity = (Activity) getContext();
        // Done in onFinishInflate because the child views can't be found before inflation ends.
        findViewById(R.id.switch_content_guide_button).setOnClickListener(new SwitchContentGuideClickListener(this));
        View updateAccountButton = findViewById(R.id.update_account_button);
        updateAccountButton.setOnClickListener(new UpdateAccountClickListener(this));
        // Visibility is read once here and doesn't follow later sign-ins.
        updateAccountButton.setVisibility(FlipboardManager.instance.getUser().hasNoFlipboardAccount() ? VISIBLE : GONE);
    }
}

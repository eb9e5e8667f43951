/*
 * start checks, for each section's service, whether BillingService already has it paid. Only the
 * services still unpaid are bought, in one purchase call, and the callback turns its Boolean into
 * a message. All dialogs use the given activity.
 */
package flipboard.service;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.Dialogs;
import flipboard.util.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * Subscribes the user to the paid content of sections through the store's billing
 * (BillingService). A subscription is to a section's service: its product is the service id. The
 * user is told whether the subscription was paid for, or that they had it already.
 */
public final class SubscriptionHelper {
    final FlipboardActivity activity;
    final List<Section2> sections;

    public SubscriptionHelper(FlipboardActivity activity, List<Section2> sections) {
        this.activity = activity;
        this.sections = sections;
    }

    /**
     * Asks the user to pay for the subscriptions of the sections not paid for yet.
     */
    public void start() {
        List<String> unpaid = new ArrayList<>();
        for (Section2 section : sections) {
            String product = section.getService();
            // Each service is listed once, even when several sections share it. Example: sections
            // of services s, s and t, with s paid, give unpaid = [t].
            if (!unpaid.contains(product) && !BillingService.instance.isPaid(product)) {
                unpaid.add(product);
            }
        }
        // When every service is already paid, no purchase starts and the user only sees the
        // "already" message.
        if (unpaid.isEmpty()) {
            Dialogs.showMessage(activity, activity.getString(R.string.subscription_already_message));
            return;
        }
        BillingService.instance.purchase(activity, unpaid, new Callback<Boolean>() {
            @Override
            public void onResult(Boolean paid) {
                // true shows the done message, false the unpaid one.
                Dialogs.showMessage(activity, activity.getString(paid ? R.string.subscription_done_message : R.string.subscription_unpaid_message));
            }
        });
    }
}

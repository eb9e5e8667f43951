/*
 * Sends a usage event of type reminder_notification for entering the first launch; the activity
 * passed to the constructor is not kept.
 */
package flipboard.activities;

import flipboard.model.EventType;
import flipboard.model.UsageAction;
import flipboard.model.UsageCategory;
import flipboard.model.UsageEvent;
import flipboard.model.UsageKey;

/**
 * Reports that the first-run screen was opened from the reminder notification.
 */
final class ReminderUsageRunnable implements Runnable {

    ReminderUsageRunnable(FirstRunActivity activity) {
    }

    @Override
    public void run() {
        UsageEvent event = new UsageEvent(UsageAction.enter, EventType.firstlaunch);
        event.setValue(UsageKey.type, UsageCategory.reminder_notification);
        event.sendAsync();
    }
}

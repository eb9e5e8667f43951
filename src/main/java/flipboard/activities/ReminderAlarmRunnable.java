/*
 * Runs when the reminder alarm fires. If the first launch is still pending, it posts a
 * notification that opens FirstRunActivity with extra_submit_reminder_notification_usage set. The
 * receiver and intent passed to the constructor are not kept; only the context is used.
 */
package flipboard.activities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import flipboard.app.R;

/**
 * Posts the first-launch reminder notification, unless the first launch was finished meanwhile.
 * Tapping it opens the first-run screen, which then logs the reminder's use.
 */
final class ReminderAlarmRunnable implements Runnable {
    static final String CHANNEL_ID = "first_run_reminder";
    /**
     * A fixed id, so a new reminder replaces an earlier one instead of stacking.
     */
    static final int NOTIFICATION_ID = 270101;
    final Context context;

    ReminderAlarmRunnable(FirstRunActivity.AlarmReceiver receiver, Intent intent, Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // Exits quietly if the first launch was completed before the alarm fired.
        if (!LaunchActivity.isFirstLaunch()) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        // From Android O, a notification needs a channel; creating a channel that already exists
        // does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.reminder_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(CHANNEL_ID);
        }
        Intent intent = new Intent(context, FirstRunActivity.class).putExtra("extra_submit_reminder_notification_usage", true);
        // FLAG_UPDATE_CURRENT reuses any pending intent with request code 0 and replaces its
        // extras with this intent's.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setSmallIcon(android.R.drawable.stat_notify_more)
                .setContentTitle(context.getString(R.string.reminder_title))
                .setContentText(context.getString(R.string.reminder_text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}

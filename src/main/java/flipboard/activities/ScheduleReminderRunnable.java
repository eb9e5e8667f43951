/*
 * Sets a one-shot wake-up alarm that, four hours from now, broadcasts to
 * FirstRunActivity.AlarmReceiver with request code 270101. The activity passed to the constructor
 * is not used.
 */
package flipboard.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import flipboard.app.FlipboardApplication;

/**
 * Sets the alarm that reminds the user, some hours later, to finish the first launch. onResume
 * cancels the same PendingIntent.
 */
final class ScheduleReminderRunnable implements Runnable {
    /**
     * 4 hours times 60 minutes times 60 seconds times 1000 ms gives 14,400,000 ms.
     */
    static final long REMINDER_DELAY = 4 * 60 * 60 * 1000L;

    ScheduleReminderRunnable(FirstRunActivity activity) {
    }

    @Override
    public void run() {
        Intent broadcastIntent = new Intent(FlipboardApplication.instance, FirstRunActivity.AlarmReceiver.class);
        // FLAG_CANCEL_CURRENT replaces a pending intent left from an earlier run, so only the
        // newest alarm can fire.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(FlipboardApplication.instance, 270101, broadcastIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) FlipboardApplication.instance.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at that wall-clock time; from API 19 the system may deliver
        // a set() alarm a little late.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + REMINDER_DELAY, pendingIntent);
    }
}

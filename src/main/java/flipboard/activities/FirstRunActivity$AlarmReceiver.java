package flipboard.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FirstRunActivity$AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Work runs under a wake lock because the device may sleep once onReceive returns.
        FirstRunActivity.runWithWakeLock(context, new ReminderAlarmRunnable(this, intent, context));
    }
}

/*
 * Keeps one app-wide usage session with a random id, and delays usage events before they are sent.
 * register adds an event to a shared list and schedules a task on the manager's timer. Ten seconds
 * later that task sends the event only if it is still in the list, so unregister within that
 * window cancels it. The list is guarded by its own lock because the timer task runs on the
 * timer's thread, not the caller's.
 */
package flipboard.usage;

import flipboard.model.UsageEvent;
import flipboard.service.FlipboardManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.UUID;

/**
 * The usage session. A registered event is sent after a short delay unless it is unregistered
 * before.
 */
public final class UsageManager {
    public static final UsageManager instance = new UsageManager();
    static final long SEND_DELAY_MS = 10000;

    /**
     * How the app was started; 0 unless set.
     */
    public int sourceType;
    private final String sessionId = UUID.randomUUID().toString();
    private final List<UsageEvent> registered = new ArrayList<>();

    public String getSessionId() {
        return sessionId;
    }

    public void register(final UsageEvent event) {
        synchronized (registered) {
            registered.add(event);
        }
        FlipboardManager.instance.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                boolean send;
                synchronized (registered) {
                    // remove returns false once unregister has taken the event, so nothing is
                    // sent. An event registered twice sits in the list twice and is sent once per
                    // registration that is still there.
                    send = registered.remove(event);
                }
                if (send) {
                    event.sendAsync();
                }
            }
        }, SEND_DELAY_MS);
    }

    public void unregister(UsageEvent event) {
        synchronized (registered) {
            registered.remove(event);
        }
    }
}

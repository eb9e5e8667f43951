/*
 * Runnable that turns one usage event into bytes and posts them with the Flap client's sendUsage.
 * An IOException is caught and logged as a warning, so run never passes it on.
 */
package flipboard.model;

import flipboard.json.ItemArchiveWriter;
import flipboard.service.FlipboardManager;

import java.io.IOException;

/**
 * Sends one usage event to the server as JSON; a failure is only logged.
 */
final class SendUsageEventTask implements Runnable {
    final UsageEvent event;

    SendUsageEventTask(UsageEvent event) {
        this.event = event;
    }

    @Override
    public void run() {
        try {
            // The bytes are built on the thread that runs this task, not when the task is created.
            FlipboardManager.instance.getFlap().sendUsage(ItemArchiveWriter.toBytes(event));
        } catch (IOException e) {
            UsageEvent.log.warning(e);
        }
    }
}

/*
 * Collects an event's values in a JsonObject. On send it serializes the whole event, including
 * device info captured at that moment, with the shared Gson, then posts the bytes from a
 * background task. The JSON is built on the caller's thread, so changes made to the event
 * afterwards do not reach the server. finish() fills in a missing duration from the creation time
 * before sending.
 */
package flipboard.io;

import android.os.Bundle;

import flipboard.json.ItemArchiveWriter;
import flipboard.json.JsonObject;
import flipboard.model.UsageDeviceInfo;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;

import java.io.IOException;

/**
 * An analytics event of a kind ("section", "franchise", "event", ...): its values, the service it
 * concerns, when it started and how long it lasted (ms). send() hands it, as JSON with the device
 * and session it happened on, to the server's usage call in the background; a failure is only
 * logged.
 */
public final class TrackingEvent {
    static final Log log = Log.getLog("tracking");

    public final String type;
    public final JsonObject values = new JsonObject();
    public String serviceName;
    /**
     * When the event was made (System.currentTimeMillis()).
     */
    public final long startTime = System.currentTimeMillis();
    public long duration;
    public UsageDeviceInfo deviceInfo;

    public TrackingEvent(String type) {
        this.type = type;
    }

    /**
     * Sets a value; a null value removes the key.
     */
    public void set(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.set(key, value);
        }
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * Sets a value for each of the bundle's: strings, numbers and booleans as they are, others as
     * their text.
     */
    public void setExtras(Bundle extras) {
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            set(key, value == null || value instanceof String || value instanceof Number || value instanceof Boolean
                    ? value : String.valueOf(value));
        }
    }

    public void send() {
        // Captured on every send, so the event carries the device state at send time, not at
        // creation.
        deviceInfo = new UsageDeviceInfo(FlipboardManager.instance);
        final byte[] json;
        try {
            json = ItemArchiveWriter.toBytes(this);
        } catch (IOException e) {
            log.warning(e);
            return;
        }
        FlipboardManager.instance.runInBackground(new Runnable() {
            @Override
            public void run() {
                FlipboardManager.instance.getFlap().sendUsage(json);
            }
        });
    }

    /**
     * Ends a timed event and sends it: its duration is the time since it was made, unless set.
     */
    public void finish() {
        // Zero means unset, so an event that really lasted 0 ms is measured again: made at 1000
        // and finished at 1250, it gets 250.
        if (duration == 0) {
            duration = System.currentTimeMillis() - startTime;
        }
        send();
    }

    /**
     * Sends an "event" of the given id.
     */
    public static void trackEvent(String id) {
        TrackingEvent event = new TrackingEvent("event");
        event.set("id", id);
        event.send();
    }

    /**
     * Reports something that should not have happened: logged as a warning and sent as an event.
     */
    public static void trackUnwanted(String id) {
        log.warning("unwanted: %s", id);
        trackEvent(id);
    }
}

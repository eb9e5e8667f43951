package flipboard.model;

import flipboard.json.JsonObject;
import flipboard.service.FlipboardManager;
import flipboard.usage.UsageManager;
import flipboard.util.Log;

/**
 * Generic usage event with an event_action and an event_category.
 */
public final class UsageEvent extends BaseModel {
    static Log log = Log.getLog("usage");

    /**
     * Marked transient, so Java serialization leaves the parent link out.
     */
    public transient UsageEvent parent;

    public final UsageAction action;
    public final EventType category;
    public final UsagePlatform platform = UsagePlatform.android;
    public UsageDeviceInfo deviceInfo;
    public JsonObject values;

    /**
     * Leaves action, category, deviceInfo and values null, so setValue on such an event throws.
     */
    public UsageEvent() {
        this.action = null;
        this.category = null;
    }

    public UsageEvent(UsageAction action, EventType category) {
        this.action = action;
        this.category = category;
        this.deviceInfo = new UsageDeviceInfo(FlipboardManager.instance);
        this.values = new JsonObject();
    }

    /**
     * Set a value for the event. A null value removes the key.
     * NOTE: you can only set values if this event was initialized with the non-null constructor.
     */
    public final void setValue(String key, Object value) {
        // A null key is ignored without error.
        if (key != null) {
            if (values == null) {
                throw new RuntimeException("Attempting to set values on a usage event that was initialized without using the designated constructor (takes event_action and event_category)");
            }
            // Storing null is never done; a null value deletes the key instead.
            if (value == null) {
                values.remove(key);
            } else {
                values.set(key, value);
            }
        }
    }

    /**
     * Set a value for the event.
     */
    public final void setValue(UsageKey key, Object value) {
        // key must not be null: toString() is called on it directly.
        setValue(key.toString(), value);
    }

    public final void register() {
        UsageManager.instance.register(this);
    }

    public final void unregister() {
        UsageManager.instance.unregister(this);
    }

    /**
     * Returns at once; the send runs on a background task and its result is not reported here.
     */
    public final void sendAsync()  {
        FlipboardManager.instance.runInBackground(new SendUsageEventTask(this));
    }
}

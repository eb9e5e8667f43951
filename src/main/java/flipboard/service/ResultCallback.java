/*
 * Success and failure callback for a server call, as Section2.fetchMetadata hands to the Flap's
 * call.
 */
package flipboard.service;

import flipboard.json.JsonObject;

/**
 * Receives a server call's reply: the reply object on success, else the error message.
 */
public interface ResultCallback {
    void onSuccess(JsonObject result);

    void onFailure(String message);
}

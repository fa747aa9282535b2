/*
 * Parses the first argument of a socket event as a JSON object string and passes it to the
 * subclass's onCall. A JSONException from parsing or from onCall is printed and dropped.
 */
package net.syrilio.allcon.network;

import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Socket listener for replies sent as JSON strings.
 */
public abstract class JsonListener implements Emitter.Listener {
    @Override
    public void call(Object... args) {
        try {
            // args[0] must be a String; any other type fails the cast before parsing starts.
            onCall(new JSONObject((String) args[0]));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public abstract void onCall(JSONObject json) throws JSONException;
}

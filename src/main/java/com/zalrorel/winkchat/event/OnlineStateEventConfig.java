/*
 * Writes and reads the JSON config text that carries a client's online state. buildConfig turns
 * two ints into that text, and parseConfig turns the text back into an OnlineState.
 */
package com.zalrorel.winkchat.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The config text of the online-state event: the network type and the online state code as JSON.
 */
public class OnlineStateEventConfig {
    private static final String KEY_NET_STATE = "net_state";
    private static final String KEY_ONLINE_STATE = "online_state";

    public static String buildConfig(int netState, int onlineState) {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_NET_STATE, netState);
            json.put(KEY_ONLINE_STATE, onlineState);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * The state that client clientType published; null when it published no config, or one that is not a known online state.
     */
    public static OnlineState parseConfig(String config, int clientType) {
        if (config == null || config.isEmpty()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(config);
            // A missing or non-numeric online_state falls back to -1, which matches no code, so
            // the result is null; for example, {"online_state":1} gives Offline.
            OnlineStateCode code = OnlineStateCode.getOnlineStateCode(json.optInt(KEY_ONLINE_STATE, -1));
            return code == null ? null : new OnlineState(code);
        } catch (JSONException e) {
            // Text that is not a JSON object ends here as null instead of throwing.
            return null;
        }
    }
}

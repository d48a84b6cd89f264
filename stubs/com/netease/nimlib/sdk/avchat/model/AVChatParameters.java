// Stand-in for NetEase IM's AVChatParameters (com.netease.nimlib, not served): the audio engine's settings.
package com.netease.nimlib.sdk.avchat.model;

import java.util.HashMap;
import java.util.Map;

public class AVChatParameters {
    public static final String KEY_AUDIO_HIGH_QUALITY = "audio_high_quality";
    public static final String KEY_AUDIO_CALL_PROXIMITY = "audio_call_proximity";
    public final Map<String, Object> values = new HashMap<>();

    public void setBoolean(String key, boolean value) {
        values.put(key, value);
    }
}

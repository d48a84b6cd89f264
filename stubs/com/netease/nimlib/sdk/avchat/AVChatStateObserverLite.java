// Stand-in for NetEase IM's AVChatStateObserverLite (com.netease.nimlib, not served): a call's and the audio
// engine's state changes.
package com.netease.nimlib.sdk.avchat;

import java.util.Map;

/**
 * Declares only the callbacks used here; NetEase IM's AVChatStateObserverLite has more, such as
 * onJoinedChannel and onUserJoined.
 */
public interface AVChatStateObserverLite {
    void onCallEstablished();

    void onUserLeave(String account, int event);

    void onLeaveChannel();

    void onAudioMixingEvent(int event);

    void onAudioMixingProgressUpdated(long progressMs, long durationMs);

    void onReportSpeaker(Map<String, Integer> speakers, int mixedEnergy);

    void onAudioEffectPreload(int effectId, int result);

    void onAudioEffectPlayEvent(int effectId, int event);
}

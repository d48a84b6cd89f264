// Stand-in for NetEase IM's AVChatManager (com.netease.nimlib, not served). Calls are signalled between the two
// accounts in memory: the callee (who must be logged in) gets the incoming call with the caller's extra; its
// accept, its refusal (hanging up before accepting, or the busy command 9) and either side's hanging up reach the
// other side's observers, and a connected call leaves its record in both histories. A voice room's audio channel
// keeps who is in it. The audio itself is a device this stand-in doesn't have: the engine settings are only kept,
// and background music and sound effects report their state changes to the state observers without playing.
package com.netease.nimlib.sdk.avchat;

import android.media.MediaMetadataRetriever;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class AVChatManager {
    /** the control command that tells the caller the callee is busy */
    static final byte CONTROL_BUSY = 9;
    static final int MIXING_PLAYING = 3101, MIXING_FINISHED = 3102, MIXING_PAUSED = 3104;
    static final int EFFECT_PRELOADED = 3201, EFFECT_PRELOAD_FAILED = 3202, EFFECT_PLAYED = 3301;
    private static final AVChatManager instance = new AVChatManager();

    private final NimServer.Observers<AVChatStateObserverLite> state = new NimServer.Observers<>();
    private final NimServer.Observers<Observer<AVChatCalleeAckEvent>> ack = new NimServer.Observers<>();
    private final NimServer.Observers<Observer<AVChatCommonEvent>> hangUp = new NimServer.Observers<>();
    private final NimServer.Observers<Observer<AVChatData>> incoming = new NimServer.Observers<>();
    private final Map<Long, Call> calls = new HashMap<>();
    /** a voice room's audio channel: its name to the accounts in it */
    private final Map<String, Set<String>> channels = new HashMap<>();
    private long lastChatId;

    // the audio engine's settings
    boolean rtc, speaker, microphoneMute, localAudioMuted, remoteAudioMuted, audience;
    int channelProfile;
    final Map<String, Object> parameters = new HashMap<>();
    String mixing;
    boolean mixingPaused;
    long mixingDurationMs;
    float mixingPlaybackVolume, mixingSendVolume;
    final Map<Integer, String> effects = new HashMap<>();

    private static final class Call {
        final long id;
        final String caller, callee;
        final AVChatType type;
        long established;

        Call(long id, String caller, String callee, AVChatType type) {
            this.id = id;
            this.caller = caller;
            this.callee = callee;
            this.type = type;
        }

        String peer(String account) {
            return account.equals(caller) ? callee : caller;
        }
    }

    public static AVChatManager getInstance() {
        return instance;
    }

    private static <T> void answer(AVChatCallback<T> callback, int code, T result) {
        if (callback == null) return;
        // Only onSuccess or onFailed is ever called here, never onException as the SDK does when a
        // request throws.
        NimServer.post(() -> {
            if (code == ResponseCode.RES_SUCCESS) callback.onSuccess(result);
            else callback.onFailed(code);
        });
    }

    public synchronized void call2(String account, AVChatType type, AVChatNotifyOption option,
                                   AVChatCallback<AVChatData> callback) {
        String me = NimServer.account();
        if (me == null) {
            answer(callback, ResponseCode.RES_EUNAUTHORIZED, null);
            return;
        }
        if (!NimServer.online.contains(account)) {
            answer(callback, ResponseCode.RES_PEER_OFFLINE, null);
            return;
        }
        Call call = new Call(++lastChatId, me, account, type);
        calls.put(call.id, call);
        NimServer.box(me).chatId = call.id;
        String extra = option == null ? null : option.extendMessage;
        answer(callback, ResponseCode.RES_SUCCESS, new AVChatData(account, call.id, type, extra));
        AVChatData data = new AVChatData(me, call.id, type, extra);
        incoming.notify(account, o -> o.onEvent(data));
    }

    public synchronized void accept2(long chatId, AVChatCallback<Void> callback) {
        String me = NimServer.account();
        Call call = calls.get(chatId);
        if (call == null || !call.callee.equals(me) || call.established != 0) {
            answer(callback, ResponseCode.RES_ENONEXIST, null);
            return;
        }
        call.established = System.currentTimeMillis();
        NimServer.box(me).chatId = chatId;
        answer(callback, ResponseCode.RES_SUCCESS, null);
        AVChatCalleeAckEvent event = new AVChatCalleeAckEvent(AVChatEventType.CALLEE_ACK_AGREE, me, chatId);
        ack.notify(call.caller, o -> o.onEvent(event));
        state.notify(call.caller, AVChatStateObserverLite::onCallEstablished);
        state.notify(call.callee, AVChatStateObserverLite::onCallEstablished);
    }

    /** Ends the call; the callee hanging up before accepting refuses it. */
    public synchronized void hangUp2(long chatId, AVChatCallback<Void> callback) {
        String me = NimServer.account();
        Call call = end(chatId);
        answer(callback, ResponseCode.RES_SUCCESS, null);
        if (call == null || me == null) return;
        String peer = call.peer(me);
        if (call.established == 0 && me.equals(call.callee)) {
            AVChatCalleeAckEvent event = new AVChatCalleeAckEvent(AVChatEventType.CALLEE_ACK_REJECT, me, chatId);
            ack.notify(peer, o -> o.onEvent(event));
            return;
        }
        AVChatCommonEvent event = new AVChatCommonEvent(AVChatEventType.PEER_HANG_UP, me, chatId);
        hangUp.notify(peer, o -> o.onEvent(event));
        if (call.established == 0) return;
        state.notify(peer, o -> o.onUserLeave(me, 0));
        IMMessage record = new IMMessage(call.callee, SessionTypeEnum.P2P, MsgTypeEnum.avchat);
        long seconds = (System.currentTimeMillis() - call.established) / 1000;
        record.setAttachment(new AVChatAttachment(call.type, AVChatRecordState.Success, seconds));
        NIMClient.getService(MsgService.class).send(call.caller, record);
    }

    private Call end(long chatId) {
        Call call = calls.remove(chatId);
        if (call == null) return null;
        for (String account : new String[]{call.caller, call.callee}) {
            if (NimServer.box(account).chatId == chatId) NimServer.box(account).chatId = 0;
        }
        return call;
    }

    /** Only the busy command has a meaning here: the callee refuses the call because it is busy. */
    public synchronized void sendControlCommand(long chatId, byte command, AVChatCallback<Void> callback) {
        String me = NimServer.account();
        Call call = calls.get(chatId);
        if (call == null || me == null) {
            answer(callback, ResponseCode.RES_ENONEXIST, null);
            return;
        }
        answer(callback, ResponseCode.RES_SUCCESS, null);
        if (command == CONTROL_BUSY && call.established == 0 && me.equals(call.callee)) {
            end(chatId);
            AVChatCalleeAckEvent event = new AVChatCalleeAckEvent(AVChatEventType.CALLEE_ACK_BUSY, me, chatId);
            ack.notify(call.caller, o -> o.onEvent(event));
        }
    }

    /** Joins the audio channel of a voice room. */
    public synchronized void joinRoom2(String roomName, AVChatType type, AVChatCallback<AVChatData> callback) {
        String me = NimServer.account();
        if (me == null) {
            answer(callback, ResponseCode.RES_EUNAUTHORIZED, null);
            return;
        }
        // Others already in the channel get no onUserJoined here, unlike the SDK's engine, which
        // reports each account that joins.
        channels.computeIfAbsent(roomName, k -> new LinkedHashSet<>()).add(me);
        answer(callback, ResponseCode.RES_SUCCESS, new AVChatData(me, 0, type, null));
    }

    /** Leaves the channel; the others in it are told. */
    public synchronized void leaveRoom2(String roomName, AVChatCallback<Void> callback) {
        String me = NimServer.account();
        Set<String> channel = channels.get(roomName);
        answer(callback, ResponseCode.RES_SUCCESS, null);
        if (channel == null || !channel.remove(me)) return;
        for (String account : channel) state.notify(account, o -> o.onUserLeave(me, 0));
    }

    /** The call this account is in (calling or connected); 0 for none. */
    public synchronized long getCurrentChatId() {
        return NimServer.account() == null ? 0 : NimServer.box(NimServer.account()).chatId;
    }

    public void observeAVChatState(AVChatStateObserverLite observer, boolean register) {
        state.observe(observer, register);
    }

    public void observeCalleeAckNotification(Observer<AVChatCalleeAckEvent> observer, boolean register) {
        ack.observe(observer, register);
    }

    public void observeHangUpNotification(Observer<AVChatCommonEvent> observer, boolean register) {
        hangUp.observe(observer, register);
    }

    public void observeIncomingCall(Observer<AVChatData> observer, boolean register) {
        incoming.observe(observer, register);
    }

    // ---- the audio engine ----

    public void enableRtc() {
        rtc = true;
    }

    public void disableRtc() {
        rtc = false;
    }

    public void setChannelProfile(int profile) {
        channelProfile = profile;
    }

    public void setParameters(AVChatParameters params) {
        parameters.putAll(params.values);
    }

    public void setSpeaker(boolean on) {
        speaker = on;
    }

    public void setMicrophoneMute(boolean mute) {
        microphoneMute = mute;
    }

    public void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public void muteAllRemoteAudio(boolean mute) {
        remoteAudioMuted = mute;
    }

    public void enableAudienceRole(boolean on) {
        audience = on;
    }

    private void mixingEvent(int event) {
        String me = NimServer.account();
        if (me != null) state.notify(me, o -> o.onAudioMixingEvent(event));
    }

    /**
     * loopback, replace and cycle are ignored and no file is played, while the SDK plays the file
     * cycle times. Only the state event and the kept duration show that mixing started.
     */
    public synchronized boolean startAudioMixing(String path, boolean loopback, boolean replace, int cycle, float volume) {
        if (!new File(path).isFile()) return false;
        mixing = path;
        mixingPaused = false;
        mixingPlaybackVolume = mixingSendVolume = volume;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mixingDurationMs = duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            mixingDurationMs = 0;
        }
        mixingEvent(MIXING_PLAYING);
        return true;
    }

    public synchronized boolean stopAudioMixing() {
        if (mixing == null) return false;
        mixing = null;
        mixingEvent(MIXING_FINISHED);
        return true;
    }

    public synchronized boolean pauseAudioMixing() {
        if (mixing == null || mixingPaused) return false;
        mixingPaused = true;
        mixingEvent(MIXING_PAUSED);
        return true;
    }

    public synchronized boolean resumeAudioMixing() {
        if (mixing == null || !mixingPaused) return false;
        mixingPaused = false;
        mixingEvent(MIXING_PLAYING);
        return true;
    }

    /**
     * Nothing is moved here, unlike the SDK, which moves playback to ms. The only effect is one
     * progress event carrying the asked position and the duration read at start.
     */
    public synchronized boolean seekAudioMixing(long ms) {
        String me = NimServer.account();
        if (mixing == null || me == null) return false;
        long duration = mixingDurationMs;
        state.notify(me, o -> o.onAudioMixingProgressUpdated(ms, duration));
        return true;
    }

    public void setAudioMixingPlaybackVolume(float volume) {
        mixingPlaybackVolume = volume;
    }

    public void setAudioMixingSendVolume(float volume) {
        mixingSendVolume = volume;
    }

    /** Loads the effect's file; an empty path unloads it. */
    public synchronized void preloadAudioEffect(int effectId, String path) {
        String me = NimServer.account();
        if (path.isEmpty()) {
            effects.remove(effectId);
            return;
        }
        boolean loaded = new File(path).isFile();
        if (loaded) effects.put(effectId, path);
        if (me != null) state.notify(me, o -> o.onAudioEffectPreload(effectId, loaded ? EFFECT_PRELOADED : EFFECT_PRELOAD_FAILED));
    }

    /**
     * loopCount, publish and volume are ignored and nothing is heard, unlike the SDK, which plays
     * the loaded effect. Only the played event is sent, and only to the observers of the account
     * logged in.
     */
    public synchronized void playAudioEffect(int effectId, int loopCount, boolean publish, float volume) {
        String me = NimServer.account();
        if (effects.containsKey(effectId) && me != null) {
            state.notify(me, o -> o.onAudioEffectPlayEvent(effectId, EFFECT_PLAYED));
        }
    }
}

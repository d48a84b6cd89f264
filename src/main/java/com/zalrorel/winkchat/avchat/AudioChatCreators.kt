/*
 * Each top-level function forwards its arguments unchanged to one constructor. The three
 * provider-built observers are the exception: a provider is constructed with the activity and
 * invoked at once, and its result is returned. The click-listener factories all take the view,
 * then a time, then a delay, then the activity, and pass them on in that order. The three fastCall
 * defaults are plain values, so a caller can pass them or its own lambdas.
 */
package com.zalrorel.winkchat.avchat

import android.app.Activity
import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.view.BaseActivity

/**
 * The observers and click listeners AudioChatActivity builds for each step of a call, and the
 * default callbacks of fastCall.
 */
val fastCallDefaultSuccess: (Activity, Intent) -> Unit = FastCallStarter
val fastCallDefaultError: (String) -> Boolean = FastCallPredicate
val fastCallDefaultComplete: () -> Unit = FastCallNoop

/**
 * The order matters because both INetObserver parameters have the same type: netObserver comes
 * first, observer second, exactly as FastCallResult receives them.
 */
fun createFastCallObserver(
    netObserver: INetObserver, observer: INetObserver, error: (String) -> Boolean, activity: BaseActivity,
    success: (BaseActivity, Intent) -> Unit, fromPage: Int, complete: () -> Unit
) = FastCallResult(netObserver, observer, error, activity, success, fromPage, complete)

/**
 * context is the screen the request runs for; the observer reports to activity.
 */
@Suppress("UNUSED_PARAMETER")
fun createCallObserver(observable: INetObserver, observer: INetObserver, context: BaseActivity, activity: AudioChatActivity) =
    CallInfoNetObserver(observable, observer, activity)

/**
 * A new provider is built on every call, so a caller that needs the same observer later has to
 * keep the returned one.
 */
fun createCallHangupObserver(activity: AudioChatActivity) = CallHangupObserverProvider(activity)()

fun createCallAckObserver(activity: AudioChatActivity) = CallAckObserverProvider(activity)()

fun createAvChatStateObserver(activity: AudioChatActivity) = AvChatStateObserverProvider(activity)()

/**
 * time and delay reach the listener as given, and no defaults are added here.
 */
fun createHangupCallClickListener(v: View, time: Int, delay: Int, activity: AudioChatActivity) =
    InitCallHangUpClickListener(v, time, delay, activity)

fun createAcceptReceiveClickListener(v: View, time: Int, delay: Int, activity: AudioChatActivity) =
    AudioChatInitReceiveAcceptListener(v, time, delay, activity)

fun createHangupReceiveClickListener(v: View, time: Int, delay: Int, activity: AudioChatActivity) =
    AudioChatInitReceiveHangupListener(v, time, delay, activity)

fun createMuteChatingClickListener(v: View, time: Int, delay: Int, activity: AudioChatActivity) =
    MuteClickListener(v, time, delay, activity)

fun createHangupChatingClickListener(v: View, time: Int, delay: Int, activity: AudioChatActivity) =
    AudioChatInitChattingHangupListener(v, time, delay, activity)

fun createSpeakerChatingClickListener(v: View, time: Int, delay: Int, activity: AudioChatActivity) =
    AudioChatInitChattingSpeakerListener(v, time, delay, activity)

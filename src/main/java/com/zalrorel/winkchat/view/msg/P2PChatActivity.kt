/*
 * Hosts a one-to-one chat screen by placing a P2PChatFragment in a container and forwarding
 * online-status and incoming-message callbacks from the base activity to it. The fragment is built
 * lazily from intent extras, or reused after recreation, and is added only on a fresh start.
 */
package com.zalrorel.winkchat.view.msg

import android.content.pm.ActivityInfo
import android.os.Bundle

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.view.BaseActivity
import com.netease.nimlib.sdk.event.model.Event
import com.netease.nimlib.sdk.msg.model.IMMessage

import kotlin.LazyThreadSafetyMode

class P2PChatActivity : BaseActivity() {

    companion object {
        const val SESSION_NAME = "sessionName"
        const val SESSION_ONLINE = "is_online"
        const val SESSION_ID = "sessionId"
        const val SESSION_IS_CS = "IS_CS"
        const val SESSION_ROOM_ID = "roomId"
    }

    /**
     * Not synchronized, so it should be touched only on the main thread; the first access fixes
     * the instance for the activity's lifetime.
     */
    val fragment by lazy(LazyThreadSafetyMode.NONE) {
        // After recreation the manager already holds the restored fragment; reuse it.
        val restored = supportFragmentManager.findFragmentById(com.zalrorel.winkchat.store2.R.id.container)
        if (restored is P2PChatFragment) return@lazy restored
        val result = P2PChatFragment()
        val arg = Bundle()
        intent?.run {
            arg.putString(SESSION_ID, getStringExtra(SESSION_ID))
            arg.putString(SESSION_NAME, getStringExtra(SESSION_NAME))
            arg.putString(SESSION_ONLINE, getStringExtra(SESSION_ONLINE))
            arg.putBoolean(SESSION_IS_CS, getBooleanExtra(SESSION_IS_CS, false))
            // Missing extras fall back to false and 0, while absent string extras are stored as
            // null.
            arg.putInt(SESSION_ROOM_ID, getIntExtra(SESSION_ROOM_ID, 0))
        }
        result.arguments = arg
        result
    }


    /**
     * The session id makes each conversation's hash distinct; a missing id gives the suffix
     * "null".
     */
    override fun getActivityHash(): String = this::class.java.name + intent.getStringExtra(SESSION_ID)

    override fun getLayoutId(): Int {
        return R.layout.activity_fragment_container
    }



    override fun isUseDefaultTheme(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        StatusBarUtil.darkMode(this, true)

        super.onCreate(savedInstanceState)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // After a restore the manager already holds the saved fragment, so replacing it would
        // discard that fragment's state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(com.zalrorel.winkchat.store2.R.id.container, fragment)
                .commitAllowingStateLoss()
        }
    }

    /**
     * Base handling runs first, then the fragment receives the same list.
     */
    override fun onlineEventChanged(events: List<Event>) {
        super.onlineEventChanged(events)
        fragment.onlineEventChanged(events)
    }

    override fun incomingMessage(messages: MutableList<IMMessage>) {
        super.incomingMessage(messages)
        fragment.incomingMessage(messages)
    }
}

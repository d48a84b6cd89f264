/*
 * Hosts a SystemMsgFragment in the container layout and forwards incoming messages to it. The
 * fragment is built lazily with the sessionId and sessionName extras as its arguments. It is added
 * only on a fresh start.
 */
package com.zalrorel.winkchat.view.msg

import android.os.Bundle
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.view.BaseActivity
import com.netease.nimlib.sdk.msg.model.IMMessage

/**
 * The screen of a system or gift notice session: it hosts SystemMsgFragment for the session in the extras
 * sessionId and sessionName, and hands it the messages that arrive.
 */
class SystemMessageActivity : BaseActivity() {

    /**
     * Reuses the fragment the FragmentManager restored into the container after recreation, and
     * only otherwise builds a new one. NONE skips locking, so the first read must come from a
     * single thread.
     */
    val fragment by lazy(LazyThreadSafetyMode.NONE) {
        (supportFragmentManager.findFragmentById(com.zalrorel.winkchat.store2.R.id.container) as? SystemMsgFragment)
            ?: SystemMsgFragment().apply {
            arguments = Bundle().apply {
                putString(SESSION_ID, intent.getStringExtra(SESSION_ID))
                putString(SESSION_NAME, intent.getStringExtra(SESSION_NAME))
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_fragment_container

    override fun isUseDefaultTheme(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.darkMode(this, true)
        super.onCreate(savedInstanceState)
        // On a restore, the FragmentManager puts the saved fragment back itself, so adding it
        // again would create a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(com.zalrorel.winkchat.store2.R.id.container, fragment)
                .commitAllowingStateLoss()
        }
    }

    override fun incomingMessage(messages: MutableList<IMMessage>) {
        super.incomingMessage(messages)
        // The base handling runs first, and then the same list goes to the fragment.
        fragment.incomingMessage(messages)
    }
}

package com.zalrorel.winkchat.utils.extend

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * A fragment without a view that starts its intent for a result once it is added, hands the
 * returned intent to the callback and then removes itself. With resultOk, only RESULT_OK is handed
 * on; without it, every result is. To a callback of a non-null intent, a result without data hands
 * on an empty intent.
 */
open class ResultCallbackFragment : Fragment() {
    private var callback: ((Intent?) -> Unit)? = null
    private var intent: Intent? = null
    private var resultOk = true

    fun setCallbackAndIntent(callback: (Intent) -> Unit, intent: Intent, resultOk: Boolean): ResultCallbackFragment =
        setResultCallback({ data -> callback(data ?: Intent()) }, intent, resultOk)

    /** The callback gets the returned intent as it is, null when the result has none. */
    protected fun setResultCallback(callback: (Intent?) -> Unit, intent: Intent, resultOk: Boolean): ResultCallbackFragment {
        this.callback = callback
        this.intent = intent
        this.resultOk = resultOk
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the first creation starts the activity. A fragment restored by the system has no callback, so it
        // drops the result and only removes itself.
        if (savedInstanceState == null) intent?.let { startActivityForResult(it, REQUEST_CODE) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CODE) return
        if (!resultOk || resultCode == Activity.RESULT_OK) callback?.invoke(data)
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    companion object {
        private const val REQUEST_CODE = 0x5243
    }
}

/**
 * The same, with a callback that also gets the owner that asked for the result.
 */
class ResultCallbackFragment2 : ResultCallbackFragment() {
    fun <T> setCallbackAndIntent(owner: T, callback: (T, Intent) -> Unit, intent: Intent, resultOk: Boolean): ResultCallbackFragment2 {
        setCallbackAndIntent({ data: Intent -> callback(owner, data) }, intent, resultOk)
        return this
    }

    /** The observer runs on the owner, with the returned intent or null. */
    fun <T> setObserverAndIntent(owner: T, observer: T.(Intent?) -> Unit, intent: Intent, resultOk: Boolean): ResultCallbackFragment2 {
        setResultCallback({ data -> owner.observer(data) }, intent, resultOk)
        return this
    }
}

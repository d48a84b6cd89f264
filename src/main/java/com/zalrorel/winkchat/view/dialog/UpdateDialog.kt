/*
 * Shows an update prompt whose arguments come only from createInstance. A tap on update locks the
 * button, shows the progress bar and hands the bar to the callback set by startUpdateCallback.
 * That callback can drive the bar and later call endDownload, which unlocks the button and hides
 * the bar.
 */
package com.zalrorel.winkchat.view.dialog

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.view.BaseDialogFragment

/**
 * The new version's notes. Update hands the progress bar to the callback, which downloads;
 * endDownload makes the button usable again. A critical update has no close button.
 */
class UpdateDialog : BaseDialogFragment() {
    /**
     * When this is null, a tap only changes the button and the bar.
     */
    private var updateCallback: ((ProgressBar) -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.dialog_update

    override fun initView(rootView: View) {
        // Throws when the dialog was not built through createInstance, because it then has no
        // arguments.
        val args = requireArguments()
        rootView.findViewById<TextView>(R.id.tvVersion).text = args.getString(KEY_VERSION)
        rootView.findViewById<TextView>(com.zalrorel.winkchat.store2.R.id.tvContent).text = args.getString(KEY_INFO)
        val cancel = rootView.findViewById<View>(R.id.ivCancel)
        // When cancelable is false, the close button is hidden.
        cancel.visibility = if (args.getBoolean(KEY_CANCELABLE)) View.VISIBLE else View.GONE
        cancel.setOnClickListener { dismiss() }
        val progressBar = rootView.findViewById<ProgressBar>(com.zalrorel.winkchat.store2.R.id.pb)
        val update = rootView.findViewById<TextView>(R.id.tvUpdate)
        update.setOnClickListener {
            // The button is disabled before the callback runs, so further taps cannot start a
            // second download; only endDownload enables it again.
            update.isEnabled = false
            update.setText(R.string.App_Updating)
            progressBar.visibility = View.VISIBLE
            updateCallback?.invoke(progressBar)
        }
    }

    /**
     * This must be set before the first tap; a tap before then locks the button and calls nothing.
     */
    fun startUpdateCallback(callback: (ProgressBar) -> Unit) {
        updateCallback = callback
    }

    fun endDownload() {
        // Does nothing once isAlive() is false, since rootView is read below.
        if (!isAlive()) return
        rootView.findViewById<TextView>(R.id.tvUpdate).apply {
            isEnabled = true
            setText(R.string.App_Update)
        }
        rootView.findViewById<View>(com.zalrorel.winkchat.store2.R.id.pb).visibility = View.GONE
    }

    companion object {
        private const val KEY_VERSION = "version"
        private const val KEY_INFO = "info"
        private const val KEY_CANCELABLE = "cancelable"

        @JvmStatic
        fun createInstance(version: String, info: String?, cancelable: Boolean) = UpdateDialog().apply {
            arguments = Bundle().apply {
                putString(KEY_VERSION, version)
                putString(KEY_INFO, info)
                putBoolean(KEY_CANCELABLE, cancelable)
            }
        }
    }
}

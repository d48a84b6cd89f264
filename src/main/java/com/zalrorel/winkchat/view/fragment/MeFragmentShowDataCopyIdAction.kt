/*
 * Copies MeInfo's no field to the system clipboard as plain text and shows a toast. As a function
 * object, one instance can back both click and long-click listeners.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.MeInfo
import com.zalrorel.winkchat.utils.extend.showToast

class MeFragmentShowDataCopyIdAction(private val fragment: MeFragment, private val info: MeInfo) :
    () -> Unit {

    override fun invoke() {
        // If the fragment has no activity, clipboard is null and the cast below throws.
        val clipboard = fragment.activity?.getSystemService(Context.CLIPBOARD_SERVICE)
        (clipboard as ClipboardManager).setPrimaryClip(ClipData.newPlainText(null, info.no))
        showToast(R.string.Profile_IDCopied)
    }
}

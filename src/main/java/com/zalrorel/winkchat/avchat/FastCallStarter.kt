/*
 * Launches the given intent from the given activity with startActivity.
 */
package com.zalrorel.winkchat.avchat

import android.app.Activity
import android.content.Intent

object FastCallStarter : (Activity, Intent) -> Unit {
    override fun invoke(a: Activity, i: Intent) {
        a.startActivity(i)
    }
}

/*
 * Launcher that starts a background update check, then moves straight on to MainHomeActivity and
 * closes itself.
 */
package com.zalrorel.winkchat.view

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.model.beans.UpdateBean
import com.zalrorel.winkchat.utils.UpdateUtil

/**
 * The launcher. It opens the home screen, whose resume logs a saved login in again or, with none,
 * opens the login page over it (BaseActivity.checkLogin), so that a finished login returns home.
 * A newer app version found on the way is kept in updateBean and posted, for the screen that
 * shows it.
 */
class LaunchActivity : AppCompatActivity() {

    companion object {
        /** The pending update notice; cleared by the screen that has shown it. */
        var updateBean: UpdateBean? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The home screen is started without waiting for this callback. A found update is
        // therefore both kept in the companion field, which outlives this activity, and posted on
        // RxBus2. A null reply or result changes nothing.
        UpdateUtil.checkUpdate {
            it?.result?.let { bean ->
                updateBean = bean
                RxBus2.getInstance().post(bean)
            }
        }
        startActivity(Intent(this, MainHomeActivity::class.java))
        finish()
    }
}
